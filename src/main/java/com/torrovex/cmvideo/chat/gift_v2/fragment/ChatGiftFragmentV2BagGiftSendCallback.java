/*
 * Captures the fragment, bag, count, gift, target and tag of one bag-gift send so the asynchronous
 * result can be handled later. onResult does no work itself. It posts a
 * ChatGiftFragmentV2BagGiftSendResultRunnable to the fragment's mainHandler, and the result
 * handling runs on that handler's thread.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

final class ChatGiftFragmentV2BagGiftSendCallback
    implements AsyncActionCallback
{
    final ChatGiftFragmentV2 fragment;
    final GiftBagV2 bag;
    final int count;
    final GiftV2 gift;
    final SendGiftTargetInfo target;
    final String sendTag;

    ChatGiftFragmentV2BagGiftSendCallback(ChatGiftFragmentV2 fragment, GiftBagV2 bag, int count, GiftV2 gift, SendGiftTargetInfo target, String sendTag)
    {
        this.fragment = fragment;
        this.bag = bag;
        this.count = count;
        this.gift = gift;
        this.target = target;
        this.sendTag = sendTag;
    }

    @Override
    public final void onResult(final int code, final Object data) {
        // code and data are passed through unchanged. The runnable reads every other captured
        // field through this callback.
        fragment.mainHandler.post(new ChatGiftFragmentV2BagGiftSendResultRunnable(this, code, data));
    }
}
