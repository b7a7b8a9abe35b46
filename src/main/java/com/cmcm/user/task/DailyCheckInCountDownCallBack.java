/*
 * Callback interface with a single no-argument method, onCountDown.
 */
package com.cmcm.user.task;

/**
 * @Description:倒计时管理
 */

public interface DailyCheckInCountDownCallBack {

    void onCountDown();
}
