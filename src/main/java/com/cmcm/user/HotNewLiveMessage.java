/*
 * Fetches the hot-new live list with a GET that carries the action, the current user id and an
 * optional page index. The parsed JSON reply is stored unchanged as the result object.
 * getPostTextParam returns null, so all parameters travel in the query map.
 */
package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotNewLiveMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int pageIndex;

    public HotNewLiveMessage(int pageIndex, AsyncActionCallback callback) {
        super(true);
        this.setCallback(callback);
        this.pageIndex = pageIndex;
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/hotnew";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("action", "enter");
        ret.put("userid", AccountManager.getInstance().getUserId());
        // A page index of zero or less leaves page_index out of the query entirely.
        if (pageIndex > 0) {
            ret.put("page_index", pageIndex + "");
        }
        return ret;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        // No status field is checked here. Any parseable body returns 1, and the callback is left
        // to interpret the object.
        JSONObject jObj;
        try {
            jObj = new JSONObject(content);
            // Malformed JSON is logged and reported as failure, the same as an empty body.
            this.setResultObject(jObj);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return 2;
        }
        return 1;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
