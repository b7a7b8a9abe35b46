/*
 * Receives upload events for one NormalVidInfo in EditAttribActivity. On success it reads the
 * cover and video URLs from that same vidInfo and passes them to uploadUserVideo. On error it lets
 * the activity exit and posts EditAttribActivityUploadErrorRunnable to the main handler, so the UI
 * work runs on that handler's thread. The start, progress and message callbacks only log or do
 * nothing.
 */
package com.cmcm.user.account;

import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.ralviria.recordlib.service.util.LogHelper;

final class EditAttribActivityVideoUploadListener implements VidInfo.OnUploadListener {
    final EditAttribActivity activity;
    final NormalVidInfo vidInfo;

    EditAttribActivityVideoUploadListener(EditAttribActivity activity, NormalVidInfo vidInfo) {
        this.activity = activity;
        this.vidInfo = vidInfo;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess2(FeedBO feedBO) {
        LogHelper.d("EditAttribActivity", "handleVideoUpload onSuccess coverUrl = " + vidInfo.imageUrl + ", vidUrl = " + vidInfo.videoUrl);
        EditAttribActivity.uploadUserVideo(activity, vidInfo.imageUrl, vidInfo.videoUrl);
    }

    @Override
    public final void onProgress3(int i) {
    }

    @Override
    public final void onError(VidInfo.ErrorCode errorCode) {
        LogHelper.d("EditAttribActivity", "handleVideoUpload onFailure errorCode = " + errorCode);
        // canExit is set here, before the post, so exit is allowed even before the error toast has
        // been shown.
        activity.canExit = true;
        activity.mainHandler.post(new EditAttribActivityUploadErrorRunnable(this));
    }

    @Override
    public final void onMessage(String s) {
        LogHelper.d("EditAttribActivity", "handleVideoUpload onFileNotExist msg = " + s);
    }
}
