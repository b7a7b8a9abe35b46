/*
 * Runs an on-screen host connectivity check and lets the user upload the resulting log. onCreate
 * starts the check and requests a host list from a URL, falling back to
 * HostCheckManager.fetchCheckList. startCheckList keeps only defined hosts, checks them on a
 * worker thread, then enables the button for upload. Every message passes through appendLog into
 * the shared logBuilder, and checkState holds the outcome that uploadLog reports after writing the
 * log to a cache file.
 */
package com.cm.http.check

import com.live.royal.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.cm.common.common.AsyncActionCallback
import com.cm.common.util.NetworkUtil
import com.cmcm.http.check.HostDefine
import com.cmcm.http.check.getStackTraceString
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class HostCheckActivity : AppCompatActivity() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val logBuilder = StringBuilder()
    /**
     * Moves from INIT to SUCCESS or FAIL as hosts are checked. Once it is FAIL, nothing here sets
     * it back, so a single failed host marks the whole run failed.
     */
    private var checkState = AtomicInteger(State.INIT)

    private object State {
        const val INIT = 0
        const val SUCCESS = 1
        const val FAIL = 2
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host_check)

        findViewById<TextView>(R.id.title_left)!!.visibility = View.GONE
        findViewById<TextView>(R.id.title_right)!!.visibility = View.GONE
        findViewById<TextView>(R.id.title_text)!!.text = getString(R.string.host_check_setting)
        findViewById<LinearLayout>(R.id.left_area)!!.setOnClickListener { finish() }
        // The button stays disabled under the checking label until startCheckList finishes. The
        // upload click disables it again before uploading.
        findViewById<TextView>(R.id.btnCheck)!!.text = getString(R.string.host_check_checking)
        findViewById<TextView>(R.id.btnCheck)!!.isEnabled = false
        findViewById<TextView>(R.id.btnCheck)!!.setOnClickListener {
            findViewById<TextView>(R.id.btnCheck)!!.isEnabled = false

            // The upload does file and network work, so it runs off the main thread. The finish
            // message and label are posted back to the main handler even when the upload threw.
            thread {
                try {
                    uploadLog(this)
                } catch (e: Exception) {
                    log(this, e.getStackTraceString())
                    e.printStackTrace()
                }

                mainHandler.post {
                    log(this, "upload finish.")
                    findViewById<TextView>(R.id.btnCheck)!!.text = getString(R.string.host_check_upload_finish)
                }
            }
        }

        " ".run {
            // run is inline, so the return below leaves onCreate itself and skips the list request
            // when there is no network.
            appendLog(getString(R.string.host_check_check_start))

            if (!NetworkUtil.isNetworkAvailable(HostCheckModule.getContext())) {
                appendLog("Network unavailable!!!")
                return
            }

            HostCheckModule.beginCheck()
        }

        val NETWORK_URL = "https://api.example/dns/v1/index?all=1"
        HostCheckModule.requestCheckList(NETWORK_URL, object : AsyncActionCallback {
            override fun onResult(result: Int, data: Any?) {
                log(this@HostCheckActivity, "fetchCheckList-checkHostUrl reuslt: $result")
                // A HostData result with code 1 starts the check directly. Any other result falls
                // back to the manager's list, but only while the network is up.
                when {
                    (result == 1) && (data != null) && (data is HostData) -> {
                        startCheckList(this@HostCheckActivity, data.hosts)
                        return
                    }
                    !NetworkUtil.isNetworkAvailable(HostCheckModule.getContext()) -> {
                        log(this@HostCheckActivity, "Network unavailable!!!")
                        return
                    }
                    else ->
                        log(this@HostCheckActivity, "fetchCheckList-checkHostUrl fail!! use HostCheckManager.fetchCheckList")
                }

                if (!isFinishing) {
                    HostCheckManager.fetchCheckList { hostData ->
                        startCheckList(this@HostCheckActivity, hostData.hosts)
                    }
                }
            }
        }, false)
    }

    @SuppressLint("SetTextI18n")
    private fun appendLog(text: String) {
        // Every log line goes through the main handler, so logBuilder is only appended to on the
        // main thread.
        if (isFinishing) return

        mainHandler.post {
            // The lock guards against uploadLog reading logBuilder from its worker thread, and the
            // snapshot string is then shown in full.
            val shown = synchronized(logBuilder) {
                logBuilder.append(text)
                logBuilder.append('\n')
                logBuilder.toString()
            }
            findViewById<TextView>(R.id.textView)!!.text = shown

            findViewById<ScrollView>(R.id.scrollView)!!.fullScroll(View.FOCUS_DOWN)
        }
    }

    companion object {

        fun uploadLog(this_: HostCheckActivity) {
            this_.appendLog("log uploading ...")
            if (this_.isFinishing) return

            // The log is the header, three newlines, then a snapshot of what has been logged so
            // far. Lines that are posted but not yet run on the main thread are left out.
            val log = HostCheckModule.getLogHeader() + "\n\n\n" + synchronized(this_.logBuilder) { this_.logBuilder.toString() }
            val time = System.currentTimeMillis()
            val fileName = "host-check-" + time + ".log"

            val f = File(this_.cacheDir, fileName)
            f.writeText(log)

            this_.appendLog("please wait ...")

            // The check state is reported only when uploadLogFile returns true.
            if (HostCheckModule.uploadLogFile(f, fileName)) {
                HostCheckModule.reportCheckState(this_.checkState.get())
            }
            return
        }

        fun startCheckList(this_: HostCheckActivity, hosts: List<HostInfo>) {
            this_.appendLog("startCheckList  ${hosts.size}")
            if (this_.isFinishing) return

            thread {
                // Hosts missing from the defined set are dropped, so an empty set means checkHosts
                // gets an empty list.
                val DEFINE_HOSTS = HostDefine.HOST_REPLACE_ARRAY.toMutableSet()
                //过滤host
                val list = mutableListOf<HostInfo>()
                hosts.forEach {
                    if (DEFINE_HOSTS.contains(it.host)) {
                        list.add(it)
                    }
                }

                // If the checks throw, the exception is logged and the button stays disabled, so
                // no upload is offered.
                try {
                    checkHosts(this_, list)

                    this_.mainHandler.post {
                        this_.findViewById<TextView>(R.id.btnCheck)!!.text = this_.getString(R.string.host_check_upload_log)
                        this_.findViewById<TextView>(R.id.btnCheck)!!.isEnabled = true
                    }
                } catch (e: Exception) {
                    log(this_, e.getStackTraceString())
                    e.printStackTrace()
                }
            }

        }

        fun checkHosts(this_: HostCheckActivity, hosts: List<HostInfo>) {
            this_.appendLog("checkHosts ${hosts.size}")
            if (this_.isFinishing) return

            // eachHostCheck calls back once per host. Each replacement check goes through
            // checkHostAndReplace, which probes via checkHost and sets FAIL whenever it returns
            // false.
            HostCheckManager.eachHostCheck(hosts,
                eachHostInfoResult = {
                        index, origin, success ->
                    log(this_, "eachHostInfoResult: index:" + index + ",  origin: " + origin + ", result：" + success)
                },
                checkHostAndReplace = { origin, now, forceNoProxy, checks ->
                    val result = HostCheckManager.checkHostAndReplace(origin, now, forceNoProxy, checks,
                        checkHost = {
                                host, backupHost, forceNoProxy ->
                            checkHost(this_, host, backupHost, forceNoProxy)

                        },
                        log = {
                            log(this_, it)
                        }
                    )

                    if (!result) {
                        this_.checkState.set(State.FAIL)
                    }

                    result
                }
            )

            // FAIL from any host wins. Otherwise success is logged, which also happens for an
            // empty list, where checkState is still INIT.
            if (this_.checkState.get() == State.FAIL) {
                this_.appendLog(this_.getString(R.string.host_check_fail))
            } else {
                this_.appendLog(this_.getString(R.string.host_check_success))
            }
        }

        private fun checkHost(this_: HostCheckActivity, host: String, backupHost: String, forceNoProxy: Boolean): Boolean {
            // A finishing activity returns true without probing, so it never marks the run failed.
            if (this_.isFinishing) return true

            // Lines from one probe are collected locally and appended as a single block, which
            // keeps them together in the shared log.
            val logBuilder = StringBuilder()
            val success = HostCheckUtils.checkHostWithLog(host, backupHost, forceNoProxy) {
                logBuilder.append(it).append('\n')
            }

            logBuilder.append("checking finish $backupHost result: $success\n")
            this_.appendLog(logBuilder.toString())

            // FAIL is never overwritten: success then failure gives FAIL, and failure then success
            // stays FAIL.
            if (this_.checkState.get() != State.FAIL) {
                this_.checkState.set(if (success) State.SUCCESS else State.FAIL)
            }

            return success
        }

        private fun log(this_: HostCheckActivity, log: String) {
            this_.appendLog(log)
        }

    }

}
