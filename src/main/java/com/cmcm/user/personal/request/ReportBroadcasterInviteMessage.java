/*
 * Reports an invite event of a given type for a user to /report/inviteNew as a signed POST body.
 * With no callback, the outcome exists only as the code from onRawResultContent. That code is 1
 * for status 200 and 2 for an empty body, another status or bad JSON.
 */
package com.cmcm.user.personal.request;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBroadcasterInviteMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String type;
    private String uid;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/report/inviteNew";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query values; uid and type travel only in the POST body.
        return null;
    }

    public ReportBroadcasterInviteMessage(String type, String uid) {
        super(true);
        this.uid = uid;
        this.type = type;
        setCallback(null);
        build();
    }

    @Override
    public String getPostTextParam() {
        Map hashMap = new HashMap();
        hashMap.put("uid", this.uid);
        hashMap.put("type", this.type);
        // The uid/type map is passed to SignatureGen.signParams, and the string it returns is sent
        // as the body.
        return SignatureGen.signParams(hashMap);
    }

    @Override
    public int onRawResultContent(String response) {
        if (TextUtils.isEmpty(response)) {
            return 2;
        }
        try {
            if (new JSONObject(response).optInt("status") == 200) {
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
