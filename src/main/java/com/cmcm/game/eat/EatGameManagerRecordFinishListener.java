/*
 * Receives the recorder's file-generation callbacks at game end and turns a finished recording
 * into an upload. On success the work is posted to the manager's handler, which builds a
 * NormalVidInfo from the recorder's output path, stores it on the manager and starts the upload. A
 * missing output path or a generation error reports a failed game end to the listener.
 */
package com.cmcm.game.eat;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.ralviria.recordlib.service.core.ShortVideoRecorder;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.MediaRecHelper;

final class EatGameManagerRecordFinishListener extends ShortVideoRecorder.OnDefaultVideoListener {
    final EatGameManager manager;

    EatGameManagerRecordFinishListener(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final void onFileGenFinished() {
        // Without a handler nothing is posted, and the listener hears nothing about this
        // recording.
        if (this.manager.handler != null) {
            this.manager.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (EatGameManagerRecordFinishListener.this.manager.listener != null) {
                        ShortVideoRecorder shortVideoRecorderForRecord = EatGameManagerRecordFinishListener.this.manager.recordClient.getShortVideoRecorderForRecord();
                        // A missing recorder yields an empty path, which takes the failure branch
                        // below.
                        String outputPath = shortVideoRecorderForRecord != null ? shortVideoRecorderForRecord.getMediaRecHelper().getOutputPath() : "";
                        BaseMediaHelper mediaRecHelper = new MediaRecHelper(ApplicationDelegate.getContext());
                        // A fresh helper names the cover file; that path is used only when the
                        // video path is present.
                        String genCoverPath = mediaRecHelper.genCoverPath(mediaRecHelper.genFileName());
                        LogHelper.d("EAT", "onFileGenFinished, outputVideoPath : " + outputPath + ", recorder" + shortVideoRecorderForRecord);
                        if (!TextUtils.isEmpty(outputPath)) {
                            // Kept on the manager because the upload listener shares
                            // manager.vidInfo after a successful upload.
                            EatGameManagerRecordFinishListener.this.manager.vidInfo = new NormalVidInfo();
                            EatGameManagerRecordFinishListener.this.manager.vidInfo.uploadType = 4;
                            EatGameManagerRecordFinishListener.this.manager.vidInfo.videoPath = outputPath;
                            EatGameManagerRecordFinishListener.this.manager.vidInfo.coverPath = genCoverPath;
                            EatGameManager.uploadGameVideo(EatGameManagerRecordFinishListener.this.manager, EatGameManagerRecordFinishListener.this.manager.vidInfo, false);
                            return;
                        }
                        if (EatGameManagerRecordFinishListener.this.manager.listener != null) {
                            EatGameManagerRecordFinishListener.this.manager.listener.onGameEnded(false, null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onFileGenError(ShortVideoRecorder.RecorderError recorderError, String str) {
        // Unlike the finish callback, the error is reported directly on the calling thread rather
        // than posted to the handler.
        if (this.manager.listener != null) {
            this.manager.listener.onGameEnded(false, null);
        }
        LogHelper.d("EAT", "onFileGenError, error : " + str);
    }
}
