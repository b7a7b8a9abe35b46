/*
 * Holds the list of subscription products parsed from a reply. parse reads data.list and turns
 * each entry into a Vipproduct, with zero or empty defaults for missing keys. The list starts as
 * an empty ArrayList, so a reply without data or list returns it still empty.
 */
package com.cmcm.user.vip.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipSubscribeProduct {
    public List<Vipproduct> list = new ArrayList<Vipproduct>();

    public static class Vipproduct {
        public int    money;
        public int    gold;
        public String productId;
        public String moneyDesc;
        public int    gmoney;
    }


    public static VipSubscribeProduct parse(String s) {
        VipSubscribeProduct producs = new VipSubscribeProduct();
        // s must not be null. An empty string returns the empty product list.
        if (!s.isEmpty()) {
            try {
                JSONObject dataJsonObj = new JSONObject(s);
                JSONObject drawAllInfoJsonObj = dataJsonObj.optJSONObject("data");
                if (drawAllInfoJsonObj == null) {
                    return producs;
                }
                JSONArray jsonLists = drawAllInfoJsonObj.optJSONArray("list");

                if (null != jsonLists) {
                    for (int i = 0; i < jsonLists.length(); i++) {
                        Vipproduct vipproduct = new Vipproduct();
                        // optJSONObject gives null for an entry that is not an object, and the
                        // next line then throws. The catch ends the loop but keeps the products
                        // already added.
                        JSONObject jsondetail = jsonLists.optJSONObject(i);
                        vipproduct.gmoney = jsondetail.optInt("gmoney", 0);
                        vipproduct.gold = jsondetail.optInt("gold", 0);
                        vipproduct.money = jsondetail.optInt("money", 0);
                        vipproduct.moneyDesc = jsondetail.optString("moneydesc", "");
                        vipproduct.productId = jsondetail.optString("product_id", "");
                        producs.list.add(vipproduct);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return producs;
    }

}
