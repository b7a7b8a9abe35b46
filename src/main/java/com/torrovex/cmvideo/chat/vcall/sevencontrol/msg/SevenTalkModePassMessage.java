/*
 * Sends a signed POST to /groupLive/talkModePass naming a target user and a session, and reduces
 * the JSON reply to 1 when status is 200 or 2 otherwise.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenTalkModePassMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String targetUid;
    private String videoId;

    public SevenTalkModePassMessage(String tuid, String vid, AsyncActionCallback callback) {
        super(true);
        this.targetUid = tuid;
        this.videoId = vid;
        addSignature();
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/talkModePass";
    }

    @Override
    public String getPostTextParam() {
        // Only tuid and vid go into the map, both stored by the constructor before build runs;
        // SignatureGen.sign turns the map into the body string.
        Map<String, String> map = new HashMap<>();
        map.put("tuid" , targetUid);
        map.put("vid", videoId);
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        // Empty text, unparseable JSON and any status other than 200 all end at the final return
        // of 2.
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
