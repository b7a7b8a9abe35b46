/*
 * Sends a signed POST to the group live listmute endpoint with the uid, vid, talkmode, a times
 * value and the current per-user mute map, then reports the outcome from the response status. The
 * constructor assigns the fields before addSignature, setCallback and build. getPostTextParam
 * turns the mute map into the mutelist JSON array. A reply with a status other than 200 attaches a
 * Result carrying that status.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevenHostGetListMuteMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String uid;
    private String vid;
    private long times;
    private int talkmode;
    private HashMap<String, Boolean> muteList;

    public SevenHostGetListMuteMessage(String uid, String vid, int talkmode, long times, HashMap<String, Boolean> muteList, AsyncActionCallback callback) {
        super(true);
        this.uid = uid;
        this.vid = vid;
        this.times = times;
        this.talkmode = talkmode;
        this.muteList = muteList;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/listmute";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }



    @Override
    public String getPostTextParam() {

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("uid", uid);
        paramsMap.put("vid", vid);
        // type is always "1". A negative times is sent as "0": -5 becomes "0", while 1200 stays
        // "1200".
        paramsMap.put("type", "1");
        paramsMap.put("times", times < 0 ? "0" : String.valueOf(times));
        paramsMap.put("talkmode", String.valueOf(talkmode));

        // The mutelist array is always sent; a null or empty map gives "[]".
        JSONArray jsonArray = new JSONArray();

        if (muteList != null && !muteList.isEmpty()) {
            try {
                // Each map entry becomes an object with uid and mute, where true is 1 and false is
                // 0, and HashMap iteration order decides the array order. A JSONException ends the
                // loop, and the entries already added are kept.
                for (Map.Entry<String, Boolean> mapValue : muteList.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", mapValue.getKey());
                    jsonObject.put("mute", mapValue.getValue() ? 1 : 0);
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        paramsMap.put("mutelist", jsonArray.toString());
        return SignatureGen.buildSignedParams(paramsMap);

    }

    /**
     * Returns 1 only when status is 200 and sets no result object then. Any other status returns 2
     * and attaches a Result holding that status. An empty body or bad JSON returns 2 with no
     * Result.
     */
    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject data = new JSONObject(result);
            int status = data.optInt("status");
            if (status == 200) {
                return 1;
            } else {
                Result result1 = new Result();
                result1.status = status;
                setResultObject(result1);
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    public static class Result {
        public int status;
    }

}
