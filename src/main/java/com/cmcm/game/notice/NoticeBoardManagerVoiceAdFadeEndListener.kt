package com.cmcm.game.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

//公告板消失动画
class NoticeBoardManagerVoiceAdFadeEndListener(private val mNoticeBoardManager: NoticeBoardManager) : AnimatorListenerAdapter() {
    /**
     * Cancel and end both hide the root view, so an interrupted fade still leaves the board
     * hidden.
     */
    override fun onAnimationCancel(animation: Animator) {
        mNoticeBoardManager.rootView?.visibility = View.GONE
    }

    override fun onAnimationEnd(animation: Animator) {
        mNoticeBoardManager.rootView?.visibility = View.GONE
    }
}
