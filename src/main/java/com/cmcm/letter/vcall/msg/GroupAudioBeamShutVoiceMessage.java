/*
 * Posts a signed request to the audioBeam shutVoice endpoint with a room id, seat position, a user
 * id under "muid" and a type, and reports acceptance through an empty Result. Its request and
 * reply handling match the openVoice message, with only the endpoint path differing. The
 * constructor stores these values for getPostTextParam and registers the caller's callback.
 * onRawResultContent stores the Result and returns 1 only for a status 200 reply carrying a data
 * object, and returns 2 otherwise.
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

public class GroupAudioBeamShutVoiceMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
    }


    private String roomId;
    private int type, position;
    private String muid;

    /**
     * Position and type are both int, so passing them in swapped order compiles but sends the
     * wrong values.
     */
    public GroupAudioBeamShutVoiceMessage(String roomId, int position, String muid, int type, AsyncActionCallback callback) {
        super(false);
        this.roomId = roomId;
        this.position = position;
        this.type = type;
        this.muid = muid;
        this.addSignature();
        this.setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/audioBeam/shutVoice";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("roomid", roomId);
        maps.put("type", type + "");
        maps.put("position", position + "");
        maps.put("muid", muid);

        return SignatureGen.buildSignedParams(maps);
    }


    @Override
    public int onRawResultContent(String result) {
        // Empty or null text returns 2 before any JSON parsing.
        if (TextUtils.isEmpty(result)) return 2;

        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject data = json.optJSONObject("data");

                Result latestResult = null;

                // The data object's content is never read; only its presence decides success.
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
