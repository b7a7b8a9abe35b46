/*
 * Handles a rank system message by reloading the rank list, but only while the fragment is alive,
 * the rank dialog is not hidden and the message's rank type matches the shown tab.
 */
package com.torrovex.cmvideo.chat.activity

import com.ralviria.recordlib.service.util.LogHelper
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent

internal class ChatFraBaseClosure88(
    private val base: ChatFraBase,
    private val content: SystemMsgContent
) : Runnable {

    override fun run() {
        if (!base.isFragmentAlive()) {
            return
        }
        val menuDialog = base.rankDialog
        // A null dialog does not stop the reload here; only a dialog that exists and is not
        // showing ends the run.
        if (menuDialog?.isShowing == false) {
            return
        }
        val tab = base.leaderBoardInfo
        // For example, a default tab accepts only rankType 1, while a non-default tab with
        // rankType 3 accepts only rankType 3.
        if (tab != null) {
            // Ignore messages for a rank type other than the one currently shown
            if (tab.isDefaultRank() && content.leaderBoardInfo.rankType != 1 || !tab.isDefaultRank() && tab.rankType != content.leaderBoardInfo.rankType) {
                LogHelper.d("ChatFraBase", "onReceiveRankSystemMsg mLeaderBoardInfo.rankType = " + tab.rankType)
                return
            }
        }
        // After passing the checks, only msgType 1 triggers the reload.
        if (content.msgType == 1) {
            base.rankHeaderView?.setLoading(false)
            base.rankListView?.refresh(false, true)
            base.requestRankList(1)
        }
    }
}
