package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

/**
 * Handles a video-info query: it refreshes the fragment's videoInfo and decides whether to play or
 * show the end screen. A null result or a failed query ends the activity.
 */
final class CMVideoPlayerFragmentVideoInfoCallback implements NetVideoStatUtils.IQueryVideoCallback {
    final CMVideoPlayerFragment fragment;
    final String idList;
    final boolean rollVideo;

    CMVideoPlayerFragmentVideoInfoCallback(CMVideoPlayerFragment fragment, String str) {
        this.fragment = fragment;
        this.idList = str;
        this.rollVideo = false;
    }

    @Override
    public final void onVideoInfoLoaded(VideoDataInfo videoInfo) {
        // Results that arrive after release, detach or activity destruction are ignored silently.
        if (!this.fragment.released && this.fragment.isAdded() && !this.fragment.hostActivity.destroyed) {
            if (this.fragment.shouldIgnoreResult()) {
                return;
            }
            if (videoInfo != null) {
                // Computed before videoInfo is replaced, because both flags compare old and new
                // state.
                boolean needExternalUpload = this.fragment.videoInfo.isStatusIdle() && !videoInfo.isStatusIdle();
                boolean needLoadPlayMode = this.fragment.videoInfo != null && this.fragment.videoInfo.playMode == -1 && StringUtil.isEmpty(this.fragment.videoInfo.videoSource);
                // idList is a comma-separated list of ids. Example: "a,b" splits into ["a","b"].
                // The switch only happens with more than one id.
                String[] videoIds = this.idList.split(",");
                boolean isVideoChanged = false;
                // the first requested id differs from the returned video: switch to it
                if (videoIds.length > 1 && !TextUtils.isEmpty(videoIds[0]) && !TextUtils.isEmpty(videoInfo.vid) && !TextUtils.equals(videoIds[0], videoInfo.vid)) {
                    this.fragment.switchVideo(videoInfo, videoIds);
                    isVideoChanged = true;
                }
                // The new info is decrypted with the fragment's key before it is stored, so stored
                // sources are already decrypted.
                if (!TextUtils.isEmpty(this.fragment.decryptKey)) {
                    videoInfo.decryptSmallSources(this.fragment.decryptKey);
                    videoInfo.decryptVideoSources(this.fragment.decryptKey);
                }
                // The comparison needs the old videoInfo, so it must run before the assignment
                // below.
                boolean z2 = CMVideoPlayerFragment.isSourceChanged(this.fragment.videoInfo, videoInfo);
                this.fragment.videoInfo = videoInfo;
                if (needLoadPlayMode) {
                    this.fragment.loadPlayMode();
                    this.fragment.applyPlayMode(true);
                }
                this.fragment.updateHostViews();
                if (this.fragment.videoInfo.isVTypeTen()) {
                    this.fragment.initAudioRoom();
                }
                // rollVideo is always false here, so the views are always refreshed.
                if (!this.rollVideo || isVideoChanged) {
                    this.fragment.refreshVideoViews();
                }
                // When the video was switched, the end-screen and play decision is skipped.
                if (!isVideoChanged) {
                    if (this.fragment.videoInfo.isStatusEnded()) {
                        this.fragment.showVideoEnd(new VideoEndInfo(false, 2, 3), 1);
                    } else if (needExternalUpload) {
                        this.fragment.showVideoEnd(new VideoEndInfo(false, 0, 2), 2);
                    } else if (TextUtils.isEmpty(this.fragment.videoInfo.videoSource)) {
                        this.fragment.showVideoEnd(new VideoEndInfo(false, 0, 2), 2);
                    } else {
                        this.fragment.startPlayback(z2);
                    }
                }
                this.fragment.onVideoInfoRefreshed();
                return;
            }
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.tips_network_error, 0);
            this.fragment.hostActivity.finish();
        }
    }

    @Override
    public final void onQueryFailed() {
        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.tips_network_error, 0);
        this.fragment.hostActivity.finish();
    }
}
