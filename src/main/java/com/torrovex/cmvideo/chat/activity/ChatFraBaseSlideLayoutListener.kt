/*
 * Runs a two-step slide once, at the view's first global layout after registration, when its width
 * and left are known. The view first slides in from beyond the right screen edge over 800 ms,
 * overshoots 5dp to the left and settles at 0. After a 3 s pause it slides out past the left edge
 * over 500 ms. Both animators are stored on the fragment so a later run can cancel them. The
 * slide-out hides the view and resets flashEnterMgr whether it ends or is cancelled.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator

import com.cmcm.live.utils.DimenUtils

class ChatFraBaseSlideLayoutListener(private val base: ChatFraBase, private val view: View) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener removes itself first, so later layout passes do not restart the slide.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val width = view.width
        val left = view.left

        // Any earlier slide is cancelled first; a cancelled slide-out still hides the view and
        // lets the enter queue move on.
        base.slideInAnimator?.cancel()
        base.slideInAnimator = null
        base.slideOutAnimator?.cancel()
        base.slideOutAnimator = null

        // Slide in from the right edge with a small overshoot, then slide out to the left after a pause.
        val startX = DimenUtils.getScreenWidth() - left
        val inanim = ValueAnimator().also { base.slideInAnimator = it }
        inanim.interpolator = AccelerateDecelerateInterpolator()
        inanim.duration = 800L
        inanim.setFloatValues(startX.toFloat(), -DimenUtils.dp2px(5.0F).toFloat(), 0.0F)
        inanim.addUpdateListener { animation -> view.translationX = animation.animatedValue as Float }
        inanim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The slide-out is read from the fragment's field when the slide-in ends.
                base.slideOutAnimator?.start()
            }
        })

        val outanim = ValueAnimator().also { base.slideOutAnimator = it }
        outanim.startDelay = 3000L
        outanim.duration = 500L
        // For example, a width of 300 and a left of 40 give -340, which moves the view's right
        // edge to 0 so it is fully off screen.
        outanim.setFloatValues(0.0F, -(width + left).toFloat())
        outanim.interpolator = AccelerateInterpolator()
        outanim.addUpdateListener { animation -> view.translationX = animation.animatedValue as Float }
        outanim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                view.visibility = View.GONE
                base.flashEnterMgr?.reset()
            }
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
                base.flashEnterMgr?.reset()
            }
        })

        inanim.start()
    }
}
