/*
 * Adds the user to the matching pool for a game, sending the game id, the account's country code
 * and a timestamp, signed with SignatureGen. The reply is parsed into a Result with a state and a
 * timeout.
 */
package com.cmcm.game.match.api;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMatchJoinRequest extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * state defaults to 0 and timeout to 60 when the server omits them.
     */
    public static class Result {
        public int state;
        public int timeout;
    }

    private final String gameId;
    private final long timestamp;
    private final String localCode;

    public GameMatchJoinRequest(String game, long time, AsyncActionCallback callback) {
        super(false);

        gameId = game;
        timestamp = time;
        String code = AccountManager.getInstance().getCurrentAccount().countryCode;
        // A null country code is sent as an empty string, so the local parameter is never null.
        localCode = code != null ? code : "";

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/addPool";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        params.put("game_id", String.valueOf(gameId));
        params.put("local", localCode);
        // Sent as a decimal string of the long value.
        params.put("timestamp", String.valueOf(timestamp));

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        Result result = new Result();

        try {
            JSONObject jsonObject = new JSONObject(content);
            int errn = jsonObject.optInt("status");

            if (errn == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    result.state = data.optInt("state");
                    // For data {"state":2} the result has state 2 and timeout 60; a missing data
                    // object returns 2 instead.
                    result.timeout = data.optInt("timeout", 60);

                    setResultObject(result);
                    return 1;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
