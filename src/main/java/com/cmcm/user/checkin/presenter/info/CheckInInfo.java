/*
 * Check-in state parsed from a server JSON object: the signed flag, the signed-day count, titles,
 * remaining time and a list of gift days, each holding its own reward details. fromJson builds the
 * whole tree in one pass and skips null array entries. Missing keys fall back to the org.json
 * defaults of 0, 0L or an empty string.
 */
package com.cmcm.user.checkin.presenter.info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInInfo {
    public int isSigned; // 0 => 未签到; 1 => 签到
    public int count;
    /**
     * Stays this empty list when the JSON has no gift_list array, so fromJson never leaves null
     * here.
     */
    public ArrayList<CheckInItem> giftList = new ArrayList<>();
    public String title;
    public String subtitle;
    public long remainTime;

    public int discontinuity;
    public int newUser;

    // 是否断签
    public final boolean isDiscontinued(){
        // Only exactly 1 means discontinued; 0 (the default when the key is missing) and any other
        // value do not.
        return discontinuity == 1;
    }

    public static CheckInInfo fromJson(JSONObject json) {
        if (json == null)
            return null;

        CheckInInfo ci = new CheckInInfo();
        ci.isSigned = json.optInt("is_signed");
        ci.remainTime = json.optLong("remain_time");
        ci.count = json.optInt("count");
        ci.discontinuity = json.optInt("discontinuity");

        ci.title = json.optString("title");
        ci.subtitle = json.optString("subtitle");
        ci.newUser = json.optInt("new_user");

        ArrayList<CheckInItem> giftList = new ArrayList<>();
        JSONArray giftArray = json.optJSONArray("gift_list");
        // A missing gift_list keeps the default empty list; an empty array replaces it with a new
        // empty list.
        if (giftArray != null) {
            for (int i = 0; i < giftArray.length(); ++i) {
                JSONObject giftItem = giftArray.optJSONObject(i);
                if (giftItem != null) {
                    CheckInItem citem = new CheckInItem();
                    citem.image = giftItem.optString("image");
                    citem.amount = giftItem.optInt("amount");
                    citem.type = giftItem.optString("type");
                    citem.message = giftItem.optString("message");

                    JSONArray detailArray = giftItem.optJSONArray("detail");
                    // Without a detail array the item keeps its own initialized empty rewards
                    // list.
                    if (detailArray != null) {
                        ArrayList<RewardItem> rewards = new ArrayList<>();

                        for (int j = 0; j < detailArray.length(); ++j) {
                            JSONObject item = detailArray.optJSONObject(j);
                            if (item != null) {
                                RewardItem ri =new RewardItem();
                                ri.type = item.optString("type");
                                ri.image = item.optString("image");
                                ri.amount = item.optInt("amount");
                                // JSON key "expire" maps to expireTime; "desc" maps to
                                // description.
                                ri.expireTime = item.optLong("expire");
                                ri.description = item.optString("desc");
                                rewards.add(ri);
                            }
                        }

                        citem.rewards = rewards;
                    }

                    giftList.add(citem);
                }
            }

            ci.giftList = giftList;
        }

        return ci;
    }
}
