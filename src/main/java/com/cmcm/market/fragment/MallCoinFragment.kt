/*
 * Builds the coin mall screen: it loads the menu list, creates one child page and one tab view per
 * supported product type, and keeps the ViewPager and the tab strip in step in both directions.
 * Tapping a tab moves the pager, and a page change highlights its tab, reports its type and
 * scrolls the strip to centre the tab. A TimeTicker runs from view creation to view destruction,
 * passing each tick to the child pages in tickListeners and posting it on EventBus. The menu
 * result is handled on the main handler, and only while the fragment is attached.
 */
package com.cmcm.market.fragment

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cmcm.BloodEyeApplication
import com.cmcm.market.CommonActivityListerner
import com.cmcm.market.FragmentAdapter
import com.cmcm.market.MarketManager
import com.cmcm.market.infoc.MallCenterReport
import com.cmcm.market.model.MallMenuListMessage
import com.cmcm.market.model.TimeTicker
import com.cmcm.market.view.MarketMenuView
import com.cmcm.user.fra.BaseFra
import com.ralviria.recordlib.service.util.DimenUtils
import com.live.royal.R
import de.greenrobot.event.EventBus

/**
 * Both look the view up on every access and throw if the fragment has no view or the id is
 * missing.
 */
private val MallCoinFragment.menuContainerLayout get() = view!!.findViewById<android.widget.LinearLayout>(R.id.menuContainerLayout)!!
private val MallCoinFragment.menuScrollView get() = view!!.findViewById<android.widget.HorizontalScrollView>(R.id.menuScrollView)!!

class MallCoinFragment : BaseFra(), ViewPager.OnPageChangeListener, View.OnClickListener {
    private var ticker: TimeTicker? = null
    private var adapter: FragmentAdapter? = null
    private var viewPager: ViewPager? = null
    private val tickListeners = ArrayList<TimeTicker.OnTickListener>()
    /**
     * After onMenuListLoaded removes unsupported types, entry i here, fragment i and tab view i
     * all describe the same product type.
     */
    private val menuList = ArrayList<MallMenuListMessage.Result>()
    private val fragments = ArrayList<BaseFra>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_market_coin, null)
        adapter = FragmentAdapter(childFragmentManager)
        viewPager = rootView.findViewById(R.id.mallCoinViewPager)
        // Keeps four pages on each side of the current one alive, so switching tabs among a few
        // product types does not recreate them.
        viewPager?.setOffscreenPageLimit(4)

        viewPager?.setAdapter(adapter)
        viewPager?.addOnPageChangeListener(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ticker = object : TimeTicker() {
            override fun onTick(i: Long) {
                for (listener in tickListeners) {
                    listener?.onTick()
                }
                // Listeners get no value; the tick count reaches other subscribers only through
                // the posted TickBean.
                EventBus.getDefault().post(TimeTicker.TickBean(i))
            }
        }
        ticker!!.start()

        MarketManager.loadMenuList(object : CommonActivityListerner<ArrayList<MallMenuListMessage.Result>> {
            override fun onSuccess(result: ArrayList<MallMenuListMessage.Result>?) {
                mainHandler.post(Runnable {
                    // The result can arrive after the fragment is detached or its view is destroyed;
                    // touching views then would fail.
                    if (!isAdded || this@MallCoinFragment.view == null) return@Runnable
                    menuList.clear()
                    if (result != null) {
                        menuList.addAll(result)
                    }
                    onMenuListLoaded(menuList)
                })
            }

            override fun onFailure() {
                mainHandler.post(Runnable {
                    if (!isAdded) return@Runnable

                })
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (ticker != null) {
            ticker?.stop()
            ticker = null
        }
        tickListeners.clear()
    }

    private fun onMenuListLoaded(menuList: ArrayList<MallMenuListMessage.Result>?) {
        if (menuList == null || menuList.isEmpty()) return
        var index = -1
        fragments.clear()
        // The old tabs and pages are dropped before rebuilding, so a second load replaces them
        // rather than appending.
        val container = menuContainerLayout
        container.removeAllViews()

        // The iterator walks the menuList field itself, so each.remove() drops unsupported types
        // from it. For types [3, 9, 17], 9 is removed, leaving pages grid(3) and gift(17) with tab
        // indices 0 and 1.
        val each = menuList.iterator()
        loop@ while (each.hasNext()) {
            val result = each.next()
            val f: BaseFra
            when (result.productType) {
                3, 4, 15 -> {
                    val fr = MallProductGridFragment.newInstance(result.productType)
                    f = fr
                    // Tick listeners are appended each time the list loads and are cleared when
                    // the view is destroyed, so a reload starts from an empty list.
                    tickListeners.add(fr)
                }
                17 -> {
                    val fr = MallGiftPackageFragment.newInstance(result.productType)
                    f = fr
                    tickListeners.add(fr)
                }
                else -> {
                    // no fragment for this product type, hide it
                    each.remove()
                    continue@loop
                }
            }
            // index starts at -1 and grows only for kept entries, so tab indices have no gaps.
            index++
            fragments.add(f)
            val mallMenuView = MarketMenuView(context!!)
            mallMenuView.text = MarketManager.getTabTitle(result.productType)
            mallMenuView.index = index
            mallMenuView.setOnClickListener(this)
            container.addView(mallMenuView)
        }

        // The first tab is reported here because selectTab(0) returns early when the pager is
        // already on page 0, so onPageSelected may not run to report it.
        if (!fragments.isEmpty()) {
            adapter?.setFragmentList(fragments)
            selectTab(0)
            if (menuList.size > 0) {
                val first = menuList[0]
                MallCenterReport.reportSecondTabShow(first?.productType)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            is MarketMenuView -> {
                val index = v.index
                selectTab(index)
            }
        }
    }

    /**
     * The highlight is set first so it is right even when the pager is already on that page.
     * Otherwise setCurrentItem leads to onPageSelected, which highlights, reports and scrolls
     * again.
     */
    private fun selectTab(index: Int) {
        updateMenuSelection(index)
        if (viewPager != null && viewPager!!.getCurrentItem() == index) {
            return
        }
        viewPager?.setCurrentItem(index)
    }

    private fun updateMenuSelection(index: Int) {
        val container = menuContainerLayout
        if (container != null) {
            // An index at or past the number of pages leaves every tab's highlight unchanged.
            if (container.getChildCount() > 0 && index < fragments.size) {
                val count = container.getChildCount()
                for (i in 0 until count) {
                    val child = container.getChildAt(i)
                    if (child != null && child is MarketMenuView) {
                        child.setIsSelected(i == index)
                    }
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        updateMenuSelection(position)
        if (menuList.size > position) {
            val m = menuList[position]
            MallCenterReport.reportSecondTabShow(m?.productType)
        }

        val container = menuContainerLayout ?: return
        if (container.getChildCount() > 0) {
            if (position < container.getChildCount()) {
                val view = container.getChildAt(position) ?: return
                val menuViewWidth = view.getWidth()
                val screenWidth = DimenUtils.getScreenWidth(BloodEyeApplication.getInstance())
                val scrollView = menuScrollView
                if (scrollView != null) {
                    // Centres the tab on screen: a tab at left 600 with width 200 on a 1080-wide
                    // screen scrolls to 600 - (540 - 100) = 160.
                    scrollView.smoothScrollTo(view.getLeft() - (screenWidth / 2 - menuViewWidth / 2), 0)
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    companion object {

        fun newInstance(): MallCoinFragment {
            return MallCoinFragment()
        }
    }
}
