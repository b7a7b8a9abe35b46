/*
 * Holds gift lists from an asynchronous query, cached per map key, in a single lazily created
 * instance. GiftsQueryCallback receives the query result and posts to mainHandler. On success it
 * stores the list as the current gifts, records the key and passes the whole cache to the
 * listener. On failure it removes that key's entry and reports null. The pending counter is reset
 * to zero in both branches.
 */
package com.cmcm.letter.view.chat;

import android.os.Handler;
import android.text.TextUtils;

import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.List;
import java.util.Map;
import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.gift_v2.QueryAreaGiftListMessageV2;
import java.util.LinkedHashMap;

public class ChatGiftsListManager {
	private String TAG = "ChatGiftsListManager";
	List<GiftV2> gifts = null;
	/**
	 * Insertion-ordered map, created on the first successful result and null until then, so
	 * readers must handle null.
	 */
	Map<String, List<GiftV2>> giftsCache = null;
	String currentKey;
	/**
	 * Created with no Looper argument, so posted work runs on the looper of the thread that first
	 * builds the manager. This keeps cache and listener updates on that one thread.
	 */
	Handler mainHandler = new Handler();
	int pendingCount = 0;
	private static ChatGiftsListManager instance;

	// Resets the pending counter; used by the query callback.
	static int resetPendingCount(ChatGiftsListManager manager) {
		manager.pendingCount = 0;
		return 0;
	}

	public static ChatGiftsListManager getInstance() {
		if (instance == null) {
			synchronized (ChatGiftsListManager.class) {
				if (instance == null) {
					instance = new ChatGiftsListManager();
				}
			}
		}
		return instance;
	}

	public interface QueryGiftsListener {
		void onGiftsLoaded(Map<String, List<GiftV2>> gifts);
	}

	public static String nullToEmpty(final String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}

	static final class GiftsQueryCallback implements AsyncActionCallback {
		final ChatGiftsListManager manager;
		final ChatGiftsListManager.QueryGiftsListener listener;
		final String currentKey;
		final String mapKey;

		GiftsQueryCallback(ChatGiftsListManager manager, String currentKey, String mapKey, QueryGiftsListener listener) {
			super();
			this.manager = manager;
			this.currentKey = currentKey;
			this.mapKey = mapKey;
			this.listener = listener;
		}

		@Override
		public final void onResult(final int resultCode, final Object data) {
			this.manager.mainHandler.post(new Runnable(){
				@Override
				public final void run() {
					// Only resultCode 1 is handled as success, and data is then cast to the
					// query's Result. Every other code takes the failure branch.
					if(resultCode == 1){
						QueryAreaGiftListMessageV2.Result result = (QueryAreaGiftListMessageV2.Result)data;
						manager.gifts = result.giftList;
						// The key stored here marks which request produced the list now held in
						// gifts.
						manager.currentKey = currentKey;
						if(manager.giftsCache == null){
							manager.giftsCache = (new LinkedHashMap<String, List<GiftV2>>());
						}
						manager.giftsCache.put(mapKey, manager.gifts);
						if (listener != null) {
							listener.onGiftsLoaded(manager.giftsCache);
						}
						ChatGiftsListManager.resetPendingCount(manager);
					}else{
						// A failed query drops any list cached earlier under that key, so the
						// listener never sees stale data for it.
						if (manager.giftsCache != null) {
							manager.giftsCache.remove(mapKey);
						}
						ChatGiftsListManager.resetPendingCount(manager);
						if (listener != null) {
							listener.onGiftsLoaded(null);
						}
					}
				}
			});
		}
	}
}
