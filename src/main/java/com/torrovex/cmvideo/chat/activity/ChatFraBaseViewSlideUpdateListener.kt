/*
 * Applies each animated Float value as the view's translationX, skipping a null view; a non-Float
 * animator value fails the cast.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.ValueAnimator
import android.view.View

internal class ChatFraBaseViewSlideUpdateListener(
    private val base: ChatFraBase,
    private val view: View?
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        view?.translationX = value
    }
}
