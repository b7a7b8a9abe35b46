/*
 * Asks the server, through a GET request to /groupLive/mute, to change the mute state of one user
 * in a group live session, and turns the JSON reply into a status code. The constructor converts
 * its arguments to string query values and then runs the base-class addSignature, setCallback and
 * build steps. getGetTextParam reads those stored fields, and onRawResultContent interprets the
 * reply.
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

public class SevenSetUserMuteMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String muteType;
    private String soundUid;
    private String videoType;
    private String isSelf;

    public SevenSetUserMuteMessage(boolean enableVideo, String videoId, String soundUid, String vtype, boolean isSelf, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        // enableVideo true is sent as type "0", and false as "1".
        this.muteType = enableVideo ? "0" : "1";
        // String.valueOf turns a null soundUid into the text "null" rather than leaving it null.
        this.soundUid = String.valueOf(soundUid);
        this.videoType = vtype;
        this.isSelf = isSelf ? "1" : "0";
        addSignature();
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/mute";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", videoId);
        map.put("type", muteType);
        map.put("sounduid", soundUid);
        map.put("vtype", videoType);
        map.put("isself", isSelf);
        return map;
    }

    @Override
    public int onRawResultContent(String s) {
        // Returns 1 only for a non-empty reply whose top-level status is 200. Empty text,
        // malformed JSON or any other status gives 2, and a missing status counts as other because
        // optInt reads it as 0.
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
