package com.cmcm.market.bean;

/**
 * Describe: 主播任务奖励 item
 */
public class AnchorRewardItem {

    /**
     * Only types 1 and 2 are listed; other values carry no meaning in the shown code.
     */
    public int rewardType;    // 奖励类型  1：靓号  2：头像框
    public int rewardValue;    // 奖励ID
    public int rewardCount;    // 奖励数量
    public String rewardIconUrl;   // 奖励图标
    public String rewardTitle;    // 奖励名称
    public int rewardStatus; // 0：已领取
    public String rewardDescription;
}
