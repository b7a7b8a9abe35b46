/*
 * Starts an asynchronous load of the video's capture image and hands the result to
 * InstagramImageCallback for the Instagram share. When the capture path is null or empty, nothing
 * is loaded.
 */
package com.cmcm.live.utils;

import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;

final class ShareMgrInstagramImageLoadRunnable implements Runnable {
    final ShareMgr shareMgr;
    final VideoDataInfo videoInfo;

    ShareMgrInstagramImageLoadRunnable(ShareMgr shareMgr1, VideoDataInfo videoInfo1) {
        shareMgr = shareMgr1;
        videoInfo = videoInfo1;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(videoInfo.videoCapture)) {
            CommonsSDK.loadImageDefault(videoInfo.videoCapture, new InstagramImageCallback(this));
        }
    }
}
