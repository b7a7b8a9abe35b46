/*
 * Sends a signed POST carrying a doodle position for a game to
 * ServerAddressUtils.getGarticPiecewiseUrl and reads the reply. The constructor stores vid, game
 * id and position, then registers the callback, batching and signature. getPostTextParam signs
 * those three fields. A status-200 reply's data is parsed into a DoodlePadSyncResult and stored
 * with setResultObject.
 */
package com.cmcm.game.drawinggame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DoodlePadSyncResult;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingGameDoodleSyncMessage extends SessionManager.BaseSessionHttpMsg2{
    private String videoId;
    private String gameId;
    private String doodlePosition;

    /**
     * doodlePosition is passed through unchanged as doodle_position.
     */
    public DrawingGameDoodleSyncMessage(String videoId, String gameId, String doodlePosition, AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.gameId = gameId;
        this.doodlePosition = doodlePosition;
        setCallback(cb);
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGarticPiecewiseUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("vid", videoId);
        m.put("game_id", gameId);
        m.put("doodle_position", doodlePosition);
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
            // A missing status reads as 0 and a numeric string such as "200" is converted, so only
            // a status equal to 200 passes.
            final int status = jsonObject.optInt("status");
            if(status == 200){
                // data is null when absent or not an object, and fromJson receives that null.
                JSONObject jsonData = jsonObject.optJSONObject("data");
                setResultObject(DoodlePadSyncResult.fromJson(jsonData));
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
