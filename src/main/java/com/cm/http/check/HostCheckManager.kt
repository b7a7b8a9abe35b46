/*
 * Checks a fixed set of service hosts and switches to an alternate host when the current one stops
 * answering. Check lists come from a cache, a primary server request or a delayed backup task, and
 * each list is run on a new thread, where checkHosts and eachHostCheck probe every host's current
 * name against its candidates. A working alternate is stored in HostPreference and added to
 * replaceHosts, which replaceHost and buildHostJson read to rewrite names. Checks are started by
 * start(), by Wi‑Fi or mobile connectivity broadcasts, and by failure counts in
 * markHttpResultInner. A ToastStateManager holds an integer state that drives an in-app banner
 * through a listener posted to the main thread.
 */
package com.cm.http.check

import com.live.royal.R
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alterel.sdk.cmloginsdkjar.HostCheckBridge
import com.cm.common.common.AsyncActionCallback
import com.cm.common.util.BackgroundThread
import com.cm.common.util.DomainTypeUtil
import com.cm.common.util.NetworkUtil
import com.cmcm.http.check.HostDefine
import com.cmcm.http.check.HostCheckModuleImpl
import com.cmcm.http.check.HostPreference
import com.cmcm.util.OSVersionUtils
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

object HostCheckManager {
    /**
     * fetchHostData and ConnectivityReceiver read this to avoid starting a second fetch while a
     * check is running; other code reaches it through getHostCheckRunning.
     */
    private val hostCheckRunning = AtomicBoolean(false)
    /**
     * ConnectivityReceiver sets this when a network change arrives during a running check, so the
     * change is recorded rather than starting a parallel fetch.
     */
    private val pendingCheck = AtomicBoolean(false)
    /**
     * Once set through markCheckStarted, Wi‑Fi connectivity broadcasts no longer trigger a fetch.
     */
    private var checkStarted = false

    fun isCheckStarted() = checkStarted
    fun markCheckStarted() {
        checkStarted = true
    }

    fun getPendingCheck() = pendingCheck
    fun getHostCheckRunning() = hostCheckRunning

    @JvmStatic
    fun buildHostJson(hosts: List<String>): String {
        val sb = StringBuilder()
        sb.append("{")
        hosts.forEachIndexed { i, host ->
            if (replaceHosts.contains(host)) {
                sb.append("\"" + host + "\":\"" + HostPreference.resolveHost(host) + "\"")
            } else {
                sb.append("\"" + host + "\":\"" + host + "\"")
            }
            // The comma goes after every entry except the last, so the object has no trailing
            // comma.
            if (i != hosts.size - 1) {
                sb.append(",")
            }
        }
        sb.append("}")
        return sb.toString()
    }

    /**
     * Gates connectivity-triggered fetches on non-Wi‑Fi networks, in the same way checkStarted
     * gates Wi‑Fi.
     */
    private var connectChecked = false

    fun isConnectChecked() = connectChecked
    fun markConnectChecked() {
        connectChecked = true
    }

    /**
     * Holds the banner state: 0 initial, 1 and 2 checking, 3 and 4 and 5 end states (4 success, 5
     * failure), 6 hidden. stateListener receives (old, new) on the main thread.
     */
    class ToastStateManager {
        val state = AtomicInteger(0)
        var stateListener: ((Int, Int) -> Unit)? = null

        internal fun setState(newState: Int) {
            val oldState = state.get()
            log("setToastState: $oldState $newState")

            // A state never moves backwards, so a late "checking" update such as 4 to 1 cannot
            // overwrite a finished result.
            if (newState < oldState) {
                return
            }
            // from the initial state only a check start or a hide is accepted
            if (oldState == 0 && newState != 1 && newState != 2 && newState != 6) {
                return
            }
            // finished states only move on to hide
            if ((oldState != 4 && oldState != 5 && oldState != 3) || newState == 6) {
                // The value is stored before the post, and showToast reads state rather than the
                // newState argument, so the banner shows whatever state is current when the post
                // runs.
                state.set(newState)
                handler().post {
                    stateListener?.invoke(oldState, newState)
                }
            }
        }

        companion object
    }

    private val toastState = ToastStateManager()

    private val toastShowing = AtomicBoolean(false)

    /**
     * Per monitored host, an IntArray of [failures, requests] for the current sampling window.
     */
    private val httpResults = mutableMapOf<String, IntArray>()

    fun getToastState() = toastState
    fun getToastShowing() = toastShowing

    /**
     * Binds the banner to the given container. It returns early while a banner is marked showing
     * or when toasts are disabled. The local flag showing makes the layout inflate at most once
     * per attach, and the listener set at the end replaces any earlier one.
     */
    fun attachToast(context: Context, view: ViewGroup) {
        if (toastShowing.get()) {
            return
        }
        if (!HostCheckModule.isToastEnabled()) {
            return
        }

        var showing = false

        // A result of 0 means no text, so states 0, 3 and 6 clear the label.
        fun stateToStringRes(state: Int): Int = when (state) {
            1, 2 -> R.string.host_check_toast_checking
            4 -> R.string.host_check_toast_success
            5 -> R.string.host_check_toast_failed
            else -> 0
        }

        fun hideToast() {
            log("hideToast")
            view.removeAllViews()
            view.visibility = View.GONE
            toastState.stateListener = null
        }

        fun showToast() {
            if (!showing) {
                log("showToast")
                val toastContentView = LayoutInflater.from(context).inflate(R.layout.layout_host_check_toast, view, true)
                toastContentView.setOnClickListener {
                    // Tapping opens HostCheckActivity only in the failed state 5; in any other
                    // state the tap does nothing.
                    if (toastState.state.get() == 5) {
                        view.context?.apply {
                            val intent = Intent(this, HostCheckActivity::class.java)
                            // A non-Activity context cannot start an activity in its own task, so
                            // NEW_TASK is added when OSVersionUtils says it is required.
                            if (context !is Activity && OSVersionUtils.requiresNewTaskFlag()) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            startActivity(intent)
                        }
                    }
                }
                view.visibility = View.VISIBLE
                showing = true
            }

            val textView = view.findViewById<TextView>(R.id.toastText)
            textView?.apply {
                val strResId = stateToStringRes(toastState.state.get())
                text = if (strResId == 0) "" else context.getString(strResId)
            }
            toastShowing.set(true)
            //上报当前展示状态
            when (toastState.state.get()) {
                // The reported visit codes do not match the toast states: 1 and 2 report 1, 3
                // reports 4, 4 reports 2, 5 reports 3, and anything else reports 0.
                1, 2 -> HostCheckModule.reportVisitState(1)
                3 -> HostCheckModule.reportVisitState(4)
                4 -> HostCheckModule.reportVisitState(2)
                5 -> HostCheckModule.reportVisitState(3)
                else -> HostCheckModule.reportVisitState(0)
            }
        }

        // Attaching during a check shows the current state at once; states 0 and 6 keep the
        // container hidden.
        when (toastState.state.get()) {
            0,
            6 -> view.visibility = View.GONE
            else -> showToast()
        }

        // State 6 removes the views, and hideToast clears stateListener, so later states reach
        // this container only after attachToast is called again; every other state shows or
        // refreshes the banner.
        toastState.stateListener = { oldState, newState ->
            when (newState) {
                6 -> {
                    if (showing) {
                        hideToast()
                    }
                    showing = false
                }
                else -> showToast()
            }
        }
    }

    /**
     * Main-looper handler used for listener posts and for the delayed hide and backup-fetch tasks.
     */
    fun handler(): Handler {
        return mainHandler
    }


    fun setCheckStartTime(checkStartTime: Long) {
        this.checkStartTime = checkStartTime
    }

    fun setCheckTimer(checkTimer: Long) {
        this.checkTimer = checkTimer
    }

    fun setHostData(hostData: HostData?) {
        this.hostData = hostData
    }

    fun getHostData(): HostData? {
        return hostData
    }


    fun getCheckStartTime(): Long {
        return checkStartTime
    }

    fun getCheckTimer(): Long {
        return checkTimer
    }

    /**
     * checkHosts computes checkTimer as the current time minus checkStartTime, so checkStartTime
     * must be set before a check reaches its finishing host.
     */
    private var checkStartTime = 0L
    private var checkTimer = 0L
    /**
     * Cached check list. fetchCheckList returns it directly, and server callbacks are applied only
     * while it is null.
     */
    private var hostData: HostData? = null
    /**
     * Read on request threads by replaceHost and written on check threads. A copy-on-write set
     * lets iteration proceed while another thread adds or removes entries.
     */
    private val replaceHosts = CopyOnWriteArraySet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())


    fun log(msg: String) {
        HostCheckModule.log("host-check", msg)
    }

    /**
     * Goes through shouldCheck, so a check interval of -9 also clears stored replacements here.
     */
    fun isHostCheckEnabled(): Boolean {
        return shouldCheck()
    }


    /**
     * Runs on first access to the object. Hosts whose resolveHost result differs from the name are
     * seeded into replaceHosts, so replacements stored in HostPreference apply to URLs before any
     * new check.
     */
    init {
        HostCheckModule.setDelegate(HostCheckModuleImpl())
        HostDefine.HOST_REPLACE_ARRAY.forEach {
            if (it != HostPreference.resolveHost(it)) {
                replaceHosts.add(it)
                HostCheckModule.log("host-check", "has replace: $it")
            }
        }
        HostCheckBridge.getInstance().setInterface(HostCheckManagerBridgeInterface)
    }

    @JvmStatic
    fun replaceHost(url: String?): String? {
        if (url == null) return url
        if (url.isEmpty()) return url
        if (replaceHosts.isEmpty()) return url

        return kotlin.run {
            replaceHosts.forEach {
                if (url.contains(it)) {
                    HostCheckModule.log("host-check", "replace url: $url host: $it")
                    return@run url.replace(it, HostPreference.resolveHost(it))
                }
            }
            url
        }
    }

    private object ConnectivityReceiver : BroadcastReceiver() {
        /**
         * Registering for CONNECTIVITY_ACTION delivers the current sticky broadcast at once; this
         * flag makes that first delivery be ignored.
         */
        private var initialEvent = true

        override fun onReceive(context: Context?, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action && !initialEvent) {
                log("CONNECTIVITY_ACTION!!!")
                if (!isHostCheckEnabled()) {
                    return
                }
                // A null context or a null activeNetworkInfo (no network) skips the check.
                val connectivityManager = context?.let { it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
                connectivityManager?.activeNetworkInfo?.let {
                    if (it.isAvailable) {
                        // Wi‑Fi changes are gated by checkStarted and other networks by
                        // connectChecked; in both cases a running check only sets pendingCheck.
                        if (it.type == ConnectivityManager.TYPE_WIFI) {
                            if (!isCheckStarted()) {
                                log("startHostDataCheckBg for connectivity")
                                if (getHostCheckRunning().get()) {
                                    getPendingCheck().set(true)
                                } else {
                                    fetchHostData()
                                }
                            }
                        } else {
                            if (!isConnectChecked()) {
                                log("startHostDataCheckBg for connectivity")
                                if (getHostCheckRunning().get()) {
                                    getPendingCheck().set(true)
                                } else {
                                    fetchHostData()
                                }
                            }
                        }
                    }
                }
            }

            // Cleared after every broadcast, whatever its action.
            initialEvent = false
        }

    }

    /**
     * If checks are not due or there is no network, it returns before registering the receiver, so
     * no connectivity broadcast triggers a check until start runs again.
     */
    fun start() {
        HostCheckModule.log("host-check", "HostCheckManager start")
        if (!shouldCheck()) {
            return
        }

        if (!NetworkUtil.isNetworkAvailable(HostCheckModule.getContext())) {
            return
        }

        fetchHostData()

        //register receiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        HostCheckModule.getContext().registerReceiver(ConnectivityReceiver, intentFilter)
    }


    /**
     * Probes hosts in order and folds their results with AND. The banner result is set after host
     * index 1, or after index 0 when exactly one checked host is in HOST_REPLACE_ARRAY. With three
     * hosts, the banner reflects hosts 0 and 1, and host 2 is still probed afterwards.
     */
    private fun checkHosts(checks: List<HostInfo>) {
        HostCheckModule.log("host-check", "HostCheckManager checkHosts ${checks.size}")
        val fixedHosts = HostDefine.HOST_REPLACE_ARRAY.toSet()
        val fixedReplaces = checks.filter { fixedHosts.contains(it.host) }
        var result = true

        eachHostCheck(
                checks,
                { i, host, r ->
                    result = result && r

                    val checkFinish = when {
                        i == 1 -> true
                        i == 0 && fixedReplaces.size == 1 -> true
                        else -> false
                    }
                    if (checkFinish) {
                        val timer = System.currentTimeMillis() - getCheckStartTime()

                        setCheckTimer(timer)

                        // State 3 suppresses the success or failure banner; otherwise the result
                        // is shown and a hide task is posted for 5000 ms later.
                        val canContinue = toastState.state.get() != 3
                        if (canContinue) {
                            log("toast: onCheckEnd $result")
                            toastState.setState(if (result) 4 else 5)

                            handler().postDelayed(ToastHideTask(toastState), 5000)
                        }
                    }
                },
                { origin, now, ping, checks ->
                    return@eachHostCheck checkHostAndReplace(origin, now, ping, checks)
                }
        )
    }

    /**
     * Runs sequentially on the calling thread. Candidates are the origin (only when it is
     * currently replaced) plus the configured replaces, without repeating the origin. For origin
     * a, now b and replaces [b, c], the candidates are [a, b, c]. A host with no candidates counts
     * as a success without a probe.
     */
    fun eachHostCheck(checks: List<HostInfo>, eachHostInfoResult: (Int, String, Boolean) -> Unit, checkHostAndReplace: (String, String, Boolean, List<String>) -> Boolean) {
        checks.forEachIndexed { i, hostInfo ->
            val origin = hostInfo.host

            HostCheckModule.log("host-check", "origin: $origin")
            val now = HostPreference.resolveHost(origin)

            val hostCheck = mutableListOf<String>()
            if (origin != now) {
                hostCheck.add(origin)
            }
            val replaces = hostInfo.replaces.filter { !hostCheck.contains(it) }

            if (replaces.isNotEmpty()) {
                hostCheck.addAll(replaces)
            }

            val result = if (!hostCheck.isNotEmpty()) {
                HostCheckModule.log("host-check", "$origin checks is empty!!! next host")
                true
            } else {
                checkHostAndReplace(origin, now, hostInfo.pingPost, hostCheck)
            }

            eachHostInfoResult(i, origin, result)
        }
    }

    /**
     * Adapts the generic check to real probing: a candidate passes when checkUrlAsHost builds a
     * URL for it.
     */
    private fun checkHostAndReplace(origin: String, now: String, ping: Boolean, checks: List<String>): Boolean {
        //域名检测可用
        return checkHostAndReplace(origin, now, ping, checks,
                { origin_, host_, ping_ -> checkUrlAsHost(origin_, host_, ping_) != null },
                { log(it) })
    }

    private fun checkUrlAsHost(origin: String, host: String, ping: Boolean): URL? {
        return try {
            val url = origin.replace(Regex("http[s]{0,1}://\\S*?/"), "https://$host/")
            val u = URL(url)
            // Null when the URL cannot be built or the host does not answer its ping; checkUrl
            // only posts a task.
            checkUrl(u, ping)
            if (HostCheckUtils.checkHost(origin, host, ping)) u else null
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Probes the current host on the calling thread while a helper thread walks the candidates in
     * order and keeps the first that passes. If the current host passes, it returns true at once
     * and finish tells the helper to stop after its present probe. If it fails, it waits for the
     * helper and switches to the found candidate; it returns false when none passed.
     */
    fun checkHostAndReplace(
            origin: String,
            now: String,
            ping: Boolean,
            checks: List<String>,
            checkHost: (String, String, Boolean) -> Boolean,
            log: (String) -> Unit
    ): Boolean {
        log("checkHostAndReplace orgin:$origin now: $now  checks: $checks")

        var usefulHost = now
        var finish = false

        val countDownLatch = CountDownLatch(1)

        thread {
            log("new thread($origin) checkSize: ${checks.size}")
            for (check in checks) {
                val reusltNow = checkHost(origin, check, ping)
                log("new thread($origin) check: $check result: $reusltNow")
                if (finish) break
                if (reusltNow) {
                    usefulHost = check
                    break
                }
            }
            // Counts down after the loop ends, whether it broke early or ran out of candidates, so
            // await returns once the helper stops.
            countDownLatch.countDown()
        }

        var result = checkHost(origin, now, ping)
        log("check now: $now result: $result")
        if (!result) {
            //当前now不可用，使用其他域名检测然后切换
            log("check start wait!!")
            countDownLatch.await()
            log("wait end!!")
            // usefulHost starts as now, so a passing candidate equal to now causes no switch.
            if (usefulHost != now) {
                log("replace!!!! origin:$origin now:$now usefulHost:$usefulHost")
                HostCheckReplaceReport.reportReplace(origin, now, usefulHost)
                HostPreference.putHostReplacement(origin, usefulHost)
                DomainTypeUtil.copyDomainTrust(origin, usefulHost)

                //切换
                if (origin != usefulHost) {
                    replaceHosts.add(origin)
                } else {
                    replaceHosts.remove(origin)
                }
                result = true
            }
        }

        finish = true

        return result
    }


    private fun shouldCheck(): Boolean {
        // The interval is in minutes. -9 clears stored replacements and disables checks, other
        // negatives disable, and 0 is always due. With 30 and a last check 20 minutes ago,
        // 1,200,000 ms is below 1,800,000 ms, so no check runs.
        val interval = HostCheckModule.checkInterval()
        if (interval == -9) {
            HostPreference.clearAll()
            return false
        }
        if (interval < 0) {
            return false
        }
        val sp = HostCheckModule.lastCheckTime()
        val time = System.currentTimeMillis()
        return time - sp >= interval * 60 * 1000L
    }


    private fun fetchHostData() {
        if (hostCheckRunning.get()) {
            return
        }

        // The list is cached before runCheck, so later fetches reuse it instead of asking the
        // server.
        fetchCheckList {
            log("fetchCheckList: hostDataChecks back")
            setHostData(it)
            runCheck(it)
        }
    }

    fun runCheck(checkData: HostData) {
        thread(block = HostCheckRunner(checkData))
    }

    /**
     * fetch host check list, the cached one if present
     */
    fun fetchCheckList(block: (HostData) -> Unit) {
        // Read once into a local so the null check and the callback use the same value.
        val hostCache = hostData
        if (hostCache != null) {
            HostCheckModule.log("host-check", "fetchCheckList: host cache return!")
            block(hostCache)
            return
        }

        //domain
        HostCheckModule.isTest()

        val url = HostCheckModule.checkHostUrl()

        // The primary request starts now and a backup fetch is posted after 3000 ms. The server
        // callback delivers only while hostData is null, so the first successful response wins and
        // later ones are dropped.
        fetchCheckListFromServer(url, true, block)

        //backup wait 3 seconds
        handler().postDelayed(BackupFetchTask(false, block), 3000)
    }

    internal fun fetchCheckListFromServer(url: String, primary: Boolean = false, block: (HostData) -> Unit) {
        HostCheckModule.log("host-check", "fetchCheckListFromServer: $url $primary")
        HostCheckModule.requestCheckList(url, object : AsyncActionCallback {
            override fun onResult(result: Int, obj: Any?) {
                log("HostCheckManager checkList $result")
                // Result 1 with a HostData object is the only accepted success; other results are
                // ignored.
                if (result == 1 && obj != null && obj is HostData) {
                    if (getHostData() == null) {
                        setHostData(obj)
                        block(obj)
                    }
                }
            }
        }, primary)
    }

    fun markHttpResultInner(host: String, success: Boolean) {
        // Failures while offline are not counted, so a lost connection does not trigger host
        // switching.
        if (!success && !NetworkUtil.isNetworkAvailable(HostCheckModule.getContext())) {
            HostCheckModule.log("host-check", "markHttpResultInner isNetworkAvailable fail")
            return
        }
        // Only exact matches with a MonitoredHost url are tracked; other hosts return here.
        val monitoredHost = MonitoredHost.values().firstOrNull { it.url == host } ?: return

        if (!httpResults.containsKey(host)) {
            httpResults[host] = IntArray(2)
        }
        // [0] failures, [1] requests
        val counts = httpResults[host] ?: IntArray(2)
        val failCount = if (success) {
            counts[0]
        } else {
            counts[0]++
            counts[0]
        }
        counts[1]++
        val requestCount = counts[1]
        // The window is failThreshold / failRate * 100 requests: threshold 7 with failRate 10
        // gives 70, and threshold 2 gives 20. A failRate of 0 makes the float division infinite
        // and Math.round returns Int.MAX_VALUE, so the window is never reached.
        val sampleSize = Math.round(monitoredHost.failThreshold.toFloat() / HostCheckModule.failRate() * 100.0f)
        if (requestCount >= sampleSize) {
            if (failCount >= monitoredHost.failThreshold) {
                HostCheckModule.log("host-check", "markHttpResult: $host fail: $failCount check host!!!")
                fetchHostData()
                // fetchHostData returns early during a run, so the banner is moved to "checking"
                // only when this failure could have started a new fetch.
                if (!hostCheckRunning.get()) {
                    toastState.setState(1)
                }
                HostCheckModule.reportHttpFail(host, failCount, sampleSize)
            }
            // Both counters reset at the end of every window, whether or not the threshold was
            // reached.
            counts[0] = 0
            counts[1] = 0
        }
    }

    internal fun checkHostData(data: HostData) {
        // retryCount selects the mode: 0 checks hosts, 1 only clears stored replacements, 2 clears
        // them when data.timeout differs from the stored "version" (default 1) and then checks.
        // Any other value does nothing beyond storing data.timeout as the report version.
        HostCheckModule.log("host-check", "checkHostData reset: ${data.retryCount} version: ${data.timeout} size: ${data.hosts.size}")
        HostCheckConnectReport.connectVersion = data.timeout
        HostCheckReplaceReport.reportVersion = data.timeout

        when (data.retryCount) {
            0 -> {
                checkHosts(data.hosts)
            }
            1 -> {
                // 清理 替换？
                HostPreference.clearAll()
            }
            2 -> {
                val serverVersion = HostCheckConnectReport.connectVersion
                val clientVersion = HostPreference.currentPreference().getInt("version", 1)
                if (serverVersion != clientVersion) {
                    HostPreference.currentPreference().edit().putInt("version", HostCheckConnectReport.connectVersion).apply()
                    HostPreference.clearAll()
                }
                checkHosts(data.hosts)
            }
        }
    }


    /**
     * Only posts a HostOriginLogTask to BackgroundThread; the probe result comes from
     * HostCheckUtils.checkHost.
     */
    fun checkUrl(url: URL, ping: Boolean) {
        BackgroundThread.post(HostOriginLogTask(url, ping))
    }

    /**
     * url must equal the host string passed to markHttpResultInner exactly. failThreshold is the
     * failure count that triggers a check and also sets the size of the sampling window.
     */
    private enum class MonitoredHost(val url: String, val failThreshold: Int) {
        LIVE_KSMOBILE_NET("https://primary.api.example", 7),
        IAG_KSMOBILE_NET("https://secondary.api.example", 2),
        PROXY_KSMOBILE_COM("https://secondary-backup.api.example", 2)
    }
}
