package com.cmcm.letter.view.chat;

import android.os.Handler;
import android.text.TextUtils;

import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.List;
import java.util.Map;

public class ChatGiftsListManager {
	private String TAG = "ChatGiftsListManager";
	List<GiftV2> gifts = null;
	Map<String, List<GiftV2>> giftsCache = null;
	String currentKey;
	Handler mainHandler = new Handler();
	int pendingCount = 0;
	private static ChatGiftsListManager instance;

	// Resets the pending counter; used by the query callback.
	static int access$5500(ChatGiftsListManager manager) {
		manager.pendingCount = 0;
		return 0;
	}

	/**
	 * Double-checked lazy singleton; the field is not volatile, so the check outside the lock may
	 * see a stale null.
	 */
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

	/**
	 * Maps both null and "" to "", so callers never get null back.
	 */
	public static String nullToEmpty(final String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}
}
