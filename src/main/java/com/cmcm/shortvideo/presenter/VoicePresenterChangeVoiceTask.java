/*
 * Rewrites a video's audio by running SoundTouch processFile from inputPath to outputPath on
 * whatever thread calls run. Then, if the presenter's activity is a VideoEditActivity that is not
 * finishing and has an mp4Processor, it opens the new audio there and tells the listener. The
 * handler is used only to post debug toasts before processing and with its elapsed time.
 */
package com.cmcm.shortvideo.presenter;

import android.os.Handler;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.soundtouch.SoundTouch;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;

public final class VoicePresenterChangeVoiceTask implements Runnable {
    final private VoicePresenter presenter;
    final private Handler handler;
    final private SoundTouch touch;
    final private String inputPath;
    final private String outputPath;
    final private VoicePresenter.OnChangeVoiceListener listener;

    // The constructor
    public VoicePresenterChangeVoiceTask(VoicePresenter presenter, Handler handler,
                           SoundTouch st, String inPath, String outPath, VoicePresenter.OnChangeVoiceListener listener) {
        this.presenter = presenter;
        touch = st;
        inputPath = inPath;
        outputPath = outPath;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public final void run() {
        long startTime, endTime;
        // process file
        startTime = System.currentTimeMillis();
        if (CommonConflict.DEBUG) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(BloodEyeApplication.getInstance(), "start process", Toast.LENGTH_SHORT);
                }
            });
        }
        // Blocks until processing returns, and the elapsed time is shown only when DEBUG is on.
        touch.processFile(inputPath, outputPath);
        endTime = System.currentTimeMillis();
        if (CommonConflict.DEBUG) {
            final long duration = endTime - startTime;
            handler.post(new Runnable() {

                @Override
                public void run() {

                    ToastUtils.show(BloodEyeApplication.getInstance(), "process finish, duration : " + duration + " MS", Toast.LENGTH_SHORT);
                }
            });
        }
        // The listener is called only when the new audio was opened; if the activity is missing,
        // finishing or of another type, the output file is still written but no one is told.
        if (presenter.activity != null && presenter.activity instanceof VideoEditActivity) {
            if (!presenter.activity.isFinishing()) {
                Mp4InputProcessor mp4Processor = ((VideoEditActivity) presenter.activity).mp4Processor;
                if (mp4Processor != null) {
                    mp4Processor.openNewAudio(outputPath);
                    if (listener != null) {
                        listener.onVoiceChanged();
                    }
                }
            }
        }
    }
}
