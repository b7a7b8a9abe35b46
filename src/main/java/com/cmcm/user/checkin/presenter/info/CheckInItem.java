/*
 * One gift day in CheckInInfo's gift list, with rewards filled from its detail array.
 */
package com.cmcm.user.checkin.presenter.info;

import java.util.ArrayList;

public class CheckInItem {
    public String image; // 礼物图片
    public int amount;
    public String type;  // 礼物类型，如 star
    public String message;
    public ArrayList<RewardItem> rewards = new ArrayList<>(); // detail 中的奖励
}
