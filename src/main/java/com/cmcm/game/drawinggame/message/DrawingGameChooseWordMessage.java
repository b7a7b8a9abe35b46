/*
 * Sends a signed POST that submits the chosen word for a game and parses the reply. The body holds
 * vid, game_id, word_id and the current user's id as examiner, signed by SignatureGen. A
 * status-200 reply's data becomes a DrawingGameChooseWordResult through setResultObject. Any other
 * outcome yields 2 with no result set.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameChooseWordResult;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameChooseWordMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String gameId;
    private String wordId;

    /**
     * The three ids are kept unchanged and sent under the keys vid, game_id and word_id.
     */
    public DrawingGameChooseWordMessage(String videoId, String gameId, String wordId, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        this.wordId = wordId;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticSubmitWordUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        m.put("game_id", gameId);
        m.put("word_id", wordId);
        // The examiner id comes from AccountManager when the body is built, so it reflects whoever
        // is signed in at that moment.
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
            // optInt turns a missing status into 0, which returns 2. For example, {"status":500}
            // returns 2 and {"status":200,"data":{}} returns 1.
            final int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DrawingGameChooseWordResult.fromJson(jsonData));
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
