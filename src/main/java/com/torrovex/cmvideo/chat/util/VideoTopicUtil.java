/*
 * Maps positions and topic names to drawables from two resource arrays, which are loaded once when
 * the class initializes, and sends the topic-list request.
 */
package com.torrovex.cmvideo.chat.util;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.request.param.VideoTopicRequest;

public class VideoTopicUtil {

    private static TypedArray classColors;
    private static TypedArray topicColors;

    static {
        classColors = ApplicationDelegate.c().getResources().obtainTypedArray(R.array.video_class_color);

        topicColors = ApplicationDelegate.c().getResources().obtainTypedArray(R.array.video_topic_color);
    }

    /**
     * Wraps around the array: position 7 with 5 entries uses index 2.
     */
    public static Drawable getClassColor(int position) {
        int len = classColors.length();
        return classColors.getDrawable(position % len);
    }

    /**
     * A name that isn't an integer falls back to index 0, the first entry.
     */
    public static Drawable getTopicColor(String name) {
        int i;
        try {
            i = Integer.parseInt(name);
        } catch (Exception e) {
            i = 0;
        }
        return topicColors.getDrawable(i % topicColors.length());
    }

    /**
     * The callback is passed to the VideoTopicRequest that HttpManager sends.
     */
    public static void fetchTopics(boolean flag, AsyncActionCallback callback) {
        VideoTopicRequest param = new VideoTopicRequest(flag, callback);
        HttpManager.getInstance();
        HttpManager.send(param);
    }

}
