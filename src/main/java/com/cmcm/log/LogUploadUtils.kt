/*
 * Uploads a log archive or any given file to the API server's upload endpoint through
 * FileUploadUtils, along with account, device, network and locale fields. uploadDebugInfo flushes
 * the log helper and regenerates the debug bundle, then passes the zip to uploadLog. uploadLog
 * builds the parameter map, posts the file under the form field "filelog" and reads success from
 * the JSON reply. It then reports every parameter and the outcome to a tracer event, whether or
 * not the upload succeeded.
 */
package com.cmcm.log

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.app.infoc.ChannelUtils
import com.cm.common.runtime.ApplicationDelegate
import com.cm.crash.ServiceConfigManager
import com.cm.common.device.AppEnvUtils
import com.cm.kinfoc.KInfocCommon
import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.debug.DebugInfoGen
import com.cmcm.live.utils.CommonsSDK
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.user.account.AccountManager
import com.ralviria.recordlib.service.util.LogHelper

import java.io.File

import org.json.JSONObject

object LogUploadUtils {

    private fun context(): Context = ApplicationDelegate.getApplication().applicationContext

    /**
     * Flushing comes before generation so that buffered log output is written before the bundle is
     * built. An empty zip path returns false without uploading. Otherwise the file is uploaded as
     * Android_<epoch millis>_Log.zip.
     */
    fun uploadDebugInfo(): Boolean {
        LogHelper.getInstance().flush()

        DebugInfoGen.generate(true, false)

        val logZipPath = DebugInfoGen.getLogZipPath()
        val file = if (TextUtils.isEmpty(logZipPath)) null else File(logZipPath)
        return file?.let { uploadLog(it, "Android_" + System.currentTimeMillis() + "_Log.zip") } ?: false
    }

    @JvmStatic
    fun uploadLog(file: File, uploadName: String, paramMap: Map<String, String> = emptyMap()): Boolean {
        var errorMessage = ""

        StringBuilder("uploadLog file: ").append(file.absolutePath)
        // The start time is taken before the parameters are gathered, so upload_time covers that
        // work as well as the network call.
        val start = System.currentTimeMillis()

        val paramsMap = mutableMapOf<String, String>()
        val manager = AccountManager.getInstance()
        val uptime = System.currentTimeMillis().toString()

        val tUid = manager.userId
        paramsMap["tuid"] = tUid
        paramsMap["os"] = "android"
        paramsMap["uptime"] = uptime
        paramsMap["ver"] = "1.0.35"

        val model = Build.MODEL
        paramsMap["model"] = model

        val countryCode = context().resources.configuration.locale.country
        paramsMap["countryCode"] = countryCode

        val type = NetworkInfo.getNetworkType().toString()
        paramsMap["net"] = type

        val sVer = Build.VERSION.RELEASE//Android OS version
        paramsMap["sver"] = sVer

        val nickName = manager.currentAccount.nickname
        paramsMap["nickname"] = nickName

        val currentAccount = manager.currentAccount
        val verifyType = currentAccount.isVerified.toString()

        paramsMap["verifytype"] = verifyType

        var jsData: String
        // Any exception while building the device JSON drops the whole object and sends jsdata as
        // an empty string instead of failing the upload.
        jsData = try {
            val jsonObject = JSONObject()
            jsonObject.put("aid", AppEnvUtils.getAndroidId(context()))
            jsonObject.put("prodid", 2)
            jsonObject.put("cn", ChannelUtils.getChannelIdString())
            jsonObject.put("sdk", Build.VERSION.SDK_INT.toString())
            jsonObject.put("mcc", KInfocCommon.getMcc(context()))
            jsonObject.put("fingerprint", Build.FINGERPRINT)
            jsonObject.put("firstInstTime", ServiceConfigManager.getInstance(context()).firstInstallTime)
            jsonObject.put("memory", CommonsSDK.getMaxMemory())
            jsonObject.toString()
        } catch (e: Exception) {
            ""
        }

        paramsMap["jsdata"] = jsData

        // Caller entries are added last, so a caller key such as "net" replaces the value
        // collected above.
        paramsMap.putAll(paramMap)

        StringBuilder("uploadLog param: ").append(paramsMap)
        var result = false
        var jsonResult = ""
        try {
            val serverUrl = ServerAddressUtils.getApiBaseUrl() + "/backserver/upload"
            jsonResult = FileUploadUtils.upload(uploadName, serverUrl, "filelog", file, paramsMap)
            try {
                val resultObject = JSONObject(jsonResult)
                val status = resultObject.getInt("status")
                if (status == 200) {
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage = e.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorMessage = e.toString()
        }

        // The report runs after every upload attempt, and its own exceptions are swallowed so they
        // never change the returned result.
        try {
            val sensor = DualTracerImpl.create("log_upload_info_sensor")
            // The event receives every request parameter, including jsdata and the caller's
            // entries.
            for ((key, value) in paramsMap) {
                sensor.putString(key, value)
            }
            sensor.putBoolean("upload_result", result)

            sensor.putLong("upload_time", System.currentTimeMillis() - start)
            sensor.putString("json_reuslt", jsonResult)
            sensor.put("report_ver", 1)
            sensor.putLong("file_size", file.length())
            sensor.putString("error_text", errorMessage)
            sensor.report()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
