/*
 * Requests the livestar draw endpoint with no query or post parameters and parses the response's
 * data object into a Result. onRawResultContent returns 1 after storing the Result through
 * setResultObject. It returns 2 when the content is empty or when parsing throws a JSONException.
 */
package com.cmcm.game.livestar.message;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        public String resultId;
        public String resultUrl;
        public int resultType;
        public int resultValue;
        public int resultTotalValue;
    }

    protected DrawMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/livestar/draw";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map map = new HashMap();
        return map;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        try {
            JSONObject root= new JSONObject(s);
            // getJSONObject throws when "data" is absent, which leads to the catch and a return of
            // 2. The fields inside use opt defaults: an empty string for missing text and 0 for
            // missing numbers.
            JSONObject data = root.getJSONObject("data");

            Result result = new Result();
            result.resultId=data.optString("id");
            result.resultUrl=data.optString("url");
            result.resultType = data.optInt("type", 0);
            result.resultValue = data.optInt("value", 0);
            result.resultTotalValue = data.optInt("totalValue", 0);
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
