/*
 * Builds a GET request for one page of a topic's videos and turns the raw response into a
 * JSONObject result. The response becomes the result passed to the callback given to the
 * constructor.
 */
package com.cmcm.user.tag;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopicMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int topicId;
    private int page;
    private int pageSize;


    public SearchTopicMessage(int topicId, int page, int pageSize, AsyncActionCallback callback) {
        super(false);
        this.topicId = topicId;
        this.page = page;
        this.pageSize = pageSize;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        // The endpoint path is appended to the API base URL returned at call time.
        return ServerAddressUtils.getApiBaseUrl() + "/videoTopic/getVideos";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // All values are sent as strings. The country code comes from the global environment, and
        // spi is a fixed value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", topicId + "");
        params.put("page", page + "");
        params.put("pagesize", pageSize + "");
        params.put("country", GlobalEnv.getIsoCountryCode());
        params.put("spi", "016");
        return params;
    }

    /**
     * Returns 2 for an empty body or text that is not a JSON object, and 1 after storing the
     * parsed object.
     */
    @Override
    public int onRawResultContent(String data) {
        if (TextUtils.isEmpty(data)) {
            return 2;
        }
        try {
            setResultObject(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }
}
