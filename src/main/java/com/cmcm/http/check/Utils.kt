/*
 * Sends host-check analytics events and parses host list configuration. pingAndReport queues a
 * ping to s3.amazonaws.com and, from the ping's callback, calls reportConnect with a 0/1/2 network
 * state. reportConnect and reportHostReplace each take one network snapshot and drop the event
 * when no snapshot is available. parseHostData picks the host array for the device's country or a
 * common fallback, and HostDataParser exposes it as a function value.
 */
package com.cmcm.http.check

import com.cm.http.check.HostCheckConnectReport
import com.cm.http.check.HostData
import com.cm.http.check.HostInfo
import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.GlobalEnv
import com.cmcm.cmim.CMIMNetworkHelper
import com.cmcm.live.utils.Commons
import com.cmcm.user.account.AccountManager
import com.ralviria.recordlib.service.report.GoolgePingConfig
import com.ralviria.recordlib.service.report.NetTestManager
import com.ralviria.recordlib.service.util.LogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale

object Utils {
    @JvmStatic
    fun pingAndReport(
        origin: String, host: String, error: Exception,
        startTime: Long, httpStep: HostCheckConnectReport.HostCheckStep, hostVersion: String
    ) {
        // The origin's stability is judged before the ping is queued, from the time elapsed since
        // startTime and the current time.
        val isStableHost = Commons.isStableNetwork(origin, System.currentTimeMillis() - startTime, System.currentTimeMillis())
        // The ping target is fixed to s3.amazonaws.com; its own start and end timestamps are read
        // back inside the callback.
        val pingConfig = GoolgePingConfig(error, "s3.amazonaws.com", 80, 3000, true)
        // Nothing is reported until NetTestManager invokes this callback; the ping result becomes
        // the ping field and success is always false.
        pingConfig.setTestCb { success ->
            val isStableS3 = Commons.isStableNetwork("s3.amazonaws.com", pingConfig.startTs, pingConfig.endTs)
            // 1: the origin host was stable, 2: only the ping target was, 0: neither
            val netState = when {
                // Origin stability is checked first, so when both are stable the state is 1.
                isStableHost -> 1
                isStableS3 -> 2
                else -> 0
            }
            val errorCode = Commons.getErrorCode(error)
            reportConnect(origin, host, errorCode, error.toString(), false, startTime, success, httpStep, netState, hostVersion)
        }
        NetTestManager.getInstance().addNetTask(pingConfig)
    }

    @JvmStatic
    fun reportConnect(origin: String, host: String, errorCode: Int,
                      errorText: String, success: Boolean, duration: Long, ping: Boolean,
                      httpStep: HostCheckConnectReport.HostCheckStep, netChanged: Int, hostVersion: String) {
        val netInfo = CMIMNetworkHelper.getNetworkInfo(true) ?: return
        // type 1 is wifi, which reports the wifi strength instead of the mobile one
        val beginStrength: Int = Math.abs(if (netInfo.type == 1) netInfo.rssi else netInfo.signalLevel)
        val tracer = DualTracerImpl.create("kewl_check_host_connect")
        tracer.putString("host", host)
        tracer.putLong("duration", duration)
        tracer.put("errorcode", errorCode)
        tracer.putString("errortext", errorText)
        tracer.putString("hostversion", hostVersion)
        tracer.putBoolean("success", success)
        tracer.put("begin_nettype", netInfo.type)
        // Only one network snapshot is taken, so the end type and strength always equal the begin
        // values.
        tracer.put("end_nettype", netInfo.type)
        tracer.put("begin_strength", beginStrength)
        tracer.put("end_strength", beginStrength)
        tracer.put("netchanged", netChanged)
        tracer.putBoolean("ping", ping)
        tracer.put("domaintime", httpStep.dnsCode)
        tracer.put("secureconnectiontime", httpStep.tlsCode)
        tracer.put("connecttime", httpStep.tcpCode)
        tracer.put("requesttime", httpStep.requestCode)
        tracer.put("responsetime", httpStep.responseCode)
        // The enum ordinal is sent, so reordering the step enum changes the reported error types.
        tracer.put("errortype", httpStep.httpStep.ordinal)
        tracer.putString("detail", " ")
        tracer.report()
    }

    @JvmStatic
    fun reportHostReplace(
        origin: String, fromHost: String, toHost: String, operName: String,
        operId: String, version: String
    ) {
        val netInfo = CMIMNetworkHelper.getNetworkInfo(true) ?: return
        val tracer = DualTracerImpl.create("kewl_check_host_replace_android")
        tracer.putString("origin", origin)
        tracer.putString("from_host", fromHost)
        tracer.putString("to_host", toHost)
        tracer.putString("host_version", version)
        tracer.putString("operator", operName)
        tracer.putString("operatorid", operId)
        tracer.put("report_ver", 1)
        tracer.putBoolean("is_connected", netInfo.isOnline())
        tracer.put("net_type", netInfo.type)
        tracer.put("mobile_strengths", netInfo.signalLevel)
        tracer.put("wifi_strengths", netInfo.rssi)
        // An empty area is sent when there is no current account.
        val area = AccountManager.getInstance().currentAccount?.area ?: ""
        tracer.putString("area", area)
        tracer.report()
    }

    @JvmStatic
    fun logHostCheck(logMessage: String) {
        LogHelper.d("host-check", logMessage)
    }

    /**
     * Wraps parseHostData as a function value for callers that take a (JSONObject) -> HostData.
     */
    object HostDataParser: (JSONObject) -> HostData {
        override fun invoke(json: JSONObject): HostData {
            return parseHostData(json)
        }
    }

    @JvmStatic
    fun parseHostData(json: JSONObject): HostData {
        val controlObj = json.optJSONObject("control")
        // optInt yields 0 for a missing key, so retryCount is 0 both without a control object and
        // without its reset field.
        val retryCount = controlObj?.optInt("reset") ?: 0
        // The default of 1 applies only when control is absent; a control object lacking version
        // gives 0.
        val timeout = controlObj?.optInt("version") ?: 1
        val countryCode = URLEncoder.encode(GlobalEnv.getIsoCountryCode())?.uppercase(Locale.getDefault()) ?: ""
        val hostsArray: JSONArray?
        if (countryCode.isNotEmpty() && json.has(countryCode)) {
            logMessage("createHostInfos use coutry: $countryCode")
            hostsArray = json.optJSONArray(countryCode)
        } else {
            logMessage("createHostInfos use common")
            hostsArray = json.optJSONArray("common")
        }
        // A missing array gives an empty host list; a non-object element makes getJSONObject
        // throw, which propagates to the caller.
        val hosts = if (hostsArray != null) (0 until hostsArray.length()).map { HostInfo(hostsArray.getJSONObject(it)) } else listOf()
        return HostData(retryCount, timeout, hosts)
    }

    @JvmStatic
    fun logMessage(logMessage: String) {
        LogHelper.d("host-check", logMessage)
    }

}
