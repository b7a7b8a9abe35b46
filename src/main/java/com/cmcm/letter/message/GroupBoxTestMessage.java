/*
 * Builds a signed POST body holding a family_id and a fixed "incr" value and points it at the test
 * income URL. The response is ignored: onRawResultContent returns 0 for every input and stores no
 * result object.
 */
package com.cmcm.letter.message;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class GroupBoxTestMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String familyId;

    /**
     * The URL comes from ServerAddressUtils, so the target changes with whatever address setup
     * that helper reads.
     */
    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getTestIncomeUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("family_id", familyId);
        params.put("incr", "80");
        // SignatureGen.signParams turns the map into the signed POST body text.
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String,String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        return 0;
    }

    /**
     * The constructor is protected and sets no familyId, so the family_id entry holds whatever the
     * field carries when getPostTextParam runs.
     */
    protected GroupBoxTestMessage() {
        super(false);
    }
}
