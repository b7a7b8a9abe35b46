/*
 * Asks the server to make a member the main member of a family group, posting family_id and tuid
 * signed by SignatureGen. The reply status becomes a callback code: 1 for 200, 4 for 404, 8 with
 * an hour count for 1241, and 2 for anything else.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSetMainMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String tuid;
    private String familyId;

    /**
     * ownerId becomes family_id and memberId becomes tuid; the constructor does not call build().
     */
    public GroupSetMainMessage(String ownerId, String memberId, AsyncActionCallback callback) {
        super(false);

        familyId = ownerId;
        tuid = memberId;
        addSignature();
        setCallback(callback);
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getSetMainUrl();
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("family_id", familyId);
        params.put("tuid", tuid);

        return SignatureGen.sign(params);
    }

    /**
     * Empty content, parse errors and unknown statuses all give 2, so callers cannot tell these
     * cases apart.
     */
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            // Code 4 sets no result object; in this class only the 1241 path attaches one.
            if (status == 404) {
                return 4;
            }

            // Status 1241 returns 8 with an int result taken from "hour", defaulting to 48 when
            // the key is missing; a missing "data" gives 2.
            if (status == 1241) {
                JSONObject data = json.getJSONObject("data");
                int mValue = data.optInt("hour", 48);
                setResultObject(mValue);
                return 8;
            }
            if (status == 200) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
