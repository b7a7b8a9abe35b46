/*
 * Posts a signed request to the API's newAnchorGuide path, carrying a video id and a guide type
 * fixed at 1, and passes the response text on without parsing it.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestNewGuideRobot extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;
    private int guideType;

    public RequestNewGuideRobot(String vid, AsyncActionCallback callback) {
        super(false);

        this.vid = vid;
        this.guideType = 1; // hard code 1
        setCallback(callback);
        build();
    }

    @Override
    public String getPostTextParam() {
        HashMap hashMap = new HashMap();
        // No stat or common parameters are added here, so only vid and type are signed.
        hashMap.put("vid", vid);
        hashMap.put("type", "" + guideType); // hard code type 1
        return SignatureGen.buildSignedParams(hashMap);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        // A null body leaves the result object unset, but the method still reports status 1.
        if (rawResult != null) {
            setResultObject(rawResult);
        }
        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/newAnchorGuide";
    }
}
