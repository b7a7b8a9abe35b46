/*
 * Fetches the food catalogue for the eat game with a request that carries no GET or POST
 * parameters. The reply is parsed into food entries plus a time length and a zip URL.
 * onRawResultContent requires status 200 and a "data" object before it stores a Result and returns
 * 1. Otherwise, or when the JSON is malformed, it returns 2 and sets no result.
 */
package com.cmcm.game.eat.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.eat.FoodEntity;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatGameFoodListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public EatGameFoodListMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/LiveGameEat/getFoodList";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String resContent) {
        if (TextUtils.isEmpty(resContent)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(resContent);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray foodArray = dataObject.optJSONArray("food_list");
                    Result result = new Result();

                    List<FoodEntity.FoodBean> foods = new ArrayList<>();
                    // The null check sits in the loop condition, so a missing "food_list" gives an
                    // empty list rather than an exception, and the call still returns 1.
                    for (int i = 0; foodArray != null && i < foodArray.length(); i++) {
                        FoodEntity.FoodBean foodEntity = new FoodEntity.FoodBean();
                        JSONObject obj = foodArray.optJSONObject(i);
                        foodEntity.id = obj.optString("id");
                        foodEntity.name = obj.optString("name");
                        foodEntity.score = obj.optString("score");
                        // type defaults to 1 when absent, while the string fields become "" when
                        // missing.
                        foodEntity.type = obj.optInt("type", 1);
                        foodEntity.chance = obj.optString("show_chance");
                        foodEntity.img = obj.optString("img");

                        foods.add(foodEntity);
                    }
                    // The foods are copied into the list Result already creates, so foodList is
                    // never null even when no foods arrive.
                    result.foodList.addAll(foods);
                    // When the data object lacks these fields, time_len falls back to 0 and
                    // zip_url to an empty string.
                    result.timeLength = dataObject.optInt("time_len", 0);
                    result.zipUrl = dataObject.optString("zip_url");

                    setResultObject(result);
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static class Result {
        public int timeLength;
        public String zipUrl;
        public List<FoodEntity.FoodBean> foodList = new ArrayList<>();
    }
}
