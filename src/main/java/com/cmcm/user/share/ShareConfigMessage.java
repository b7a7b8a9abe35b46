/*
 * HTTP GET request for the share configuration, sent by CMSShareConfig with the caller's callback.
 * It adds the app language and ISO country code as GET parameters and turns the raw reply into a
 * JSONObject result.
 */
package com.cmcm.user.share;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.GlobalEnv;
import com.cmcm.LocaleUtil;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfigMessage extends SessionManager.BaseSessionHttpMsg2 {

    public ShareConfigMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getShareConfigBaseUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        Locale locale = LocaleUtil.getLocale();
        params.put("lang", locale.getLanguage());
        params.put("country", GlobalEnv.getIsoCountryCode());
        return params;
    }

    @Override
    public String getPostTextParam() {
        // No POST body is sent.
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // Returns 1 after storing the parsed object as the result, matching the 1 that
        // CMSShareConfig's callback checks for. An empty reply or invalid JSON returns 2.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        } else {
            try {
                JSONObject jObj = new JSONObject(rawContent);
                setResultObject(jObj);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
        }
    }
}
