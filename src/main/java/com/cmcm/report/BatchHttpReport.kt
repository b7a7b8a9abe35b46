/*
 * Sends a sampled kewl_batch_http_total event with a batch's outcome, sizes and the account area.
 */
package com.cmcm.report

import com.cm.common.runtime.ApplicationDelegate
import com.cmcm.user.account.AccountManager
import com.cmcm.util.RandomUtil

object BatchHttpReport {
    @JvmStatic
    fun reportBatch(success: Boolean, batchSize: Int, childSuccess: Int, queueSize: Int) {
        // Only calls where RandomUtil.isWithinPerMille() is true get reported.
        if (!RandomUtil.isWithinPerMille()) return
        // A queue size of 0 is replaced by the batch size, so queueSize 0 with batchSize 8 reports
        // queue_size 8.
        val value = if (queueSize == 0) batchSize else queueSize
        val params = HashMap<String, String>()
        params["success"] = success.toString()
        params["queue_size"] = value.toString()
        params["batch_size"] = batchSize.toString()
        params["child_success"] = childSuccess.toString()
        // area is empty when there is no account manager or current account.
        val area = AccountManager.getInstance()?.currentAccount?.area ?: ""
        params["area"] = area
        ApplicationDelegate.getReporter().reportEvent("kewl_batch_http_total", params, false, true)
    }
}
