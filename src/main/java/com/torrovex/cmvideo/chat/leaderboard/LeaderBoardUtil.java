/*
 * Static helpers that send leaderboard HTTP messages through HttpManager and build address strings
 * for the star web page. The send methods return as soon as the message is handed to HttpManager;
 * outcomes reach the caller through the supplied AsyncActionCallback.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;

public class LeaderBoardUtil {

    /**
     * send rank request
     */
    public static void sendRankRequest(String vid, String vuid, AsyncActionCallback callback, String tag) {
        LeaderBoardRankInfoMessage message = new LeaderBoardRankInfoMessage(vid, vuid, callback);
        // Only the rank request carries a tag; the box open request is sent without one.
        message.setTag(tag);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * send box open request
     */
    public static void sendBoxOpenRequest(String vid, String vuid, String boxID, AsyncActionCallback callback) {
        LeaderBoardBoxOpenMessage message = new LeaderBoardBoxOpenMessage(vid, vuid, boxID, callback);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * 拼接 拉起h5的参数
     */
    public static String appendJumpParams(String url, boolean enableGift, boolean enableBox, boolean flag) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty url comes back unchanged, with no parameters added.
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        // Parameters start with "&", so the url is expected to already hold a query. For example,
        // "a?x=1" with enableGift false, enableBox true and flag false gives
        // "a?x=1&jumpEnable=2&showranktype=2".
        builder.append("&jumpEnable=");
        if (enableGift || enableBox) {
            builder.append(2);
        } else {
            builder.append(1);
        }

        builder.append("&showranktype=").append(!flag ? 2 : 1);
        return builder.toString();
    }

    /**
     * 拼装webpage_adress
     */
    public static String buildStarPageUrl(VideoDataInfo videoDataInfo, LeaderBoardInfo leaderBoardInfo) {
        StringBuilder builder = new StringBuilder();
        // The base comes from the server address settings when useServerAddress is on; otherwise
        // it comes from the fixed host passed through HostDefine.replaceHost.
        if (CommonConflict.useServerAddress) {
            builder.append(ServerAddressUtils.getPortalBaseUrl()
                    + "/app/newstar/index.html");
        } else {
            builder.append(HostDefine.replaceHost("https://www.starapp.example"));
            builder.append("/app/newstar/index.html");
        }
        // Without videoDataInfo the page address is returned with no query at all. vid and vuid
        // are added only for the new star rank.
        if (videoDataInfo != null) {
            builder.append("?countryCode=");
            builder.append(videoDataInfo.countryCode);
            if (leaderBoardInfo != null && leaderBoardInfo.isNewStarRank()) {
                builder.append("&vid=");
                builder.append(videoDataInfo.vid);
                builder.append("&vuid=");
                builder.append(videoDataInfo.userId);
            }
        }
        return builder.toString();
    }
}
