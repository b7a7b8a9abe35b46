/*
 * Sets the fragment's progress bar to each animated value. The animator must produce Ints, or the
 * cast throws.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.ValueAnimator

class ChatFraBaseProgressUpdateListener(private val base: ChatFraBase) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        var value = animation.animatedValue as Int
        base.progressBar?.progress = value
    }
}
