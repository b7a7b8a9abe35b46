/*
 * Sends a per-conversation translation setting to the server. The constructor stores the peer's
 * user id and the wanted status, attaches the callback and adds a signature, and the request posts
 * those values with a fixed channel id to the perUpdate endpoint. The response handler returns 1
 * when the JSON reply carries status 200, storing the whole reply as the result, and 2 otherwise.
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

public class LetterMineTranslateUpdateMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int status;
    private String targetId;

    public LetterMineTranslateUpdateMessage(String targetId, int status, AsyncActionCallback callback){
        super(true);
        this.status = status;
        this.targetId = targetId;
        setCallback(callback);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/translate/perUpdate";
    }

    @Override
    public String getPostTextParam() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("chid", "5001");
        params.put("targetId", targetId);
        // The status is sent as its decimal text, so 1 becomes "1"; the map is signed as a whole,
        // so every field must be added before sign is called.
        params.put("status", status +"");
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String jsonString) {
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
