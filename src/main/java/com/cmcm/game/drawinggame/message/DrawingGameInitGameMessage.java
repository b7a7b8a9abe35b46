/*
 * Sends a signed POST that starts a game for a video and parses the reply. The body holds the
 * video id, the current user's id as examiner and the is_clear_mic flag. A status-200 reply's data
 * becomes a DrawingGameInitGameResult through setResultObject.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameInitGameResult;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameInitGameMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    /**
     * Private, and assigned only in the constructor, to true, so is_clear_mic is always sent as
     * "1".
     */
    private boolean clearMic;

    public DrawingGameInitGameMessage(String videoId, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        clearMic = true;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticInitUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        // The user id is read from AccountManager when the body is built.
        m.put("examiner",AccountManager.getInstance().getUserId());
        m.put("is_clear_mic", clearMic ? "1" : "0");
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
            // optInt maps a missing or non-numeric status to 0, giving 2. For example,
            // {"status":200} returns 1 with fromJson given a null data.
            final int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DrawingGameInitGameResult.fromJson(jsonData));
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
