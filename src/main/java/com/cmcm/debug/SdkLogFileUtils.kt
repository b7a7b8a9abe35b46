/*
 * Finds the newest SDK log files in an imsdklogs folder, whose name is joined straight onto the
 * string from Commons.getStorageDir() with no separator added. Each getter builds the path again
 * and keeps files with its own name prefix and a .log suffix. It sorts them newest first by
 * modification time and returns at most two. A missing folder, a null listing or no matches give
 * an empty array, and nothing is kept between calls.
 */
package com.cmcm.debug

import com.cm.crash.Commons

import java.io.File

object SdkLogFileUtils {
    @JvmStatic
    val latestQavsdkLogs: Array<File>
        get() {
            val dir = File(Commons.getStorageDir() + "imsdklogs" + File.separator)
            if (!dir.exists()) {
                return arrayOf()
            }
            // listFiles() returns null when the path is not a directory or cannot be read, and the
            // elvis operator turns that into an empty list.
            val logFiles = dir.listFiles()?.filter { file ->
                file.name.startsWith("QAVSDK_") &&
                        file.name.endsWith(".log")
            }?.sortedByDescending { file -> file.lastModified() } ?: listOf()
            if (logFiles.isEmpty()) {
                return arrayOf()
            }
            // For example, five matches give subList(0, 2), the two newest, and one match gives
            // subList(0, 1).
            return logFiles.subList(0, logFiles.size.coerceAtMost(2)).toTypedArray()
        }

    @JvmStatic
    val latestImsdkLogs: Array<File>
        get() {
            val dir = File(Commons.getStorageDir() + "imsdklogs" + File.separator)
            if (!dir.exists()) {
                return arrayOf()
            }
            val logFiles = dir.listFiles()?.filter { file ->
                file.name.startsWith("imsdk_") &&
                        file.name.endsWith(".log")
            }?.sortedByDescending { file -> file.lastModified() } ?: listOf()
            if (logFiles.isEmpty()) {
                return arrayOf()
            }
            return logFiles.subList(0, logFiles.size.coerceAtMost(2)).toTypedArray()
        }
}
