/*
 * Asks the /BigR/notice API path to set the remind state for one target user and reports the state
 * the server returns. The constructor stores the target and state, which getPostTextParam signs
 * into the POST body, then calls addSignature and build. A reply with a data object yields a
 * Result and 1; anything else yields 2.
 */
package com.cmcm.notification.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RichNoticeSwitchMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String targetId;
    private int remindState;

    public RichNoticeSwitchMessage(String targetId, int remindState, AsyncActionCallback callback) {
        super(true);
        this.targetId = targetId;
        this.remindState = remindState;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/BigR/notice";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("targetid", targetId);
        // The state goes as a decimal string, so 1 becomes "1".
        param.put("remindstate", remindState + "");
        return SignatureGen.signParams(param);
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) return 2;

        try {
            JSONObject json = new JSONObject(s);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                Result result = new Result();
                // The target comes from the request, not the reply, so callers can match the
                // result to the row they toggled.
                result.targetId = targetId;
                // The state comes from the server and may differ from the requested one; an absent
                // key reads as 0.
                result.remindState = data.optInt("remindstate");
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned for unparsable text or a reply with no data object; no result object is set
        // then.
        return 2;
    }

    public static class Result {
        public String targetId;
        public int remindState;
    }
}
