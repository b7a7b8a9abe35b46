/*
 * Parses a purchase configuration: the caller's balance, a money unit and a list of life-and-price
 * options.
 */
package com.cmcm.game.trivia.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaBuyConfigBo {
    public double selfMoney;

    private int moneyUnit;

    private String moneyUnitText;

    public ArrayList<TriviaBuyConfigItem> items;

    public static class TriviaBuyConfigItem {
        public int life;
        public double money;
    }

    /**
     * Returns null for null input. items stays null when "list" is absent or empty, so callers
     * must check it for null instead of expecting an empty list.
     */
    public static TriviaBuyConfigBo parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        TriviaBuyConfigBo bo = new TriviaBuyConfigBo();
        bo.selfMoney = obj.optDouble("self_money");
        bo.moneyUnit = obj.optInt("money_unit");
        bo.moneyUnitText = obj.optString("money_unit_text");

        JSONArray ja = obj.optJSONArray("list");
        if (ja != null && ja.length() > 0) {
            ArrayList<TriviaBuyConfigItem> configItems = new ArrayList<>();

            for (int i = 0; i < ja.length(); i++) {
                // Each list element is expected to be a JSON object.
                JSONObject json = ja.optJSONObject(i);
                TriviaBuyConfigItem item = new TriviaBuyConfigItem();
                item.life = json.optInt("life");
                item.money = json.optDouble("money");
                configItems.add(item);
            }

            bo.items = configItems;
        }

        return bo;
    }
}
