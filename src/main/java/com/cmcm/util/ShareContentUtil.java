/*
 * Supplies share texts: fixed descriptions come from the app's string resources through the
 * application context, and channel-specific share copy comes from the share_txt cloud config
 * group.
 */
package com.cmcm.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.livesdk.R;

/**
 * 分享内容
 *
 */
public class ShareContentUtil {

    /**
     * 直播过程中 分享的文字描述
     *
     * @return String
     */
    public static String getSelfLiveShareInfo() {
        // Resolved against the current application context, so the text follows that context's
        // resource configuration.
        return ApplicationDelegate.getContext().getString(R.string.share_info_from_self_live);
    }

    /**
     * 观看直播时 分享的文字描述
     *
     * @return String
     */
    public static String getWatchLiveShareInfo() {
        return ApplicationDelegate.getContext().getString(R.string.share_info_from_watch_live);
    }

    /**
     * 观看回放时 分享的文字描述
     *
     * @return String
     */
    public static String getWatchReplayShareInfo() {
        return ApplicationDelegate.getContext().getString(R.string.share_info_from_watch_replay);
    }

    /**
     * 个人页面 回放分享的文字描述
     *
     * @return String
     */
    public static String getSelfReplayShareInfo() {
        return ApplicationDelegate.getContext().getString(R.string.share_info_from_self_replay);
    }

    /**
     * 录屏分享
     */
    public static String getScreenRecordShare() {
        return ApplicationDelegate.getContext().getString(R.string.screen_record_share);
    }


    /**
     * 分享文案
     */
    public static String getShareText(String channel) {
        // The channel name is the config key; a channel with no entry falls back to the empty
        // default.
        return CloudConfigExtra.getString("share_txt",channel,"");
    }

    /**
     * 语音直播 分享文案
     */
    public static String getVoiceAnchorShareText() {
        // Same lookup as getShareText with the fixed key voiceanchor.
        return CloudConfigExtra.getString("share_txt","voiceanchor","");
    }

}
