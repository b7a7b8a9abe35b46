/*
 * Calls the programme extend endpoint with no parameters and reports success as an empty
 * ExtendResult marker. Any body that parses as a JSON object counts as success with 1. The data
 * object is read but not used, so only an empty body or malformed JSON gives 2.
 */
package com.torrovex.cmvideo.chat.official.live.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialChannelExtendMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Carries no fields; being set as the result object is its only signal.
     */
    static final class ExtendResult {

    }
    public OfficialChannelExtendMessage(AsyncActionCallback callback) {
        super(true);
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/programme/extend";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }
        try {
            JSONObject jo = new JSONObject(rawResult);
            jo.optJSONObject("data");
            ExtendResult result = new ExtendResult();
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
