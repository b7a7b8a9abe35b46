package com.app.infoc;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

/**
 * The install channel: the id saved in the infoc preferences (from the install campaign), the
 * default channel until one is saved, or the one a deep link sets for this run.
 */
public class ChannelUtils {

    public static final int DEFAULT_CHANNEL_ID = 200001;

    private static int channelId = -1;
    private static String subChannel = "";

    public static synchronized void initChannel() {
        String saved = InfocSP.getInstance(ApplicationDelegate.getContext()).getChannelId();
        channelId = DEFAULT_CHANNEL_ID;
        subChannel = "";
        if (!TextUtils.isEmpty(saved)) {
            // A saved value may carry a sub channel after a '_'.
            String[] parts = saved.split("_", 2);
            try {
                channelId = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                channelId = DEFAULT_CHANNEL_ID;
            }
            if (parts.length > 1) {
                subChannel = parts[1];
            }
        }
    }

    public static synchronized int getChannelId() {
        if (channelId == -1) {
            initChannel();
        }
        return channelId;
    }

    public static synchronized void setChannelId(int id) {
        channelId = id;
    }

    public static String getChannelIdString() {
        return String.valueOf(getChannelId());
    }

    public static String getChannel() {
        return getChannelIdString();
    }

    public static synchronized String getSubChannel() {
        getChannelId();
        return subChannel;
    }

    public static synchronized void saveChannelIdIfUnset(Integer id) {
        InfocSP.getInstance(ApplicationDelegate.getContext()).saveChannelIdIfEmpty(String.valueOf(id));
        initChannel();
    }
}
