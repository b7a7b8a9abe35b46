/*
 * Sends watch reports for short videos and flattens counter maps into parallel comma-separated key
 * and value strings.
 */
package com.cmcm.shortvideo.presenter;

import com.cm.common.http.HttpManager;
import com.cmcm.shortvideo.model.ShortVidWatchMsg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShortVidReporter {
    public static void reportWatch(String shortVidId, String ext, String from) {
        ShortVidWatchMsg msg = new ShortVidWatchMsg(shortVidId, ext, from);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    public static class ReportParams {
        public String keys;
        public String values;
    }

    /**
     * Keys and values are appended in the same pass, so position n in one string matches position
     * n in the other: {a=1, b=2} gives "a,b" and "1,2", in HashMap order. A null or empty map
     * returns null, not empty strings.
     */
    public static ReportParams toReportParams(HashMap<String, Integer> params) {

        if (params == null || params.isEmpty()) {
            return null;
        }

        ReportParams result = new ReportParams();

        Iterator<Map.Entry<String, Integer>> iterator = params.entrySet().iterator();
        StringBuilder keys = new StringBuilder();
        StringBuilder values = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry != null) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                keys.append(key);
                values.append(value);
                // A comma follows every entry except the last.
                if (iterator.hasNext()) {
                    keys.append(",");
                    values.append(",");
                }
            }
        }
        result.keys = keys.toString();
        result.values = values.toString();
        return result;
    }
}
