package com.cmcm.game.constellation

import android.text.TextUtils
import com.ralviria.recordlib.service.util.KewlLiveLogger
import com.torrovex.cmvideo.chat.msgcontent.MonsterRefreshMsgContent

class MonsterManagerRefreshMsgTask(val manager: MonsterManager, val content: MonsterRefreshMsgContent) : Runnable {
    override fun run() {
        val msg = content
        // A refresh applies only to an activity whose actId, status and level all match the
        // message. It stops at the first match.
        for (temp in manager.managers) {
            val info = temp.result
            if (TextUtils.equals(info?.actId, msg.act_id) && info != null &&
                    info.status == msg.m_status && info.level == msg.level) {
                info.updateVolumeLeft(msg.volume_left)
                info.volumeTotal = msg.volume_total
                info.status = msg.m_status
                manager.refreshEntries(info, false)
                return
            }

            // A mismatch only builds a message that is never logged, and the loop moves on to the
            // next manager.
            val builder = StringBuilder("MonsterRefreshMsgContent 跟当前状态匹配不上，忽略刷新, info.status=")
            builder.append(info?.status)
                    .append(", msg.status=").append(msg.m_status)
                    .append(", info.level=").append(info?.level)
                    .append(", msg.level=").append(msg.level)
        }
        // Reached only when no manager matched.
        KewlLiveLogger.log("Receive MonsterRefreshMsgContent, but No matching activity")
    }
}
