/*
 * Fetches the current user's group purchase quota with a signed POST that sends only tuid, and
 * wraps the reply's data fields into a GrpBuyQuotaBO result. The constructor sets the callback,
 * signs and builds. The returned code is 1 only for status 200.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.GrpBuyQuotaBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrpBuyQuotaMsg extends SessionManager.BaseSessionHttpMsg2 {

    public GrpBuyQuotaMsg(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        addSignature();
        build();
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getBuyQuotaUrl();
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tuid", AccountManager.getInstance().getUserId());
        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        // An empty or null body returns 2 without touching the result object.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            // data is read before status is checked, so any reply with a data object sets a
            // GrpBuyQuotaBO result, even one that then returns 2.
            JSONObject data = json.optJSONObject("data");
            if (null != data)
            {
                // Every numeric field uses optInt, so an absent key becomes 0 instead of failing
                // the parse; activity goes through optString.
                int leftQuota = data.optInt("quota");
                int usedQuota = data.optInt("used"); // 使用过的名额
                int maxQuota = data.optInt("action"); // 最大名额
                int limitPerUser = data.optInt("mbrlmt"); // 当前等级最大可购买量
                String remark = data.optString("activity"); // 备注

                GrpBuyQuotaBO grpBuyQuotaBO = new GrpBuyQuotaBO();
                grpBuyQuotaBO.maxQuota = status;
                grpBuyQuotaBO.usedQuota = maxQuota;
                grpBuyQuotaBO.freeQuota = leftQuota;
                grpBuyQuotaBO.buyCount = usedQuota;
                grpBuyQuotaBO.limitPerUser = limitPerUser;
                grpBuyQuotaBO.remark = remark;
                setResultObject(grpBuyQuotaBO);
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
