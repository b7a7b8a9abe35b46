package com.cmcm.game.notice

import android.animation.ValueAnimator

//公告板消失动画
class NoticeBoardManagerVoiceAdFadeUpdateListener(private val mNoticeBoardManager: NoticeBoardManager) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The animated value is applied directly as alpha, so the animator's range sets the fade
     * range.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        if (mNoticeBoardManager.voiceAdImage != null) {
            mNoticeBoardManager.voiceAdImage?.alpha = value
        }
    }
}
