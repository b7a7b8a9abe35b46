package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that the user has seen the new short videos of uid, so their unread mark is
 * cleared. The result object is the whole response JSON.
 */
public class ShortVideoUpdateUnreadMessage extends SessionManager.BaseSessionHttpMsg2 {
    private final String uid;

    public ShortVideoUpdateUnreadMessage(String uid, AsyncActionCallback callback) {
        super(true);
        this.uid = uid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/video/updateUnread";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            setResultObject(new JSONObject(content));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
