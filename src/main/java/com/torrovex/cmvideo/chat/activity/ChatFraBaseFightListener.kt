/*
 * Handles callbacks from the monster fighting fragment that ChatFraBaseFightRunnable shows.
 * Closing the fight goes to the fragment's onFightClosed. Finishing dismisses the fight fragment.
 * If the result's actId then matches a tracked monster whose status is 1 and no fight is running,
 * the weapon choice is reopened through the manager's listener.
 */
package com.torrovex.cmvideo.chat.activity

import android.text.TextUtils

import com.cmcm.game.mons.MonsterFightingFragment
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.util.LogUtils
import com.ralviria.recordlib.service.util.KewlLiveLogger

class ChatFraBaseFightListener(private val runnable: ChatFraBaseFightRunnable) : MonsterFightingFragment.Listener {
    override fun onClose() {
        LogUtils.log()
        runnable.monsterListener.base.onFightClosed()
    }

    override fun onFinish(result: InfoResult?) {
        val base = runnable.monsterListener.base
        base.dismissFightFragment()
        // Without a monster manager there is nothing to match, so only the dismiss happens.
        val manager = base.monsterManager ?: return
        // Reopen the weapon dialog for the matching monster when its status is 1.
        for (info in manager.managers) {
            if (result != null && info != null && info.result != null &&
                TextUtils.equals(result.actId, info.result!!.actId) && info.result!!.status == 1
            ) {
                if (!manager.fighting) {
                    LogUtils.log()
                    KewlLiveLogger.log("auto show seletc weapon dialog, " + info.result!!)
                    val iMonsterListener = manager.listener
                    if (iMonsterListener != null) {
                        iMonsterListener.onWeaponChosen(info.result!!)
                    }
                }
                // The method stops at the first actId match even while a fight is running, so
                // later entries are never checked.
                return
            }
        }
    }
}
