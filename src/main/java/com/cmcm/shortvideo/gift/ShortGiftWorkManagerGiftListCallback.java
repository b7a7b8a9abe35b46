/*
 * Receives the gift-list response, posts it to the manager's callbackHandler, converts it into
 * manager.gifts and reports it through onGiftListLoaded. On success it then starts the top and
 * rank requests. That order matters because requestTopRank reads manager.gifts.
 */
package com.cmcm.shortvideo.gift;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.gift_v2.QueryAreaGiftListMessageV2;

public final class ShortGiftWorkManagerGiftListCallback implements AsyncActionCallback {
    final ShortGiftWorkManager manager;
    final boolean loadTopRank;

    public ShortGiftWorkManagerGiftListCallback(ShortGiftWorkManager manager) {
        this.manager = manager;
        // Always true, so each successful, non-empty load also requests the top and rank lists.
        loadTopRank = true;
    }

    @Override
    public final void onResult(final int resultCode, final Object data) {
        // With no callbackHandler the response is dropped and no callback fires.
        if (manager.callbackHandler != null) {
            manager.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (manager.callBack != null) {
                        if (resultCode == 1) {
                            QueryAreaGiftListMessageV2.Result result = (QueryAreaGiftListMessageV2.Result) data;
                            manager.gifts = ShortGiftWorkManager.toGiftBeans(result.giftList);
                            // The list from toGiftBeans is never null, so only an empty list
                            // reaches this failure.
                            if (manager.gifts == null || manager.gifts.size() <= 0) {
                                manager.callBack.onGiftListLoaded(2, null);
                                return;
                            }
                            manager.callBack.onGiftListLoaded(1, manager.gifts);
                            if (loadTopRank) {
                                ShortGiftWorkManager.loadTopAndRankLists(manager);
                                return;
                            }
                            return;
                        }
                        // A failed request leaves manager.gifts as it was.
                        manager.callBack.onGiftListLoaded(2, null);
                    }
                }
            });
        }
    }
}
