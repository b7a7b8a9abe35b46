/*
 * Success is reported only when the parsed status is 200. The public constructor stores the target
 * user, sid, otype, feed id and type, registers the callback and calls build().
 */
package com.cmcm.user.personal.request;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a like for a feed item to /like/add; every parameter is stringified, so a null String
 * given is sent as "null".
 */
public class InsAddLikeMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String feedId;
    private int otype;
    private String sid;
    private String tuid;
    private String type;

    public InsAddLikeMessage(String tuid, String sid, int otype, String feedId, String type,
            AsyncActionCallback asyncActionCallback) {
        super(false);
        this.tuid = tuid;
        this.sid = sid;
        this.otype = otype;
        this.feedId = feedId;
        this.type = type;
        setCallback(asyncActionCallback);
        build();
    }

    /**
     * Leaves every field at its default, so the strings would be sent as "null" and otype as "0";
     * build() is not called.
     */
    protected InsAddLikeMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/like/add";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map hashMap = new HashMap();
        hashMap.put("tuid", "" + this.tuid);
        hashMap.put("sid", "" + this.sid);
        hashMap.put("otype", "" + this.otype);
        hashMap.put("feed_id", "" + this.feedId);
        hashMap.put("type", "" + this.type);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        try {
            // Any status other than 200 returns 2. No result object is set on either path, so the
            // callback learns only the code.
            if (Integer.parseInt(new JSONObject(response).optString("status")) == 200) {
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
