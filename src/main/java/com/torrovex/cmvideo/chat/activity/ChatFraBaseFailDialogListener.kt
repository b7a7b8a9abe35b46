package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.monsterfighting.MonsterFightingFailDialog

/**
 * Top-up from the fail dialog goes through onFightFailed.
 */
class ChatFraBaseFailDialogListener(private val monsterListener: ChatFraBaseClosure5) : MonsterFightingFailDialog.DialogInterface {
    override fun onTopUp() {
        monsterListener.base.onFightFailed()
    }
}
