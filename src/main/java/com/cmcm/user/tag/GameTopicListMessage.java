/*
 * Requests the game topic list from the API's /Topic/getGameTopicList path with no GET or POST
 * parameters, and keeps the response body as a JSONObject result.
 */
package com.cmcm.user.tag;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTopicListMessage extends SessionManager.BaseSessionHttpMsg2 {
    public GameTopicListMessage(AsyncActionCallback callback) {
        // Marks the message as batchable and sets the callback before build runs as the last step.
        super(true);
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Topic/getGameTopicList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // Both parameter methods return null, so the request sends only the base URL.
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        // Empty content or content that is not valid JSON is failure (2); any other content is
        // success (1).
        if (TextUtils.isEmpty(content)) {
            return 2;
        } else {
            try {
                setResultObject(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        }
    }

}
