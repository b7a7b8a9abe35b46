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

/**
 * Leaves the match pool of gameId. The request is signed, sent and wired to its callback inside
 * the constructor.
 */
public class GameMatchQuitRequest extends SessionManager.BaseSessionHttpMsg2 {

    private final String gameId;

    public GameMatchQuitRequest(String gameId, AsyncActionCallback callback) {
        super(false);
        this.gameId = gameId;

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/quitPool";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        params.put("game_id", gameId);

        return SignatureGen.sign(params);
    }

    /**
     * Succeeds only when status is 200 and data is exactly 1. A missing data field, or any other
     * value, counts as failure.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            int errn = jsonObject.optInt("status");

            if (errn == 200) {
                int flag = jsonObject.optInt("data", 0);

                if (flag == 1) {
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
