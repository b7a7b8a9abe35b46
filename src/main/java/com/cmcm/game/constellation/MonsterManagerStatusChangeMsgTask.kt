package com.cmcm.game.constellation

import android.text.TextUtils
import com.cmcm.game.monsterfighting.InfoManager
import com.ralviria.recordlib.service.util.KewlLiveLogger
import com.torrovex.cmvideo.chat.msgcontent.MonsterStatusChangeMsgContent

class MonsterManagerStatusChangeMsgTask(val manager: MonsterManager, val content: MonsterStatusChangeMsgContent) : Runnable {
    override fun run() {
        val msg = content
        var target: InfoManager? = null
        for (temp in manager.managers) {
            if (temp.result != null && TextUtils.equals(temp.result?.actId, msg.act_id)) {
                target = temp
                break
            }
        }
        if (target == null) {
            KewlLiveLogger.log("Receive MonsterStatusChangeMsgContent, but No matching activity")
            return
        }
        val info = target.result

        // The level must already be set; a null level throws here.
        val currentLevel: Int = info!!.level!!
        if (MonsterManager.shouldIgnoreMsg(infoLevel = currentLevel, infoStatus = info!!.status,
                msgLevel = msg.level, msgStatus = msg.m_status,
                logFlag = "receive MonsterStatusChangeMsgContent")) {

            return
        }

        // Message status 3 is stored as 2, but the switch below still acts on the raw status 3.
        if (msg.m_status == 3) {
            info!!.status = 2
        } else {
            info!!.status = msg.m_status
        }
        info!!.actId = msg.act_id
        info!!.monsterId = msg.m_id
        info!!.updateVolumeLeft(msg.volume_left)
        info!!.volumeTotal = msg.volume_total
        info!!.leftShowTime = msg.left_show_time
        info!!.monsterResTag = msg.monster_res_tag
        info!!.level = msg.level

        // The entries are refreshed before the status callbacks, so views show the new state
        // first.
        manager.refreshEntries(info, false)

        when (msg.m_status) {
            1 -> { // show前状态

                target.startCountDown()
            }

            2 -> {  // show 状态

                // onMonsterReady fires only when this client has already chosen a weapon through
                // an entry click.
                if (manager.launched) {
                    manager.listener?.onMonsterReady(info.gameConfig)
                }
            }

            3 -> { // 比赛结束/退场

                manager.listener?.onBattleEnd()

            }
        }
    }
}
