/*
 * Submits an invite code to /invite/setInviteCode as a signed POST body. The server's data.code is
 * returned in a Result through the callback given at construction. An empty body, a missing "data"
 * object or unparseable JSON gives 2.
 */
package com.cmcm.user.personal.request;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBroadcasterInviteMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String inviteCode;

    public static class Result {
        /**
         * Holds data.code as sent; 0 also stands for an absent or non-numeric code.
         */
        public int code;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // Null query map: the invite code goes only in the signed body.
        return null;
    }

    public SetBroadcasterInviteMessage(String inviteCode, AsyncActionCallback asyncActionCallback) {
        super(true);
        this.inviteCode = inviteCode;
        setCallback(asyncActionCallback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/invite/setInviteCode";
    }

    @Override
    public String getPostTextParam() {
        Map hashMap = new HashMap();
        hashMap.put("invite_code", this.inviteCode);
        // invite_code is the only parameter; signParams turns the one-entry map into the body
        // string.
        return SignatureGen.signParams(hashMap);
    }

    @Override
    public int onRawResultContent(String response) {
        if (TextUtils.isEmpty(response)) {
            return 2;
        }
        try {
            // A missing "data" leaves optJSONObject null, which is reported as a failure.
            JSONObject optJSONObject = new JSONObject(response).optJSONObject("data");
            if (optJSONObject == null) {
                return 2;
            }
            Result result = new Result();
            // Absent or non-numeric "code" becomes 0; any parsed body with data counts as success
            // regardless of its status, so callers must inspect code.
            result.code = optJSONObject.optInt("code");
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
