/*
 * Builds a signed POST request that sets a live cover for the given vid as the current user, then
 * turns the server's reply into a result object and a status code.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCoverInLiveMsg extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;

    public UploadCoverInLiveMsg(AsyncActionCallback callback, String vid) {
        super(false);
        this.vid = vid;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/setLiveCover";
    }

    /**
     * Returns null because every parameter travels in the signed POST body.
     */
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("video_uid", AccountManager.getInstance().getUserId());
        map.put("vid", this.vid);
        map.put("type", "1");
        return SignatureGen.sign(map);
    }

    /**
     * Returns 1 after storing the whole parsed reply, but only when its status is 200; empty text,
     * invalid JSON, a missing status (optInt gives 0) or any other status all yield 2.
     */
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("status") == 200) {
                setResultObject(jsonObject);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
