/*
 * Implements HostCheckModuleI by handing each call to an app service: HttpManager fetches the
 * check list, AccountManager and CloudConfigDefine answer state and threshold queries,
 * DualTracerImpl sends the analytics events, and Utils handles connect and replace reports. The
 * only state kept here is the last check time. saveLastCheckTime writes the current millis under
 * "check_lastHostCheckTime", and getLastCheckTime reads the same key back, giving 0 when nothing
 * was saved. The class is open, but every member is final, so a subclass cannot change any of this
 * behaviour.
 */
package com.cmcm.http.check

import android.content.Context
import android.text.TextUtils

import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpManager
import com.cm.common.http.HttpMsg
import com.cm.crash.ServiceConfigManager
import com.cm.http.check.HostCheckConnectReport
import com.cm.http.check.HostCheckModule
import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.BloodEyeApplication
import com.cmcm.kotlin.message.SimpleMessage
import com.cmcm.live.utils.Commons
import com.cmcm.log.LogUploadUtils
import com.cmcm.user.account.AccountManager
import com.cmcm.util.CloudConfigDefine
import com.ralviria.recordlib.service.util.LogHelper

import java.io.File

open class HostCheckModuleImpl : HostCheckModule.HostCheckModuleI {

    /**
     * Both branches use 7000 ms connect and read timeouts. The result reaches the callback either
     * through the message itself or through the listener.
     */
    final override fun fetchCheckList(url: String, callback: AsyncActionCallback, forceRefresh: Boolean) {
        Utils.logHostCheck("check url: $url common:$forceRefresh")
        // A forced refresh goes through SimpleMessage with the Utils.HostDataParser parser and an
        // "all"="0" parameter. Otherwise a plain GET returns text, and UtilsFetchCheckListListener
        // hands it to the callback.
        if (forceRefresh) {
            val msg = SimpleMessage.create(url, Utils.HostDataParser, null, "all" to "0")
            msg.callback = callback
            msg.setConnectTimeout(7000)
            msg.setReadTimeout(7000)
            HttpManager.getInstance()
            HttpManager.send(msg)
        } else {
            val msg = HttpMsg(url)
            msg.setMethod(HttpMsg.Method.GET)
            msg.setType(HttpMsg.ResponseType.TEXT)
            msg.setConnectTimeout(7000)
            msg.setReadTimeout(7000)
            // The listener gets the message along with the callback, so it can read the text
            // response when the request completes.
            msg.setListener(UtilsFetchCheckListListener(msg, callback))
            HttpManager.getInstance()
            HttpManager.send(msg)
        }
    }

    final override fun uploadLogFile(logfile: File, tag: String): Boolean {
        return LogUploadUtils.uploadLog(logfile, tag)
    }

    /**
     * TextUtils.isEmpty is true for null as well as for "", so a missing user id is always
     * reported as an empty string.
     */
    final override fun reportNetworkCheckResult(result: Int) {
        val userId = AccountManager.getInstance().getUserId()
        val tracer = DualTracerImpl.create("kewl_network_check_result")
        tracer.put("result", result)
        tracer.putString("uid", if (TextUtils.isEmpty(userId)) "" else userId).report()
    }

    final override fun getSummaryInfo(): String {
        return Commons.getDeviceDebugInfo()
    }

    final override fun isLoggedIn(): Boolean {
        return AccountManager.getInstance().isLoggedIn()
    }

    final override fun isCloudFlagEnabled(): Boolean {
        return CloudConfigDefine.isHostCheckToastOn()
    }

    final override fun reportToastTips(type: Int) {
        val tips = DualTracerImpl.create("kewl_toast_tips")
        tips.put("type", type)
        tips.report()
    }

    /**
     * The value is the cloud-configured HTTP failure percentage, returned unchanged.
     */
    final override fun getCloudThreshold(): Int {
        return CloudConfigDefine.getHostCheckHttpFailPercent()
    }

    /**
     * Only the domain and the counts vary between calls. For example, 3 failures out of 10 sends
     * failcount 3 and totalcount 10, with errorcode 0 and an empty errortext.
     */
    final override fun reportFailDomain(domain: String, failCount: Int, totalCount: Int) {
        val fail = DualTracerImpl.create("kewl_fail_domain")
                .putString("domain", domain)
        fail.put("failcount", failCount)
        fail.put("totalcount", totalCount)
        fail.put("errorcode", 0)
        fail.putString("errortext", "").report()
    }

    final override fun getCloudCheckUrl(): String {
        return CloudConfigDefine.getHostCheckUrl()
    }

    final override fun saveLastCheckTime() {
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong("check_lastHostCheckTime", System.currentTimeMillis())
    }

    /**
     * "time" is the elapsed millis since startTime, and a start taken 1500 ms ago gives about
     * 1500. A zero or negative lastCheckTime is sent as 0, so -5 becomes 0.
     */
    final override fun reportCheckTime(startTime: Long, lastCheckTime: Long) {
        DualTracerImpl.create("kewl_check_domain_time")
                .putLong("time", System.currentTimeMillis() - startTime)
                .putLong("toast_time", if (lastCheckTime > 0) lastCheckTime else 0L)
                .report()
    }

    /**
     * Despite the method name, the value comes from the cloud URL check interval setting.
     */
    final override fun getCloudTimeout(): Int {
        return CloudConfigDefine.getUrlCheckInterval()
    }

    /**
     * Reads the key written by saveLastCheckTime, so before the first save this returns 0.
     */
    final override fun getLastCheckTime(): Long {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLong("check_lastHostCheckTime", 0L)
    }

    final override fun logDebug(tag: String?, msg: String) {
        LogHelper.d(tag, msg)
    }

    /**
     * Every argument is passed on unchanged to Utils.pingAndReport.
     */
    final override fun reportConnectError(host: String, ip: String, exception: Exception, cost: Long, step: HostCheckConnectReport.HostCheckStep, detail: String) {
        Utils.pingAndReport(host, ip, exception, cost, step, detail)
    }

    // Response code, success flags and error type are always reported as fixed values.
    final override fun reportConnectResult(host: String, ip: String, responseCode: Int, url: String, success: Boolean, cost: Long, isOk: Boolean, step: HostCheckConnectReport.HostCheckStep, errorType: Int, detail: String) {
        Utils.reportConnect(host, ip, 0, url, true, cost, true, step, 0, detail)
    }

    final override fun reportHostCheck(host: String, ip: String, originalData: String, replaceData: String, extra: String, args: String) {
        Utils.reportHostReplace(host, ip, originalData, replaceData, extra, args)
    }

    /**
     * The application instance is the Context returned to the module.
     */
    final override fun getContext(): Context {
        return BloodEyeApplication.getInstance()
    }

}
