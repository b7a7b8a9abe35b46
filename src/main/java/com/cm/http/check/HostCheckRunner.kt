/*
 * Runs one host check over the given HostData and returns at once while the manager's running flag
 * is set. During the check, delayed handler posts change the toast state: after 10 s to 2 if there
 * is no network, and after 30 s to 3, then to 6 five seconds later. When checkHostData returns, a
 * pending request reposts runCheck; otherwise the run is marked with markCheckStarted if
 * connected, or markConnectChecked if not. The finally block clears the flag and schedules the
 * next check.
 */
package com.cm.http.check

import com.cm.common.util.NetworkUtil
import com.cmcm.http.check.NetworkTypeBridge

/**
 * 开始检查host逻辑
 * 如果正在检查,打印日志
 */
internal class HostCheckRunner(private val data:HostData) :()->Unit{
    override fun invoke(){
        if (HostCheckManager.getHostCheckRunning().get()) {
            HostCheckManager.log("isChecking true return!!")
            return
        }
        try {
            HostCheckManager.getHostCheckRunning().set(true)
            HostCheckManager.setCheckStartTime(System.currentTimeMillis())

            val toastStateManager = HostCheckManager.getToastState()
            HostCheckManager.log("toast: onCheckStart")
            // Both timed posts check the running flag again, so they do nothing if the check
            // finished first.
            HostCheckManager.handler().postDelayed({
                if (HostCheckManager.getHostCheckRunning().get()) {
                    HostCheckManager.log("toast: onCheckStart 10s")
                    if (!NetworkUtil.isNetworkAvailable(HostCheckModule.getContext())) {
                        toastStateManager.setState(2)
                    }
                }
            }, 10000)
            HostCheckManager.handler().postDelayed({
                if (HostCheckManager.getHostCheckRunning().get()) {
                    HostCheckManager.log("toast: onCheckStart 30s")
                    toastStateManager.setState(3)
                    // This post does not check the flag, so state 6 always follows state 3 after 5
                    // s.
                    HostCheckManager.handler().postDelayed({                  //5s后隐藏toast
                                                toastStateManager.setState(6)
                                        }, 5000)
                }
            }, 30000)
            HostCheckManager.checkHostData(data)
            if (HostCheckManager.getPendingCheck().get()) { // 检查期间有新的检查请求,则重新检查
                // The flags are cleared before posting so the new runCheck is not stopped by the
                // early return.
                HostCheckManager.getHostCheckRunning().set(false)
                HostCheckManager.getPendingCheck().set(false)
                HostCheckManager.handler().post { HostCheckManager.runCheck(data) }
            } else {
                val currentTimeMs = System.currentTimeMillis()
                HostCheckModule.beginCheck()
                val netWorkTypeBridge = NetworkTypeBridge.getInstance()
                if (netWorkTypeBridge.isConnected){
                    HostCheckManager.markCheckStarted()
                }else{
                    HostCheckManager.markConnectChecked()
                }
            }
        } catch (ex: Exception) {
                ex.printStackTrace()
        } finally {
            HostCheckManager.getHostCheckRunning().set(false)
            // This runs on every path, including a reposted check, and passes this check's start
            // time with the interval.
            HostCheckModule.scheduleNext(HostCheckManager.getCheckStartTime() ,HostCheckModule.checkInterval().toLong())         //安排下一次检查
        }
    }
}
