/*
 * Asks the server about the expiry state of a family member and returns hour, iscan and message in
 * a Result. The constructor stores the family id and target user id, signs the request and sets
 * the callback. The form body carries just those two values. onRawResultContent returns 1 only
 * when the status is 200 and a data object is present; otherwise it returns 2.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupGetMainExpireMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String tuid;
    private String familyId;

    /**
     * hour, isCan and message are copied one-to-one from the reply's data object, using the
     * defaults described in the parsing code.
     */
    public static class Result {
        public int hour;
        public int isCan;
        public String message;
    }

    public GroupGetMainExpireMessage(String familyId, String tuid, AsyncActionCallback callback) {
        super(false);
        this.familyId = familyId;
        this.tuid = tuid;
        addSignature();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getMainExpireUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("family_id", familyId);
        params.put("tuid", tuid);
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String,String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(rawContent);
            // Any status other than 200 returns 2 without setting a result, as do an empty body
            // and malformed JSON.
            if (obj.optInt("status") == 200) {
                JSONObject data = obj.optJSONObject("data");
                if (data == null) {
                    return 2;
                }
                // Missing fields fall back to 48 hours, iscan 1 and an empty message. A missing
                // "data" object returns a failure code.
                int hour = data.optInt("hour", 48);
                int isCan = data.optInt("iscan", 1);
                String message = data.optString("message", "");
                // For example, data {"hour":24} gives hour 24, isCan 1 and message "".
                Result result = new Result();
                result.hour = hour;
                result.isCan = isCan;
                result.message = message;
                setResultObject(result);
                return 1;
            }
            else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
