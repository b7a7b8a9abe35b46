/*
 * Requests the invite code status with a signed, empty parameter map. A status-200 reply has its
 * data object parsed by InvitateStatusBean.parse into the result object. Its only constructor is
 * protected and passes false to the base class. Unlike the other requests here, it sets no
 * callback and calls neither addSignature nor build.
 */
package com.cmcm.game.trivia.message;

import android.text.TextUtils;

import com.cmcm.game.trivia.data.InvitateStatusBean;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeStatusMessage extends SessionManager.BaseSessionHttpMsg2 {

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/codeStatus";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // No parameters are added, but the empty map still goes through SignatureGen.sign, whose
        // result is the POST body.
        Map<String, String> map = new HashMap<>();
        return SignatureGen.sign(map);
    }

    /**
     * Returns 2 for empty content, a status other than 200, or a parse error. It returns 1 for
     * status 200 even when there is no data object, in which case no result object is set.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject root = new JSONObject(content);
            int status = root.optInt("status");
            if (status == 200) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    setResultObject(InvitateStatusBean.parse(data));
                }
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Being protected, this constructor can be called only from subclasses or the same package.
     */
    protected InviteCodeStatusMessage() {
        super(false);
    }
}
