package com.cmcm.game.notice

import android.net.Uri
import android.view.View
import com.torrovex.cmvideo.chat.bonus.LimitedTimeCountdownView

class NoticeBoardManagerCountdownListener(private val mNoticeBoardManager: NoticeBoardManager) : LimitedTimeCountdownView.CountdownTimerListener {
    /**
     * A highlight shows the countdown image with the given icon. A null icon passes a null URI
     * instead of parsing it.
     */
    override fun onCountdownChanged(highlight: Boolean, countdownIcon: String?) {
        if (highlight) {
            mNoticeBoardManager.countdownImage?.visibility = View.VISIBLE
            var iconUri: Uri?
            if (countdownIcon != null) {
                iconUri = Uri.parse(countdownIcon)
            } else {
                iconUri = null
            }
            mNoticeBoardManager.countdownImage?.loadUri(iconUri, null)
        } else {
            // Without a highlight the image is hidden and its URI is left unchanged.
            mNoticeBoardManager.countdownImage?.visibility = View.GONE
        }
    }
}
