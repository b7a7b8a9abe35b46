/*
 * Shows the current user's guard list as a paged RecyclerView. onViewCreated installs the adapter,
 * a load-more hook and a hidden footer, then loads page 1. loadNextPage asks for 20 entries per
 * page and is blocked while a request is running or once all rows are present. The callback
 * updates the header count and switches to the empty layout on a zero total. Otherwise it maps the
 * entries into rows. On failure pageIndex is stepped back, so the same page is requested again.
 */
package com.cmcm.user.guardin.page

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cmcm.kotlin.listadatper.InflateListAdapter
import com.cmcm.kotlin.listadatper.addFooterView
import com.cmcm.kotlin.listadatper.listAdapter
import com.cmcm.kotlin.listadatper.onLoadMore
import com.cmcm.kotlin.listadatper.setHeaderAndFooterAdapter
import com.cmcm.kotlin.message.DataCallback
import com.cmcm.user.account.AccountManager
import com.cmcm.user.fra.BaseFra
import com.cmcm.user.guardin.message.GuardFansInfo
import com.cmcm.user.guardin.message.GuardInfos
import com.cmcm.user.guardin.message.GuardRequest
import com.live.royal.R

/**
 * These getters call findViewById on every access; view!! throws when the fragment has no view.
 */
private val GuardianFragment.textGuarded get() = view!!.findViewById<android.widget.TextView>(R.id.textGuarded)!!
private val GuardianFragment.recyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
private val GuardianFragment.emptyLayout get() = view!!.findViewById<View>(R.id.emptyLayout)!!
private val GuardianFragment.guardLayout get() = view!!.findViewById<View>(R.id.guardLayout)!!
/**
 * Row getters for the adapter's holder; each looks up the id inside containerView.
 */
private val kotlinx.android.extensions.LayoutContainer.headIcon get() = containerView!!.findViewById<com.cmcm.user.view.RoundImageView>(R.id.headIcon)!!
private val kotlinx.android.extensions.LayoutContainer.textName get() = containerView!!.findViewById<android.widget.TextView>(R.id.textName)!!
private val kotlinx.android.extensions.LayoutContainer.textDate get() = containerView!!.findViewById<android.widget.TextView>(R.id.textDate)!!
private val kotlinx.android.extensions.LayoutContainer.textCoin get() = containerView!!.findViewById<android.widget.TextView>(R.id.textCoin)!!
private val kotlinx.android.extensions.LayoutContainer.imgMark get() = containerView!!.findViewById<android.widget.ImageView>(R.id.imgMark)!!

class GuardianFragment : BaseFra() {

    /**
     * Last page requested; starting at 0 makes the first request ask for page 1.
     */
    private var pageIndex = 0
    /**
     * Set in showLoadingFooter and cleared in hideLoadingFooter, so overlapping load-more events
     * send only one request.
     */
    private var loading = false
    /**
     * Starts at Int.MAX_VALUE so the first load is never blocked before the server reports the
     * real total.
     */
    private var totalCount = Int.MAX_VALUE
    /**
     * Assigned in onViewCreated before the first loadNextPage call, which can reach
     * showLoadingFooter and hideLoadingFooter.
     */
    private lateinit var footer: View

    /**
     * A stealth row swaps the avatar and name for the stealth icon and text. A visible row with an
     * empty url gets the default icon without loading an image.
     */
    private val adapter : InflateListAdapter<GuardianItem>  by listAdapter<GuardianItem>(R.layout.item_guardian) { holder, it -> holder.run {
        if (it.stealth) {
            headIcon.setImageResource(R.drawable.ic_guard_stealth)
            textName.text = getString(R.string.guard_has_stealth)
        } else {
            if (it.url.isEmpty()) {
                headIcon.setImageResource(R.drawable.default_icon)
            } else {
                headIcon.loadImage(it.url, R.drawable.default_icon)
            }

            textName.text = it.name
        }

        // Badge, date, coin and mark are set for every row, stealth or not.
        headIcon.setVirefiedImg(it.wornBadge)
        textDate.text = it.date
        textCoin.text = it.coin.toString()
        if (it.isSuper) {
            imgMark.setImageResource(R.drawable.ic_guard_super)
        } else {
            imgMark.setImageResource(R.drawable.guardian_msg_icon)
        }
    } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guardian, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows 0 until the first response supplies the total.
        textGuarded.text = getString(R.string.guard_guardian, 0)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHeaderAndFooterAdapter(adapter)
        recyclerView.onLoadMore {
            loadNextPage()
        }

        // Hidden at first; it is shown only while pages after the first are loading.
        footer = View.inflate(activity, R.layout.item_loading, null);
        footer.visibility = View.GONE
        recyclerView.addFooterView(footer)
        loadNextPage()
    }

    private fun loadNextPage() {
        if (loading) {
            return
        }

        // With a total of 45, pages of 20, 20 and 5 rows bring the count to 45, and no fourth
        // request is sent.
        if (adapter.itemCount >= totalCount) {
            return
        }

        // Raised before the request, because the loading UI and submitItems read pageIndex to tell
        // page 1 from later pages.
        pageIndex++
        showLoadingFooter()
        GuardRequest.getMyGuardList(AccountManager.getInstance().userId, pageIndex, 20, object : DataCallback<GuardInfos> {
            override fun onSuccess(result: GuardInfos) {
                if (!isAdded) return

                hideLoadingFooter()

                // The total is refreshed from every page, which also moves the stop condition in
                // loadNextPage.
                totalCount = result.total
                textGuarded.text = getString(R.string.guard_guardian, totalCount)
                // A zero total shows the empty layout, hides the list area and submits nothing.
                if (totalCount == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    guardLayout.visibility = View.GONE
                    return
                } else {
                    guardLayout.visibility = View.VISIBLE
                }


                submitItems(result.guardList)
            }

            override fun onFailure() {
                if (!isAdded) return

                hideLoadingFooter()
                // Stepped back after hideLoadingFooter, because that method chooses between the
                // dialog and the footer by pageIndex.
                pageIndex--
            }
        })
    }

    private fun showLoadingFooter() {
        if (loading) {
            return
        }

        // Page 1 uses the blocking loading dialog; later pages only show the list footer.
        if (pageIndex == 1) {
            showLoadingDialog()
        } else {
            footer.visibility = View.VISIBLE
        }

        loading = true
    }

    private fun hideLoadingFooter() {
        // The loading check makes repeated calls harmless.
        if (!loading) {
            return
        }

        if (pageIndex == 1) {
            dismissLoadingDialog()
        } else {
            footer.visibility = View.GONE
        }

        loading = false
    }

    private fun submitItems(infos: List<GuardFansInfo>) {
        // An empty page leaves the adapter unchanged.
        if (infos.isEmpty()) {
            return
        }

        // guardTime is in seconds; shown as a number of days
        val items = infos.map {
            GuardianItem(
                it.avatar, it.nickname, it.wornBadge, getString(R.string.guard_time, it.guardTime / 86400), it.coin, it.isSuper,
                it.isStealth
            )
        }

        // The first page replaces the submitted list and later pages are appended, so earlier
        // pages are kept in items.
        if (pageIndex == 1) {
            adapter.items.clear()
        }
        adapter.addItems(items)
        adapter.notifyDataSetChanged()
    }

    /**
     * Row model. date holds the already formatted day text.
     */
    data class GuardianItem(
            val url: String, val name: String,
            val wornBadge: String, val date: String,
            val coin: Int, val isSuper: Boolean, var stealth: Boolean)
}
