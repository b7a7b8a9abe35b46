/*
 * Runs a once-per-second countdown of a monster's remaining show time and reports each tick and
 * the end to a listener. The held InfoResult is both input and output. startCountDown reads its
 * leftShowTime in seconds, and the timer callbacks write the seconds left back into it before
 * passing the same object to the listener. Counting goes on only while status equals 1, which is
 * checked at start and again in every callback.
 */
package com.cmcm.game.monsterfighting

import com.cmcm.util.LogUtils
import com.cmcm.util.MyCountDownTimer

/**
 * Desc：怪兽助力信息管理
 */

class InfoManager(var result: InfoResult?, private var listener: Listener?) {

    var timer: MyCountDownTimer? = null

    /**
     * Any earlier timer is cancelled before a new one is made, so repeated calls leave a single
     * running countdown. Example: leftShowTime 30 gives a 30000 ms timer with 1000 ms ticks.
     * Nothing starts when it is 0 or less.
     */
    fun startCountDown() {
        result?.let {
            if (it.status != 1) return

            if (result?.leftShowTime!! > 0) {
                val millis = result?.leftShowTime!! * 1000
                LogUtils.log()

                timer?.cancel()
                timer = MyCountDownTimer(millis, 1000).apply {
                    setListener(object : MyCountDownTimer.CountDownLitener {
                        override fun onFinish() {
                            // The return leaves onFinish itself, because let is inline. If status
                            // has moved away from 1, the finish is dropped without zeroing the
                            // time or notifying the listener.
                            result?.let {
                                if (it.status != 1) return
                            }
                            result?.let {
                                it.leftShowTime = 0
                            }
                            result?.let { this@InfoManager.listener?.onFinish(it) }
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            result?.let {
                                if (it.status != 1) return
                            }
                            // Stores whole seconds, truncated: 4500 ms left is stored as 4.
                            result?.let { it.leftShowTime = millisUntilFinished / 1000 }
                            result?.let { this@InfoManager.listener?.onTick(it) }
                        }

                    })
                    start()
                }
            }
        }
    }

    interface Listener {
        fun onTick(info: InfoResult)
        fun onFinish(info: InfoResult)
    }
}
