/*
 * Plays a sequence of guide videos on a SurfaceView, taken from the files named "<number>.mp4" in
 * the guide directory in ascending numeric order. isFinished drives playback despite its name.
 * Each call starts the next video and returns true, and returns false once the list is used up.
 * The completion listener calls isFinished again to chain the videos, and fires onGuideCompleted
 * when nothing is left. Clicks on the surface are blocked for a delay worked out from each video's
 * metadata. pause and attachSurface detach and reattach the display, and destroy releases the
 * player and the pending click runnable.
 */
package com.cmcm.homepage.guide;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.MediaInfoParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultGuideManager implements IGuideManager {

    public interface OnGuideListener{
        void onGuideCompleted();
        void onGuideError();
    }

    /**
     * Sorted once when the object is built; currentIndex points at the next guide to play.
     */
    private List<GuideBO> guides = new ArrayList<>();
    private int currentIndex;

    SurfaceView surfaceView;
    MediaPlayer player;
    OnGuideListener listener;

    public DefaultGuideManager(SurfaceView surfaceView, OnGuideListener listener) {
        this.surfaceView = surfaceView;
        this.listener = listener;

        String guideDir = GuideUtil.getGuideDir();
        loadGuides(guideDir);
    }

    @Override
    public boolean isFinished() {
        if (currentIndex < guides.size()) {
            GuideBO next = guides.get(currentIndex);
            // The index moves forward before playback is tried, so a guide that fails is skipped
            // on the next call instead of being retried.
            currentIndex ++;
            // 播放完毕监听
            final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mediaPlayer) {
                    // Starts the next guide on completion; only when none remain is the listener
                    // told the sequence has completed.
                    if (!isFinished()) {
                        if (listener != null) {
                            listener.onGuideCompleted();
                        }
                    }
                }
            };
            String path = next.videoPath;
            // An empty path reports an error but still returns true, so the caller does not treat
            // the sequence as finished.
            if (TextUtils.isEmpty(path)) {
                if (null != listener) {
                    listener.onGuideError();
                }
                return true;
            }
            // One player is reused for every guide and reset before each new data source.
            if (player == null) {
                player = new MediaPlayer();
            }
            int mSeconds;
            MediaMetadataRetriever mmr = null;
            try{
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                // The metadata value is divided by 1000, then 10 is subtracted with a floor of 0.
                // For example 25000 gives 15 and 8000 gives 0. The result is the delay used for
                // re-enabling clicks.
                mSeconds = (int)(MediaInfoParser.metaInt(mmr,9,0)/1000);
                if(mSeconds < 10) {
                    mSeconds = 0;
                } else {
                    mSeconds -= 10;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (null != listener) {
                    listener.onGuideError();
                }
                ApplicationDelegate.a(1001, 1, "exception : " + ex.getMessage() + ", stack trace : " + Log.getStackTraceString(new Throwable()));
                return true;
            } finally {
                // The retriever is released whether reading succeeded or failed, and errors from
                // release are only logged.
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The surface stays unclickable until enableClickRunnable runs after the delay; that
            // runnable restores clickability only and does not set a click listener.
            surfaceView.setClickable(false);
            surfaceView.setOnClickListener(null);
            MainThreadHandler.a(enableClickRunnable, mSeconds);

            if (surfaceView != null) {
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setLooping(false);
                player.setOnCompletionListener(onCompletionListener);
                try {
                    player.setDataSource(path);
                    // Prepared asynchronously; the display is attached and playback started in
                    // onPrepared.
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                player.setDisplay(surfaceView.getHolder());
                                player.start();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (null != listener) {
                                    listener.onGuideError();
                                }
                                // The second argument is 2 for failures while starting prepared
                                // playback and 1 for metadata or data-source failures.
                                ApplicationDelegate.a(1001, 2, "exception : " + ex.getMessage() + ", stack trace : " + Log.getStackTraceString(new Throwable()));
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (null != listener) {
                        listener.onGuideError();
                    }
                    ApplicationDelegate.a(1001, 1, "exception : " + ex.getMessage() + ", stack trace : " + Log.getStackTraceString(new Throwable()));
                }
            }
            // Returns true even when setup failed after the error callback, since the guide has
            // been used up either way.
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        if (player != null) {
            // Pausing also detaches the display; attachSurface gives it a holder again and
            // restarts playback.
            player.pause();
            player.setDisplay(null);
        }
    }

    @Override
    public void attachSurface(SurfaceHolder holder) {
        if (player != null) {
            try {
                player.setDisplay(holder);
                player.start();
            } catch (Exception e) {
                // Failures here, such as calling before any data source is set, are only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void destroy() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the reference makes a later isFinished create a new player instead of
            // touching the released one.
            player = null;
        }
        MainThreadHandler.removeCallbacks(enableClickRunnable);
    }

    private void loadGuides(String path){
        File file = new File(path);
        // A missing or non-directory path leaves the list empty, so the first isFinished returns
        // false.
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file1 : files) {
                String absolutePath = file1.getAbsolutePath();
                String[] split = (file1.getName()).split("\\.");
                // Only names with exactly one dot and an "mp4" extension (case-sensitive) count.
                // "2.mp4" gets order 2, "a.b.mp4" is ignored, and "intro.mp4" is skipped because
                // its stem is not an integer.
                if(split.length == 2) {
                    String s1 = split[0];
                    if (TextUtils.equals(split[1], "mp4")) {
                        GuideBO bo = new GuideBO();
                        bo.videoPath = absolutePath;
                        try {
                            int i = Integer.parseInt(s1);
                            bo.order = i;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }

                        guides.add(bo);
                    }
                }
            }
            // Sorts ascending by order using GuideBO.compareTo; files with equal orders keep their
            // listing order because Collections.sort is stable.
            Collections.sort(guides);
        }
    }

    private Runnable enableClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (surfaceView != null) {
                surfaceView.setClickable(true);
            }
        }
    };
}
