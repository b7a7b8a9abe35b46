/*
 * HTTP GET message for the theme endpoint. The URL is the API base plus /theme/get, and the query
 * carries app_id and the current account's area. A non-empty raw body is stored as the result
 * object without parsing.
 */
package com.cmcm.skinengine.entity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class SkinRequestMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String appId;

    public SkinRequestMessage(String appId, AsyncActionCallback callback) {
        super(false);
        this.appId = appId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/theme/get";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("area", AccountManager.getInstance().getCurrentAccount().area);
        return params;
    }

    @Override
    public String getPostTextParam() {
        // No request body: all inputs travel as query parameters.
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            setResultObject(content);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }
}
