/*
 * Fetches the list of available interest tags for the current user from the interestlist endpoint.
 * The request body is the signed user id. On success the result object becomes a list of tag
 * strings and the code is 1. An empty body, malformed JSON or a status other than 200 gives 2.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInterestListMessage extends SessionManager.BaseSessionHttpMsg2 {
    public GetInterestListMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/home/interestlist";
    }

    @Override
    protected String getPostTextParam() {
        Map<String, String> params = new HashMap();
        params.put("tuid", AccountManager.getInstance().getUserId());
        return SignatureGen.sign(params);
    }

    @Override
    protected int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(resultContent);
            if (json.optInt("status") != 200) {
                return 2;
            }
            // Expects {"status":200,"data":{"list":[...]}}; for example a list of ["a","b"] yields
            // the result [a, b], and optString turns each element into a string.
            JSONArray array = json.optJSONObject("data").optJSONArray("list");
            List arrayList = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                arrayList.add(array.optString(i));
            }
            setResultObject(arrayList);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    protected Map<String, String> getGetTextParam() {
        // No query parameters are sent.
        return null;
    }
}
