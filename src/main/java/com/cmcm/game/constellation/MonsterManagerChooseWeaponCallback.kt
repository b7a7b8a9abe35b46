package com.cmcm.game.constellation

import com.cm.common.common.AsyncActionCallback
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.game.monsterfighting.Weapon
import com.ralviria.recordlib.service.util.KewlLiveLogger

/**
 * The callback passes err to the listener as the response text only when code is 1 and err is a
 * String; every other outcome is only logged.
 */
class MonsterManagerChooseWeaponCallback(val manager: MonsterManager, val weapon: Weapon?, val result: InfoResult?) : AsyncActionCallback {

    override fun onResult(code: Int, err: Any?) {
        if (code == 1 && err != null && err is String) {

            manager.listener?.onChooseWeaponResult(err, weapon, result)

        } else {
            KewlLiveLogger.log("choose weapon fail, result" + code + ", info:" + err)

        }
        // The loading state is cleared on the main thread whatever the outcome.
        manager.handler.post({
            manager.listener?.onLoading(false)
        })
    }
}
