/*
 * Sends an invite code to the useInviteCode endpoint as a signed request and maps the server
 * status onto a local result code.
 */
package com.cmcm.game.trivia.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TriviaGameUserInviteCodeMessage extends SessionManager.BaseSessionHttpMsg2 {
    public String inviteCode;
    /**
     * The code is the request's only parameter and is stored before the setup calls.
     */
    public TriviaGameUserInviteCodeMessage(String inviteCode, AsyncActionCallback cb) {
        super(true);
        this.inviteCode = inviteCode;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/useInviteCode";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> paramsObjectMap = new HashMap<>();
        paramsObjectMap.put("inviteCode", this.inviteCode);
        return SignatureGen.signParams(paramsObjectMap);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            // The raw status is stored as the result object before branching, so it stays readable
            // even when 2 is returned; a parse failure leaves it unset.
            setResultObject(status);
            if (status == 200) {
                return 1;
            } else if(status == 5001) {
                return 102;
            } else if(status == 5002) {
                return 103;
            } else if(status == 5003) {
                return 101;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
