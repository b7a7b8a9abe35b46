/*
 * Checks whether a host answers on its ping path, by GET or POST, and reports the outcome through
 * HostCheckConnectReport. checkHost goes through HttpManager and its listener callbacks.
 * checkHostWithLog builds its own OkHttp client whose event listener timestamps each connection
 * phase and writes the durations and the last phase reached into a HostCheckStep. The step for
 * each in-flight call sits in the shared callMap: it is registered before execute so the listener
 * can find it, and removed in finally. Both methods count a ping as passed only on HTTP 200 with a
 * body shorter than 25 characters that contains "pong".
 */
package com.cm.http.check

import com.cm.common.http.HttpManager
import com.cm.common.http.HttpMsg
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object HostCheckUtils {

  /**
   * Keyed by Call, so concurrent checkHostWithLog runs on different threads keep separate steps.
   * Listener lookups use ?., so events for a call with no entry are ignored.
   */
  private val callMap = ConcurrentHashMap<Call, HostCheckConnectReport.HostCheckStep>()

  /**
   * Blocks until the ping finishes. Returns true only when the pong check passes, and false when a
   * callback reports failure or sendAndWait throws.
   */
  @JvmStatic fun checkHost(
      origin: String,
      host: String,
      post: Boolean
  ): Boolean {
    // Holds wall-clock milliseconds despite its name, so every cost reported from this method is
    // in milliseconds.
    val nanoTime = System.currentTimeMillis()
    val pingHost = if (host.endsWith("/")) "${host}ping" else "${host}/ping"
    // Only the success callback sets this to true; it is read after HttpManager.sendAndWait returns,
    // which delivers the callbacks before returning.
    var checkResult = false
    val httpMsg = HttpMsg(pingHost)
    val hcs = HostCheckConnectReport.HostCheckStep()
    httpMsg.setConnectTimeout(7000)
    httpMsg.setReadTimeout(7000)
    if (post) httpMsg.setMethod(HttpMsg.Method.POST)
    else httpMsg.setMethod(HttpMsg.Method.GET)
    httpMsg.setType(HttpMsg.ResponseType.TEXT)
    httpMsg.setListener(object : HttpMsg.AbstractHttpMsgListener() {
      override fun onResponse(responseCode: Int, headers: HashMap<String, String>?, extra: Int, respData: String?) {
        log("checkHost responseCode:$responseCode respData: $respData")
        // For example, 200 with "pong\n" passes. A 200 whose body has 30 characters including pong
        // fails, and nothing is reported from this callback.
        if (respData != null && responseCode == 200 && respData.length < 25 && respData.contains("pong")) {
          checkResult = true
          hcs.httpStep = HostCheckConnectReport.HttpStep.HTTP_LOGIC_SUCCESS
          val cost = System.currentTimeMillis() - nanoTime
          HostCheckConnectReport.reportConnect(origin, host, cost, hcs)
        }
      }

      override fun onError(error: Exception?) {
        log("checkHost onError")
        // A null error is only logged, with no report.
        if (error != null) {
          hcs.httpStep = HostCheckConnectReport.HttpStep.HTTP_RESPONSE_FAIL
          HostCheckConnectReport.reportConnectError(origin, host, error, System.currentTimeMillis() - nanoTime, hcs)
        }
      }

      override fun onTimeout(error: Exception?) {
        log("checkHost onSocketTimeOut")
        if (error != null) {
          hcs.httpStep = HostCheckConnectReport.HttpStep.HTTP_TCP_FAIL
          HostCheckConnectReport.reportConnectError(origin, host, error, System.currentTimeMillis() - nanoTime, hcs)
        }
      }

    })
    try {
      HttpManager.sendAndWait(httpMsg)
    } catch (e: Exception) {
      checkResult = false
    }
    return checkResult
  }

  /**
   * Same check as checkHost, but run through a one-off OkHttp client that sends every event to log
   * and records per-phase timings in the call's step.
   */
  @JvmStatic fun checkHostWithLog(
      origin: String,
      host: String,
      post: Boolean,
      log: (String) -> Unit
  ): Boolean {
    log("### checkHost $host")
    log("# origin: $origin, host: $host post: $post")

    val pingHost = if (host.endsWith("/")) "${host}ping" else "${host}/ping"
    // Every timestamp starts at method entry, so a duration whose start event never fired is
    // measured from here. The listener closure writes these captured locals, and each invocation
    // builds a fresh client, so they belong to one call.
    var dnsStartTime = System.nanoTime()
    var dnsEndTime = dnsStartTime
    var secureHandshakeStartTime = dnsStartTime
    var secureHandshakeEndTime = dnsStartTime
    var connectStartTime = dnsStartTime
    var connectEndTime = dnsStartTime
    var requestStartTime = dnsStartTime
    var requestBodyEndTime = dnsStartTime
    var responseStartTime = dnsStartTime
    var responseEndTime = dnsStartTime

    val client = OkHttpClient.Builder()
        .eventListener(object : EventListener() {

          override fun callStart(call: Call) {
            log("# callStart")
          }

          override fun dnsStart(call: Call, domainName: String) {
            log("# dnsStart $domainName")
            dnsStartTime = System.nanoTime()
          }

          override fun dnsEnd(call: Call, domainName: String, inetAddressList: MutableList<InetAddress>) {
            log("# dnsEnd $domainName ${inetAddressList.size}")
            dnsEndTime = System.nanoTime()
            // Durations are nanosecond differences converted to Int.
            callMap[call]?.dnsCode = (dnsEndTime - dnsStartTime).toInt()
            callMap[call]?.httpStep = HostCheckConnectReport.HttpStep.HTTP_DNS_SUCCESS
          }

          override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            log("# connectStart")
            connectStartTime = System.nanoTime()
          }

          override fun secureConnectStart(call: Call) {
            log("# secureConnectStart")
            secureHandshakeStartTime = System.nanoTime()
          }

          override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            log("# secureConnectEnd")
            secureHandshakeEndTime = System.nanoTime()
            callMap[call]?.tlsCode = (secureHandshakeEndTime - secureHandshakeStartTime).toInt()
            // OkHttp fires secureConnectEnd before connectEnd, so for HTTPS httpStep moves on to
            // HTTP_TCP_SUCCESS once the connection completes.
            callMap[call]?.httpStep = HostCheckConnectReport.HttpStep.HTTP_TLS_SUCCESS
          }

          override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
            log("# connectEnd")
            connectEndTime = System.nanoTime()
            callMap[call]?.tcpCode = (connectEndTime - connectStartTime).toInt()
            callMap[call]?.httpStep = HostCheckConnectReport.HttpStep.HTTP_TCP_SUCCESS
          }

          override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
            // OkHttp may then try another route, and a later connectEnd overwrites this step.
            callMap[call]?.httpStep = HostCheckConnectReport.HttpStep.HTTP_TCP_FAIL
          }

          override fun connectionAcquired(call: Call, connection: Connection) {
            log("# connectionAcquired")
          }

          override fun connectionReleased(call: Call, connection: Connection) {
            log("# connectionReleased")
          }

          override fun requestHeadersStart(call: Call) {
            log("# requestHeadersStart")
            requestStartTime = System.nanoTime()
          }

          override fun requestHeadersEnd(call: Call, request: Request) {
            log("# requestHeadersEnd")
          }

          override fun requestBodyStart(call: Call) {
            log("# requestBodyStart")
          }

          override fun requestBodyEnd(call: Call, byteCount: Long) {
            log("# requestBodyEnd $byteCount")
            requestBodyEndTime = System.nanoTime()
            // Fires only when a body is written, so for GET requestCode stays unset. The span runs
            // from the start of the request headers to the end of the body.
            callMap[call]?.requestCode = (requestBodyEndTime - requestStartTime).toInt()
          }

          override fun responseHeadersStart(call: Call) {
            log("# responseHeadersStart")
            responseStartTime = System.nanoTime()
          }

          override fun responseHeadersEnd(call: Call, response: Response) {
            log("# responseHeadersEnd")
          }

          override fun responseBodyStart(call: Call) {
            log("# responseBodyStart")
          }

          override fun responseBodyEnd(call: Call, byteCount: Long) {
            log("# responseBodyEnd $byteCount")
            responseEndTime = System.nanoTime()
            callMap[call]?.responseCode = (responseEndTime - responseStartTime).toInt()
            callMap[call]?.httpStep = HostCheckConnectReport.HttpStep.HTTP_RESPONSE_SUCCESS
          }

          override fun callEnd(call: Call) {
            log("# callEnd")
          }

          override fun callFailed(call: Call, ioe: IOException) {
          }

        })
        .connectTimeout(7000, TimeUnit.MILLISECONDS)
        .writeTimeout(7000, TimeUnit.MILLISECONDS)
        .readTimeout(7000, TimeUnit.MILLISECONDS)
        .build()

    // The POST variant sends an empty text/plain body.
    val request = if (post) Request.Builder()
        .url(pingHost)
        .post(RequestBody.create(MediaType.parse("text/plain"), ""))
        .build()
    else Request.Builder()
        .url(pingHost)
        .get()
        .build()

    val nanoTime = System.nanoTime()
    val call = client.newCall(request)
    // Registered before execute, so the listener finds the step from the first event.
    callMap[call] = HostCheckConnectReport.HostCheckStep()
    return try {
      val execute = call.execute()
      // A missing body counts as empty, which fails the check.
      val body = execute.body()?.string() ?: ""
      val code = execute.code()
      val checkResult = body.length < 25 && body.contains("pong") && code == 200
      // Only logic success overrides the step. Otherwise it keeps the last phase the listener
      // recorded, such as HTTP_RESPONSE_SUCCESS for a 500 reply.
      if (checkResult) callMap[call]!!.httpStep = HostCheckConnectReport.HttpStep.HTTP_LOGIC_SUCCESS
      val cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime)
      HostCheckConnectReport.reportConnect(origin, host, cost, callMap[call]!!)
      checkResult
    } catch (e: Exception) {
      // Refines the step by exception type. Other exceptions, such as a read timeout, keep
      // whatever phase the listener set last.
      when(e){
        is UnknownHostException -> callMap[call]!!.httpStep = HostCheckConnectReport.HttpStep.HTTP_DNS_FAIL
        is ConnectException -> callMap[call]!!.httpStep = HostCheckConnectReport.HttpStep.HTTP_TCP_FAIL
        is SSLPeerUnverifiedException -> callMap[call]!!.httpStep = HostCheckConnectReport.HttpStep.HTTP_TLS_FAIL
      }
      // Cost in milliseconds here, as in checkHost.
      val cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime)
      HostCheckConnectReport.reportConnectError(origin, host, e, cost,callMap[call]!!)
      false
    } finally {
      // Runs on every outcome, so the map holds no entries for finished calls.
      callMap.remove(call)
    }
  }

  /**
   * Tags each message with "host-check". Inside checkHostWithLog, the log parameter shadows this
   * function.
   */
  private fun log(s: String) {
    HostCheckModule.log("host-check", s)
  }

}
