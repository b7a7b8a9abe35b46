/*
 * Tells the server that an eat game is starting for a video, using a signed POST that carries only
 * vid. On status 200 the integer in "data" is stored in Result.value and 1 is returned. An empty
 * body, another status or malformed JSON returns 2.
 */
package com.cmcm.game.eat.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EatGameStartMessage extends SessionManager.BaseSessionHttpMsg2 {

    public String vid;

    public EatGameStartMessage(AsyncActionCallback callback, String vid) {
        super(true);

        this.vid = vid;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/LiveGameEat/start";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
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
            // No check on the presence of "data" is made here, so any reply with status 200
            // returns 1.
            if (status == 200) {
                Result result = new EatGameStartMessage.Result();
                // "data" is read as a plain integer rather than as an object or array; a missing
                // or non-numeric value gives 0.
                result.value = jsonObject.optInt("data");
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static class Result {
        public int value;
    }
}
