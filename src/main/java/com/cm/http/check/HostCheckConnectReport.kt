/*
 * Sends connection check results to HostCheckModule and adds connectVersion, as a string, to every
 * report. A HostCheckStep object holds the code for each stage and the last HttpStep reached, and
 * it is passed on unchanged.
 */
package com.cm.http.check

import com.cmcm.http.check.OperatorUtils

/**
 * 连接检查结果上报
 */
class HostCheckConnectReport {

    /**
     * Stages of one HTTP attempt, most with success and fail values; UNKNOWN is the default before
     * any stage is reached.
     */
    enum class HttpStep {
        UNKNOWN,
        HTTP_DNS_SUCCESS,
        HTTP_DNS_FAIL,
        HTTP_TCP_SUCCESS,
        HTTP_TCP_FAIL,
        HTTP_TLS_SUCCESS,
        HTTP_TLS_FAIL,
        HTTP_REQUEST_SUCCESS,
        HTTP_REQUEST_FAIL,
        HTTP_RESPONSE_SUCCESS,
        HTTP_RESPONSE_FAIL,
        HTTP_LOGIC_SUCCESS
    }

    class HostCheckStep {
        /**
         * Each code stays 0 until the check sets it.
         */
        var dnsCode: Int = 0
        var tcpCode: Int = 0
        var tlsCode: Int = 0
        var requestCode: Int = 0
        var responseCode: Int = 0
        var httpStep:HttpStep = HttpStep.UNKNOWN
    }


    companion object {
        /**
         * Public and mutable, so a new value is used by every report sent after it changes.
         */
        var connectVersion = 2
        private val operator: Pair<String, String> by lazy {
            OperatorUtils.getOperatorInfo(HostCheckModule.getContext())
        }

        fun reportConnectError(
            origin: String, host: String,
            error: Exception, code: Long, httpStep:HostCheckStep
        ) {
            HostCheckModule.reportConnectError(
                origin, host,
                error, code,
                httpStep,
                connectVersion.toString()
            )
        }

        fun reportConnect(origin: String,host: String,usedTime:Long,httpStep:HostCheckStep){
            // The success report passes an empty string where the error report passes the
            // exception and code.
            HostCheckModule.reportConnect(origin,host,"",usedTime,httpStep,connectVersion.toString())
        }

    }
}
