/*
 * Reports a guard charge stage to the fragment's optional callback, then refreshes the guard info.
 */
package com.torrovex.cmvideo.chat.activity

import com.cmcm.user.guardin.GuardStage

internal class ChatFraBaseClosure83(
    private val base: ChatFraBase,
    private val stage: GuardStage.ChargeStage
) : Runnable {

    override fun run() {
        base.fraCallBack?.onChargeStageChanged(stage)
        base.refreshGuardInfo()
    }
}
