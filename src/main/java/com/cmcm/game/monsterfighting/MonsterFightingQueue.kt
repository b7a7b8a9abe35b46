/*
 * Queues beat animations so they play one at a time. Events wait in a blocking queue. playNextBeat
 * runs on the main thread, takes one event and calls onBeat, or calls onQueueEmpty when nothing is
 * waiting. The animating flag is set here but never cleared in this class, so it must be reset to
 * false from outside before another beat can start.
 */
package com.cmcm.game.monsterfighting

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue

/**
 * Desc：动画队列
 */

class MonsterFightingQueue {
    var beatEvents = LinkedBlockingQueue<BeatEvent>()
    var lock: Any = Any()
    var animating: Boolean = false
    private var listener: OnTriggerAnimListener? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    fun playNextBeat() {
        handler.post {
            var event: BeatEvent?
            synchronized(lock) {
                if (animating) {
                    return@post
                }
                event = beatEvents.poll()
                if (event == null) {
                    listener?.onQueueEmpty()
                    return@post
                }
                animating = true
            }
            if (event != null) {
                listener?.onBeat()
            }
        }
    }

    fun setListener(listener: OnTriggerAnimListener) {
        this.listener = listener
    }

    fun clearBeats() {
        synchronized(lock) {
            beatEvents.clear()
        }
    }

    interface OnTriggerAnimListener {
        fun onBeat()
        fun onQueueEmpty()
    }

    class BeatEvent
}
