/*
 * Runnable that always uploads a main event map (act 2) for a non-empty key. It adds a second map
 * (act 1) carrying pos at most once per format and vid pair. The record of sent pairs lives in the
 * static PostALGDataUtil.postedImpressionKeys set, which is shared with later tasks. Both maps are
 * queued and encoded together with the fuid through buildPayload before the upload.
 */
package com.cm.util;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class PostALGDataUtilPositionEventTask implements Runnable {

	final PostALGDataUtil outer;

	final String val$key;

	final String val$pos;

	final String val$vid;

	final String vidFmt;

	final String val$fuid;

	public PostALGDataUtilPositionEventTask(PostALGDataUtil util, String key, String pos,
			String fmt, String vid, String fuid) {
		super();
		outer = util;
		val$key = key;
		val$pos = pos;
		vidFmt = fmt;
		val$vid = vid;
		val$fuid = fuid;
	}

	@Override
	public final void run() {
		String tag = PostALGDataUtil.TAG;

		if (TextUtils.isEmpty(val$key)) {
			return;
		} else {
			HashMap params = new HashMap();
			params.put("c", val$key);
			params.put("et",
					System.currentTimeMillis() / 1000 + "");
			params.put("v", Integer.valueOf(1));
			params.put("act", Integer.valueOf(2));
			HashMap extraParams = new HashMap();
			// The key was already checked above; pos and vidFmt must also be non-empty, or else
			// only the main map is sent.
			if (!TextUtils.isEmpty(val$key)
					&& !TextUtils.isEmpty(val$pos)
					&& !TextUtils.isEmpty(vidFmt)) {
				// The set is created as a synchronized HashSet on first use and reused by later
				// runs.
				if (PostALGDataUtil.postedImpressionKeys == null) {
					PostALGDataUtil.postedImpressionKeys = Collections
							.synchronizedSet(new HashSet());
				}

				// For example, vidFmt "a" and vid "7" give "a71"; a null vid is appended as the
				// text "null".
				String cacheKey = (new StringBuilder())
						.append(vidFmt).append(val$vid)
						.append("1").toString();

				// A key that is already present leaves extraParams empty, so the pos map is left
				// out of the queue.
				if (PostALGDataUtil.postedImpressionKeys.contains(cacheKey)) {
					String hitTag = PostALGDataUtil.TAG;
				} else {
					// The key is recorded before the upload is attempted and is never removed
					// here.
					PostALGDataUtil.postedImpressionKeys.add(cacheKey);
					extraParams.put("c", val$key);
					extraParams.put("et", System.currentTimeMillis() / 1000 + "");
					extraParams.put("v", Integer.valueOf(1));
					extraParams.put("act", Integer.valueOf(1));
					extraParams.put("d", val$pos);
				}
			}
			// The main map is queued first and the pos map second.
			LinkedBlockingQueue queue = new LinkedBlockingQueue();
			queue.add(params);
			if (!extraParams.isEmpty()) {
				queue.add(extraParams);
			}
			String payload = PostALGDataUtil.buildPayload(queue, 1,
					val$fuid);
			PostALGDataUtil.upload(payload, Integer.valueOf(1));
			return;
		}
	}
}
