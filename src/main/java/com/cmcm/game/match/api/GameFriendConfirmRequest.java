/*
 * Accepts a friend's game invitation by posting the inviter uid, game id and timestamp, signed
 * with SignatureGen. result is always 1 and is_mic is always 0. Success is reported as Boolean
 * true.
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

public class GameFriendConfirmRequest extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Always sent as "1"; this class has no way to decline.
     */
    private final int result = 1;

    private final String inviteFriendUid;
    private final String gameId;
    private final String timestamp;
    /**
     * Always sent as "0".
     */
    private final int isMic = 0;

    public GameFriendConfirmRequest(String time, String game, String uid, AsyncActionCallback callback) {
        super(false);

        inviteFriendUid = uid;
        gameId = game;
        timestamp = time;

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/friendConfirm";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        params.put("invite_friend_uid", inviteFriendUid);
        params.put("game_id", gameId);
        params.put("timestamp", timestamp);
        params.put("result", String.valueOf(result));
        params.put("is_mic", String.valueOf(isMic));

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            int errn = jsonObject.optInt("status");

            if (errn == 200) {
                // Success needs data to be exactly 1; 2 or a missing value returns 2.
                int flag = jsonObject.optInt("data", 0);

                if (flag == 1) {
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
