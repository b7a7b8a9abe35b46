/*
 * Requests one page of the /live/talent list and stores the parsed response as a JSONObject. It
 * follows the same flow as the girls-list request but has no type switch: a fixed page size of 30,
 * the callback set before build(), query parameters only and no POST body.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryTalentVideoMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int page;

    private int pageSize;

    public QueryTalentVideoMessage(int page, AsyncActionCallback callback) {
        super(true);
        this.page = page;
        this.pageSize = 30;

        setCallback(callback);
        build();
    }

    @Override public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/talent";
    }

    @Override public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        params.put("pid", "8");
        params.put("posid", "8006");

        return params;
    }

    @Override public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        // An empty or null body, or one that is not valid JSON, yields 2; only a parsed object is
        // stored and yields 1.
        if (TextUtils.isEmpty(s)) {
            return 2;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(s);
                setResultObject(jsonObject);
                return 1;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
