/*
 * Deprecated result of a status load, read by the check-in broadcast receiver.
 */
package com.cmcm.user.checkin.presenter.bo;

@Deprecated
public class StatusBO {
    // 是否签到，0表示未签到
    public int signStatus;
    // 已经连续签到天数
    public int continuousDays;
}
