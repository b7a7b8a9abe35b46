/*
 * Reports one failed image load as kewl_fresco_image_fail. reportFailure sets the url, host,
 * country, device IP, network type, carrier, error details and ping results on this tracer and
 * sends it at once. The init block enables the primary channel and disables the secondary before
 * any call.
 */
package com.cmcm.report

import android.net.Uri

import com.app.infoc.InfoCommonImpl
import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.BloodEyeApplication
import com.cmcm.GlobalEnv
import com.cmcm.http.check.OperatorUtils

class FrescoFailReport : DualTracerImpl("kewl_fresco_image_fail") {
    init {
        setPrimaryEnabled(true)
        setSecondaryEnabled(false)
        setForceReport(true)
    }

    /**
     * The carrier pair is read from the application on first use and reused for the life of this
     * instance; second is sent as operator and first as operatorid.
     */
    private val operator by lazy {
        val application = getBloodEyeApplication()
        OperatorUtils.getOperatorInfo(application)
    }
    fun reportFailure(uri: Uri, length: Int, errorCode: Int, errorText: String?,
                      dnsIp: String?, pingGoogle: Byte, pingTime: Int, isForeground: Byte) {
        setValue("url", uri.toString())
        setValue("host", uri.host)
        setValue("countrycode", GlobalEnv.getIsoCountryCode())
        setValue("ip_address", IpUtils.getIpAddress())
        val networkType = InfoCommonImpl.getDetailedNetworkType()
        setValue("networktype", networkType)
        setValue("operator", operator.second)
        setValue("operatorid", operator.first)
        setValue("length", length)
        setValue("errorcode", errorCode)
        setValue("errortext", errorText)
        putByte("source", 0.toByte())
        setValue("dnsip", dnsIp)
        putByte("pinggoogle", pingGoogle)
        setValue("pingtime", pingTime)
        putByte("isforeground", isForeground)
        report()
    }

    companion object {
        @JvmStatic
        fun getBloodEyeApplication(): BloodEyeApplication {
            return BloodEyeApplication.getInstance()
        }
    }
}
