/*
 * Tells the API server that an H5 game with a given id was started. It sends the id as a game_id
 * query parameter on a signed request with no callback. The constructor stores gameId before
 * calling build().
 */
package com.cmcm.game.playground;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5游戏启动上报
 * */
public class H5GameReportMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int gameId;

    public H5GameReportMessage(final int gameId) {
        super(true);
        this.gameId = gameId;
        addSignature();
        setCallback(null);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameChannel/h5playcount";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        // Concatenating with an empty string turns the int into its decimal text, so 42 becomes
        // "42".
        map.put("game_id", "" + gameId);
        return map;
    }

    @Override
    public int onRawResultContent(final String jsonString) {
        // A null or empty body yields 2. Any non-empty body yields 1, and a body that parses as
        // JSON also stores an empty Result, which has no fields.
        if (TextUtils.isEmpty(jsonString)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject jsonRet = jsonObject.optJSONObject("data");
            Result result = new Result();
            setResultObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    public static class Result {
    }
}
