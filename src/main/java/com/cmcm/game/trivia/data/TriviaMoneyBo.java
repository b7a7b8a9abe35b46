/*
 * Parses one money unit entry, made of unit code, label, icon and balance, from JSON.
 */
package com.cmcm.game.trivia.data;

import org.json.JSONObject;

public class TriviaMoneyBo {
    public String moneyUnitBalance;
    public String moneyUnitIcon;
    private int moneyUnit;
    public String moneyUnitText;

    /**
     * Returns null for a null object, and TriviaConfigureBo drops such entries; missing keys
     * become 0 or empty strings.
     */
    public static TriviaMoneyBo parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        TriviaMoneyBo bo = new TriviaMoneyBo();
        bo.moneyUnit = obj.optInt("money_unit");
        bo.moneyUnitText = obj.optString("money_unit_text");
        bo.moneyUnitIcon = obj.optString("money_unit_icon");
        bo.moneyUnitBalance = obj.optString("money_unit_balance");
        return bo;
    }
}
