package com.cmcm.game.mons

import com.cmcm.game.monsterfighting.MonsterFightingQueue
import com.torrovex.cmvideo.chat.gift.webp.FullGiftAnimView

/**
 * Desc：怪兽捷报动画监听
 */

class MonsterFightingFragmentBeatEndListener(private val fragment: MonsterFightingFragment) : FullGiftAnimView.Listener {
    /**
     * Any state change ends the current beat. It clears the animating flag before asking the queue
     * for the next beat, because playNextBeat returns early while animating is true.
     */
    override fun onStateChanged(state: Int) {
        fragment.queue?.let {
            it.animating = false
            it.playNextBeat()
        }
    }
}
