/*
 * VK authorization callback that forwards the token, with the VideoDataInfo captured at
 * construction, to ShareMgr.shareToVkWithToken to share that video.
 */
package com.cmcm.live.utils;

import com.cmcm.cmlive.activity.VideoDataInfo;

final class ShareMgrVkAuthCallback implements IShareDelegate.VKCallback {
    final ShareMgr shareMgr;
    final VideoDataInfo videoInfo;

    ShareMgrVkAuthCallback(ShareMgr shareMgr1, VideoDataInfo videoInfo1) {
        shareMgr = shareMgr1;
        videoInfo = videoInfo1;
    }

    @Override
    public final void onResult(String token) {
        ShareMgr.shareToVkWithToken(shareMgr, videoInfo, token);
    }
}
