/*
 * Sends one emotion to the API's /message/emojicent path as a POST carrying the video id and the
 * emotion type, signed by SignatureGen. The reply body is not parsed: any non-empty content
 * returns 1, and empty content returns 2.
 */
package com.torrovex.cmvideo.chat.audio;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class AudioEmotionSendMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int emotionType;
    private String videoId;
    
    public AudioEmotionSendMessage(String videoId, int emotionType, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.emotionType = emotionType;
        setCallback(callback);
        // build() runs after videoId and emotionType are assigned, since getPostTextParam reads
        // both.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/message/emojicent";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("vid", this.videoId);
        // The map holds only strings, so the int type is sent as its decimal text, e.g. 3 becomes
        // "3".
        param.put("type", this.emotionType + "");
        return SignatureGen.sign(param);
    }

    @Override
    public int onRawResultContent(String contentStr) {
        if (TextUtils.isEmpty(contentStr)) {
            return 2;
        }
        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
