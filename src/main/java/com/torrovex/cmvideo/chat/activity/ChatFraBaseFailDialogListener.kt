package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.monsterfighting.MonsterFightingFailDialog

/**
 * Top-up from the fail dialog goes to the room's recharge, as the coin click does.
 */
class ChatFraBaseFailDialogListener(private val monsterListener: ChatFraBaseMonsterListener) : MonsterFightingFailDialog.DialogInterface {
    override fun onTopUp() {
        monsterListener.base.handleRecharge(1001, null)
    }
}
