/*
 * Sets the alpha of the fragment's animView to each animated float. The view is read again on
 * every frame, and frames are skipped while it is null.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.ValueAnimator

class ChatFraBaseFadeOnlyUpdateListener(private val base: ChatFraBase) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        var value = animation.animatedValue as Float
        var zoomView = base.animView
        zoomView?.alpha = value
    }
}
