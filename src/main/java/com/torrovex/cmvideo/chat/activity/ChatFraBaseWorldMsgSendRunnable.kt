/*
 * Checks a world-message text against the word filter for the room host. Flagged text posts a
 * bad-comment toast to the UI thread; other text is sent over HTTP. Both paths log the user, video
 * and text. The send result comes back through ChatFraBaseWorldResultCallback, which receives this
 * runnable so it can reach the fragment.
 */
package com.torrovex.cmvideo.chat.activity

import com.cm.common.http.HttpManager
import com.cmcm.user.account.AccountManager
import com.ralviria.recordlib.service.util.KewlLiveLogger
import com.torrovex.cmvideo.chat.wordcheck.WordChecker
import com.torrovex.money.util.WorldMessage

internal class ChatFraBaseWorldMsgSendRunnable(
    val base: ChatFraBase,
    private val content: String,
    private val sendId: String
) : Runnable {

    override fun run() {
        val badContent = WordChecker.getInstance().checkText(content, base.roomHostId)
        if (badContent) {
            base.uiHandler.post(ChatFraBaseBadCommentRunnable(this))
            val uid = AccountManager.getInstance().getUserId()
            val liveVid = base.videoId
            KewlLiveLogger.log("WorldMsg badContent: $badContent uid: $uid vid: $liveVid $content")
            return
        }
        HttpManager.getInstance()
        HttpManager.send(
            WorldMessage(sendId, content, base.videoId, base.roomHostId,
                ChatFraBaseWorldResultCallback(this))
        )
        val uid2 = AccountManager.getInstance().getUserId()
        val liveVid2 = base.videoId
        KewlLiveLogger.log("WorldMsg badContent: $badContent uid: $uid2 vid: $liveVid2 $content")
    }
}
