/*
 * Declares one callback, onUpdate, which receives a DownloadRequest; DownloadRequest holds one in
 * its observer field.
 */
package com.cm.common.download;

public interface DownloadObserver {
    void onUpdate(DownloadRequest downloadRequest);
}
