/*
 * Finishes the detail activity, then posts the possibly null purchase result on the default
 * EventBus; any exception from either step is swallowed.
 */
package com.cmcm.market

import com.cmcm.market.model.BuyMallProductMessage
import de.greenrobot.event.EventBus

internal class FinishAndPostResultRunnable(private val activity: MallGiftsDetailActivity
                                           , private val purchaseResult: BuyMallProductMessage.Result?) : Runnable {
    override fun run() {
        try {
            activity.finish()
            EventBus.getDefault().post(purchaseResult)
        } catch (e: Exception) {
        }

    }
}
