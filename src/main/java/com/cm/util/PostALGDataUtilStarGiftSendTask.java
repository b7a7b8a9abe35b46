/*
 * Runnable that, for a non-empty key, sends one map with act 10 plus giftid and giftw. Its fields
 * match PostALGDataUtilGiftSendTask's.
 */
package com.cm.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PostALGDataUtilStarGiftSendTask implements Runnable {

	final PostALGDataUtil outer;

	final String val$key;

	final int val$giftid;

	final int val$giftw;

	/**
	 * The key comes first here, while the gift task takes it last; swapped int arguments still
	 * compile.
	 */
	public PostALGDataUtilStarGiftSendTask(PostALGDataUtil util, String key, int giftid, int giftw) {
		super();
		outer = util;
		val$key = key;
		val$giftid = giftid;
		val$giftw = giftw;
	}

	@Override
	public final void run() {
		String tag = PostALGDataUtil.TAG;

		if (TextUtils.isEmpty(val$key)) {
			return;
		} else {
			HashMap params = new HashMap();
			params.put("c", val$key);
			// The value is in whole seconds as a String; for example, 1700000000123 ms becomes
			// "1700000000".
			params.put("et", System.currentTimeMillis() / 1000 + "");
			params.put("v", Integer.valueOf(1));
			params.put("act", Integer.valueOf(10));
			params.put("giftid", Integer.valueOf(val$giftid));
			params.put("giftw", Integer.valueOf(val$giftw));
			String payload = PostALGDataUtil.buildPayloadFromMap(params, 1);
			PostALGDataUtil.upload(payload, Integer.valueOf(1));
			return;
		}
	}
}
