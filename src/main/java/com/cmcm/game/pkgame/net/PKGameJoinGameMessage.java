/*
 * Posts the video id, room id, stream id and current user id to /livePk/addPk in a signed body. A
 * status-200 reply's data object is loaded into a new PKGameInfoData through updateFromJson. That
 * object becomes the result object and the call returns 1; empty content, another status or
 * malformed JSON return 2.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameJoinGameMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private String roomId;
    private String streamId;

    public PKGameJoinGameMessage(String videoId, String roomId, String streamId, final AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.roomId = roomId;
        this.streamId = streamId;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/addPk";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        param.put("roomid", roomId);
        param.put("streamid", streamId);
        // The user id goes out under vuid here, as in the end and ready messages, while the friend
        // list and game info messages use uid.
        param.put("vuid", AccountManager.getInstance().getUserId() + "");
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            JSONObject data = result.optJSONObject("data");
            // A new PKGameInfoData is made for each reply, so one call's result does not share an
            // object with an earlier one.
            PKGameInfoData pkInfo = new PKGameInfoData();
            // A missing data object reaches updateFromJson as null, and how that method handles
            // null decides what happens next.
            pkInfo.updateFromJson(data);
            setResultObject(pkInfo);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
