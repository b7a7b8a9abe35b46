/*
 * Fetches the current user's translation status. The request posts only the signed channel id and
 * may be batched with other requests. On a 200 reply the nested data status is copied into a
 * Result for the callback.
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

public class LetterTranslateStatusMessage extends SessionManager.BaseSessionHttpMsg2 {

    public LetterTranslateStatusMessage(AsyncActionCallback callback){
        super(false);
        setCallback(callback);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/translate/status";
    }

    @Override
    public String getPostTextParam() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("chid", "5001");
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
                JSONObject data = json.optJSONObject("data");
                // Result stays null when the reply has no data object, yet the call still returns
                // 1, so callbacks must handle a null result on success.
                Result result = null;
                if (data != null){
                    result = new Result();
                    // optInt yields 0 when data has no status field.
                    result.status = data.optInt("status");
                }
                setResultObject(result);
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

    /**
     * Carries only the status value read from the reply's data object.
     */
    public static class Result {
        public int status;
    }
}
