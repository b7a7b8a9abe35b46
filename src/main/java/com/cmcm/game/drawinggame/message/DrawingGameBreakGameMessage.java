/*
 * Sends a signed POST with a video id and a game id to ServerAddressUtils.getGarticDisbandUrl and
 * reads the reply. The constructor stores both ids and registers the callback, batching and
 * signature. getPostTextParam builds and signs the body. onRawResultContent turns a status-200
 * JSON reply into a DrawingGameBreakGameResult.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameBreakGameResult;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameBreakGameMessage extends SessionManager.BaseSessionHttpMsg2{
    private String videoId;
    private String gameId;

    public DrawingGameBreakGameMessage(String videoId, String gameId, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticDisbandUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        // A null or empty gameId is sent as "", so game_id always carries a string.
        m.put("game_id", TextUtils.isEmpty(gameId)?"":gameId);
        return SignatureGen.getSignedParams(m);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rawResult);
            // optInt gives 0 when status is missing or not numeric, so such replies end at 2. A
            // string "200" is converted to 200 and passes.
            final int status = jsonObject.optInt("status");
            if(status == 200){
                // optJSONObject gives null when data is absent or not an object, and that null
                // goes to fromJson as is.
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DrawingGameBreakGameResult.fromJson(jsonData));
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // Only POST fields are supplied.
        return null;
    }
}
