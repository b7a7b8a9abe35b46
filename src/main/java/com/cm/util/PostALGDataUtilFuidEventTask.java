/*
 * Builds one event map from a key and a fuid, timestamped in whole seconds, and hands it to
 * PostALGDataUtil for encoding and upload when run; an empty key sends nothing.
 */
package com.cm.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PostALGDataUtilFuidEventTask implements Runnable {

	final PostALGDataUtil outer;

	final String val$key;

	final String val$fuid;

	public PostALGDataUtilFuidEventTask(PostALGDataUtil util, String key, String fuid) {
		super();
		outer = util;
		val$key = key;
		val$fuid = fuid;
	}

	@Override
	public final void run() {
		String tag = PostALGDataUtil.TAG;

		// TextUtils.isEmpty treats a null key and a zero-length key alike, so either one skips the
		// upload.
		if (TextUtils.isEmpty(val$key)) {
			return;
		} else {
			HashMap params = new HashMap();
			params.put("c", val$key);
			// Epoch milliseconds are divided by 1000, then joined to an empty string, so the field
			// holds whole seconds as text.
			params.put("et",
					System.currentTimeMillis() / 1000 + "");
			params.put("v", Integer.valueOf(1));
			params.put("act", Integer.valueOf(7));
			params.put("fuid", val$fuid);
			String payload = PostALGDataUtil.buildPayloadFromMap(params, 1);
			PostALGDataUtil.upload(payload, Integer.valueOf(1));
			return;
		}
	}
}
