/*
 * Sends a "use card" request for a fan id and a type to /fansCard/useCard. The two values go in
 * the POST body, built from a map passed to SignatureGen.a, and there are no query parameters. The
 * response is parsed into a Result whose int comes from data.result.
 */
package com.cmcm.user.fanscard.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansCardUseMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        public int result;
    }

    private String fansId;
    private int type;

    public FansCardUseMessage(String fansId, int type, AsyncActionCallback callback) {
        super(true);
        // Both fields are assigned before build() is called, because the overridden parameter
        // methods read them.
        this.fansId = fansId;
        this.type = type;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fansCard/useCard";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fansId);
        // The int becomes its decimal string, so 2 gives "2".
        params.put("type", type + "");
        return SignatureGen.a(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        Result result = new Result();

        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject data = json.optJSONObject("data");

                if (data != null) {
                    result.result = data.optInt("result", 0);

                    setResultObject(result);
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
