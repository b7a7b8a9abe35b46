/*
 * Formats and reports topic data for the topic views: it picks a header color from a fixed
 * six-entry palette, builds the default header image address through HostDefine, adds or strips
 * the leading "#" of topic names, joins topic ids into one comma-separated string, and maps a
 * count to a 0..1 progress ratio. The two report methods each fill one BaseTracerImpl record,
 * adding the current user id from AccountManager, and send it with report().
 */
package com.cmcm.user.topic.util;

import android.text.TextUtils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.http.check.HostDefine;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.topic.bean.TopicVideoInfo;

import java.util.List;

public class TopicUtil {

    private static final String[] colors = {
            "#903ADB",
            "#FF8932",
            "#FFCB24",
            "#DD3BF9",
            "#69DC79",
            "#25CEFE"
    };

    public static String getDefaultHeaderUrl() {
        return HostDefine.replaceHost("http://static.example") + "/livemeglb/live/cloudres/topic_header_default_2.jpg";
    }

    /**
     * Negative indexes are clamped to 0 and larger ones wrap around the palette, so any int is
     * accepted. For example, -3 gives the first color and 7 gives 7 % 6 = 1, the second.
     */
    public static String getTopicColor(int index) {
        if (index < 0) {
            index = 0;
        }
        return colors[index % colors.length];
    }

    /**
     * Null or empty input gives "" rather than "#". A tag that already starts with "#" is returned
     * unchanged, so "a" and "#a" both become "#a".
     */
    public static String addHashPrefix(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }

        if (tag.startsWith("#")) {
            return tag;
        }

        return "#" + tag;
    }

    public static String removeHashPrefix(String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            return "";
        }

        if (!topicName.startsWith("#")) {
            return topicName;
        }

        // replaceFirst takes a regex, but "#" has no special meaning in one, so only the first
        // character is removed. For example, "##a" becomes "#a".
        return topicName.replaceFirst("#", "");
    }

    /**
     * Null and an empty list both give "". The comma is added only before the last index, so ids a
     * and b give "a,b" with no trailing separator.
     */
    public static String joinTopicIds(List<TopicVideoInfo> topicList) {
        if (topicList == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < topicList.size(); i++) {
            builder.append(topicList.get(i).topicId);
            if (i != topicList.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    /**
     * The sign is dropped and the count is scaled against 200. For example, -50 gives 50 / 200 =
     * 0.25, 200 gives exactly 1.0 by division, and 250 takes the cap branch to give 1.
     */
    public static float getProgressRatio(int num) {
        float ratio = 0F;

        int actualNum = Math.abs(num);

        if (actualNum == 0) {
            ratio = 0F;
        } else if (actualNum > 200) { // capped at 1 above 200
            ratio = 1;
        } else {
            ratio = actualNum * 1.0F / 200;
        }

        return ratio;
    }

    /**
     * 话题操作上报
     */
    public static void reportTopicPageAction(int page, int action, String topicid, String liveid,
                                             int subscribe, int source, String userid3) {
        // Fields are added one at a time and the chain ends with report(), so every field must be
        // put before that final call.
        BaseTracer tracer = new BaseTracerImpl("kewl_topic");
        tracer.put("page", page);
        tracer.put("action", action);
        BaseTracer chained = tracer.putString("topicid", topicid).putString("liveid2", liveid);
        chained.put("subscribe", subscribe);
        chained.put("source", source);
        chained.putString("userid2", AccountManager.getInstance().getUserId())//当前用户id
                .putString("userid3", userid3)
                .report();
    }

    /**
     * 话题页面上报
     */
    public static void reportTopicDetails(int action, String topicid, String liveid,
                                          int sn, int pvnum, String userid3, byte source) {
        // The source byte is widened to a short with its sign kept, so a byte of -1 is reported as
        // -1.
        BaseTracer tracer = new BaseTracerImpl("kewl_topic_details");
        tracer.put("action", action);
        BaseTracer chained = tracer.putString("topicid", topicid).putString("liveid2", liveid);
        chained.put("sn", sn);
        chained.put("pvnum", pvnum);
        chained.putString("userid2", AccountManager.getInstance().getUserId())//当前用户id
                .putString("userid3", userid3)
                .putShort("source", (short) source)
                .report();

    }
}
