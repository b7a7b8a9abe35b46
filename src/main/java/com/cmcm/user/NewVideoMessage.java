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
 * Requests one page of the newest lives, filtered by the given gender. The
 * result object is the whole response JSON.
 */
public class NewVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private final boolean refresh;
    private final int offset;
    private final int limit;
    private final String sex;

    public NewVideoMessage(boolean refresh, int offset, int limit, String sex, AsyncActionCallback callback) {
        super(true);
        this.refresh = refresh;
        this.offset = offset;
        this.limit = limit;
        this.sex = sex;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/newlive";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(offset));
        params.put("pagesize", String.valueOf(limit));
        params.put("gender", sex);
        params.put("refresh", refresh ? "1" : "0");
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
