/*
 * Handles the result of loading a video capture image for an Instagram share. On success the
 * bitmap goes through a ShareMgr.ImageShareHelper and the Uri it yields is passed to
 * ShareMgr.shareInstagramUri. On failure the ShareMgr share state is reset and the cause is
 * logged.
 */
package com.cmcm.live.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.ralviria.recordlib.service.util.LogHelper;

final class InstagramImageCallback implements ImageUtils.LoadImageCallback {
    final ShareMgrInstagramImageLoadRunnable task;

    InstagramImageCallback(ShareMgrInstagramImageLoadRunnable task1) {
        task = task1;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap bitmap) {
        ShareMgr.ImageShareHelper helper = task.shareMgr.new ImageShareHelper(bitmap);
        helper.prepareImage();
        Uri uri = helper.getImageUri();
        ShareMgr.shareInstagramUri(task.shareMgr, uri);
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
        task.shareMgr.resetShareState();
        // The throwable text is logged only when both failReason and its throwable are non-null;
        // otherwise an empty string stands in.
        LogHelper.d("share", "shareToInstargam onLoadingFailed "
            + (failReason != null && failReason.throwable != null ? failReason.throwable
            .toString() : "") + " uriStr = " + imageUri);
    }
}
