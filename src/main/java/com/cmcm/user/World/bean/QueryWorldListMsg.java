/*
 * Builds a session HTTP request for one page of the world list, posted to the API base URL plus
 * "/Index/world" with a fixed page size of 30. The constructor assigns pageIndex, pageSize and the
 * callback before it calls build(). Both paging values travel in the signed POST body, and the raw
 * response is parsed into a JSONObject that becomes the result object.
 */
package com.cmcm.user.World.bean;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryWorldListMsg extends SessionManager.BaseSessionHttpMsg2 {

    private int pageSize;
    private int pageIndex;

    public QueryWorldListMsg(int pageIndex, AsyncActionCallback cb) {
        super(true);
        this.pageIndex = pageIndex;
        this.pageSize = 30;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Index/world";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_size", "" + pageSize);
        params.put("page_index", "" + pageIndex);
        return SignatureGen.buildSignedParams(params);
    }

    @Override
    public int onRawResultContent(String content) {
        // Empty or non-JSON content yields 2; 1 is returned only after setResultObject has
        // received the parsed object.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject result = new JSONObject(content);
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
