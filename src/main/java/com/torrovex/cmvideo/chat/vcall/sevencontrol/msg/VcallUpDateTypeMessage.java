/*
 * Asks /live/updatetype, through a GET request, to change a session's video type and solution id,
 * and returns the server's update value. The constructor turns both int arguments into strings
 * before the base-class signature, callback and build steps, so getGetTextParam only copies stored
 * values.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VcallUpDateTypeMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String videoType;
    private String solutionId;

    public VcallUpDateTypeMessage(String videoId, int videoType, int solutionid, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        // For example, videoType 8 and solutionid 3 are sent as "8" and "3".
        this.videoType = String.valueOf(videoType);
        this.solutionId = String.valueOf(solutionid);
        addSignature();
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/updatetype";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", videoId);
        map.put("vtype", videoType);
        map.put("solutionid", solutionId);
        return map;
    }

    @Override
    public int onRawResultContent(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // On status 200 the data object must exist, or getJSONObject throws and the method
                // returns 2. Its update key defaults to 0 and is set as a boxed Integer result.
                if (jsonObject.optInt("status") == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int update = data.optInt("update");
                    setResultObject(update);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
