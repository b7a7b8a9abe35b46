package com.cmcm.live.utils;

import com.cmcm.cmlive.activity.VideoDataInfo;

final class ShareMgrClosure3 implements IShareDelegate.VKCallback {
    final ShareMgr shareMgr;
    final VideoDataInfo videoInfo;

    ShareMgrClosure3(ShareMgr shareMgr1, VideoDataInfo videoInfo1) {
        shareMgr = shareMgr1;
        videoInfo = videoInfo1;
    }

    @Override
    public final void onResult(String token) {
        ShareMgr.access$5100(shareMgr, videoInfo, token);
    }
}
