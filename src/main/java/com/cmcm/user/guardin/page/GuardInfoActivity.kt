/*
 * Shows a two-page screen, with the guardian fragment at index 0 and the guarded fragment at index
 * 1, in a ViewPager under a two-tab header. Tapping a tab and swiping both go through selectTab,
 * so the header always matches the visible page. selectTab shows the active tab's tag view and
 * scales its title up. Only tab taps move the pager, because a swipe has already changed the page.
 * The companion launch method starts the screen from any Context.
 */
package com.cmcm.user.guardin.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.kotlin.tools.PagerAdapter
import com.cmcm.kotlin.tools.pagerAdapter
import com.cmcm.util.OSVersionUtils
import com.live.royal.R
import android.support.v4.view.ViewPager

/**
 * Each access calls findViewById again and throws NullPointerException if the view is missing, so
 * these are usable only after setContentView.
 */
private val GuardInfoActivity.viewPager get() = findViewById<ViewPager>(R.id.viewPager)!!
private val GuardInfoActivity.btnBack get() = findViewById<View>(R.id.btnBack)!!
private val GuardInfoActivity.checkGuardian get() = findViewById<View>(R.id.checkGuardian)!!
private val GuardInfoActivity.checkGuarded get() = findViewById<View>(R.id.checkGuarded)!!
private val GuardInfoActivity.tagGuardian get() = findViewById<View>(R.id.tagGuardian)!!
private val GuardInfoActivity.tagGuarded get() = findViewById<View>(R.id.tagGuarded)!!
private val GuardInfoActivity.textGuardian get() = findViewById<android.widget.TextView>(R.id.textGuardian)!!
private val GuardInfoActivity.textGuarded get() = findViewById<android.widget.TextView>(R.id.textGuarded)!!

/**
 * 贵族守护信息
 */

class GuardInfoActivity : BaseActivity() {

    /**
     * The fragment classes are listed in the order used by selectTab's indices: 0 is guardian and
     * 1 is guarded.
     */
    private val pageAdapter: PagerAdapter by pagerAdapter(GuardianFragment::class, GuardedFragment::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guard_info)
        viewPager.adapter = pageAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A swipe passes changePage false, because the pager is already on this page and only
            // the header needs updating.
            override fun onPageSelected(position: Int) {
                selectPage(position)
            }

        })
        btnBack.setOnClickListener { finish() }
        checkGuardian.setOnClickListener { selectTab(0, true) }
        checkGuarded.setOnClickListener { selectTab(1, true) }
        // The screen starts on the guardian tab and page.
        selectTab(0, true)
    }

    private fun selectPage(page: Int) {
        selectTab(page, false)
    }

    /**
     * Any index other than 0 counts as the guarded tab. For example, index 1 shows tagGuarded,
     * scales textGuarded to 1.3 and resets textGuardian to 1.0.
     */
    private fun selectTab(index: Int, changePage: Boolean) {
        val checkGuardian = index == 0
        tagGuardian.visibility = if (checkGuardian) View.VISIBLE else View.GONE
        tagGuarded.visibility = if (checkGuardian) View.GONE else View.VISIBLE
        if (checkGuardian) {
            setEnlarge(textGuardian)
            setNarrow(textGuarded)
        } else {
            setEnlarge(textGuarded)
            setNarrow(textGuardian)
        }

        if (changePage) {
            viewPager.setCurrentItem(index, true)
        }
    }

    /**
     * A null view is ignored through the safe calls.
     */
    fun setEnlarge(view: View?) {
        view?.scaleX = 1.3f
        view?.scaleY = 1.3f
    }

    fun setNarrow(view: View?) {
        view?.scaleX = 1.0f
        view?.scaleY = 1.0f
    }

    companion object {

        @JvmStatic
        fun launch(context: Context){
            val intent = Intent(context, GuardInfoActivity::class.java)
            // A non-Activity context gets FLAG_ACTIVITY_NEW_TASK when requiresNewTaskFlag()
            // returns true. An Activity context never gets the flag.
            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
