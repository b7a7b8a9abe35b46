/*
 * Runnable that sets the toast manager's state to 6, the state HostCheckRunner uses to hide the
 * toast.
 */
package com.cm.http.check

/**
 * 隐藏toast的任务
 */
internal class ToastHideTask(private val manager: HostCheckManager.ToastStateManager) : Runnable {
    override fun run() {
        manager.setState(6)
    }
}
