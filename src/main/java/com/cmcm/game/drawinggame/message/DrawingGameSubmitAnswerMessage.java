/*
 * Sends a signed POST with a guessed answer for a game and parses the verdict. The body holds vid,
 * game_id, the answer and the current user's id as submitter, signed by SignatureGen. A status-200
 * reply's data becomes a DrawingGameSubmitAnswerResult through setResultObject. Any other outcome
 * returns 2 with no result set.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameSubmitAnswerResult;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameSubmitAnswerMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String gameId;
    private String answer;

    /**
     * answer is sent as given, with no trimming or empty check.
     */
    public DrawingGameSubmitAnswerMessage(String videoId, String gameId, String answer, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        this.answer = answer;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticSubmitAnswerUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        m.put("game_id", gameId);
        // The submitter id is read from AccountManager when the body is built, not when the
        // message is created.
        m.put("submitter", AccountManager.getInstance().getUserId());
        m.put("answer", answer);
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
            // optInt gives 0 when status is missing or not numeric, so {"data":{}} without a
            // status returns 2.
            final int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DrawingGameSubmitAnswerResult.fromJson(jsonData));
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
