/*
 * Reads the current user's group creation quota and level data through a signed POST with uid, the
 * IM device id and, when groups are enabled, chatSystem 3. On status 200 the reply's data object
 * is copied into a UserGroupQuota result and the code is 1. Any other status, an empty body or a
 * parse error returns 2. The constructor sets the callback, signs and builds.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.UserGroupQuota;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotaUserGroupMessage extends SessionManager.BaseSessionHttpMsg2 {

    public QuotaUserGroupMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        addSignature();
        build();
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getGroupQuotaUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("cmimDeviceId", CMIMSDK.getInstance().getInstanceId() + "");
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int retStatus = jsonObject.optInt("status");
            if (retStatus == 200) {
                UserGroupQuota userGroupQuota = new UserGroupQuota();
                // A 200 reply without "data" throws JSONException, which is caught
                // below.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // Each int field comes from optInt, so an absent key becomes 0; activity uses
                // optString, so a missing label does not fail the parse.
                userGroupQuota.maxCount = dataObject.optInt("action");
                userGroupQuota.usedCount = dataObject.optInt("quota");
                userGroupQuota.freeCount= dataObject.optInt("used");
                userGroupQuota.buyCount = dataObject.optInt("mbrlmt");
                userGroupQuota.label = dataObject.optString("activity");
                userGroupQuota.totalLimit = dataObject.optInt("canBuyQuota");
                userGroupQuota.limit = dataObject.optInt("levelmark");
                userGroupQuota.level= dataObject.optInt("freeUpdateGrpLmtcnt");
                // setResultObject is reached only on the 200 path, so a non-200 reply leaves the
                // result unset.
                setResultObject(userGroupQuota);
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
