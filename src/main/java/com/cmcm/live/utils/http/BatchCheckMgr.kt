/*
 * Records the outcome of recent batched HTTP requests and blocks batching for an hour after
 * repeated failures. Outcomes reach recordBatchResult, which keeps the last five under a lock and,
 * when two or more of them fail, persists a failure flag and time through ServiceConfigManager;
 * isBatchCheckAllowed reads that state and clears the flag once the hour has passed.
 */
package com.cmcm.live.utils.http

import com.cm.common.runtime.ApplicationDelegate
import com.cm.crash.ServiceConfigManager
import com.cmcm.util.CloudConfigDefine
import com.cmcm.util.RandomUtil
import java.util.LinkedList

object BatchCheckMgr {

    private val recentResults = LinkedList<Boolean>()

    @JvmStatic
    fun isBatchCheckAllowed(): Boolean {
        // 检查云配开关
        if (!CloudConfigDefine.isMsgBatchCheckOn()) {
            // With the cloud switch off, batching is always allowed and the stored failure flag is
            // not consulted.
            return true
        }
        // 检查是否已标记批量检查失败
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).hasBatchCheckFail()) {
            // 判断时间间隔
            val lastBatchCheckTime = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getCheckLastBatchCheckTime()
            val currentTime = System.currentTimeMillis()
            // 60 * 60 * 1000 is 3,600,000 ms, one hour; a failure recorded 59 minutes ago still
            // returns false here.
            if (currentTime - lastBatchCheckTime <= 60 * 60 * 1000) {
                // 小于一小时不允许批量
                return false
            } else {
                // 大于一小时则清除失败标记
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setBatchCheckFail(false)
            }
        }
        return true
    }

    @JvmStatic
    fun markResponseCode(responseCode: Int) {
        recordBatchResult(responseCode < 400)
    }

    @JvmStatic
    fun markBatchStatus(responseCode: Int, status: Int) {
        if (responseCode >= 400 || status != 200) {
            recordBatchResult(false)
        } else {
            recordBatchResult(true)
        }
    }

    /**
     * 存储批量结果的
     * @param isSuccess
     */
    @JvmStatic
    fun recordBatchResult(isSuccess: Boolean) {
        synchronized(this) {
            recentResults.add(isSuccess)
            // Keeps only the five newest results, since poll drops the oldest from the head.
            while (recentResults.size > 5) {
                recentResults.poll()
            }
            // 统计
            if (RandomUtil.isWithinPerMille()) {
                // Sampled report where auto_close is true when the current window holds two or
                // more failures.
                val fail = recentResults.filter { !it }
                val autoClose = fail.size >= 2
                val map = HashMap<String, String>()
                map.put("auto_close", autoClose.toString())
                ApplicationDelegate.getReporter()
                    .report("kewl_http_batch_check", map, false, true)
            }


            if (!isSuccess) {
                // Once the flag is set, later failures do not refresh the stored time, so the
                // one-hour block counts from the first flag.
                if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).hasBatchCheckFail()) {
                    // 如果已经发生过不再记录了
                    return
                }
                // 最近5次中失败不少于2次则标记批量检查失败
                val fail = recentResults.filter { !it }
                if (fail.size >= 2) {
                    // 记录批量check失败
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setBatchCheckFail(true)
                    // 记录失败时间
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                        .setCheckLastBatchCheckTime(System.currentTimeMillis())
                }
            }
        }
    }
}
