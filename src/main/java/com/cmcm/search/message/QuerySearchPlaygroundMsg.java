/*
 * Describes a request to the discovery playground endpoint that sends no POST body and no query
 * parameters and keeps the reply as a parsed JSONObject. Unlike the other messages it takes no
 * callback and does not call build() itself. Its constructor is protected, so instances come only
 * from subclasses or this package.
 */
package com.cmcm.search.message;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerySearchPlaygroundMsg extends SessionManager.BaseSessionHttpMsg2 {
    protected QuerySearchPlaygroundMsg() {
        super(false);
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/discovery/playground";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 2 for null, empty or invalid JSON input; otherwise the object is stored and 1 is
     * returned.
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
