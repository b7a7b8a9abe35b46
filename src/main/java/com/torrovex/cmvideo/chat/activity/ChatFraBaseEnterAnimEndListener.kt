package com.torrovex.cmvideo.chat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Whether the animation ends or is cancelled, the view is hidden and emptied and the enter queue
 * moves on to the next entrance.
 */
class ChatFraBaseEnterAnimEndListener(private val base: ChatFraBase) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        hideAndClear()
    }

    override fun onAnimationEnd(animation: Animator) {
        hideAndClear()
    }

    private fun hideAndClear() {
        base.animView?.let {
            // 8 is View.GONE.
            it.visibility = 8
            it.removeAllViews()
        }
        base.flashEnterMgr?.reset()
    }
}
