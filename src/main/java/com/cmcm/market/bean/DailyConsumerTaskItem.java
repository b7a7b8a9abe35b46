/*
 * Plain data holder pairing a spending target and progress with the gifts it grants.
 */
package com.cmcm.market.bean;

import java.util.List;

/**
 * Describe: 每日消费任务
 */
public class DailyConsumerTaskItem {
    public String taskName;
    public int taskTarget;   // 任务目标
    public int taskProgress;    // 用户消费到目前为止的进度
    public List<DailyConsumerGiftBean> giftList;  // 对应礼物
    public boolean taskCompleted; // 是否已经完成

}
