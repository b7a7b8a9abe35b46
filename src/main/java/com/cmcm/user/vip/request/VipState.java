/*
 * Parses a VIP state reply into a VipState holding the state flag, the expiry text and a list of
 * offered products. The data field is read as a string and then parsed again as an object. Each
 * object entry of its list becomes a VipStateOtherInfo, with zero or empty defaults for missing
 * keys. Parse errors are printed and the partly filled object is returned.
 */
package com.cmcm.user.vip.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipState {
    public List<VipStateOtherInfo> list;
    public int                     vipState;
    public String                  deadline;//vip过期时间

    public static VipState parse(String s) {

        VipState vipState = new VipState();

        // s must not be null. An empty string returns the defaults, with list left null.
        if (s.isEmpty()) {
            return vipState;
        }

        try {
            JSONObject dataJsonObj = new JSONObject(s);
            // getString throws if data is missing, which leaves list null. An object value comes
            // back as its JSON text and is parsed again below.
            String stateJson = dataJsonObj.getString("data");
            if (stateJson != null) {
                JSONObject jstateJsonObj = new JSONObject(stateJson);
                vipState.vipState = jstateJsonObj.optInt("vipState", 0);
                vipState.deadline = jstateJsonObj.optString("deadline", "");
                JSONArray jsonOthers = jstateJsonObj.optJSONArray("list");
                // list is set before the null check, so a reply that has data but no list yields
                // an empty list rather than null.
                vipState.list = new ArrayList<>();
                if (jsonOthers == null) {
                    return vipState;
                }

                for (int i = 0; i < jsonOthers.length(); i++) {
                    VipStateOtherInfo otherVipInfo = new VipStateOtherInfo();
                    JSONObject jsonObject = jsonOthers.optJSONObject(i);
                    // Entries that are not objects are skipped without stopping the loop.
                    if (null != jsonObject) {

                        otherVipInfo.money = jsonObject.optInt("money", 0);
                        otherVipInfo.gold = jsonObject.optInt("gold", 0);
                        otherVipInfo.productId = jsonObject.optString("product_id", "");
                        otherVipInfo.moneyDesc = jsonObject.optString("moneydesc", "");
                        otherVipInfo.gmoney = jsonObject.optInt("gmoney", 0);

                        vipState.list.add(otherVipInfo);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vipState;
    }

    public static class VipStateOtherInfo {
        public int    money;
        public int    gold;
        public String productId;
        public String moneyDesc;
        public int    gmoney;

    }

}
