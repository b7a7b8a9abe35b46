/*
 * Sends the user's translation setting. The status given to the constructor is posted with a fixed
 * channel id to the update endpoint and signed. A reply with status 200 yields 1 with the full
 * JSON object as the result, and any other reply yields 2.
 */
package com.cmcm.letter.translate;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LetterTranslateUpdateMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int status;

    public LetterTranslateUpdateMessage(int status, AsyncActionCallback callback){
        super(true);
        this.status = status;
        setCallback(callback);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/translate/update";
    }

    @Override
    public String getPostTextParam() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("chid", "5001");
        params.put("status", status +"");
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String jsonString) {
        // Empty text, a body that is not JSON, and a JSON body whose status isn't 200 all return
        // 2; only a 200 status returns 1.
        if (TextUtils.isEmpty(jsonString)) {
            return 2;
        }
        try {
            final JSONObject json = new JSONObject(jsonString);
            if (json.optInt("status") == 200){
                setResultObject(json);
                return 1;
            }
            return 2;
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
