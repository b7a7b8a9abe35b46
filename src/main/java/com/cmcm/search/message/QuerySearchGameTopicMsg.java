/*
 * Fetches the game topic list from the discovery gametopiclist endpoint with no POST body and no
 * query parameters, and stores the reply as a parsed JSONObject result. The constructor registers
 * the callback, marks the message batchable with setCanBatch(true) and then calls build().
 */
package com.cmcm.search.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

   public class QuerySearchGameTopicMsg extends SessionManager.BaseSessionHttpMsg2 {
    public QuerySearchGameTopicMsg(AsyncActionCallback callback) {
        super(true);
        this.setCallback(callback);
        setCanBatch(true);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/discovery/gametopiclist";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Null or empty content and content that fails JSON parsing both return 2; a parsed object is
     * stored and 1 is returned.
     */
    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        } else {
            //解析返回值
            try {
                JSONObject result = new JSONObject(resultContent);
                setResultObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
