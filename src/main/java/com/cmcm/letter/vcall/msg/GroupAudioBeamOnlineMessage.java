/*
 * Posts a signed room id, seat position and type to the audioBeam online endpoint and maps the
 * reply status onto a Result. Three statuses count as handled: 200, 2451 and 2534 each store a
 * Result and return 1, so a consumer must check state rather than rely on the return code alone.
 * Only status 200 reads a time, and even a 200 without a data object stores a Result with time 0.
 * Empty text, malformed JSON and any other status return 2.
 */
package com.cmcm.letter.vcall.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAudioBeamOnlineMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        // 0 for status 200, 1 for status 2451, 2 for status 2534
        public int state;

        /**
         * Set only for status 200; it stays 0 for the other two states.
         */
        public long time;
    }

    private String roomId;
    private int type, position;

    public GroupAudioBeamOnlineMessage(String roomId, int position, int type, AsyncActionCallback callback) {
        super(false);
        this.roomId = roomId;
        this.position = position;
        this.type = type;
        this.addSignature();
        this.setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/audioBeam/online";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("roomid", roomId);
        maps.put("type", type + "");
        maps.put("position", position + "");

        return SignatureGen.buildSignedParams(maps);
    }


    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) return 2;

        try {
            JSONObject json = new JSONObject(result);
            // A reply with no status field reads as 0, matches none of the branches and ends in
            // return 2.
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject data = json.optJSONObject("data");
                Result latestResult = new Result();
                // A 200 reply without a data object still counts as handled, with time left at 0.
                latestResult.time = data != null ? data.optLong("time") : 0;
                latestResult.state = 0;
                setResultObject(latestResult);

                return 1;

            } else if (status == 2451) {
                Result latestResult = new Result();

                latestResult.state = 1;
                setResultObject(latestResult);

                return 1;

            }else if (status == 2534) {
                Result latestResult = new Result();

                latestResult.state = 2;
                setResultObject(latestResult);

                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

}
