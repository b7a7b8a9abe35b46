// Asks the server for another round of game gameId with the rival of match playId.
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

public class GameReplayRequest extends SessionManager.BaseSessionHttpMsg2 {

    private final String gameId;
    private final String playId;

    public GameReplayRequest(String game, String id, AsyncActionCallback callback) {
        super(false);

        gameId = game;
        playId = id;

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/replay";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        params.put("game_id", gameId);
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
                setResultObject(true);
                return 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
