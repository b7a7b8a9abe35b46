package com.cmcm.cmlive.activity.fragment;

import com.cmcm.shortvideo.ShortVidWatermarkManager;
import com.ralviria.recordlib.service.util.BaseMediaHelper;

final class PublishShortVideoFragmentWatermarkShareCallback implements ShortVidWatermarkManager.ShortVidWaterMarkCallback {
    final PublishShortVideoFragment fragment;
    final BaseShareModule.LiveShareData shareData;

    PublishShortVideoFragmentWatermarkShareCallback(PublishShortVideoFragment fragment, BaseShareModule.LiveShareData liveShareData) {
        this.fragment = fragment;
        this.shareData = liveShareData;
    }

    @Override
    public final void onProgress2(int progress) {
    }

    @Override
    public final void onSuccess(Object obj) {
        this.fragment.dismissLoadingDialog();
        // On success the watermarked output path replaces the share URL before refreshShare, so
        // the share uses the new file.
        this.shareData.videoInfo.infoProxy.access_shareurl(((BaseMediaHelper.EditVideoInfo) obj).mOutputPath, 2);
        this.shareData.videoInfo.refreshFromProxy();
        this.fragment.shareManager.shareVideo(this.shareData);
    }

    @Override
    public final void onError() {
        // On failure the share still goes ahead, with the share data unchanged.
        this.fragment.dismissLoadingDialog();
        this.fragment.shareManager.shareVideo(this.shareData);
    }
}
