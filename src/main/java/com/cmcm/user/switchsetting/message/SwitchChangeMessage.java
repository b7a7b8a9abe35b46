/*
 * Signed, session-based request that sets a single switch on the server. The key goes into the
 * POST body, and the response is reduced to 1 for a confirmed change or 2 for anything else, which
 * reaches the callback given to the constructor.
 */
package com.cmcm.user.switchsetting.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchChangeMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Name of the switch to set, sent as the only POST parameter.
     */
    private String key;

    public SwitchChangeMessage(String key, AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        this.key = key;
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/offon/set";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // The parameter map is turned into the request body by SignatureGen.generatePostParams.
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        return SignatureGen.generatePostParams(map);
    }

    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    int ok = data.optInt("ok");
                    if (ok == 1) {
                        return 1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
