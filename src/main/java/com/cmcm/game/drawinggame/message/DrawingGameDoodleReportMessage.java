/*
 * Sends a signed POST with a video id, a game id and canvas content to
 * ServerAddressUtils.getGarticSketchpadUrl. Unlike the other requests here, it reads no data from
 * the reply. onRawResultContent only checks the status and never calls setResultObject, so the
 * callback gets no result object.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameDoodleReportMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String gameId;
    private String content;

    /**
     * content is sent unchanged under the key content.
     */
    public DrawingGameDoodleReportMessage(String videoId, String gameId, String content, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        this.content = content;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticSketchpadUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        m.put("game_id", gameId);
        m.put("content", content);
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
            // optInt gives 0 for a missing or non-numeric status, so such replies return 2.
            final int status = jsonObject.optInt("status");
            if (status == 200) {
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
