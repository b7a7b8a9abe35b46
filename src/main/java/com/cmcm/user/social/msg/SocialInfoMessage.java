package com.cmcm.user.social.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SocialInfoMessage extends SessionManager.BaseSessionHttpMsg2 {


    public SocialInfoMessage(@SuppressWarnings("rawtypes") AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Index/social";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String resultContent) {
        // An empty body or one that fails to parse counts as failure (2); a parsed body is reported as success (1).
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }
        try {
            // A body that fails to parse logs the exception and returns 2 with no result object
            // set.
            JSONObject jsonObject = new JSONObject(resultContent);
            setResultObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }

}
