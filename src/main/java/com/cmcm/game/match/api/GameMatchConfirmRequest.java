/*
 * Marks the user ready for a matched play by posting a signed playid, and reports success as
 * Boolean true.
 */
package com.cmcm.game.match.api;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMatchConfirmRequest extends SessionManager.BaseSessionHttpMsg2 {

    private String playId;

    public GameMatchConfirmRequest(String id, AsyncActionCallback callback) {
        super(false);

        playId = id;

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/setReady";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        // The key is "playid", with no underscore, unlike the other snake_case keys.
        params.put("playid", playId);

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject result = new JSONObject(content);
            if (result.optInt("status") == 200) {
                int flag = result.optInt("data", 0);

                // Any positive data is success; 0, a negative value or a missing value returns 2.
                if (flag > 0) {
                    setResultObject(true);
                    return 1;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
