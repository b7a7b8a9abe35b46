/*
 * Runnable that, for a non-empty key, builds one map tagged act 5. The map carries the captured
 * schedule value and a seconds timestamp. It encodes the map with
 * PostALGDataUtil.buildPayloadFromMap using 1, then uploads it.
 */
package com.cm.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PostALGDataUtilScheduleTask implements Runnable
{

    final PostALGDataUtil outer;

    final String val$key;

    final int val$schedule;

    public PostALGDataUtilScheduleTask(PostALGDataUtil postALGDataUtil, String key, int schedule)
    {
        super();
        outer = postALGDataUtil;
        val$key = key;
        val$schedule = schedule;
    }

    @Override
    public final void run()
    {
        String tag = PostALGDataUtil.TAG;
        if (TextUtils.isEmpty(val$key))
            return;
        HashMap hashmap = new HashMap();
        hashmap.put("c", val$key);
        hashmap.put("et", System.currentTimeMillis() / 1000 + "");
        hashmap.put("v", Integer.valueOf(1));
        hashmap.put("act", Integer.valueOf(5));
        hashmap.put("sch", Integer.valueOf(val$schedule));
        // Despite its name, this local holds the encoded String payload, not a Map.
        String map = PostALGDataUtil.buildPayloadFromMap(hashmap, 1);
        com.cm.util.PostALGDataUtil.upload(map, Integer.valueOf(1));
    }
}
