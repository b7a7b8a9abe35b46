/*
 * Asks /feed/unread how many unread followed-feed items there are and stores the count in a
 * Result. The request has no parameters; batching is allowed and the retry count is set to 1
 * before build().
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONObject;

public class QueryFollowHasUnReadMessage extends SessionManager.BaseSessionHttpMsg2 {
    public QueryFollowHasUnReadMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        this.setCanBatch(true);
        this.setRetry(1);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/feed/unread";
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
            result.unreadNum = data.optInt("unread_num");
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

    public static class Result {
        /**
         * Count read from data.unread_num, 0 when absent.
         */
        public int unreadNum;
    }
}
