/*
 * Callback for an asynchronous VIP-state request. On result code 1 it copies the first list
 * entry's productId and moneyDesc into the owning fragment's vipProductId and vipPrice.
 */
package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.vip.request.VipState;

final class ChatFraWatchLiveClosure41 implements AsyncActionCallback
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveClosure41(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(final int n, final Object o) {
        if (n == 1) {
            final VipState vipState = (VipState)o;
            // A null result, a null list or an empty list leaves the fragment's earlier values
            // unchanged.
            if (vipState != null && vipState.list != null && vipState.list.size() > 0) {
                final VipState.VipStateOtherInfo vipStateOtherInfo = vipState.list.get(0);
                fragment.vipProductId = vipStateOtherInfo.productId;
                fragment.vipPrice = vipStateOtherInfo.moneyDesc;
            }
        }
    }
}
