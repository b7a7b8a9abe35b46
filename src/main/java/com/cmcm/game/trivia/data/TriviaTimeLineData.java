/*
 * Parses one timeline entry: a start time, an integer amount, and its unit and unit text.
 */
package com.cmcm.game.trivia.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class TriviaTimeLineData {


    public long startAt;

    public int money;

    public String moneyUnitText;
    private String moneyUnit;


    private TriviaTimeLineData(long startAt, int money, String moneyUnit, String moneyUnitText) {
        this.startAt = startAt;
        this.money = money;
        this.moneyUnit = moneyUnit;
        this.moneyUnitText = moneyUnitText;
    }


    /**
     * Both "start_at" and "money" must be non-empty, or null is returned. They are then read again
     * as numbers, so "abc" passes the check but becomes 0, and a money of "1.5" becomes 1.
     */
    public static TriviaTimeLineData parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        String startAt = object.optString("start_at");
        String money = object.optString("money");
        if (TextUtils.isEmpty(startAt) || TextUtils.isEmpty(money)) {
            return null;
        } else {
            String moneyUnit = object.optString("money_unit");
            String moneyUnitText = object.optString("money_unit_text");
            return new TriviaTimeLineData(object.optLong("start_at"), object.optInt("money"), moneyUnit, moneyUnitText);
        }
    }

}
