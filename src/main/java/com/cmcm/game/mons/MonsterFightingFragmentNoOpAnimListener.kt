package com.cmcm.game.mons

import com.torrovex.cmvideo.chat.gift.webp.FullGiftAnimView

/**
 * Desc：空监听
 */

class MonsterFightingFragmentNoOpAnimListener : FullGiftAnimView.Listener {
    /**
     * Intentionally empty. It is used where the animation's end must not advance the beat queue.
     */
    override fun onStateChanged(state: Int) {

    }
}
