/*
 * Before the view is drawn, plays a top-fans banner on it: it slides in from the right while
 * fading in, holds, then slides back out to the right while fading. The listener unregisters
 * itself first, so the animation is built once. The view is shown as the sequence starts, and on
 * end or cancel the TopFansMgr is resumed and the view hidden.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import com.torrovex.cmvideo.chat.util.TopFansMgr

internal class ChatFraBaseTopFansPreDrawListener(
    private val base: ChatFraBase,
    private val view: View,
    private val mgr: TopFansMgr
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        // The full width is used as the offset, so a 300px view enters from 300 and leaves to 300.
        val half = view.width
        val translationIn = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, half.toFloat(), 0f)
        translationIn.duration = 800
        val alphaIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        alphaIn.duration = 800
        val translation2 = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 0f)
        translation2.duration = 2500
        val showSet = AnimatorSet()
        showSet.play(translationIn).with(alphaIn).before(translation2)
        val translationOut = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, half.toFloat())
        translationOut.duration = 800
        val alphaOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
        alphaOut.duration = 800
        val hideSet = AnimatorSet()
        // hideSet contains showSet through after(), so its start runs the whole 800 + 2500 + 800 =
        // 4100 ms sequence.
        hideSet.play(translationOut).with(alphaOut).after(showSet)
        hideSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mgr.resume()
                if (view != null) {
                    view.setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                mgr.resume()
                if (view != null) {
                    view.setVisibility(View.GONE)
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                view.setVisibility(View.VISIBLE)
            }
        })
        hideSet.start()
        // Returning false cancels the current drawing pass, so this frame is not drawn.
        return false
    }
}
