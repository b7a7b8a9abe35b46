/*
 * Sends "kewl_activity_center" tracking events with BaseTracerImpl and then calls LogUtils.log().
 * Each function sends the same eight fields. It fills the ones it covers from its arguments and
 * puts "0" in the rest. userid2 is always the current account id and version is always "1". So
 * each event row carries exactly one kind of signal.
 */
package com.cmcm.market.infoc

import com.cm.kinfoc.BaseTracerImpl
import com.cmcm.user.account.AccountManager
import com.cmcm.util.LogUtils

class ActivityCenterReport {
    companion object {
        fun reportPageShow(page: Int, templateId: Int, templateType: Int, activityId: Int) {
            // Ints go in as decimal text, for example page 2 becomes "2". activity_count and
            // click_action stay "0" for a page-show row.
            BaseTracerImpl("kewl_activity_center").set("page_show", "$page").set("template_id", "$templateId").set("template_type", "$templateType")
                    .set("activity_id", "$activityId").set("activity_count", "0").set("click_action", "0").set("userid2", AccountManager.getInstance().getUserId()).set("version", "1").report()
            LogUtils.log()
        }

        /**
         * Only activity_count carries data here. Every other descriptive field is "0".
         */
        fun reportActivityCount(activityCount: Int) {
            BaseTracerImpl("kewl_activity_center").set("page_show", "0").set("template_id", "0")
                    .set("template_type", "0").set("activity_id", "0").set("activity_count", "$activityCount").set("click_action", "0")
                    .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1").report()
            LogUtils.log()
        }

        fun reportClick(clickAction: Int) {
            BaseTracerImpl("kewl_activity_center").set("page_show", "0").set("template_id", "0")
                    .set("template_type", "0").set("activity_id", "0").set("activity_count", "0").set("click_action", "$clickAction")
                    .set("userid2", AccountManager.getInstance().getUserId()).set("version", "1").report()
            LogUtils.log()
        }
    }
}
