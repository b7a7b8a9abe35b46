package com.cmcm.report

import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.BloodEyeApplication
import com.cmcm.GlobalEnv
import com.cmcm.live.utils.Commons
import com.ralviria.recordlib.service.report.GoolgePingConfig
import com.ralviria.recordlib.service.report.NetTestManager
import com.ralviria.recordlib.service.report.PingConfig

class FrescoConnectReport : DualTracerImpl("kewl_fresco_image_connect") {
    init {
        setPrimaryEnabled(true)
        setSecondaryEnabled(false)
        setForceReport(true)
    }

    fun reportConnect(host: String, requestNum: Int, successNum: Int, length: Int) {
        setValue("host", host)
        setValue("request_num", requestNum)
        setValue("success_num", successNum)
        // For example, 5 requests with 3 successes give fail_num 2, which takes the ping path; 0
        // failures skip it.
        val failNum = requestNum - successNum
        setValue("fail_num", failNum)
        setValue("length", length)
        val country = GlobalEnv.getIsoCountryCode()
        setValue("countrycode", country)
        putByte("source", 0.toByte())

        // True when at least one activity of the application is resumed; the value is handed to
        // the ping config.
        val isForeground = BloodEyeApplication.getInstance().resumedActivityCount > 0
        if (failNum > 0) {
            val googlePingConfig = GoolgePingConfig(null, "www.google.com", 80, 10000, isForeground)
            val startTime = System.nanoTime()
            googlePingConfig.setTestCb(object : PingConfig.GoogleTestCb {
                override fun onResult(success: Boolean) {
                    // When the network counts as stable over the ping's start and end times, the
                    // callback sends nothing and the event is dropped.
                    val isStableNet = Commons.isStableNetwork("www.google.com", googlePingConfig.startTs, googlePingConfig.endTs)
                    if (!isStableNet) {
                        // 1 means the ping succeeded and 2 that it failed; the no-failure path
                        // sends 0.
                        setValue("pinggoogle", if (success) 1 else 2)
                        val pingTime = System.nanoTime() - startTime
                        // Nanoseconds are capped at the Int maximum, about 2.1 seconds.
                        setValue("pingtime", pingTime.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
                        report()
                    }
                }
            })
            NetTestManager.getInstance().addNetTask(googlePingConfig)
        } else {
            setValue("pinggoogle", 0)
            setValue("pingtime", 0)
            report()
        }
    }
}
