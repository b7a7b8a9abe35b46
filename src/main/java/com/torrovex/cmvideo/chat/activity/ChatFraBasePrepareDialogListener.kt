/*
 * Handles the buttons of the monster prepare dialog. Confirming a weapon first checks the
 * account's gold against the weapon's price. It then builds a MonsterChooseWeaponMessage from the
 * manager's resource directory, the activity, user, weapon and monster ids, and a callback bound
 * to the manager, weapon and result. The message is tagged and sent through HttpManager. The
 * question link enters the fight with its url, and the coin button opens recharge.
 */
package com.torrovex.cmvideo.chat.activity

import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpManager
import com.cmcm.game.constellation.MonsterManagerChooseWeaponCallback
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.game.monsterfighting.MonsterChooseWeaponMessage
import com.cmcm.game.monsterfighting.MonsterPrepareDialog
import com.cmcm.game.monsterfighting.Weapon
import com.cmcm.user.account.AccountManager

class ChatFraBasePrepareDialogListener(private val monsterListener: ChatFraBaseMonsterListener) : MonsterPrepareDialog.DialogInterface {
    override fun onWeaponConfirmed(weapon: Weapon?, result: InfoResult?) {
        // Nothing is sent when the fragment has no monster manager.
        val manager = monsterListener.base.monsterManager ?: return

        var extraTAG = monsterListener.base.getDebugTag()
        // result must be non-null here, because a null one throws before any request is made.
        val infoResult = result!!

        // Not enough gold for the chosen weapon.
        if (weapon != null && weapon.gold != null) {
            // For example, gold 50 against a weapon priced 80 takes the lack-of-balance path
            // through the listener's onDismiss. A null weapon or price skips this check.
            if (AccountManager.getInstance().getCurrentAccount().gold < weapon.gold!!.toInt()) {
                var listener = manager.listener

                listener?.onDismiss()
                return
            }
        }

        var listener = manager.listener
        // This method turns loading on but never hides it; onWeaponChosen, onBattleEnd,
        // onMonsterReady and onLoading(false) do that.
        listener?.onLoading(true)

        var resourceDir: String? = manager.resDir
        var actId: String? = infoResult.actId
        var userId: String? = AccountManager.getInstance().getUserId()
        // A null weapon sends a null weaponId.
        var weaponId: String? = if (weapon != null) weapon.weaponId else null
        var monsterId: String? = infoResult.monsterId
        var callback: AsyncActionCallback = MonsterManagerChooseWeaponCallback(manager, weapon, infoResult)
        var message = MonsterChooseWeaponMessage(resourceDir, actId, userId, weaponId, monsterId, callback)
        message.setTag(extraTAG)
        HttpManager.getInstance()
        HttpManager.send(message)
    }

    override fun onQaClick(url: String?) {
        monsterListener.base.enterFight(url)
    }

    override fun onCoinClick() {
        // 1001 is the recharge source of a coin or top-up request.
        monsterListener.base.handleRecharge(1001, null)
    }
}
