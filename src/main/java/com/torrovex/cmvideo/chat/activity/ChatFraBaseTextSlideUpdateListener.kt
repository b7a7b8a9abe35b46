/*
 * Applies each animated float as horizontal translation to the text view given at construction. A
 * null view ignores every frame.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.ValueAnimator
import android.view.View

class ChatFraBaseTextSlideUpdateListener(private val base: ChatFraBase, private val textView: View?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        textView?.translationX = value
    }
}
