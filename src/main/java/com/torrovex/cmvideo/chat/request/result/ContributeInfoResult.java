/*
 * Parses one user's account reply into a Data that extends the icon-list entry. It adds praise,
 * heat, fan, guard and activity values, background image URLs and effects chosen from a
 * bagPrivilege array. status and msg are kept privately, and they are read only through isSuccess
 * or forced by setError.
 */
package com.torrovex.cmvideo.chat.request.result;

import com.cmcm.user.bag.model.ProductEffect;
import com.torrovex.db.Keepbase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContributeInfoResult implements Keepbase {

    private int status;
    private String msg;
    public Data data;

    public static class Data extends IconListResult.Data {
        public int praise;
        public String rewardPrivilege;
        public int hideEffect = 0;
        public int fanLevel = 0;
        public int hotValue;
        public int hotRank;
        public String other;

        public ProductEffect joinEffectBean;
        public ProductEffect danmakuEffectBean;
        public ProductEffect headborderEffectBean;
        public int guardType = 0;
        public int keyCount = 0;
        public String liveTopBg;
        public String liveBottomBg;
    }
    /**
     * uid, nickname, face, status, msg and the data object are required, because getString and
     * getInt throw JSONException and the whole parse then returns null. Every other field falls
     * back to the default given in its opt call.
     */
    public static ContributeInfoResult parse(String jsonString) {
        try {
            ContributeInfoResult iconListResult = new ContributeInfoResult();
            iconListResult.data = new Data();
            JSONObject jobj = new JSONObject(jsonString);
            iconListResult.status = jobj.getInt("status");
            iconListResult.msg = jobj.getString("msg");
            JSONObject account = jobj.getJSONObject("data");

            iconListResult.data.uid = account.getString("uid");
            iconListResult.data.nickname = account.getString("nickname");
            iconListResult.data.face = account.getString("face");
            // reg_type "0" is stored as "1", and a missing reg_type also gives "1", so type is
            // never "0".
            iconListResult.data.type = account.optString("reg_type", "1");
            if (iconListResult.data.type.equals("0")) {
                iconListResult.data.type = "1";
            }
            iconListResult.data.verify_type = account.optInt("verify_type", 2);
            iconListResult.data.contribute = account.optInt("contribution", 0);
            iconListResult.data.rewardPrivilege = account.optString("rewardPrivilege", "0000");
            iconListResult.data.praise = account.optInt("praise", 0);
            // Defaults when absent: hotValue -1, hotRank 500, and 0 for praise, fanLevel and
            // guardType.
            iconListResult.data.hotValue = account.optInt("hotValue", -1);
            iconListResult.data.hotRank = account.optInt("hotRank", 500);
            iconListResult.data.fanLevel = account.optInt("fanLevel", 0);
            iconListResult.data.guardType = account.optInt("guardType", 0);
            JSONObject actObj = account.optJSONObject("activity");
            if (actObj != null) {
                iconListResult.data.keyCount = actObj.optInt("keyCount", 0);
            }

            JSONObject obj = account.optJSONObject("decUrl");
            if (obj != null) {
                iconListResult.data.liveTopBg = obj.optString("top_img");
                iconListResult.data.liveBottomBg = obj.optString("bottom_img");
            }

            JSONArray jsonArray = account.optJSONArray("bagPrivilege");

            if (jsonArray != null) {
                // The raw array text is kept in other even when no entry matches a known type.
                iconListResult.data.other = jsonArray.toString();
                // Entries are routed by type: 15 gives the join effect, 1 the danmaku effect, 3
                // the head border and 10 the hide flag. A later entry of the same type overwrites
                // an earlier one, and any other type is ignored.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProductEffect etc = ProductEffect.fromJson(jsonArray.optJSONObject(i));
                    if (etc != null && etc.type == 15) {
                        iconListResult.data.joinEffectBean = etc;
                    }
                    else if (etc != null && etc.type == 1) {
                        iconListResult.data.danmakuEffectBean = etc;
                    }
                    else if (etc != null && etc.type == 3) {
                        iconListResult.data.headborderEffectBean = etc;
                    }
                    else if (etc != null && etc.type == 10) {
                        // Any nonzero effectValue becomes 1, so 5 gives 1 and 0 gives 0.
                        iconListResult.data.hideEffect = etc.effectValue == 0 ? 0 : 1;
                    }
                }
            }

            return iconListResult;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean isSuccess() {
        return status == 200;
    }

    /**
     * Sets status to 1, so isSuccess returns false afterwards.
     */
    public void setError() {
        status = 1;
    }
}
