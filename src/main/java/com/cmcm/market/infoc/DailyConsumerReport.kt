/*
 * Sends "kewl_activity_daily_consumer" events through DualTracerImpl for three moments of a daily
 * consumer task: button shown, clicked and reward received. Every call carries coin_cast_today,
 * task_limit, activity_id and task_id. Of button_show, click_action and receive_result, only one
 * comes from an argument and the other two are "0". userid2 and version are filled the same way in
 * each.
 */
package com.cmcm.market.infoc

import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.user.account.AccountManager
import com.cmcm.util.LogUtils

class DailyConsumerReport {
    companion object {
        fun reportButtonShow(buttonShow: Int?, coinCastToday: Long?, taskLimit: Int?, activityId: String?, taskId: String?) {
            // The parameters are nullable and are put in with string templates. So a null argument
            // is sent as the text "null", not "0".
            DualTracerImpl("kewl_activity_daily_consumer")
                    .set("button_show", "$buttonShow").set("coin_cast_today", "$coinCastToday").set("task_limit", "$taskLimit").set("activity_id", "$activityId").set("task_id", "$taskId").set("click_action", "0").set("receive_result", "0")
                    .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1").report()
            LogUtils.log()
        }

        /**
         * button_show is forced to "0" here because the row records the click alone.
         */
        fun reportClick(coinCastToday: Long?, taskLimit: Int?, activityId: String?, taskId: String?, clickAction: Int?) {
            DualTracerImpl("kewl_activity_daily_consumer").set("button_show", "0")
                    .set("coin_cast_today", "$coinCastToday").set("task_limit", "$taskLimit").set("activity_id", "$activityId").set("task_id", "$taskId").set("click_action", "$clickAction").set("receive_result", "0")
                    .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1").report()
            LogUtils.log()
        }

        /**
         * The outcome code goes in receive_result, and click_action is reset to "0".
         */
        fun reportReceiveResult(coinCastToday: Long?, taskLimit: Int?, activityId: String?, taskId: String?, receiveResult: Int?) {
            DualTracerImpl("kewl_activity_daily_consumer").set("button_show", "0")
                    .set("coin_cast_today", "$coinCastToday").set("task_limit", "$taskLimit").set("activity_id", "$activityId").set("task_id", "$taskId").set("click_action", "0").set("receive_result", "$receiveResult")
                    .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1").report()
            LogUtils.log()
        }
    }
}
