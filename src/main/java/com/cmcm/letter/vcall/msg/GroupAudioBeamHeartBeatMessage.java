/*
 * Posts a signed room id, seat position and type to the audioBeam heart endpoint and turns the
 * JSON reply into an empty Result. The constructor stores the three values that getPostTextParam
 * reads later, adds the signature, and registers no callback. onRawResultContent returns 1 only
 * for a status 200 reply with an object under "data"; every other reply returns 2.
 */
package com.cmcm.letter.vcall.msg;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAudioBeamHeartBeatMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Has no fields; an instance is created only when a 200 reply carries a data object.
     */
    public static class Result {
    }

    private String roomId;
    private int type;
    private int position;

    public GroupAudioBeamHeartBeatMessage(String roomId, int position, int type) {
        super(false);
        this.roomId = roomId;
        this.type = type;
        this.position = position;
        this.addSignature();
        this.setCallback(null);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/audioBeam/heart";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("roomid", roomId);
        // Numbers are sent as decimal text, so type 3 becomes "3".
        maps.put("type", type + "");
        maps.put("position", position + "");

        return SignatureGen.buildSignedParams(maps);
    }


    @Override
    public int onRawResultContent(String result) {
        // Empty or null text returns 2 without any JSON parsing.
        if (TextUtils.isEmpty(result)) return 2;

        try {
            // Malformed text throws JSONException here, which is caught below and falls through to
            // return 2.
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject data = json.optJSONObject("data");

                Result latestResult = null;

                if (data != null) {
                    latestResult = new Result();
                }

                if (latestResult != null) {
                    setResultObject(latestResult);

                    return 1;
                }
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
