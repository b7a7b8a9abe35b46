/*
 * Hosts a tabbed mall screen: a ViewPager holds a coin-mall page and, only when the cloud config
 * switch is on, a lottery page. Tab header clicks and page swipes both go through selectTab. It
 * recolors the tab labels, toggles the selection indicators, moves the pager and logs a show
 * event, so the header and the page stay in step either way. The top bar has a back button that
 * finishes the screen and a bag button that opens the user's bag. The companion start helper
 * launches the screen from any Context.
 */
package com.cmcm.market

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.market.fragment.MallCoinFragment
import com.cmcm.user.fra.BaseFra
import com.cmcm.market.fragment.MallLotteryFragment
import com.cmcm.market.infoc.MallCenterReport
import com.cmcm.user.account.AccountManager
import com.cmcm.user.bag.MyBagActivity
import com.cmcm.util.CloudConfigDefine
import com.cmcm.util.OSVersionUtils
import com.live.royal.R

/**
 * Each getter calls findViewById on every access instead of caching the view. The !! throws if the
 * id is missing from the current layout, so these can only be used after setContentView in
 * onCreate.
 */
private val MarketActivity.marketViewPager get() = findViewById<ViewPager>(R.id.marketViewPager)!!
private val MarketActivity.market_top_back get() = findViewById<View>(R.id.market_top_back)!!
private val MarketActivity.market_top_package get() = findViewById<View>(R.id.market_top_package)!!
private val MarketActivity.market_tab_coin_mall get() = findViewById<View>(R.id.market_tab_coin_mall)!!
private val MarketActivity.market_tab_lottery get() = findViewById<View>(R.id.market_tab_lottery)!!
private val MarketActivity.market_tab_tv_coin_mall get() = findViewById<android.widget.TextView>(R.id.market_tab_tv_coin_mall)!!
private val MarketActivity.market_tab_tv_lottery get() = findViewById<android.widget.TextView>(R.id.market_tab_tv_lottery)!!
private val MarketActivity.market_tab_selected_coin_mall get() = findViewById<View>(R.id.market_tab_selected_coin_mall)!!
private val MarketActivity.market_tab_selected_lottery get() = findViewById<View>(R.id.market_tab_selected_lottery)!!

class MarketActivity : BaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var pagerAdapter: FragmentAdapter? = null
    /**
     * Read once in onCreate. It decides whether the lottery tab is visible and whether a second
     * page is added, so pages 0 and 1 both exist only when it is true.
     */
    private var lotteryEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.market_activity_layout)

        // With at most two pages, a limit of 2 keeps both fragments alive while switching instead
        // of tearing one down.
        marketViewPager.offscreenPageLimit = 2
        pagerAdapter = FragmentAdapter(supportFragmentManager)
        marketViewPager.adapter = pagerAdapter
        marketViewPager.addOnPageChangeListener(this)

        market_top_back.setOnClickListener(this)
        market_top_package.setOnClickListener(this)
        market_tab_coin_mall.setOnClickListener(this)
        market_tab_lottery.setOnClickListener(this)
        lotteryEnabled = CloudConfigDefine.isShopmallShown()
        market_tab_lottery.visibility = if (lotteryEnabled) View.VISIBLE else View.GONE

        // List order sets the pager indices: coin mall is 0 and lottery is 1, matching the numbers
        // that selectTab and onPageSelected use.
        val fragments = arrayListOf<BaseFra>()
        fragments.add(MallCoinFragment.newInstance())
        if (lotteryEnabled) {
            fragments.add(MallLotteryFragment.newInstance())
        }
        pagerAdapter?.setFragmentList(fragments)
        MallCenterReport.reportShow(2)
        MallCenterReport.reportShow(1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.market_top_back -> {
                finish()
            }
            R.id.market_tab_lottery -> {
                selectTab(1)
            }
            R.id.market_tab_coin_mall -> {
                selectTab(0)
            }
            R.id.market_top_package -> {
                AccountManager.getInstance().getCurrentAccount()
                MyBagActivity.launch(this)
                MallCenterReport.reportClick(2)
            }
        }
    }

    /**
     * Positions other than 0 and 1 are ignored. Each branch sets the whole tab state explicitly,
     * so calling it again for the same position just reapplies the same colors and visibility.
     */
    private fun selectTab(postition: Int) {
        when (postition) {
            0 -> {
                market_tab_tv_coin_mall.setTextColor(resources.getColor(R.color.white))
                market_tab_tv_lottery.setTextColor(resources.getColor(R.color.market_text_white_99))
                market_tab_selected_coin_mall.visibility = View.VISIBLE
                market_tab_selected_lottery.visibility = View.GONE
                marketViewPager.currentItem = 0
                MallCenterReport.reportShow(2)
            }
            1 -> {
                market_tab_tv_coin_mall.setTextColor(resources.getColor(R.color.market_text_white_99))
                market_tab_tv_lottery.setTextColor(resources.getColor(R.color.white))
                market_tab_selected_coin_mall.visibility = View.GONE
                market_tab_selected_lottery.visibility = View.VISIBLE
                marketViewPager.currentItem = 1
                MallCenterReport.reportShow(3)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Swipes arrive here, so the header follows the pager just as the pager follows header clicks.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                selectTab(0)
            }
            1 -> {
                selectTab(1)
            }
        }
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, MarketActivity::class.java)
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since there is no
            // task to join. The flag is added only when OSVersionUtils.requiresNewTaskFlag() is true.
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
