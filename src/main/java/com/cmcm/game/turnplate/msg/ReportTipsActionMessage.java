/*
 * Reports a user action on the turntable tips to the server by posting the video id and an action
 * string, both signed. The reply body is not examined.
 */
package com.cmcm.game.turnplate.msg;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class ReportTipsActionMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;
    private String action;

    /**
     * The callback is registered before addSignature(). build() comes last.
     */
    public ReportTipsActionMessage(String vid , String action, AsyncActionCallback callback){
        super(false);
        this.vid = vid;
        this.action = action;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/turntableInfo/updateTips";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", vid);
        // The action is sent under the key "ac".
        map.put("ac", action);
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        return 0;
    }
}
