/*
 * Starts the fragment's current loopAnimator, if one exists, each time the watched animation ends.
 */
package com.torrovex.cmvideo.chat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ChatFraBaseLoopChainListener(private val base: ChatFraBase) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        base.loopAnimator?.start()
    }
}
