/*
 * Sends a signed POST that asks for the language list of a game and parses the reply. The body
 * holds vid, game_id and the current user's id as examiner. A status-200 reply's data is turned
 * into a DrawingGameLanguagesListInfo and stored with setResultObject. Any other reply, an empty
 * body or a JSONException returns 2.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameLanguagesListInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameLanguagesListMessage extends SessionManager.BaseSessionHttpMsg2{
    private String videoId;
    private String gameId;

    public DrawingGameLanguagesListMessage(String videoId, String gameId, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticLanguageUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        // A null or empty gameId becomes "", so the request can be built before a game id exists
        // and game_id still carries a string.
        m.put("game_id", TextUtils.isEmpty(gameId)?"":gameId);
        // The user id is taken from AccountManager each time the body is built.
        m.put("examiner", AccountManager.getInstance().getUserId());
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
            final int status = jsonObject.optInt("status");
            if(status == 200){
                // optJSONObject returns null when data is absent or not an object, and that null
                // is passed on to fromJson.
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DrawingGameLanguagesListInfo.fromJson(jsonData));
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
