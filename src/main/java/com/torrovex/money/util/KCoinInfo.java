package com.torrovex.money.util;

import org.json.JSONObject;

/**
 * An anchor's coin figures from the server: the coins held, the stars, the coins received in all
 * and in this session, and the coin ratio and extra that gifts add.
 */
public class KCoinInfo {

    public String hostId;
    public int hostCurrencyNum;
    public int starNum;
    public int totalCurrency;
    public int sessionCurrencyNum;
    public int ratio;
    public int extraNum;

    /**
     * Reads the "data" object of a reply whose status is 200; returns null for any other reply.
     */
    public static KCoinInfo parse(String content) {
        try {
            JSONObject root = new JSONObject(content);
            if (root.optInt("status") != 200) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return null;
            }
            KCoinInfo info = new KCoinInfo();
            info.hostId = data.optString("hostid");
            info.hostCurrencyNum = data.optInt("hostcurrencynum");
            info.starNum = data.optInt("starnum");
            info.totalCurrency = data.optInt("totalcurrency");
            info.sessionCurrencyNum = data.optInt("sessioncurrencynum");
            info.ratio = data.optInt("ratio");
            info.extraNum = data.optInt("extranum");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
