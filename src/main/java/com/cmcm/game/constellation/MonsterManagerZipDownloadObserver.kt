package com.cmcm.game.constellation

import com.cm.common.download.DownloadObserver
import com.cm.common.download.DownloadRequest
import com.cmcm.game.monsterfighting.InfoManager
import com.cmcm.util.LogUtils
import com.ralviria.recordlib.service.util.KewlLiveLogger

import java.io.File

/**
 * On success it asks the handler to add the entry view on the UI thread. On failure it deletes the
 * partial file so a later download can start fresh.
 */
class MonsterManagerZipDownloadObserver(val manager: MonsterManager, val info: InfoManager) : DownloadObserver {
    override fun onUpdate(request: DownloadRequest) {
        val builder = StringBuilder("下载完成，结果：")
        builder.append(request.isReadyToUnzip())
        LogUtils.log()

        if (request.isReadyToUnzip()) { // success

            KewlLiveLogger.log("[MonsterManager] download success, and going on")
            manager.handler.obtainMessage(1, info).sendToTarget()
        } else if (request.isFailed()) {

            try {
                KewlLiveLogger.log("[MonsterManager] download resource failed!")

                val file = File(request.path)
                // Deletion errors are swallowed so a failed cleanup cannot crash the download
                // callback.
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
