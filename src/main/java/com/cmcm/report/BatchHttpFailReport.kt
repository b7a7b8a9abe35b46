/*
 * Reports failed batch HTTP calls as the kewl_batch_http_error event. Both public methods go
 * through sendReport. reportError sends type 0 with an empty url, and reportUrlError sends type 1
 * with the url, each along with the error text and code. The carrier pair is looked up once per
 * instance, on the first report, and reused.
 */
package com.cmcm.report

import com.cm.common.runtime.ApplicationDelegate
import com.cmcm.http.check.OperatorUtils
import com.cmcm.user.account.AccountManager

class BatchHttpFailReport {
    private val operator by lazy(OperatorProvider)
    fun reportError(errorText: String, responseCode: Int) = sendReport("", 0, errorText, responseCode)
    fun reportUrlError(url: String, errorText: String, responseCode: Int) = sendReport(url, 1, errorText, responseCode)

    private fun sendReport(url: String, type: Int, body: String, responseCode: Int) {
        val params = HashMap<String, String>()
        params["url"] = url
        params["type"] = type.toString()
        params["error_text"] = body
        params["error_code"] = responseCode.toString()
        // The pair's second value is sent as operator and its first as operatorid.
        params["operator"] = operator.second
        params["operatorid"] = operator.first
        val area = AccountManager.getInstance()?.currentAccount?.area ?: ""
        params["area"] = area
        params["userid"] = AccountManager.getInstance()?.userId ?: ""
        ApplicationDelegate.getReporter().reportEvent("kewl_batch_http_error", params, false, true)
    }

    private object OperatorProvider : () -> Pair<String, String> {
        override fun invoke(): Pair<String, String> {
            val application = ApplicationDelegate.getApplication()
            return OperatorUtils.getOperatorInfo(application)
        }
    }
}
