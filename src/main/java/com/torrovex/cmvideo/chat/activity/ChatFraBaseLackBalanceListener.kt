package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.monsterfighting.MonsterLackOfBalanceDialog

/**
 * Lack-of-balance top-up goes to the same 1001 error as the coin click.
 */
class ChatFraBaseLackBalanceListener(private val monsterListener: ChatFraBaseClosure5) : MonsterLackOfBalanceDialog.DialogInterface {
    override fun onTopUp() {
        monsterListener.base.showFightError(1001)
    }
}
