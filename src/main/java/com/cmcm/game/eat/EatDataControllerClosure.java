package com.cmcm.game.eat;

import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;

/**
 * Download observer for one food zip URL. It ties download states to controller progress
 * notifications.
 */
public final class EatDataControllerClosure implements DownloadObserver {
    final EatDataController controller;
    final String url;

    public EatDataControllerClosure(EatDataController eatDataController, String str) {
        controller = eatDataController;
        url = str;
    }

    @Override
    public final void onUpdate(DownloadRequest downloadRequest) {
        // 下载中，通知进度
        if (downloadRequest.status == 2) {
            EatDataController.access$5200(controller, 1, downloadRequest.getProgress(), url);
            return;
        }
        if (downloadRequest.isReadyToUnzip()) {
            synchronized (controller.lock) {
                // The URL is removed before unzipping starts, so isFoodDownloading is false while
                // unzipAll runs. unzipAll removes it again afterwards.
                controller.downloadingUrls.remove(url);
            }
            EatDataController.access$5500(controller, url, downloadRequest.downloadInfo.outputDir);
        } else if (downloadRequest.isFailed()) {
            synchronized (controller.lock) {
                controller.downloadingUrls.remove(url);
            }
            // Failure is sent as status 3 with progress 100. unzipAll's own failure sends status 3
            // with 0.
            EatDataController.access$5200(controller, 3, 100.0F, url);
        }
    }
}
