/*
 * Sends a GET request to the live createVideoInfo endpoint with the user id and the device's
 * secure Android id, and turns the reply into a result code. The constructor stores both ids and
 * attaches the callback before it calls build(), so the fields are set before the request is
 * assembled. There is no request body because getPostTextParam returns null.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateVideoCheckMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String deviceId;
    private String userId;

    @Override
    public final String getPostTextParam() {
        return null;
    }

    public CreateVideoCheckMessage(String userId, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
        this.deviceId = CommonsSDK.getSecureAndroidId(ApplicationDelegate.getContext());
        setCallback(callback);
        build();
    }

    @Override
    public final String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/createVideoInfo";
    }

    @Override
    public final Map<String, String> getGetTextParam() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", this.userId);
        // Appending to a StringBuilder turns a null deviceId into the text "null", so the key is
        // still sent.
        hashMap.put("deviceid", new StringBuilder().append(this.deviceId).toString());
        return hashMap;
    }

    @Override
    public final int onRawResultContent(String str) {
        // A null or empty body gives 2 and is never parsed.
        if (TextUtils.isEmpty(str)) {
            return 2;
        }
        JSONObject object = null;
        try {
            // The request succeeds (1) only when the body has a "data" field that is a JSON
            // object. Malformed JSON is logged and gives 2. A missing or non-object "data" value
            // also gives 2.
            object = new JSONObject(str).optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object == null ? 2 : 1;
    }
}
