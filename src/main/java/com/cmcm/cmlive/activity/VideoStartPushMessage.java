/*
 * Sends a GET request to the live videostartpush endpoint carrying a stream's push options, then
 * stores the parsed JSON reply and returns its status. The constructor stores every option,
 * replaces a null extraTag with "", attaches the callback and calls build() last, so all fields
 * are assigned before the query is built in getGetTextParam. getPostTextParam returns null, so the
 * request has no body.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.LiveConfig;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStartPushMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String description;
    private String extraTag;
    private int gScreen;
    private int gType;
    private int interactType;
    private int isPrivate;
    private String password;
    private long payGold;
    private String sdkStreamId = "";
    private int subType = 1;
    private int tcServerAgent;
    private String tcFlvUrl;
    private String tcHlsUrl;
    private String userId;
    private String videoId;
    private int videoType;
    private int voiceNumber = 5;

    @Override
    public String getPostTextParam() {
        return null;
    }

    public VideoStartPushMessage(String userId, String videoId, String extraTag, int tcServerAgent, int interactType, String tcFlvUrl, String tcHlsUrl, int videoType, int gScreen, int gType, int isPrivate, String password, long payGold, String description, int subType, String sdkStreamId, int voiceNumber, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
        this.videoId = videoId;
        if (extraTag == null) {
            extraTag = "";
        }
        this.extraTag = extraTag;
        this.tcServerAgent = tcServerAgent;
        this.tcFlvUrl = tcFlvUrl;
        this.tcHlsUrl = tcHlsUrl;
        this.interactType = interactType;
        this.videoType = videoType;
        this.gScreen = gScreen;
        this.gType = gType;
        this.isPrivate = isPrivate;
        this.payGold = payGold;
        this.password = password;
        this.description = description;
        this.subType = subType;
        this.sdkStreamId = sdkStreamId;
        this.voiceNumber = voiceNumber;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/videostartpush";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        LiveConfig.LivePushConfigData liveConfig;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", this.userId);
        hashMap.put("videoid", this.videoId);
        // tcServerAgent is sent only when non-zero, and each TC URL only when non-empty.
        if (this.tcServerAgent != 0) {
            hashMap.put("tcServerAgent", new StringBuilder().append(this.tcServerAgent).toString());
        }
        if (!TextUtils.isEmpty(this.tcFlvUrl)) {
            hashMap.put("tcFlvUrl", this.tcFlvUrl);
        }
        if (!TextUtils.isEmpty(this.tcHlsUrl)) {
            hashMap.put("tcHlsUrl", this.tcHlsUrl);
        }
        hashMap.put("interact", new StringBuilder().append(this.interactType).toString());
        hashMap.put("vtype", new StringBuilder().append(this.videoType).toString());
        hashMap.put("gscreen", new StringBuilder().append(this.gScreen).toString());
        hashMap.put("gtype", new StringBuilder().append(this.gType).toString());
        hashMap.put("ispvt", new StringBuilder().append(this.isPrivate).toString());
        // A null password or sdkStreamId is sent as the text "null" because it goes through
        // StringBuilder.append.
        hashMap.put("passwd", new StringBuilder().append(this.password).toString());
        hashMap.put("pgold", new StringBuilder().append(this.payGold).toString());
        if (!TextUtils.isEmpty(this.description)) {
            // pdesc is sent only for a non-empty description. It is encoded with the
            // single-argument URLEncoder.encode, which uses the platform default charset.
            hashMap.put("pdesc", URLEncoder.encode(this.description));
        }
        hashMap.put("subtype", new StringBuilder().append(this.subType).toString());
        hashMap.put("voicenumber", new StringBuilder().append(this.voiceNumber).toString());
        hashMap.put("sdkstreamid", new StringBuilder().append(this.sdkStreamId).toString());
        int liveType = 8;
        // streamindex, mixwidth and mixheight are sent only for videoType 8. Inside this branch
        // videoType is 8, so liveType stays 8.
        if (this.videoType == 8) {
            LiveConfig.getInstance();
            hashMap.put("streamindex", new StringBuilder().append(LiveConfig.getDefaultLiveTypeConfig().liveConfigByType).toString());
            LiveConfig.getInstance();
            if (this.videoType != 8) {
                liveType = 0;
            }
            liveConfig = LiveConfig.getLiveConfig(liveType, true, false);
            // The mix size is omitted when no live config exists for the type.
            if (liveConfig != null) {
                hashMap.put("mixwidth", new StringBuilder().append(liveConfig.getMixWidth()).toString());
                hashMap.put("mixheight", new StringBuilder().append(liveConfig.getMixHeight()).toString());
            }
        }
        return hashMap;
    }

    @Override
    public int onRawResultContent(String str) {
        JSONObject object;
        int i = 2;
        if (TextUtils.isEmpty(str)) {
            object = null;
        } else {
            try {
                object = new JSONObject(str);
                try {
                    i = object.getInt("status");
                } catch (JSONException ignored) {
                }
            } catch (JSONException e) {
                object = null;
                i = 2;
            }
        }
        setResultObject(object);
        return i;
    }
}
