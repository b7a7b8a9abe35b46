/*
 * Shows a new MonsterFightingFragment on the main thread after a weapon is chosen. It returns
 * early unless the fragment is both added and active. Any current fight fragment is dismissed
 * first, and the new one carries the room, live, session, monster and weapon values.
 */
package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.mons.MonsterFightingFragment
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.game.monsterfighting.Weapon
import com.cmcm.util.LogUtils

class ChatFraBaseFightRunnable(val monsterListener: ChatFraBaseMonsterListener, private val roomId: String?, private val result: InfoResult?, private val weapon: Weapon?) : Runnable {
    override fun run() {
        if (!monsterListener.base.isAdded) {
            return
        }

        if (!monsterListener.base.isActive()) {
            return
        }

        monsterListener.base.dismissFightFragment()
        val fragment = MonsterFightingFragment()
        // The new fragment is stored before it is shown, so later dismiss calls can reach it.
        monsterListener.base.fightFragment = fragment
        fragment.roomId = roomId
        fragment.liveId = monsterListener.base.liveId
        fragment.sessionId = monsterListener.base.hostId
        fragment.monsterInfo = result
        fragment.weapon = weapon
        // The listener keeps this runnable so it can reach the monster listener and the base
        // fragment.
        fragment.listener = ChatFraBaseFightListener(this)
        fragment.show(monsterListener.base.fragmentManager, "MonsterFightingFragment")
        LogUtils.log()
    }
}
