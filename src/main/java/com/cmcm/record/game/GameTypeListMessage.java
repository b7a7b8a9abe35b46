/*
 * Requests the list of game types from the /game/gTypeList endpoint of the API base URL and turns
 * the JSON reply into a Result that holds GameType entries. The constructor sets the callback,
 * allows batching and calls build(). The POST body carries the source field as signed params, and
 * the GET params are empty. When the raw reply arrives, onRawResultContent parses it through
 * parseResult and stores the Result with setResultObject.
 */
package com.cmcm.record.game;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTypeListMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Sent as a decimal string under "source" in the signed POST body, so the default of 1 becomes
     * "1".
     */
    public int source = 1;

    public static class Result {
        public ArrayList<GameType> types;
    }

    public GameTypeListMessage(AsyncActionCallback asyncActionCallback) {
        super(false);
        setCallback(asyncActionCallback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/game/gTypeList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return new HashMap();
    }

    @Override
    public String getPostTextParam() {
        HashMap hashMap = new HashMap();
        hashMap.put("source", "" + this.source);
        return SignatureGen.signParams(hashMap);
    }

    @Override
    public int onRawResultContent(String content) {
        // Null or empty content returns 2 and sets no result object, and so does malformed JSON;
        // only parsed content returns 1.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            setResultObject(parseResult(new JSONObject(content)));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * A missing or non-array "data" leaves types null rather than empty. Array elements that are
     * not objects are skipped, so types can be shorter than the array. Missing keys fall back to 0
     * for the ints and an empty string for the strings.
     */
    private static Result parseResult(JSONObject jSONObject) {
        Result result = new Result();
        JSONArray optJSONArray = jSONObject.optJSONArray("data");
        if (optJSONArray != null) {
            result.types = new ArrayList();
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                GameType gameType = null;
                if (optJSONObject != null) {
                    gameType = new GameType();
                    gameType.typeId = optJSONObject.optInt("gtype");
                    gameType.name = optJSONObject.optString("tname");
                    gameType.sortIndex = optJSONObject.optInt("order");
                    gameType.flag = optJSONObject.optInt("status");
                    gameType.iconUrl = optJSONObject.optString("area");
                }
                if (gameType != null) {
                    result.types.add(gameType);
                }
            }
        }
        return result;
    }
}
