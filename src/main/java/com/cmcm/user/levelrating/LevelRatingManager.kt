/*
 * Drives a rating badge inflated from a ViewStub. bindRatingInfo fills the badge and shows or
 * hides it, while list scrolling and taps on the rating image call scheduleShow or scheduleHide.
 * Those two methods flip the shared scheduled flag and post one delayed message, so only the
 * latest request reaches the handler. The handler slides the whole view along translationX with an
 * ObjectAnimator and fades the detail layout out or back in. detach drops the activity and any
 * pending messages, so later messages do nothing.
 */
package com.cmcm.user.levelrating

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.cmcm.BloodEyeApplication
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.live.utils.DimenUtils
import com.cmcm.user.account.AccountInfo
import com.cmcm.util.LanguageUtil
import com.cmcm.view.ServerFrescoImage
import com.live.royal.R
import kotlin.math.abs

class LevelRatingManager(stub: ViewStub?, activity: BaseActivity?) {

    /**
     * These are the message codes the handler switches on. scheduleShow posts the first and
     * scheduleHide posts the second.
     */
    companion object {
        private var showMessage = 1
        private var hideMessage = 2
    }

    /**
     * This is how far the rating view slides on show and hide. Show slides translationX to this
     * value and hide slides it back to 0.
     */
    private val slideDistance = DimenUtils.dpToPx(102f).toFloat()

    /**
     * These stay null when the constructor gets a null stub or activity. In that case
     * bindRatingInfo and onListScrolled return at once, and the handler guard drops any posted
     * message.
     */
    private var ratingView : View? = null
    /**
     * This holds the latest slide animator. A new message cancels it and starts from the view's
     * current translationX, so reversing mid-slide causes no jump.
     */
    private var slideAnimator : ObjectAnimator? = null
    private var leftLayout : View? = null
    private var ratingImage : ServerFrescoImage? = null
    private var ratingNumber : TextView? = null
    private var detailLayout : View? = null
    private var ratingDescription : TextView? = null

    /**
     * This is true only while the bound rating info has a rating. Both the handler and
     * onListScrolled check it before doing anything.
     */
    private var ratingVisible = false

    /**
     * detach clears this, and after that handleMessage returns without touching any view.
     */
    private var activity: BaseActivity? = null

    /**
     * The no-argument Handler uses the looper of the thread that builds this manager, so the
     * animations start on that thread.
     */
    private val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            val currentActivity = this@LevelRatingManager.activity
            // Messages are dropped if they arrive after detach, after the activity is destroyed,
            // or while the rating is hidden.
            if (currentActivity == null || currentActivity.wasDestroyed() || !ratingVisible || ratingView == null) {
                return
            }
            when {
                // This branch slides the view away from rest. It also fades the detail layout from
                // opaque to clear, which leaves it GONE at the end.
                msg?.what == showMessage -> {
                    val slideView = ratingView ?: return
                    val startX = slideView.translationX
                    // Sliding starts from the rest position or from mid-slide, and always ends at
                    // slideDistance, so a repeated message cannot push the view past it.
                    if (startX != 0f && slideAnimator?.isRunning != true) {
                        return
                    }
                    slideAnimator?.cancel()

                    // In right-to-left layouts the view slides the other way, so the end value is
                    // negative.
                    val endX = if (LanguageUtil.isRtlLayout()) -slideDistance else slideDistance
                    val animator = ObjectAnimator.ofFloat(slideView,"translationX",startX,endX)
                    animator.duration = 200
                    animator.start()
                    slideAnimator = animator

                    detailLayout?.clearAnimation()
                    val animation = getAlphaAnimation(1f, 0f, true)
                    detailLayout?.startAnimation(animation)
                }
                // This branch is the reverse: the view slides back to 0, and the detail layout
                // fades in and becomes VISIBLE as the fade starts.
                msg?.what == hideMessage -> {
                    val slideView = ratingView ?: return
                    val startX = slideView.translationX
                    // Sliding back starts from the fully slid position or from mid-slide in either
                    // direction, so translationX always ends at 0.
                    if (startX == 0f && slideAnimator?.isRunning != true) {
                        return
                    }
                    slideAnimator?.cancel()

                    val endX = 0f
                    val animator = ObjectAnimator.ofFloat(slideView,"translationX",startX,endX)
                    animator.duration = 200
                    animator.start()
                    slideAnimator = animator

                    detailLayout?.clearAnimation()
                    val animation = getAlphaAnimation(0f, 1f, false)
                    detailLayout?.startAnimation(animation)
                }
            }
        }
    }
    /**
     * This is true after scheduleShow and false after scheduleHide. Each method returns early when
     * the flag already matches, so repeated calls post nothing.
     */
    private var scheduled = false
    /**
     * These hold the first child's top and the scroll state from the previous onListScrolled call.
     * They are compared against the current values to find the scroll direction.
     */
    private var lastChildTop = 0
    private var lastScrollState = 0
    /**
     * This is set in init from the system's scaled touch slop. A move of the first child by no
     * more than this many pixels is ignored.
     */
    private var touchSlop : Int = 0

    init {
        if (stub != null && activity != null) {
            this.activity = activity
            ratingView = stub.inflate()
            leftLayout = ratingView?.findViewById(R.id.rating_left_layout)
            ratingImage = ratingView?.findViewById(R.id.rating_img)
            ratingNumber = ratingView?.findViewById(R.id.rating_no)
            detailLayout = ratingView?.findViewById(R.id.rating_detail_layout)
            // The empty listener makes the detail layout clickable, so it takes taps on itself.
            detailLayout?.setOnClickListener { }
            ratingDescription = ratingView?.findViewById(R.id.rating_des)

            // Each tap toggles the slide state based on the scheduled flag.
            ratingImage?.setOnClickListener {
                if (scheduled) {
                    scheduleHide()
                } else {
                    scheduleShow()
                }
            }
            touchSlop = ViewConfiguration.get(BloodEyeApplication.getInstance()).scaledTouchSlop
        }
    }

    fun bindRatingInfo(rating: AccountInfo.RatingInfo?) {
        if (ratingView == null) {
            return
        }
        if (rating != null && rating.hasRating()) {
            ratingView?.visibility = VISIBLE
            ratingVisible = true
            ratingImage?.displayImage(rating.img, R.drawable.default_icon)
            if (ratingNumber != null) {
                val format = BloodEyeApplication.getInstance().resources.getString(R.string.level_ranking_no)
                val number = String.format(format, rating.rank)
                ratingNumber?.text = number
            }

            ratingDescription?.text = rating.description
            // scheduleHide acts only when scheduled is true, so a rebind posts the slide back only
            // if a slide away was requested.
            scheduleHide()

        } else {
            ratingView?.visibility = GONE
            ratingVisible = false
        }
    }

    /**
     * This builds a 200 ms fade whose listener sets visibility. With hideOnEnd the layout becomes
     * GONE when the fade ends; otherwise it becomes VISIBLE when the fade starts, so a fade-in is
     * never drawn on a gone view.
     */
    private fun getAlphaAnimation(fromAlpha: Float, toAlpha: Float, hideOnEnd: Boolean): Animation {
        val animation = AlphaAnimation(fromAlpha, toAlpha)
        animation.duration = 200
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if (hideOnEnd) {
                    detailLayout?.visibility = GONE
                }
            }

            override fun onAnimationStart(animation: Animation) {
                if (!hideOnEnd) {
                    detailLayout?.visibility = VISIBLE
                }
            }

        })
        return animation
    }

    fun scheduleShow() {
        if (scheduled) {
            return
        }
        scheduled = true
        // Removing every pending message first means a show posted right after a hide replaces it,
        // so both never run.
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessageDelayed(showMessage,20)
    }

    fun scheduleHide() {
        if (!scheduled) {
            return
        }
        scheduled = false
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessageDelayed(hideMessage,20)
    }

    /**
     * The direction comes from two signals. When scrollState changes, a higher value calls
     * scheduleShow and a lower one calls scheduleHide. When the state is unchanged, the first
     * child must move by more than touchSlop. For example, with touchSlop 8, lastChildTop 0 and
     * childTop -20, the gap is 20 and the child moved up, so scheduleShow runs and lastChildTop
     * becomes -20.
     */
    fun onListScrolled(listContainer: ViewGroup, scrollState: Int) {
        if (!ratingVisible) {
            return
        }
        // When the list has no children nothing is updated, not even lastScrollState.
        val firstChild = listContainer.getChildAt(0)
        if (firstChild != null) {
            val childTop = firstChild.top
            if (scrollState != lastScrollState) {
                if (scrollState > lastScrollState) {
                    scheduleShow()
                } else {
                    scheduleHide()
                }
                lastChildTop = childTop
            } else if (abs(childTop - lastChildTop) > touchSlop) {
                when {
                    childTop > lastChildTop -> scheduleHide()
                    childTop < lastChildTop -> scheduleShow()
                }
                lastChildTop = childTop
            }
            lastScrollState = scrollState
        }
    }

    /**
     * The activity is cleared first so any later message hits the guard. Then pending messages are
     * removed and the view animations are stopped.
     */
    fun detach() {
        activity = null
        handler.removeCallbacksAndMessages(null)
        detailLayout?.clearAnimation()
        ratingView?.clearAnimation()
    }
}
