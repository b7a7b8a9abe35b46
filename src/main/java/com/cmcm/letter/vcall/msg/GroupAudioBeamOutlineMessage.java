/*
 * Posts a signed request to the audioBeam outline endpoint with a room id, seat position, a user
 * id under "muid" and a type, and reads a server time from the reply. The constructor stores those
 * values for getPostTextParam and registers the caller's callback. onRawResultContent stores a
 * Result and returns 1 only for a status 200 reply whose data is an object. Empty text, malformed
 * JSON, any other status or missing data return 2, and this method stores no Result in those
 * cases.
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

public class GroupAudioBeamOutlineMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        /**
         * Holds data.time, or 0 when the data object lacks that field.
         */
        public long time;
    }

    private String roomId;
    private String muid;
    private int type;
    private int position;

    /**
     * Arguments run room id, position, muid, type; position and type are both int, so swapping
     * them compiles silently.
     */
    public GroupAudioBeamOutlineMessage(String roomId, int position, String muid, int type, AsyncActionCallback callback) {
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
        return ServerAddressUtils.getApiBaseUrl() + "/audioBeam/outline";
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
        if (TextUtils.isEmpty(result)) return 2;

        try {
            // Malformed text throws here and is caught below, ending in return 2.
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject data = json.optJSONObject("data");

                Result latestResult = null;

                if (data != null) {
                    latestResult = new Result();
                    // The time is read with optLong, so a value above the
                    // int range is kept whole.
                    latestResult.time = data.optLong("time");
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
