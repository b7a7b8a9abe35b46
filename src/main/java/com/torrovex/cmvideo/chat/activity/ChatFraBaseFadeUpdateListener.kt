/*
 * Sets the alpha of the view given at construction to each animated float. A null view ignores
 * every update.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.ValueAnimator
import android.view.View

class ChatFraBaseFadeUpdateListener(private val base: ChatFraBase, private val fadeView: View?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        fadeView?.alpha = value
    }
}
