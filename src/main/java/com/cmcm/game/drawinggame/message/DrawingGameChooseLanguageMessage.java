/*
 * Sends a signed POST that picks a language for a game, and reads back the word list. The body
 * carries the video id, the game id, the language and the current user's id as examiner, and is
 * signed by SignatureGen. onRawResultContent parses a status-200 reply's data into a
 * DrawingGameWordsListInfo and stores it with setResultObject.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameWordsListInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameChooseLanguageMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String gameId;
    private String language;

    /**
     * lang is stored as the language field and sent under the key language.
     */
    public DrawingGameChooseLanguageMessage(String videoId, String gameId, String lang, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        this.language = lang;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticSubmitLanguageUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        m.put("game_id", gameId);
        m.put("language", language);
        // The user id is read from AccountManager each time the body is built, not at
        // construction.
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
            // A missing or non-numeric status reads as 0 through optInt and returns 2, while "200"
            // as a string counts as 200.
            final int status = jsonObject.optInt("status");
            if (status == 200) {
                // data is null when absent or not an object, and fromJson receives that null.
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DrawingGameWordsListInfo.fromJson(jsonData));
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
