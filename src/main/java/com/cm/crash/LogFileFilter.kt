/*
 * Chooses how many log files to keep from the given duration (fewer when it is short), then sorts
 * a copy of the files by path and returns only the first ones.
 */
package com.cm.crash

import java.io.File

object LogFileFilter {
    @JvmStatic
    fun filterLogFilesByTime(files: Array<File>, timeMills: Long): Array<File> {
        // Whole minutes come from integer division: 900000 ms gives 15, which falls in the
        // under-20 branch and keeps 4 files.
        val timeMin = timeMills / (60 * 1000)
        val num = when {
            timeMin < 10 ->
                //10分钟内,只要2个
                2
            timeMin < 20 ->
                //20分钟内 只要4个
                4
            timeMin < 30 ->
                //30分钟内 只要6个
                6
            else ->
                //超过30分钟 最大
                Int.MAX_VALUE
        }

        // Sorting the clone leaves the caller's array in its original order.
        val clone = files.clone()
        if (clone.size > 1) {
            clone.sortBy { it.absolutePath }
        }

        StringBuilder()
            .append("filterLogFileByTime")
            .append(" time: ")
            .append(timeMills)
            .append(" min：")
            .append(timeMin)
            .append(" num: ")
            .append(num)
            .append(" ")
            .append("\nsort:")
            .append(clone.map { it.absolutePath })
            .apply { NewsLog.debug() }

        var index = 0
        val list = mutableListOf<File>()
        clone.forEach {
            if (index++ < num) {
                list.add(it)
            }
        }

        return list.toTypedArray()
    }
}
