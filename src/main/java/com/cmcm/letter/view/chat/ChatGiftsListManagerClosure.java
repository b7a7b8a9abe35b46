package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.gift_v2.QueryAreaGiftListMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Callback for one gift-list query; it carries the key and listener captured at request time so a
 * late reply updates the right cache entry.
 */
final class ChatGiftsListManagerClosure implements AsyncActionCallback {
    final ChatGiftsListManager manager;
    final ChatGiftsListManager.QueryGiftsListener listener;
    final String currentKey;
    final String mapKey;

    ChatGiftsListManagerClosure(ChatGiftsListManager manager, String currentKey, String mapKey, ChatGiftsListManager.QueryGiftsListener listener) {
        super();
        this.manager = manager;
        this.currentKey = currentKey;
        this.mapKey = mapKey;
        this.listener = listener;
    }

    @Override
    public final void onResult(final int resultCode, final Object data) {
        // The result may arrive off the main thread; all manager state is changed on the main
        // handler so the UI listener runs there too.
        this.manager.mainHandler.post(new Runnable(){
            @Override
            public final void run() {
                // Code 1 means success and data is a QueryAreaGiftListMessageV2.Result; any other
                // code is a failure.
                if(resultCode == 1){
                    QueryAreaGiftListMessageV2.Result result = (QueryAreaGiftListMessageV2.Result)data;
                    manager.gifts = result.giftList;
                    manager.currentKey = currentKey;
                    if(manager.giftsCache == null){
                        // LinkedHashMap keeps keys in insertion order, so listeners see lists in
                        // the order they loaded.
                        manager.giftsCache = (new LinkedHashMap<String, List<GiftV2>>());
                    }
                    manager.giftsCache.put(mapKey, manager.gifts);
                    if (listener != null) {
                        // The listener gets the whole cache, not just the new list.
                        listener.onGiftsLoaded(manager.giftsCache);
                    }
                    ChatGiftsListManager.access$5500(manager);
                }else{
                    // On failure the stale entry for this key is dropped so a later lookup does
                    // not serve old gifts.
                    if (manager.giftsCache != null) {
                        manager.giftsCache.remove(mapKey);
                    }
                    ChatGiftsListManager.access$5500(manager);
                    if (listener != null) {
                        // Null tells the listener the load failed; the pending count is reset
                        // first.
                        listener.onGiftsLoaded(null);
                    }
                }
            }
        });
    }
}
