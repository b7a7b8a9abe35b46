/*
 * Connects MonsterManager operation callbacks to the chat fragment's dialogs and loading
 * indicator. onWeaponChosen opens the prepare dialog, and confirming a weapon there sends the
 * choose-weapon request. onChooseWeaponResult posts ChatFraBaseFightRunnable to the main handler,
 * which shows the fight fragment. onDismiss and onMonsterReady each dismiss any existing
 * lack-of-balance or fail dialog before building a new one, so at most one of each is kept.
 */
package com.torrovex.cmvideo.chat.activity

import com.cmcm.game.constellation.MonsterManager
import com.cmcm.game.monsterfighting.GameConfig
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.game.monsterfighting.MonsterFightingFailDialog
import com.cmcm.game.monsterfighting.MonsterLackOfBalanceDialog
import com.cmcm.game.monsterfighting.MonsterPrepareDialog
import com.cmcm.game.monsterfighting.Weapon
import com.cmcm.util.LogUtils

class ChatFraBaseMonsterListener(val base: ChatFraBase) : MonsterManager.OperationListener {
    override fun onBattleBlocked() {
        // A missing fight fragment or dialog means nothing happens.
        var it = base.fightFragment?.dialog
        if (it != null) {
            if (!it.isShowing) {
                // Only shows the dialog again if it is not already showing.
                it.show()
                LogUtils.log()
            }
        }
    }

    override fun onChooseWeaponResult(roomId: String?, weapon: Weapon?, result: InfoResult?) {
        var task = ChatFraBaseFightRunnable(this, roomId, result, weapon)
        // Posting moves the fragment work to the main thread, and the runnable checks again that
        // the fragment is still added and active.
        base.mainHandler.post(task)
    }

    override fun onWeaponChosen(result: InfoResult) {
        // The loading indicator is hidden before the prepare dialog appears.
        base.hideLoading()
        this.base.prepareDialog = MonsterPrepareDialog(this.base.context, result, ChatFraBasePrepareDialogListener(this))
        this.base.prepareDialog?.show()
    }

    override fun onEnterFight(room: String?) {
        base.enterFight(room)
    }

    override fun onDismiss() {
        this.base.lackBalanceDialog?.dismiss()
        this.base.lackBalanceDialog = MonsterLackOfBalanceDialog(this.base.context, ChatFraBaseLackBalanceListener(this))
        this.base.lackBalanceDialog?.show()
    }

    override fun onBattleEnd() {
        this.base.hideLoading()
        this.base.dismissFightFragment()
    }

    /**
     * The fight fragment and the loading indicator are cleared before the fail dialog, built from
     * the game config, is shown.
     */
    override fun onMonsterReady(config: GameConfig?) {
        this.base.dismissFightFragment()
        this.base.hideLoading()
        this.base.failDialog?.dismiss()
        this.base.failDialog = MonsterFightingFailDialog(config, this.base.context, ChatFraBaseFailDialogListener(this))
        this.base.failDialog?.show()
    }

    override fun onLoading(isLoading: Boolean) {
        if (isLoading) {
            this.base.showLoading()
        } else {
            this.base.hideLoading()
        }
    }
}
