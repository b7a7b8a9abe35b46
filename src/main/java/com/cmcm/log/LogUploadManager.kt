/*
 * Uploads the app debug info and a zipped SDK log on a background thread, at most once per 20
 * minutes when started through uploadIfDue. Each upload goes through runWithRetry with up to four
 * attempts, and the shared uploading flag keeps a second upload thread from running while one is
 * active. The last upload time is stored only when both uploads succeed.
 */
package com.cmcm.log

import android.text.TextUtils
import com.cm.common.runtime.ApplicationDelegate
import com.cm.crash.ServiceConfigManager
import com.cmcm.debug.DebugInfoGen
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object LogUploadManager {

    @JvmStatic
    val uploading = AtomicBoolean(false)

    @JvmStatic
    fun tryUpload(block: (Int) -> Boolean): Boolean {
        return runWithRetry(block)
    }

    // 最多尝试4次（retry 0..3），成功即停止
    @JvmStatic
    private fun runWithRetry(block: (Int) -> Boolean): Boolean {
        var retry = 0
        var ret = false
        do {
            try {
                // A thrown exception leaves ret false, so it counts as a failed attempt and is
                // retried.
                ret = block(retry)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            if (ret) {
                break
            }
            retry += 1
        } while (retry <= 3)
        return ret
    }

    @JvmStatic
    fun uploadIfDue() {
        val lastUploadLogTime = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
            .getCheckLastLogUploadTime()
        val curr = System.currentTimeMillis()
        // 20 * 60 * 1000 is 1,200,000 ms, twenty minutes; an upload 19 minutes ago returns here.
        if ((curr - lastUploadLogTime) < 20 * 60 * 1000L) {
            return
        }
        uploadLog()
    }

    @JvmStatic
    fun uploadLog() {
        // Checked again inside the thread, where the flag is claimed atomically so only one
        // caller can pass.
        if (uploading.get()) {
            return
        }
        kotlin.concurrent.thread(name = "LogUploadManager_uploadLog") {
            if (!uploading.compareAndSet(false, true)) {
                onUploadFinished()
                return@thread
            }
            //uploadAppLog
            val ret1 = tryUpload {
                onUploadFinished()
                LogUploadUtils.uploadDebugInfo()
            }
            //uploadSdkLog
            val ret2 = tryUpload {
                onUploadFinished()
                // gen log zip
                DebugInfoGen.generate(false, true)
                // An empty path leaves file null and the elvis yields false, so the attempt fails
                // and is retried.
                val zipFilePath = DebugInfoGen.getLogZipPath()
                var file: File? = null
                if (!TextUtils.isEmpty(zipFilePath)) {
                    file = File(zipFilePath)
                }
                file?.let {
                    LogUploadUtils.uploadLog(
                        it,
                        "Android_${System.currentTimeMillis()}_Sdk_Log.zip"
                    )
                } ?: false
            }
            //更新时间
            if (ret1 && ret2) {
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                    .setCheckLastLogUploadTime(System.currentTimeMillis())
            }
            onUploadFinished()
            uploading.set(false)
        }
    }

    @JvmStatic
    fun onUploadFinished() {
    }
}
