/*
 * Sends a signed praise report for a room to a URL the caller supplies, and returns the response
 * text without parsing it. The report carries the room, user and host ids plus an integer content
 * value. The constructor assigns these fields before build() runs, and getPostTextParam reads them
 * back each time it is called.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestReportPraise extends SessionManager.BaseSessionHttpMsg2 {
    private String roomId;
    private String uid;
    private String hostId;
    private String baseUrl;
    private int content;

    public RequestReportPraise(String liveHost, String roomId, String uid, String hostId, int content, AsyncActionCallback callback) {
        super(true);

        this.baseUrl = liveHost;
        this.roomId = roomId;
        this.uid = uid;
        this.hostId = hostId;
        this.content = content;

        setCallback(callback);
        build();
    }

    @Override
    public String getPostTextParam() {
        String roomId = this.roomId;
        String uid = this.uid;
        String hostId = this.hostId;
        int content = this.content;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("roomid", roomId);
        hashMap.put("uid", uid);
        hashMap.put("hostid", hostId);
        // The int is sent as its decimal string, so 3 becomes "3".
        hashMap.put("content", String.valueOf(content));
        // Stat parameters go in last and win on any key clash with the four request keys.
        hashMap.putAll(CommonsSDK.getStatParams());
        return SignatureGen.buildSignedParams(hashMap);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        // Status is always 1, and the body is not checked.
        setResultObject(rawResult);
        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
}
