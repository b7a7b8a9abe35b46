/*
 * Reports a partner joining or leaving a session, with its stream URL, through a GET request to
 * /tqav/setPartnerHlsUrl, and turns the JSON reply into a status code. The constructor fixes every
 * query value as a string before the base-class addSignature, setCallback and build steps run.
 * getGetTextParam sends those values, and onRawResultContent reads only the status.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenSetUserStateMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String hlsUrl;
    private String action;
    private String partnerUid;
    private String provider;

    public SevenSetUserStateMessage(String videoId, String hlsUrl, String partnerUid, int vprovider, boolean isOnline, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        // A null hlsUrl becomes the text "null" through String.valueOf.
        this.hlsUrl = String.valueOf(hlsUrl);
        // isOnline true sends action "join", and false sends "leave".
        this.action = isOnline ? "join" : "leave";
        this.partnerUid = partnerUid;
        // provider 4 is reported as "jg", every other one as "tcl"
        provider = vprovider == 4 ? "jg" : "tcl";
        addSignature();
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/setPartnerHlsUrl";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", videoId);
        map.put("hlsurl", hlsUrl);
        map.put("partner_uid", partnerUid);
        map.put("vprovider", provider);
        // The same hlsUrl value goes out twice, under hlsurl and again under jgstr.
        map.put("jgstr" , hlsUrl);
        map.put("action", action);
        return map;
    }

    @Override
    public int onRawResultContent(String s) {
        // Returns 1 for a non-empty JSON reply with status 200 and 2 otherwise, including when
        // parsing fails.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
