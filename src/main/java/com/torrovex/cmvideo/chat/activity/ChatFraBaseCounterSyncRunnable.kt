package com.torrovex.cmvideo.chat.activity

import com.ralviria.recordlib.service.util.KewlLiveLogger

import de.greenrobot.event.EventBus

/**
 * Posted runnable that merges synced heart and money counters into the fragment.
 */
class ChatFraBaseCounterSyncRunnable(private val base: ChatFraBase, private val praiseCount: Long, private val moneyCount: Long) : Runnable {
    override fun run() {
        // Keep the larger of the local and the synced counters.
        val oldPraise = base.getPraiseCount()
        // Counters never go down: with a synced 120 and a local 150, praise stays 150.
        val praise = Math.max(praiseCount, oldPraise.toLong()).toInt()
        val money = Math.max(moneyCount, base.coinCount).toInt()
        KewlLiveLogger.log("heart sync:praise = " + praise + " (was " + oldPraise + ")")
        base.setPraiseCount(praise)
        // Counter type 1 is praise; type 3 below is money.
        EventBus.getDefault().post(IMStateMachine.ResetCounterNotification(praise, 1))
        // Logged after the praise update but before coinCount is set, so "was" still shows the old money.
        KewlLiveLogger.log("heart sync:money = " + money + " (was " + base.coinCount + ")")
        base.coinCount = money.toLong()
        EventBus.getDefault().post(IMStateMachine.ResetCounterNotification(money, 3))
    }
}
