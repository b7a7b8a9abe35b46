/*
 * Requests follow-based recommended videos from the followRecommend endpoint with no query or body
 * parameters, and stores the parsed JSON response as its result; unlike the batch wrapper, it is
 * marked as batchable.
 */
package com.cmcm.user.follow.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFollowRecommendVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    public QueryFollowRecommendVideoMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        setCanBatch(true);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/index/followRecommend";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 2 only for an empty response; a body that fails to parse still returns 1, but no
     * result object is set.
     */
    @Override
    public int onRawResultContent(String responseContent) {
        if (TextUtils.isEmpty(responseContent)) {
            return 2;
        }
        try {
            JSONObject response = new JSONObject(responseContent);
            setResultObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }
}
