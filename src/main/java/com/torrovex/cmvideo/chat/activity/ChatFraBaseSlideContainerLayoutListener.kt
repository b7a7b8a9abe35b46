/*
 * Once the slide container has been laid out, plays its flash entrance: it slides in from the left
 * while fading in, holds, then slides right while fading out. The listener unregisters itself
 * first, so each registration builds the animation only once. When the sequence starts, the
 * optional layout becomes visible. When it ends or is cancelled, the entrance manager is reset and
 * the container is emptied.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

internal class ChatFraBaseSlideContainerLayoutListener(
    private val base: ChatFraBase,
    private val layout: LinearLayout?
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        base.slideContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Despite the name this is the full width: a 400px container starts at -400 and leaves
        // toward 200.
        val half = base.slideContainer.width
        val translationIn = ObjectAnimator.ofFloat(base.slideContainer, View.TRANSLATION_X, -half.toFloat(), 0f)
        translationIn.duration = 200
        val alphaIn = ObjectAnimator.ofFloat(base.slideContainer, View.ALPHA, 0f, 1f)
        alphaIn.duration = 200
        // This 0-to-0 translation changes nothing and only holds the view in place for 2600 ms.
        val translation2 = ObjectAnimator.ofFloat(base.slideContainer, View.TRANSLATION_X, 0f, 0f)
        translation2.duration = 2600
        val showSet = AnimatorSet()
        showSet.play(translationIn).with(alphaIn).before(translation2)
        val translationOut = ObjectAnimator.ofFloat(base.slideContainer, View.TRANSLATION_X, 0f, (half / 2).toFloat())
        translationOut.duration = 200
        val alphaOut = ObjectAnimator.ofFloat(base.slideContainer, View.ALPHA, 1f, 0f)
        alphaOut.duration = 200
        val hideSet = AnimatorSet()
        // after(showSet) puts the show sequence inside hideSet, so starting hideSet runs
        // everything: 200 + 2600 + 200 = 3000 ms.
        hideSet.play(translationOut).with(alphaOut).after(showSet)
        hideSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                base.flashEnterMgr?.reset()
                base.slideContainer?.removeAllViews()
            }

            // Cancel cleans up just like end, so the entrance queue moves on and the container is
            // emptied either way.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                base.flashEnterMgr?.reset()
                base.slideContainer?.removeAllViews()
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE)
                }
            }
        })
        hideSet.start()
    }
}
