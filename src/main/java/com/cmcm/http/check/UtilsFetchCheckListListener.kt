/*
 * Handles the response of a host check list request: each outcome is recorded with
 * Commons.reportNetworkError, and a 200 text body is parsed into HostData. The callback receives 1
 * with the HostData on success or 2 with null on failure, in both cases posted to the main thread.
 * startTime stays 0 until onStart runs, and every report uses it as its start.
 */
package com.cmcm.http.check

import android.os.Handler
import android.os.Looper
import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpMsg
import com.cmcm.live.utils.Commons
import org.json.JSONObject
import java.io.InputStream
import java.util.HashMap

class UtilsFetchCheckListListener(
    private val msg: HttpMsg,
    private val callback: AsyncActionCallback
) : HttpMsg.AbstractHttpMsgListener() {
    private var startTime = 0L

    override fun onPrepareError(e: Exception) {
        Commons.reportNetworkError(msg.url, false, startTime, System.currentTimeMillis(), 0, e, null)
    }

    override fun onStart() {
        startTime = System.currentTimeMillis()
    }

    /**
     * The request is reported as successful before the status code or body is checked.
     */
    override fun onResponse(responseCode: Int, headers: HashMap<String, String>?, flag: Int, body: String?) {
        Utils.logMessage("fetchCheckList responseCode:$responseCode respData: $body")
        Commons.reportNetworkError(msg.url, true, startTime, System.currentTimeMillis(), 0, null, null)
        if (body != null && responseCode == 200) {
            try {
                val json = JSONObject(body)
                val hostConfig = Utils.parseHostData(json)
                // Returning here keeps the failure path below from also firing.
                postToMainThread { callback.onResult(1, hostConfig) }
                return
            } catch (e: Exception) {
                notifyFailure(e)
                return
            }
        }
        notifyFailure(Exception("responseCode = $responseCode"))
    }

    /**
     * Stream and byte responses are only reported; the callback is never invoked for them.
     */
    override fun onStreamResponse(statusCode: Int, headers: HashMap<String, String>, flag: Int, stream: InputStream) {
        Commons.reportNetworkError(msg.url, true, startTime, System.currentTimeMillis(), 0, null, null)
    }

    override fun onBytesResponse(statusCode: Int, headers: HashMap<String, String>, flag: Int, respData: ByteArray) {
        Commons.reportNetworkError(msg.url, true, startTime, System.currentTimeMillis(), 0, null, null)
    }

    override fun onPrepare() {}

    override fun onError(e: Exception?) {
        Utils.logMessage("fetchCheckList onError")
        notifyFailure(e)
        Commons.reportNetworkError(msg.url, false, startTime, System.currentTimeMillis(), 0, e, null)
    }

    override fun onConnected() {}

    override fun onTimeout(e: Exception?) {
        Utils.logMessage("fetchCheckList onSocketTimeOut")
        notifyFailure(e)
        Commons.reportNetworkError(msg.url, false, startTime, System.currentTimeMillis(), 0, e, null)
    }

    override fun onRequestSent() {}

    override fun onResponseStart() {}


    override fun onFinish() {}

    private fun notifyFailure(e: Exception?) {
        e?.printStackTrace()
        postToMainThread { callback.onResult(2, null) }
    }

    companion object {
        /**
         * A new main-looper Handler per post makes the callback run on the main thread whatever
         * thread the listener is called on.
         */
        private fun postToMainThread(function: () -> Unit) {
            Handler(Looper.getMainLooper()).post(MainThreadRunnable(function))
        }
    }
}
