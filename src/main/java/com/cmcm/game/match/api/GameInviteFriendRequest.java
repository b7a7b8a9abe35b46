/*
 * Invites a friend to a game by posting the game id, friend uid and timestamp, signed with
 * SignatureGen, and reports success as Boolean true.
 */
package com.cmcm.game.match.api;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInviteFriendRequest extends SessionManager.BaseSessionHttpMsg2 {

    private final String gameId;
    private final String timestamp;
    private final String friendUid;

    public GameInviteFriendRequest(String timestamp, String game, String uid, AsyncActionCallback callback) {
        super(false);
        this.gameId = game;
        this.timestamp = timestamp;
        this.friendUid = uid;

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/inviteFriendPlayGame";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        // gameId is already a String; String.valueOf turns a null into the text "null".
        params.put("game_id", String.valueOf(gameId));
        params.put("friend_uid", friendUid);
        params.put("timestamp", timestamp);

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject result = new JSONObject(content);

            if (result.optInt("status") == 200) {
                int code = result.optInt("data", 0);
                // Any positive data counts as success, unlike the exact-1 check in the exit and
                // confirm requests.
                if (code > 0) {
                    setResultObject(true);
                    return 1;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return 2;
    }
}
