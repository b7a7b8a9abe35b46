/*
 * Uses each animated float as the alpha and as the X and Y scale of the fragment's animView. For
 * example, 0.5 gives half opacity and half size. The view is read again for each property, and
 * null skips that property.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.ValueAnimator

class ChatFraBaseZoomUpdateListener(private val base: ChatFraBase) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        var value = animation.animatedValue as Float
        var zoomView = base.animView
        zoomView?.alpha = value
        var animView = base.animView
        animView?.scaleX = value
        animView = base.animView
        animView?.scaleY = value
    }
}
