/*
 * Handles the outcome of a bag-gift send after it is posted back to the fragment's handler. The
 * result is logged and then takes one of three paths: code 1 with a SendGiftMessageV2.Result
 * payload, code 50008, or anything else. Only a payload with status 1 counts as success: it posts
 * the gift message, stores the remaining count in the bag, updates the display and may reload the
 * bag. Every other path shows a failure toast and resets the combo.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import com.cmcm.livesdk.R;
import com.cmcm.user.config.ConfigManager;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.util.CustomToast;

final class ChatGiftFragmentV2BagGiftSendResultRunnable
    implements Runnable
{
    final ChatGiftFragmentV2BagGiftSendCallback outer;
    final int code;
    final Object data;

    ChatGiftFragmentV2BagGiftSendResultRunnable(ChatGiftFragmentV2BagGiftSendCallback outer, int code, Object data)
    {
        this.outer = outer;
        this.code = code;
        this.data = data;
    }

    @Override
    public final void run() {
        // If the fragment has no activity, the whole result is dropped without a toast, and the
        // bag count is not updated.
        if (outer.fragment != null && outer.fragment.getActivity() != null)
        {
            // Code 1 alone is not enough: data must also be a SendGiftMessageV2.Result. A null or
            // other payload falls through to the generic failure branch.
            if (code == 1 && data != null && (data instanceof SendGiftMessageV2.Result)) {
                SendGiftMessageV2.Result result = (SendGiftMessageV2.Result) data;
                ChatGiftFragmentV2.logGiftSendResult(outer.fragment, "sendGiftBagReal",
                        outer.bag.toString(), code, result.status, outer.count);
                if (result.status == 1)
                {
                    // Gifts for which isFinanTypeTarget is true go to postStarGiftMessage. All
                    // others go to postSentGiftMessage, with the same result and target.
                    if (outer.gift.isFinanTypeTarget()) {
                         ChatGiftFragmentV2.postStarGiftMessage(outer.gift, result, outer.target);
                    }
                    else
                    {
                        ChatGiftFragmentV2.postSentGiftMessage(outer.gift, result, outer.target);
                    }

                    // The local bag copy takes the server's remaining count before
                    // listeners are told.
                    if (ChatGiftFragmentV2.isPkGiftForOther(result.trans))
                    {
                        ChatGiftFragmentV2.notifyPkSupport(outer.fragment, outer.gift, result);
                    }

                    // Update bag info
                    outer.bag.count = result.remainValue;

                    // showBagGift runs after bag.count has been overwritten, so it sees the
                    // remaining value, for example 0 after the last item is sent.
                    if (outer.fragment.displayObservable != null) {
                        outer.fragment.displayObservable.showBagGift(outer.bag, outer.sendTag);
                    }

                    // After the first successful bag send, the stored flag first_send_gift_bag is
                    // set to false. The fragment's firstSendGiftBag field itself is not changed
                    // here.
                    if (outer.fragment.firstSendGiftBag)
                    {
                        ChatGiftFragmentV2.access$14700(outer.fragment);
                        ConfigManager.getInstance();
                        ConfigManager.putBoolean("first_send_gift_bag", false);
                    }

                    // A remainValue of 0 or below reloads the bag and clears the combo and the
                    // selection. With a remainValue of 3, none of this runs and the gift stays
                    // selected.
                    if (result.remainValue <= 0)
                    {
                        outer.fragment.refreshBag();
                        outer.fragment.resetCombo();
                        outer.fragment.clearSelection();
                    }

                    if (outer.fragment.isVcallTarget())
                    {
                        ChatGiftFragmentV2.reportVcallSendSuccess(outer.fragment, outer.gift, false);
                    }
                }
                else
                {
                    // A result whose status is not 1 gets the generic failure toast for 1000 ms
                    // and a combo reset. The bag count is left untouched.
                    CustomToast.showText(outer.fragment.getActivity(), outer.fragment.getString(R.string.chat_gift_send_failure), 1000);
                    outer.fragment.resetCombo();
                }
            }
            else if (code == 50008)
            {
                // With no parsed result, the status is logged as -1. Code 50008 differs from the
                // generic branch below only in which string the toast shows.
                ChatGiftFragmentV2.logGiftSendResult(outer.fragment, "sendGiftBagReal",
                        outer.bag.toString(), code, -1, outer.count);
                    CustomToast.showText(outer.fragment.getActivity(), outer.fragment.getString(R.string.eatgame_sendgift_faild), 1000);
                    outer.fragment.resetCombo();
            }
            else
            {
                ChatGiftFragmentV2.logGiftSendResult(outer.fragment, "sendGiftBagReal",
                        outer.bag.toString(), code, -1, outer.count);
                CustomToast.showText(outer.fragment.getActivity(), outer.fragment.getString(R.string.chat_gift_send_failure), 1000);
                outer.fragment.resetCombo();
            }
        }
    }
}
