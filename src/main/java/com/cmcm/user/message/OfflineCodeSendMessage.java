/*
 * Submits an invite code to /Deeplink/setInviteCode as a signed POST and maps the server's answer
 * onto distinct status codes. The constructor stores the code and callback and then calls build();
 * onRawResultContent reads both the top-level status and the numeric data field.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCodeSendMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String inviteCode;

    public OfflineCodeSendMessage(String code, AsyncActionCallback callback) {
        super(true);
        this.inviteCode = code;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Deeplink/setInviteCode";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(rawContent);
            int retCode = json.optInt("status");
            int activityRetCode = json.optInt("data");
            if (retCode == 200) {
                if (activityRetCode == 1) {
                    return 1;
                }
                if (activityRetCode == 0) {
                    return 4;
                }
                if (activityRetCode == 1004) {
                    return 5;
                }
                if (activityRetCode == 1005) {
                    return 8;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap();
        // Only the invite code is signed and sent.
        params.put("invite_code", this.inviteCode);
        return SignatureGen.signParams(params);
    }
}
