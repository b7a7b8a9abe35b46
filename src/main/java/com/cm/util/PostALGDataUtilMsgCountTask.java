/*
 * Runnable that reports a captured message count under a key. When run with a non-empty key and a
 * non-zero count, it builds one map tagged act 4, encodes it with buildPayloadFromMap and uploads
 * it.
 */
package com.cm.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PostALGDataUtilMsgCountTask implements Runnable {

	final PostALGDataUtil outer;

	final int val$msgCount;

	final String val$key;

	public PostALGDataUtilMsgCountTask(PostALGDataUtil util, int msgCount, String key) {
		super();
		outer = util;
		val$msgCount = msgCount;
		val$key = key;
	}

	@Override
	public final void run() {
		String tag = PostALGDataUtil.TAG;
		new StringBuilder("postMsg....the msg cunt = ").append(val$msgCount);

		if (TextUtils.isEmpty(val$key)) {
			return;
		}
		// Only a count of exactly zero is skipped; negative counts pass this check and are still
		// uploaded.
		if (val$msgCount == 0) {
			return;
		} else {
			HashMap params = new HashMap();
			params.put("c", val$key);
			params.put("et",
					System.currentTimeMillis() / 1000 + "");
			params.put("v", Integer.valueOf(1));
			params.put("act", Integer.valueOf(4));
			params.put("msg", Integer.valueOf(val$msgCount));
			String payload = PostALGDataUtil.buildPayloadFromMap(params, 1);
			PostALGDataUtil.upload(payload, Integer.valueOf(1));
			return;
		}
	}
}
