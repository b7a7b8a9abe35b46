/*
 * Reports notice-board clicks with code 4 and forwards them to the fragment. A notice click is
 * reported with 1 and goes to onAdShow. A voice-ad click is reported with 2 and goes to onAdClick.
 * Both pass their enabled flag along.
 */
package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.notice.NoticeBoardManager
import com.cmcm.report.AppActivityReport

class ChatFraBaseNoticeBoardListener(private val base: ChatFraBase) : NoticeBoardManager.OnOperationListener {
    override fun onNoticeClick(actId: String?, actName: String?, enabled: Boolean) {
        AppActivityReport.reportAdAct(actId, actName, 4, 1, "", "")
        base.onAdShow(4, actId, actName, enabled)
    }

    override fun onVoiceAdClick(actId: String?, actName: String?, enabled: Boolean) {
        AppActivityReport.reportAdAct(actId, actName, 4, 2, "", "")
        base.onAdClick(4, actId, actName, enabled)
    }
}
