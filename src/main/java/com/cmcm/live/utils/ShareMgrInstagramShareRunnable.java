/*
 * Shares the video capture directly from its path. The path is turned into a Uri with
 * UriUtils.fromPath and passed to ShareMgr.shareInstagramUri, and nothing happens when the path is
 * null or empty.
 */
package com.cmcm.live.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;

final class ShareMgrInstagramShareRunnable implements Runnable {
    final ShareMgr shareMgr;
    final VideoDataInfo videoInfo;

    ShareMgrInstagramShareRunnable(ShareMgr shareMgr1, VideoDataInfo videoInfo1) {
        shareMgr = shareMgr1;
        videoInfo = videoInfo1;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(videoInfo.videoCapture)) {
            Uri uri = UriUtils.fromPath(videoInfo.videoCapture);
            ShareMgr.shareInstagramUri(shareMgr, uri);
        }
    }
}
