/*
 * Queries /live/followdot with no parameters and stores the status and isLoyalUser fields from the
 * reply's data object in a Result.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONObject;

public class QueryFollowHotMessage extends SessionManager.BaseSessionHttpMsg2 {
    public QueryFollowHotMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/followdot";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            Result result = new Result();
            JSONObject data = new JSONObject(rawContent).optJSONObject("data");
            if (data == null) {
                return 2;
            }
            result.status = data.optInt("status");
            result.loyalUser = data.optInt("isLoyalUser");
            setResultObject(result);
            return 1;
        } catch (Exception e) {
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
        return null;
    }

    /**
     * Both fields are copied from data as ints, 0 when absent.
     */
    public static class Result {
        public int loyalUser;
        public int status;
    }
}
