package com.cmcm.game.notice

import android.view.View
import java.util.concurrent.atomic.AtomicReference

//语音直播公告板点击按钮, 跳转到公告
class NoticeBoardManagerVoiceAdClickListener(private val mNoticeBoardManager: NoticeBoardManager,
                                           private val link: AtomicReference<String?>,
                                           private val title: String?,
                                           private val from: Boolean) : View.OnClickListener {
    /**
     * The statistics event is posted on every click, even when no link is set and the listener is
     * not called.
     */
    override fun onClick(v: View?) {
        mNoticeBoardManager.reportStatistics()
        // The link is read again at call time, so a value set after this listener was created is
        // used.
        if (link.get() != null) {
            mNoticeBoardManager.operationListener?.onVoiceAdClick(link.get(), title, from)
        }
    }
}
