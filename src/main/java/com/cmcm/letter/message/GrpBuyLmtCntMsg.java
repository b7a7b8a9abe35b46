/*
 * Queries the member limit for a group through a signed POST carrying the group id and the current
 * user id. The reply's data is packed into a GrpLmtCntBO result. The constructor stores the id,
 * sets the callback, signs and builds.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.GrpLmtCntBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrpBuyLmtCntMsg extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * 群id
     */
    private String groupId = "";

    public GrpBuyLmtCntMsg(String familyId, AsyncActionCallback callback) {
        super(true);
        this.groupId = familyId;
        setCallback(callback);
        addSignature();
        build();
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getBuyLimitCountUrl();
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", groupId);
        params.put("tuid", AccountManager.getInstance().getUserId());
        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            // The result object is filled whenever data is present, before the status check, so a
            // non-200 reply can still reach the callback with a GrpLmtCntBO alongside code 2.
            JSONObject data = json.optJSONObject("data");
            if (null != data)
            {
                // A missing limitcount reads as 0.
                int maxCount = data.optInt("limitcount");
                GrpLmtCntBO grpLmtCntBO = new GrpLmtCntBO();
                grpLmtCntBO.currentCount = status;
                grpLmtCntBO.maxCount = maxCount;
                setResultObject(grpLmtCntBO);
            }
            // Only status 200 gives 1; a 200 reply without data still returns 1 but sets no
            // result.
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
