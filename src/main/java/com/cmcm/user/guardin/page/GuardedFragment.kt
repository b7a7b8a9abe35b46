/*
 * Shows a paged list of guard entries fetched through GuardRequest, with a count header, an empty
 * state and per-row buttons to renew, cancel auto-renew or toggle stealth. loadData drives paging:
 * a reset loads page 1, and otherwise the next page is fetched only while the adapter holds fewer
 * rows than the server total. The loading flag blocks overlapping requests, and
 * showLoading/hideLoading pick a dialog for page 1 and a footer spinner for later pages. Row
 * actions go to the request layer or the purchase dialog. Their results either patch rows in place
 * through updateStealth/updateRenewState or reload from page 1.
 */
package com.cmcm.user.guardin.page

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.cm.common.util.ToastUtils
import com.cmcm.kotlin.listadatper.InflateListAdapter
import com.cmcm.kotlin.listadatper.addFooterView
import com.cmcm.kotlin.listadatper.lazyAdapter
import com.cmcm.kotlin.listadatper.onLoadMore
import com.cmcm.kotlin.listadatper.setHeaderFooterAdapter
import com.cmcm.kotlin.message.DataCallback
import com.cmcm.kotlin.tools.SimpleDialog
import com.cmcm.user.fra.BaseFra
import com.cmcm.user.guardin.GuardPurchaseDialog
import com.cmcm.user.guardin.GuardStage
import com.cmcm.user.guardin.NewGuardManager
import com.cmcm.user.guardin.message.GuardFansInfo
import com.cmcm.user.guardin.message.GuardInfos
import com.cmcm.user.guardin.message.GuardRequest
import com.live.royal.R

/**
 * Each of these lookups runs findViewById on every access and throws if the fragment currently has
 * no view or the id is absent from the layout.
 */
private val GuardedFragment.textGuarded get() = view!!.findViewById<android.widget.TextView>(R.id.textGuarded)!!
private val GuardedFragment.recyclerView get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!
private val GuardedFragment.emptyLayout get() = view!!.findViewById<View>(R.id.emptyLayout)!!
private val GuardedFragment.guardLayout get() = view!!.findViewById<View>(R.id.guardLayout)!!
/**
 * Row lookups search the holder's containerView each time they are read, so a single bind repeats
 * the search for every field it touches.
 */
private val kotlinx.android.extensions.LayoutContainer.headIcon get() = containerView!!.findViewById<com.cmcm.user.view.RoundImageView>(R.id.headIcon)!!
private val kotlinx.android.extensions.LayoutContainer.textName get() = containerView!!.findViewById<android.widget.TextView>(R.id.textName)!!
private val kotlinx.android.extensions.LayoutContainer.textDate get() = containerView!!.findViewById<android.widget.TextView>(R.id.textDate)!!
private val kotlinx.android.extensions.LayoutContainer.renew get() = containerView!!.findViewById<View>(R.id.renew)!!
private val kotlinx.android.extensions.LayoutContainer.unrenew get() = containerView!!.findViewById<View>(R.id.unrenew)!!
private val kotlinx.android.extensions.LayoutContainer.imgStealth get() = containerView!!.findViewById<android.widget.ImageView>(R.id.imgStealth)!!
private val kotlinx.android.extensions.LayoutContainer.imgMark get() = containerView!!.findViewById<android.widget.ImageView>(R.id.imgMark)!!

class GuardedFragment : BaseFra() {

    /**
     * renew, showBuy and stealth are var so rows can be patched in place and rebound without
     * refetching the page.
     */
    data class GuardedItem(
            val uid: String,
            val url: String,
            val wornBadge: String,
            val name: String,
            val date: String,
            var renew: Boolean,
            var showBuy: Boolean,
            val isSuper: Boolean,
            var stealth: Boolean
    )

    /**
     * Stays 0 until the first load; every reset sets it to 1.
     */
    private var page = 0
    private val adapter: InflateListAdapter<GuardedItem> by lazyAdapter(R.layout.item_guarded) { holder, item -> holder.run {
        //头像地址
        if (item.url.isEmpty()) {
            headIcon.setImageResource(R.drawable.default_icon)
        } else {
            headIcon.loadImage(item.url, R.drawable.default_icon)
        }
        headIcon.setVirefiedImg(item.wornBadge)
        textName.text = item.name
        textDate.text = item.date

        // The renew button needs auto-renew off and showBuy on, e.g. renew=false, showBuy=true
        // shows it, while renew=true hides it and shows only unrenew.
        renew.visibility = if (!item.renew && item.showBuy) View.VISIBLE else View.GONE
        unrenew.visibility = if (item.renew) View.VISIBLE else View.GONE

        if (item.isSuper) {
            imgStealth.visibility = View.VISIBLE
            imgStealth.setImageResource(if (item.stealth) R.drawable.ic_stealth else R.drawable.ic_stealth_disable)
            imgMark.setImageResource(R.drawable.ic_guard_super)
        } else {
            imgStealth.visibility = View.GONE
            imgMark.setImageResource(R.drawable.guardian_msg_icon)
        }

        // Copies are taken so each click handler uses this bind's values; stealth is the state at
        // bind time, and the toggle sends its negation.
        val uid = item.uid
        val name = item.name
        val stealth = item.stealth

        //续费
        renew.setOnClickListener {
            purchaseGuard(uid, name)
        }
        //取消自动续费
        unrenew.setOnClickListener {
            showConfirmDialog(uid)
        }
        //隐身
        imgStealth.setOnClickListener {
            onStealthClick(uid, name, stealth)
        }

    } }
    private lateinit var footer: View
    private var loading = false
    /**
     * Starts at Int.MAX_VALUE so a load-more before the first response is not blocked; each
     * successful response replaces it with data.total.
     */
    private var total = Int.MAX_VALUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guarded, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header shows a count of 0 until the first response arrives.
        textGuarded.text = getString(R.string.guard_guarded, 0)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHeaderFooterAdapter(adapter)
        // Scrolling to the end always asks for the next page; loadData itself decides whether any
        // remain.
        recyclerView.onLoadMore {
            loadData(false)
        }
        footer = View.inflate(activity, R.layout.item_loading, null)
        footer.visibility = View.GONE
        recyclerView.addFooterView(footer)

        loadData(true)
    }

    private fun loadData(reset: Boolean) {
        if (loading) {
            return
        }
        // page moves before the request, e.g. total 45 with 20 rows loaded on page 1 goes to page
        // 2, while 45 loaded rows returns with no request.
        if (reset) {
            page = 1
        } else {
            if (adapter.itemCount < total) {
                page += 1
            } else {
                return
            }
        }

        // This must follow the page update, because showLoading chooses dialog or footer from the
        // current page.
        showLoading()
        GuardRequest.requestGuardedList(page, object : DataCallback<GuardInfos> {
            override fun onSuccess(data: GuardInfos) {
                // A response that arrives after the fragment is detached skips all view work.
                if (!isAdded) {
                    return
                }
                hideLoading()

                total = data.total
                textGuarded.text = getString(R.string.guard_guarded, total)
                // With a total of 0 the empty layout is shown and the list contents are left
                // untouched.
                if (total == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    guardLayout.visibility = View.GONE
                    return
                } else {
                    guardLayout.visibility = View.VISIBLE
                }

                setItems(data.guardList, reset)
            }

            override fun onFailure() {
                if (!isAdded) {
                    return
                }
                hideLoading()
                // hideLoading runs before the rollback so it hides the same indicator showLoading
                // chose; the rollback makes a retry ask for the same page.
                if (!reset) {
                    page -= 1
                }
            }
        })
    }

    /**
     * Both this and hideLoading return early when the flag already matches, so repeated calls have
     * no effect.
     */
    private fun showLoading() {
        if (loading) {
            return
        }
        if (page == 1) {
            showLoadingDialog()
        } else {
            footer.visibility = View.VISIBLE
        }
        loading = true
    }

    internal fun hideLoading() {
        if (!loading) {
            return
        }
        if (page == 1) {
            dismissLoadingDialog()
        } else {
            footer.visibility = View.GONE
        }
        loading = false
    }

    private fun refresh() {
        loadData(true)
    }

    fun showToast(text: String) {
        if (!isAdded) {
            return
        }
        ToastUtils.show(activity, text, Toast.LENGTH_SHORT)
    }

    /**
     * An empty page returns before clearing, so a reset that yields no rows keeps the rows already
     * shown.
     */
    private fun setItems(list: List<GuardFansInfo>, reset: Boolean) {
        if (list.isEmpty()) {
            return
        }
        val data = list.map {
            // guardTime is divided down to whole days with integer division, e.g. 172800 gives 2
            // and 100000 gives 1.
            val days = getString(R.string.guard_time, it.guardTime / 3600 / 24)
            GuardedItem(it.uid, it.avatar, it.wornBadge, it.nickname, days, it.autoRenew, it.showBuy, it.isSuper, it.isStealth)
        }
        if (reset) {
            // A reset replaces all rows; a later page appends after the existing ones.
            adapter.items.clear(); adapter.addItems(data)
        } else {
            adapter.addItems(data)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Called from the confirm dialog's button; the loading dialog is shown here, and the uid is
     * handed to the closure object that receives the request result.
     */
    internal fun unRenewGuard(uid: String) {
        showLoadingDialog()
        GuardRequest.cancelAutoRenew(uid, GuardedFragmentUnRenewGuardClosure(this, uid))
    }

    /**
     * 打开购买守护窗口
     */
    private fun purchaseGuard(uid: String, name: String) {
        NewGuardManager.startGuardPurchase(
                activity,
                uid,
                name,
                "",
                4,
                object : GuardPurchaseDialog.GuardPurchaseCallback {
                    // After a purchase the row takes the returned auto-renew flag with showBuy
                    // off, and then the list reloads from page 1.
                    override fun onPurchaseFinished(stage: GuardStage.ChargeStage, autoRenew: Boolean) {
                        updateRenewState(uid, autoRenew, false)
                        refresh()
                    }
                })
    }

    /**
     * 关闭自动续费的提示弹窗
     */
    private fun showConfirmDialog(uid: String) {
        // Without an attached context no dialog is shown.
        val ctx = context ?: return
        SimpleDialog.show2(ctx, DialogSetup(this, uid))
    }

    /**
     * Requests the opposite of the stealth state the row was bound with.
     */
    private fun onStealthClick(uid: String, name: String, stealth: Boolean) {
        showLoadingDialog()
        GuardRequest.setStealth(uid, !stealth, GuardedFragmentOnStealthClickClosure(this, uid, name, stealth))
    }

    /**
     * The toast text depends on the new state; only the first row with a matching uid is changed.
     */
    internal fun updateStealth(uid: String, name: String, stealth: Boolean) {
        if (stealth) {
            showToast(getString(R.string.guard_stealth_toast, name))
        } else {
            showToast(getString(R.string.guard_stealth_disable_toast, name))
        }
        adapter.items.firstOrNull {
            it.uid == uid
        }?.apply {
            this.stealth = stealth
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Both fields are set on the first row whose uid matches, and then every row is rebound.
     */
    internal fun updateRenewState(uid: String, renew: Boolean, showBuy: Boolean) {
        adapter.items.firstOrNull {
            it.uid == uid
        }?.apply {
            this.renew = renew
        }
        adapter.items.firstOrNull {
            it.uid == uid
        }?.apply {
            this.showBuy = showBuy
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * Only calls through to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
