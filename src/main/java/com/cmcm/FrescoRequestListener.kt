/*
 * Collects timing for Fresco image requests over http or https and turns it into per-host reports.
 * Each callback takes its timestamp on the calling thread, then posts its work to
 * BackgroundThread, where all map state changes. A request enters pendingStats at start and joins
 * statsByHost under its host only when the network fetch producer starts; one shared Stats object
 * in both maps is then filled by producer-finish and request-end callbacks. Request-end callbacks
 * call cleanup, which drains finished stats into counts, tracer events and reports. Network
 * failures also queue a connectivity test whose result feeds a failure report.
 */
package com.cmcm

import android.net.Uri
import android.text.TextUtils
import com.cm.common.util.BackgroundThread
import com.cm.common.util.NetworkUtil
import com.cm.kinfoc.BaseTracer
import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.live.utils.Commons
import com.cmcm.live.utils.ImageUtils
import com.cmcm.report.FrescoConnectReport
import com.cmcm.report.FrescoFailReport
import com.cmcm.util.BugReportUtil
import com.facebook.imagepipeline.decoder.DecodeException
import com.facebook.imagepipeline.listener.RequestListener
import com.facebook.imagepipeline.producers.BitmapMemoryCacheGetProducer
import com.facebook.imagepipeline.producers.BitmapMemoryCacheProducer
import com.facebook.imagepipeline.producers.NetworkFetchProducer
import com.facebook.imagepipeline.request.ImageRequest
import com.ralviria.recordlib.service.report.GoolgePingConfig
import com.ralviria.recordlib.service.report.NetTestManager
import com.ralviria.recordlib.service.util.LogHelper
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.TimeUnit

open class FrescoRequestListener : RequestListener {

    companion object {

        private val bitmapMemoryCacheGetProducerName = BitmapMemoryCacheGetProducer::class.java.simpleName

        /**
         * Fresco passes producer names as strings; callbacks compare them case-insensitively with
         * this simple class name to pick out the network fetch step.
         */
        private val networkFetchProducerName = NetworkFetchProducer::class.java.simpleName

        private val bitmapMemoryCacheProducerName = BitmapMemoryCacheProducer::class.java.simpleName

        /**
         * Returns the source URI host, or an empty string when the request or its host is null;
         * every caller treats empty as a reason to skip the request.
         */
        private fun getHost(imageRequest: ImageRequest?): String {
            imageRequest ?: return ""

            val host = imageRequest.sourceUri?.host
            return host ?: ""

        }

        /**
         * Logs under tag FRESCO only for CANCEL and FAILURE, with the result name as prefix; other
         * results and a null stats log nothing.
         */
        private fun logStats(imageRequest: ImageRequest?, stats: Stats?, throwable: Throwable?) {
            stats ?: return
            val buf = "stats : ${stats?.toString()}, request : ${imageRequest?.toString() ?: ""}, throwable : ${throwable?.toString() ?: ""}"
            when (stats.result) {
                Stats.Result2.CANCEL -> {
                    LogHelper.d("FRESCO", "CANCEL_$buf")
                }
                Stats.Result2.FAILURE -> {
                    LogHelper.d("FRESCO", "FAILURE_$buf")
                }
                else -> {
                }
            }
        }


        /**
         * Summarises and drains finished stats for every host, called from the three request-end
         * callbacks on the background thread. It returns early if under 5000 ms have passed since
         * the last real pass, or if fewer than 15 stats are held across all hosts; in that second
         * case lastCleanupTime stays unchanged, so the next call checks again. Any exception is
         * printed and ends the pass.
         */
        private fun cleanup(frescoRequestListener: FrescoRequestListener) {
            try {
                val currentTime = System.currentTimeMillis()
                if (currentTime - frescoRequestListener.lastCleanupTime < 5000) {
                    return
                }
                var totalStatsCount = 0
                for (value in frescoRequestListener.statsByHost) {
                    val stats = value.value
                    stats?.let {
                        totalStatsCount += stats.size
                    }
                }
                if (totalStatsCount < 15) {
                    return
                }
                frescoRequestListener.lastCleanupTime = currentTime

                var report: String
                var totalCount: Int
                var successCount: Int
                var averageMemoryTime: Int

                val iterator1 = frescoRequestListener.statsByHost.entries.iterator()
                while (iterator1.hasNext()) {
                    val entry = iterator1.next()
                    val host = entry.key
                    val stats = entry.value
                    // Host entries with an empty key or no stats are dropped before any counting.
                    if (TextUtils.isEmpty(host) || stats == null || stats.size <= 0) {
                        iterator1.remove()
                        continue
                    }
                    val slowUrls = HashMap<String, Long>()
                    totalCount = 0
                    successCount = 0
                    var failureCount = 0
                    var memoryCount = 0
                    averageMemoryTime = 0
                    var diskCount = 0
                    var averageDiskTime = 0
                    var networkCount = 0
                    var networkSuccessCount = 0
                    var averageNetworkTime = 0
                    var slowUrlCount = 0
                    var cancelCount = 0
                    // Counters are reset per host above, so each host yields its own report.
                    val iterator = stats.entries.iterator()
                    while (iterator.hasNext()) {
                        val (key1, value) = iterator.next() ?: continue
                        val requestId = key1
                        val stats2 = value ?: continue
                        // NOT_RETURN means still in flight and is kept for a later pass; the other
                        // three results are counted and then summarised.
                        val summaryReport = when (stats2.result) {
                            Stats.Result2.NOT_RETURN -> false
                            Stats.Result2.CANCEL -> {
                                cancelCount++
                                true
                            }
                            Stats.Result2.SUCCESS -> {
                                successCount++
                                true
                            }
                            Stats.Result2.FAILURE -> {
                                failureCount++
                                true
                            }
                        }
                        if (summaryReport) {
                            // A finished stat leaves both pendingStats and this host's map, so it
                            // is counted in at most one pass.
                            frescoRequestListener.pendingStats.remove(requestId)
                            iterator.remove()

                            val totalTime = stats2.endTime - stats2.beginTime
                            val networkTime = stats2.endNetworkTime - stats2.beginNetworkTime
                            // Result counters were already bumped, so a stat with a negative
                            // duration, such as endNetworkTime still 0 after beginNetworkTime was
                            // set, still counts in its result counter but not in totalCount or the
                            // averages.
                            if (totalTime < 0 || networkTime < 0) {
                                continue
                            }

                            totalCount++
                            when (stats2.loadFrom) {
                                Stats.LoadFrom.MEMORY -> {
                                    memoryCount++
                                    averageMemoryTime += totalTime.toInt()
                                }
                                Stats.LoadFrom.DISK -> {
                                    averageDiskTime += totalTime.toInt()
                                    diskCount++
                                }
                                Stats.LoadFrom.NETWORK -> {
                                    // Only SUCCESS and FAILURE count as network attempts; a
                                    // cancelled network load adds to neither networkCount nor the
                                    // average, yet can still be listed as slow.
                                    if (Stats.Result2.SUCCESS == stats2.result || Stats.Result2.FAILURE == stats2.result) {
                                        networkCount++
                                    }
                                    if (Stats.Result2.SUCCESS == stats2.result) {
                                        networkSuccessCount++
                                        averageNetworkTime += networkTime.toInt()
                                    }
                                    // A network phase over 2000 ms marks the URL as slow; slowUrls
                                    // is keyed by URL string, so repeated slow loads of one URL
                                    // keep one entry with the time of whichever is processed last,
                                    // while slowUrlCount counts each.
                                    if (networkTime > 2000) {
                                        slowUrlCount++
                                        val uri = stats2.uri
                                        if (uri != null) {
                                            slowUrls[uri.toString()]=networkTime
                                        }
                                    }
                                }
                            }
                        } else if (System.currentTimeMillis() - stats2.beginTime > 180000) {
                            // A stat still not returned 180000 ms after beginTime is discarded
                            // without being counted.
                            frescoRequestListener.pendingStats.remove(requestId)
                            iterator.remove()
                        }
                    }
                    averageMemoryTime = if (memoryCount != 0) averageMemoryTime / memoryCount else 0
                    averageDiskTime = if (diskCount != 0) averageDiskTime / diskCount else 0
                    var failRate = 0f
                    // failRate is slowUrlCount over networkCount, computed only when at least one
                    // network load succeeded; 3 slow out of 20 attempts gives 3 / 20 = 0.15.
                    if (networkCount != 0 && networkSuccessCount != 0) {
                        // Divides by successes only, with integer division: successes of 300, 600
                        // and 901 ms give 1801 / 3 = 600.
                        averageNetworkTime = averageNetworkTime / networkSuccessCount
                        failRate = slowUrlCount / networkCount.toFloat()
                    }

                    if (networkCount != 0) {
                        val frescoConnectReport = FrescoConnectReport()
                        frescoConnectReport.reportConnect(host, networkCount, networkSuccessCount, averageNetworkTime)
                    }

                    report = ""
                    // failReasons is shared by all hosts and cleared here, so its entries go only
                    // into the report of the first host in this pass that reaches this point.
                    if (frescoRequestListener.failReasons.size > 0) {
                        val failReasonBuilder = StringBuilder()
                        for (entry2 in frescoRequestListener.failReasons.entries) {
                            if (entry2 != null) {
                                failReasonBuilder.append(entry2.key + ", " + entry2.value + "\n")
                            }
                        }

                        // 重置
                        frescoRequestListener.failReasons.clear()
                        report += "FailReason : $failReasonBuilder"
                    }
                    // Slow URLs are appended only when more than 10% of network attempts were slow
                    // and at least three distinct URLs are listed; the 0.15 example qualifies if
                    // its three slow loads were different URLs.
                    if (failRate > 0.1f && slowUrls.size >= 3) {
                        val slowUrlBuilder = StringBuilder()
                        for (entry2 in slowUrls.entries) {
                            if (entry2 != null) {
                                slowUrlBuilder.append(entry2.key + ", " + entry2.value + "\n")
                            }
                        }
                        report += "TimeOut urls : $slowUrlBuilder"
                    }
                    val rawData = "host : $host, " +
                            "total_count : $totalCount, " +
                            "success_count : $successCount, " +
                            "failure_count : $failureCount, " +
                            "cancel_count : $cancelCount, " +
                            "memory_count : $memoryCount, " +
                            "average_memory_time : $averageMemoryTime, " +
                            "disk_count : $diskCount, " +
                            "average_disk_time : $averageDiskTime, " +
                            "network_count : $networkCount, " +
                            "network_success_count : $networkSuccessCount, " +
                            "average_network_time : $averageNetworkTime, " +
                            "failure_reason : $report"

                    // One Im_image tracer event per host per pass carries the counters above.
                    val baseTracer: BaseTracer = DualTracerImpl.create("Im_image").putString("host", host)
                    baseTracer.put("total_count", totalCount)
                    baseTracer.put("success_count", successCount)
                    baseTracer.put("failure_count", failureCount)
                    baseTracer.put("cancel_count", cancelCount)
                    baseTracer.put("memory_count", memoryCount)
                    baseTracer.put("average_memory_time", averageMemoryTime)
                    baseTracer.put("disk_count", diskCount)
                    baseTracer.put("average_disk_time", averageDiskTime)
                    baseTracer.put("network_count", networkCount)
                    baseTracer.put("network_success_count", networkSuccessCount)
                    baseTracer.put("average_network_time", averageNetworkTime)
                    baseTracer.report()

                    // A bug report is filed only when fail reasons or slow URLs were added.
                    if (!TextUtils.isEmpty(report)) {
                        BugReportUtil.reportBug(2003, 0, report)
                    }

                    // The host entry is kept while it still holds in-flight stats and removed once
                    // fully drained.
                    if (stats.size != 0) {
                        continue
                    }

                    iterator1.remove()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Time of the last cleanup pass that got past both checks; starting at 0 lets the first
     * qualifying call proceed.
     */
    private var lastCleanupTime: Long = 0L

    /**
     * Host to (requestId to Stats), holding only requests whose network fetch producer started;
     * entries stay after the request ends until cleanup summarises or drops them.
     */
    private val statsByHost = HashMap<String, HashMap<String, Stats>>()

    /**
     * requestId to Stats from request start until success, failure, cancellation or a cleanup
     * drop; the same Stats objects sit in statsByHost, so writes through either map show in both.
     */
    private val pendingStats = HashMap<String, Stats>()

    /**
     * Throwable class name to the first uri and message seen for it, filled by every failure, even
     * untracked ones, until cleanup clears it.
     */
    private val failReasons = HashMap<String, String>()

    /**
     * Mutable per-request record; its timestamps are epoch milliseconds taken when each callback
     * fired.
     */
    class Stats {
        enum class Result2 {
            /**
             * 尚未返回
             */
            NOT_RETURN,
            /**
             * 成功
             */
            SUCCESS,
            /**
             * 失败
             */
            FAILURE,
            /**
             * 取消
             */
            CANCEL,
        }

        enum class LoadFrom {
            /**
             * 从内存加载
             */
            MEMORY,
            /**
             * 从磁盘加载
             */
            DISK,
            /**
             * 从网络加载
             */
            NETWORK,
        }

        var request: ImageRequest? = null

        // Set only when the network fetch starts.
        var uri: Uri? = null

        var beginTime: Long = 0L

        var endTime: Long = 0L

        // Both network times stay 0 until the producer starts and finishes; a missing end makes
        // cleanup's network time negative.
        var beginNetworkTime: Long = 0L

        var endNetworkTime: Long = 0L

        var result: Result2 = Result2.NOT_RETURN

        var loadFrom: LoadFrom = LoadFrom.MEMORY

        override fun toString(): String {
            return "Stats{" +
                    "uri=" + uri +
                    ", beginTime=" + beginTime +
                    ", endTime=" + endTime +
                    ", beginNetworkTime=" + beginNetworkTime +
                    ", endNetworkTime=" + endNetworkTime +
                    ", result=" + result +
                    ", loadFrom=" + loadFrom +
                    '}'
        }
    }

    /**
     * Tracks only http or https requests with a host; for others no Stats is made, so later
     * callbacks find nothing. startTime is taken before posting, so queue delay does not shift it.
     */
    override fun onRequestStart(request: ImageRequest?, p1: Any?, requestId: String, p3: Boolean) {
        val startTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                val uri: Uri? = request?.sourceUri ?: return
                val scheme = uri?.scheme
                if (!(ImageUtils.FrescoScheme.HTTP.scheme.equals(scheme, true)
                                || ImageUtils.FrescoScheme.HTTPS.scheme.equals(scheme, true))) {
                    return
                }

                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }
                val stats = Stats()
                stats.request = request
                stats.beginTime = startTime
                pendingStats[requestId] = stats
            }
        })
    }

    /**
     * Removing the pending entry first means later producer-finish callbacks for this id are
     * ignored. Requests that never started a network fetch are not in statsByHost and end here
     * without a record.
     */
    override fun onRequestSuccess(request: ImageRequest?, requestId: String, p2: Boolean) {
        val endTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                pendingStats.remove(requestId)
                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }
                val stats = statsByHost[host] ?: return
                val stats2 = stats[requestId] ?: return

                stats2.endTime = endTime
                stats2.result = Stats.Result2.SUCCESS
                logStats(request, stats2, null)
                cleanup(this@FrescoRequestListener)
            }
        })
    }

    /**
     * Records the reason, drops the pending entry and, unless the network is judged stable, marks
     * the stat FAILURE; a queued connectivity test's callback reads stats2 later.
     */
    override fun onRequestFailure(request: ImageRequest?, requestId: String, throwable: Throwable?, p3: Boolean) {
        val failureTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                val reason = ""
                if (throwable != null) {
                    val name = throwable.javaClass.name
                    // Only the first failure per exception class is kept until cleanup clears
                    // failReasons, so the map holds at most one entry per class.
                    if (!TextUtils.isEmpty(name) && !failReasons.containsKey(name)) {
                        failReasons[name] = "uri : ${if (request != null) request.sourceUri.toString() else ""}, throwable : ${throwable.toString()}"
                    }
                }

                pendingStats.remove(requestId)
                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }
                val stats = statsByHost[host] ?: return
                val stats2 = stats[requestId] ?: return

                val uri = stats2.uri
                // When Commons.isStableNetwork returns true for this uri and network window, the
                // stat is discarded with no result, log or cleanup call.
                if (Commons.isStableNetwork(uri?.toString() ?: reason, stats2.beginNetworkTime, stats2.endNetworkTime)) {
                    stats.remove(requestId)
                    return
                }

                // The test is queued only for network loads with a throwable; stats2, dnsIp and
                // startTime are captured so its callback can pass the test outcome to
                // reportFailure.
                if (throwable != null && request != null && uri != null && stats2.loadFrom == Stats.LoadFrom.NETWORK) {
                    val inForeground = BloodEyeApplication.getInstance().resumedActivityCount > 0
                    val googlePingConfig = GoolgePingConfig(Exception(throwable), "www.google.com", 80, 10000, inForeground)
                    BloodEyeApplication.getInstance()
                    val dnsIp = NetworkUtil.getDnsIp()
                    val startTime = System.nanoTime()

                    googlePingConfig.setTestCb { isSuccess ->
                        reportFailure(uri, failureTime, stats2, throwable, dnsIp, startTime, isSuccess)
                    }
                    NetTestManager.getInstance().addNetTask(googlePingConfig)
                }

                stats2.endTime = failureTime
                stats2.result = Stats.Result2.FAILURE
                logStats(request, stats2, throwable)
                cleanup(this@FrescoRequestListener)
            }

            // Builds one FrescoFailReport row: requestTime is failureTime minus beginTime in ms,
            // e.g. 1500 - 1000 = 500; the connect result is 1 if the test succeeded, else 2;
            // inForeground is 1 while any activity is resumed.
            private fun reportFailure(uri: Uri, requestTime: Long, stat2: Stats, throwable: Throwable, dnsIp: String, startTime: Long, connectResult: Boolean) {
                val failReport = FrescoFailReport()
                val requestTime = (requestTime - stat2.beginTime).toInt()
                val connectResultInt = (if (connectResult) 1 else 2).toByte()
                // Measured in nanoseconds and converted to milliseconds before the cast to Int.
                val pingTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime).toInt()
                val inForeground = (if (BloodEyeApplication.getInstance().resumedActivityCount > 0) 1 else 0).toByte()
                // The specific IOException subclasses come before the plain IOException branch
                // because when takes the first matching branch.
                val reason = when (throwable) {
                    is SocketException -> {
                        4
                    }
                    is UnknownHostException -> {
                        5
                    }
                    is ProtocolException -> {
                        6
                    }
                    is SocketTimeoutException -> {
                        7
                    }
                    is IllegalArgumentException -> {
                        8
                    }
                    is DecodeException -> {
                        9
                    }
                    is FileNotFoundException -> {
                        10
                    }
                    is IOException -> {
                        // A generic IOException is classed by its text: containing 403 gives 2,
                        // else containing 404 gives 3, else 1; a message with both numbers gives
                        // 2.
                        val buf = throwable.toString()
                        if (buf.contains("403")) {
                            2
                        } else if (buf.contains("404")) {
                            3
                        } else {
                            1
                        }
                    }
                    else -> {
                        11
                    }
                }
                failReport.reportFailure(uri, requestTime, reason, throwable.toString(), dnsIp, connectResultInt, pingTime, inForeground)
            }
        })
    }

    /**
     * Cancellation carries only the id, so request and host come from the pending Stats; if
     * success or failure already removed it, nothing happens.
     */
    override fun onRequestCancellation(requestId: String) {
        val endTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                val stats2 = pendingStats.remove(requestId) ?: return
                val request = stats2.request ?: return
                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }

                val stats = statsByHost[host] ?: return
                val stats3 = stats[requestId] ?: return
                stats3.endTime = endTime
                stats3.result = Stats.Result2.CANCEL
                logStats(null, stats3, null)
                cleanup(this@FrescoRequestListener)
            }
        })
    }

    /**
     * Moves the pending Stats into statsByHost under its host, creating the host map on first use,
     * and stamps beginNetworkTime; only the network fetch producer is handled.
     */
    override fun onProducerStart(requestId: String, p1: String?) {
        if (networkFetchProducerName.equals(p1, true)) {
            val startTime = System.currentTimeMillis()
            BackgroundThread.post(object : Runnable {
                override fun run() {
                    val stats = pendingStats[requestId] ?: return
                    val request = stats.request ?: return
                    val host = getHost(request)
                    if (TextUtils.isEmpty(host)) {
                        return
                    }
                    val uri: Uri = request.sourceUri ?: return
                    val scheme = uri.scheme
                    if (!(ImageUtils.FrescoScheme.HTTP.scheme.equals(scheme, true)
                                    || ImageUtils.FrescoScheme.HTTPS.scheme.equals(scheme, true))) {
                        return
                    }

                    var urlHost = statsByHost[host]
                    if (urlHost == null) {
                        urlHost = HashMap()
                        statsByHost[host] = urlHost
                    }

                    stats.loadFrom = Stats.LoadFrom.NETWORK
                    stats.uri = uri
                    stats.beginNetworkTime = startTime
                    urlHost[requestId] = stats
                }
            })
        }
    }

    /**
     * Stamps endNetworkTime only while the request is still pending; if the request-end callback
     * ran first, pendingStats no longer holds it and endNetworkTime stays 0.
     */
    override fun onProducerFinishWithSuccess(requestId: String?, producerName: String?, extraMap: MutableMap<String, String>?) {
        val endTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                val isNetworkFetchProducer = networkFetchProducerName.equals(producerName, ignoreCase = true)
                // 以下均在 BackgroundThread 执行，所以 pendingStats 和 statsByHost 也只在 BackgroundThread 中操作
                val stats = pendingStats[requestId]

                if (stats == null) {
                    return
                }

                if (!isNetworkFetchProducer) {
                    return
                }

                val request = stats.request
                if (request == null) {
                    return
                }

                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }

                val urlHost = statsByHost[host] ?: return
                val stats2 = urlHost[requestId] ?: return

                stats2.loadFrom = Stats.LoadFrom.NETWORK
                stats2.endNetworkTime = endTime
            }
        })
    }

    /**
     * A failed network fetch still closes the network window, so cleanup can compute its duration.
     */
    override fun onProducerFinishWithFailure(requestId: String?, producerName: String?, throwable: Throwable?, extraMap: MutableMap<String, String>?) {
        val endTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                val isNetworkFetchProducer = networkFetchProducerName.equals(producerName, ignoreCase = true)
                // 以下均在 BackgroundThread 执行，所以 pendingStats 和 statsByHost 也只在 BackgroundThread 中操作
                val stats = pendingStats[requestId]

                if (stats == null) {
                    return
                }

                if (!isNetworkFetchProducer) {
                    return
                }

                val request = stats.request
                if (request == null) {
                    return
                }

                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }

                val urlHost = statsByHost[host] ?: return
                val stats2 = urlHost[requestId] ?: return

                if (networkFetchProducerName.equals(producerName, ignoreCase = true)) {
                    stats2.loadFrom = Stats.LoadFrom.NETWORK
                    stats2.endNetworkTime = endTime
                }
            }
        })
    }

    /**
     * A cancelled network fetch also closes the network window, so cleanup can time it and check
     * it for slowness.
     */
    override fun onProducerFinishWithCancellation(requestId: String?, producerName: String?, extraMap: MutableMap<String, String>?) {
        val endTime = System.currentTimeMillis()
        BackgroundThread.post(object : Runnable {
            override fun run() {
                val isNetworkFetchProducer = networkFetchProducerName.equals(producerName, ignoreCase = true)
                // 以下均在 BackgroundThread 执行，所以 pendingStats 和 statsByHost 也只在 BackgroundThread 中操作
                val stats = pendingStats[requestId]

                if (stats == null) {
                    return
                }

                if (!isNetworkFetchProducer) {
                    return
                }

                val request = stats.request
                if (request == null) {
                    return
                }

                val host = getHost(request)
                if (TextUtils.isEmpty(host)) {
                    return
                }

                val urlHost = statsByHost[host] ?: return
                val stats2 = urlHost[requestId] ?: return

                stats2.loadFrom = Stats.LoadFrom.NETWORK
                stats2.endNetworkTime = endTime
            }
        })
    }

    // 该回调未用到
    override fun onProducerEvent(p0: String?, p1: String?, p2: String?) {
    }

    // 该回调未用到
    override fun onUltimateProducerReached(p0: String?, p1: String?, p2: Boolean) {
    }

    // 该回调未用到
    override fun requiresExtraMap(requestId: String?): Boolean {
        return false
    }
}
