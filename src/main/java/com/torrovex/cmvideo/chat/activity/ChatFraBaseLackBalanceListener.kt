package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.monsterfighting.MonsterLackOfBalanceDialog

/**
 * Lack-of-balance top-up goes to the room's recharge with the coin click's source, 1001.
 */
class ChatFraBaseLackBalanceListener(private val monsterListener: ChatFraBaseMonsterListener) : MonsterLackOfBalanceDialog.DialogInterface {
    override fun onTopUp() {
        monsterListener.base.handleRecharge(1001, null)
    }
}
