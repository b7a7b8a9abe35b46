/*
 * Maps a toast state code to a string resource id.
 */
package com.cm.http.check

import com.live.royal.R

/**
 * 将检查状态转换为toast文字资源
 */
internal object StatusStringMapper: (Int) -> Int {
    override fun invoke(status: Int): Int {
        return statusToStringRes(status)
    }
    /**
     * States 1 and 2 share the under-repair text; any other code, such as 6, returns 0.
     */
    fun statusToStringRes(status:Int): Int {
        return when (status) {
            1 -> R.string.host_check_under_repair
            2 -> R.string.host_check_under_repair
            3 -> R.string.host_check_repair_timeout
            4 -> R.string.host_check_network_stable
            5 -> R.string.host_check_network_unable
            else -> 0
        }
    }
}
