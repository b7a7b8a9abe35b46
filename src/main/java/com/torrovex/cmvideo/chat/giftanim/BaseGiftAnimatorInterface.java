/*
 * Callback contract for an animator: it reports when an item starts and ends, and asks canPlay
 * before playing; the ending result travels with the item.
 */
package com.torrovex.cmvideo.chat.giftanim;

import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;

public interface BaseGiftAnimatorInterface {
    interface BigGiftAnimatorListener {
        //   <----------------------------------------------------------------------------------------     callback     --------------------------------------------------------------------------------------------->

        void onGiftAnimStart(GiftShowItemBean item);

        void onGiftAnimFinish(GiftShowItemBean item, GiftAnimResult result);

        boolean canPlay();
    }
}
