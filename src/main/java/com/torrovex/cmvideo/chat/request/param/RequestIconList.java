/*
 * Builds a signed POST request for a host's icon list in a given video and sends it to a URL the
 * caller supplies. The raw response text goes to the callback without being parsed.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestIconList extends SessionManager.BaseSessionHttpMsg2 {
    private String hostId;
    private String vid;
    private String baseUrl;
    private int programmeId;

    public RequestIconList(String liveHost, String uid, String vid, int programmeId, AsyncActionCallback callback) {
        super(false);
        this.baseUrl = liveHost;
        this.hostId = uid;
        this.vid = vid;
        this.programmeId = programmeId;

        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getPostTextParam() {
        String hostId = this.hostId;
        String vid = this.vid;
        HashMap hashMap = new HashMap();
        hashMap.put("hostid", hostId);
        hashMap.put("vid", vid);
        // programme_id is sent only for positive ids, so 0 or a negative value leaves the key out
        // entirely.
        if (programmeId > 0) {
            hashMap.put("programme_id", "" + programmeId);
        }
        // Stat parameters are merged after the request keys, so a stat entry with the same name
        // replaces hostid, vid or programme_id before signing.
        hashMap.putAll(CommonsSDK.getStatParams());
        return SignatureGen.buildSignedParams(hashMap);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        // The body is stored as it is, and the status is always 1, even for an empty or null body.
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
