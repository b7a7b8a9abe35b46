package com.torrovex.cmvideo.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.cm.common.util.BackgroundThread;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.ralviria.recordlib.service.core.KsyRecordClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.widget.media.IRenderView;

/**
 * Records the live room's screen to an mp4 through a media projection (request code 4660), with a
 * cover frame taken from the finished file.
 */
public class ScreenRecorder {
    public static final int REQUEST_CODE = 4660;
    private static final List<String> pendingDeletes = new ArrayList<>();

    private final Context context;
    private final RecordCallback callback;
    private IRenderView renderView;
    private KsyRecordClient publisher;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    private boolean recording;

    public interface RecordCallback {
        void onRecordFinished(String videoPath, String coverPath);

        void onRecordStopped();
    }

    public ScreenRecorder(Activity activity, RecordCallback callback, IRenderView renderView) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        this.renderView = renderView;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Projection needs Android 5.0. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isRecordValid(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** A file the user chose not to keep; removed when the next recording starts or a recorder is released. */
    public static void addPendingDelete(String path) {
        if (path == null) {
            return;
        }
        synchronized (pendingDeletes) {
            pendingDeletes.add(path);
        }
    }

    private static void deletePending() {
        synchronized (pendingDeletes) {
            for (String path : pendingDeletes) {
                new File(path).delete();
            }
            pendingDeletes.clear();
        }
    }

    public final void requestProjection(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** The recording is sized to the player's view when one is set. */
    public final void setPlayerHolder(KewlPlayerVideoHolder holder) {
        if (holder != null && holder.renderView != null) {
            this.renderView = holder.renderView;
        }
    }

    /** While a publisher broadcasts it holds the microphone, so the recording is made without sound. */
    public final void setPublisher(KsyRecordClient publisher) {
        this.publisher = publisher;
    }

    public final void setProjectionResult(int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (this.projection != null) {
            this.projection.stop();
        }
        this.projection = manager.getMediaProjection(resultCode, data);
    }

    public final synchronized void startRecord() {
        if (recording || projection == null) {
            return;
        }
        deletePending();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        View view = renderView != null ? renderView.getView() : null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        // Encoders take even sizes only.
        width &= ~1;
        height &= ~1;
        File dir = context.getExternalFilesDir("record");
        if (dir == null) {
            dir = new File(context.getCacheDir(), "record");
        }
        dir.mkdirs();
        videoPath = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        boolean withAudio = publisher == null
                && context.checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        try {
            mediaRecorder = new MediaRecorder();
            if (withAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(20);
            mediaRecorder.prepare();
            virtualDisplay = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            BackgroundThread.post(new StartFailedReleaseVideoRunnable(this));
            BackgroundThread.post(new StartFailedReleaseAudioRunnable(this));
            new File(videoPath).delete();
            callback.onRecordStopped();
        }
    }

    /**
     * With share set, the file and its cover go to the callback; otherwise the recording is
     * dropped.
     */
    public final synchronized void stopRecord(boolean share) {
        if (!recording) {
            return;
        }
        recording = false;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when nothing was recorded yet.
            stopped = false;
        }
        releaseVideo();
        releaseAudio();
        if (!stopped) {
            new File(videoPath).delete();
            callback.onRecordStopped();
            return;
        }
        if (!share) {
            new File(videoPath).delete();
            return;
        }
        callback.onRecordFinished(videoPath, makeCover(videoPath));
    }

    private static String makeCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            String coverPath = path.substring(0, path.lastIndexOf('.')) + ".jpg";
            FileOutputStream out = new FileOutputStream(coverPath);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return coverPath;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    final synchronized void releaseVideo() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    final synchronized void releaseAudio() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public final void release() {
        stopRecord(false);
        BackgroundThread.post(new ReleaseVideoRunnable(this));
        BackgroundThread.post(new ReleaseAudioRunnable(this));
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        publisher = null;
        deletePending();
    }

    /**
     * Runnable that calls the recorder's releaseAudio, so it can be posted to another thread.
     */
    static final class StartFailedReleaseAudioRunnable implements Runnable {
        final ScreenRecorder recorder;

        StartFailedReleaseAudioRunnable(ScreenRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public final void run() {
            this.recorder.releaseAudio();
        }
    }

    /**
     * Runnable that calls the recorder's releaseAudio, so it can be posted to another thread.
     */
    static final class ReleaseAudioRunnable implements Runnable {
        final ScreenRecorder recorder;

        ReleaseAudioRunnable(ScreenRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public final void run() {
            this.recorder.releaseAudio();
        }
    }

    /**
     * Runnable that calls the recorder's releaseVideo, so it can be posted to another thread.
     */
    static final class StartFailedReleaseVideoRunnable implements Runnable {
        final ScreenRecorder recorder;

        StartFailedReleaseVideoRunnable(ScreenRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public final void run() {
            this.recorder.releaseVideo();
        }
    }

    /**
     * Runnable that calls the recorder's releaseVideo, so it can be posted to another thread.
     */
    static final class ReleaseVideoRunnable implements Runnable {
        final ScreenRecorder recorder;

        ReleaseVideoRunnable(ScreenRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public final void run() {
            this.recorder.releaseVideo();
        }
    }
}
