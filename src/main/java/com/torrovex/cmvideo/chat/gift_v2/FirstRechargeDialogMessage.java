package com.torrovex.cmvideo.chat.gift_v2;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.bo.FirstRechargeBo;
import com.cmcm.homepage.bo.FirstRechargeGiftBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the first-recharge offer shown in the room's first-recharge dialog; the result object is a FirstRechargeBo.
 */
public class FirstRechargeDialogMessage extends SessionManager.BaseSessionHttpMsg2 {

    public FirstRechargeDialogMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        build();
    }

    /**
     * The dialog service that the home page also asks; its type 1 answer carries the first-recharge offer.
     */
    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/dialog/getDialogInfo";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 only when the answer is of type 1 and its dataStr parses as an offer; 2 otherwise.
     */
    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        try {
            JSONObject o = new JSONObject(s);
            JSONObject data = o.optJSONObject("data");
            if (data == null || data.optInt("type") != 1) {
                return 2;
            }
            String dataStr = data.optString("dataStr");
            if (TextUtils.isEmpty(dataStr)) {
                return 2;
            }
            JSONObject jsonObject = new JSONObject(dataStr);
            FirstRechargeBo bo = new FirstRechargeBo();
            bo.amount = jsonObject.optString("price");
            bo.rewardCount = jsonObject.optInt("firstTotalGold", 0);
            JSONArray jsonArray = jsonObject.optJSONArray("presentList");
            if (jsonArray != null) {
                List<FirstRechargeGiftBo> gifts = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject child = jsonArray.optJSONObject(i);
                    if (child == null) {
                        continue;
                    }
                    FirstRechargeGiftBo giftBo = new FirstRechargeGiftBo();
                    giftBo.imageUrl = child.optString("icon");
                    giftBo.count = child.optInt("count");
                    giftBo.durationSeconds = child.optLong("time");
                    gifts.add(giftBo);
                }
                bo.gifts = gifts;
            }
            bo.tip1 = jsonObject.optString("tip1");
            bo.tip2 = jsonObject.optString("tip2");
            bo.tip3 = jsonObject.optString("tip3");
            setResultObject(bo);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }
}
