/*
 * Runnable that captures a key, giftid and giftw, and when run builds one map with act 10, those
 * two values and a seconds timestamp. It encodes the map through
 * PostALGDataUtil.buildPayloadFromMap with 1 and passes the result to upload. A null or empty key
 * ends the run before any map is made.
 */
package com.cm.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PostALGDataUtilGiftSendTask implements Runnable {

	final PostALGDataUtil outer;

	final int val$giftid;

	final int val$giftw;

	final String val$key;

	public PostALGDataUtilGiftSendTask(PostALGDataUtil util, int giftid, int giftw, String key) {
		super();
		outer = util;
		val$giftid = giftid;
		val$giftw = giftw;
		val$key = key;
	}

	@Override
	public final void run() {
		String tag = PostALGDataUtil.TAG;
		new StringBuilder("addGift....giftid = ").append(val$giftid)
				.append("giftW = ").append(val$giftw);

		if (TextUtils.isEmpty(val$key)) {
			return;
		} else {
			HashMap params = new HashMap();
			params.put("c", val$key);
			params.put("et",
					System.currentTimeMillis() / 1000 + "");
			params.put("v", Integer.valueOf(1));
			// Same payload fields as PostALGDataUtilStarGiftSendTask.
			params.put("act", Integer.valueOf(10));
			// Both gift values are boxed to Integer, so the map holds numbers, while et holds a
			// String.
			params.put("giftid", Integer.valueOf(val$giftid));
			params.put("giftw", Integer.valueOf(val$giftw));
			String payload = PostALGDataUtil.buildPayloadFromMap(params, 1);
			PostALGDataUtil.upload(payload, Integer.valueOf(1));
			return;
		}
	}
}
