/*
 * Asks the server for the state of every live game, using a signed POST that carries the video id,
 * and turns the reply into a list of LiveGameState entries. The constructor assigns vid before
 * calling build(), so the field is set whenever getPostTextParam reads it. onRawResultContent
 * returns 1 only when the body has status 200 and a "data" array, storing a Result through
 * setResultObject. An empty body, another status, a missing array or malformed JSON returns 2 with
 * no result set.
 */
package com.cmcm.game.eat.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.LiveGameState;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatGameCheckMessage extends SessionManager.BaseSessionHttpMsg2 {

    public String vid;

    public EatGameCheckMessage(AsyncActionCallback callback, String vid) {
        super(false);
        this.vid = vid;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/LiveGameEat/checkAllGamesStatus";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // vid is the only value sent, and the string SignatureGen.sign produces from this map is
        // returned as the POST text.
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String resContent) {
        if (TextUtils.isEmpty(resContent)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(resContent);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    List<LiveGameState> gameStates = new ArrayList<LiveGameState>();
                    Result result = new Result();
                    // The loop builds one LiveGameState per array element, in array order; an
                    // empty array still yields a Result with an empty list and returns 1.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.optJSONObject(i);
                        LiveGameState gameState = new LiveGameState();
                        gameState.name = data.optString("game_type");
                        gameState.status = data.optInt("game_status");
                        gameState.code = data.optInt("game_check_cond");
                        gameState.anchorLevel = data.optInt("anchor_level"); // 主播等级
                        gameState.level = data.optInt("level"); // 达到什么等级的主播或者是用户
                        // visible is true only when "show" is exactly 1; an absent field or any
                        // other value gives false, since optInt falls back to 0.
                        gameState.visible = data.optInt("show") == 1;
                        gameStates.add(gameState);
                    }
                    result.gameStates = gameStates;
                    setResultObject(result);
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is reached for a non-200 status, a missing "data" array or a JSONException,
        // and no result object is set on any of these paths.
        return 2;
    }

    public static class Result {
        public List<LiveGameState> gameStates = new ArrayList<LiveGameState>();
    }
}
