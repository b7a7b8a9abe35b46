/*
 * POST request whose reply describes chat restrictions, such as mute, interval, blacklist and
 * admin flags, plus the current user count. Callers fill the public params map, directly or
 * through addParam, before the request is built. Only that map is signed into the body; no stat
 * parameters are added here. The reply's data object is read into a GlobalForbidden.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestChatForbid extends SessionManager.BaseSessionHttpMsg2 {
    private String baseUrl;
    public HashMap<String, String> params = new HashMap();
    public AsyncActionCallback callback;

    /**
     * Reply holder; booleans default to false and ints to 0, which is also what a missing key or a
     * failed parse leaves in place.
     */
    public static class GlobalForbidden {
        public boolean forbid = false;
        public boolean isAdmin;
        public int interval = 0;
        public boolean blacklist;
        public int userCount;
        public boolean forbidAdmin;
    }

    public RequestChatForbid(String baseUrl, AsyncActionCallback callback) {
        super(false);
        this.baseUrl = baseUrl;
        this.callback = callback;
    }

    public final RequestChatForbid addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    @Override
    public int onRawResultContent(String resultContent) {
        // The object is created before parsing, so a JSON failure still yields this all-default
        // instance.
        GlobalForbidden globalForbidden = new GlobalForbidden();
        try {
            JSONObject json = new JSONObject(resultContent);
            JSONObject detail = json.getJSONObject("data");
            // Each flag is true only for the value 1. Example: {"data":{"forbid":1,"interval":30}}
            // gives forbid true, interval 30 and every other field false or 0.
            globalForbidden.forbid = detail.optInt("forbid", 0) == 1;
            globalForbidden.interval = detail.optInt("interval", 0);
            globalForbidden.blacklist = detail.optInt("blacklist", 0) == 1;
            globalForbidden.isAdmin = detail.optInt("isAdmin", 0) == 1;
            globalForbidden.forbidAdmin = detail.optInt("forbid_admin", 0) == 1;
            globalForbidden.userCount = detail.optInt("nowusercount", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is always non-null and the code is always 1, so a caller cannot tell a
        // malformed reply from one with every restriction off.
        setResultObject(globalForbidden);
        return 1;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return SignatureGen.sign(params);
    }
}
