/*
 * Collects local videos from the MediaStore and turns a chosen clip into an edited short video.
 * loadSdCardVideos pages through external videos on a worker thread and keeps clips of 6 seconds
 * to 10 minutes that have a thumbnail file or a frame from loadThumbnail. It posts the result to
 * the handler given to the constructor. generateShortCut builds a KsyRecordClientConfig from
 * remote settings and runs a ShortVideoGenerateClient over a time range, reporting encoder events
 * through the same handler. The public cancelled flag is read on the worker and handler threads to
 * hold back callbacks, and release stops the running generator and releases the screenshot
 * generator.
 */
package com.cmcm.shortvideo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.provider.MediaStore;

import com.cm.common.util.StringUtil;
import com.cmcm.cmlive.activity.fragment.ViewNewSelectBean;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.core.ShortVideoGenerateClient;
import com.ralviria.recordlib.service.core.ShortVideoRecorder;
import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;
import com.ralviria.recordlib.service.util.MediaRecHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShortCutVideoManager {
    /**
     * Result callback shared by the loaders and generators. onDataReady carries a result object (a
     * list, a bean or edited video info), and onFinish reports an outcome without data.
     */
    public interface ShortCutactionCall
    {
        public void onDataReady(Object object);
        public void onFinish(boolean isSucc);
    }
    /**
     * Set by callers to stop work. It is volatile so the worker thread and the handler's thread
     * both see the change. It is checked inside the query loop and again in each posted runnable.
     */
    public volatile boolean cancelled = false;
    /**
     * The offset is a 1-based page number of 18 rows: page 1 skips 0 rows and page 3 skips (3 - 1)
     * * 18 = 36. Results are delivered only through callbackHandler, so with a null handler the
     * callback is never called.
     */
    public void loadSdCardVideos(final Activity activity, final int offset, final ShortCutactionCall callback)
    {
        // The list is filled on the worker thread and read on the handler's thread only after the
        // loop ends and the post is made.
        final ArrayList results = new ArrayList<ViewNewSelectBean>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver crContentResolver = activity.getContentResolver();
                String[] projection = new String[] {
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION
                };
                // hasVideos is an instance field reset on each call. It turns true as soon as the
                // page has a row, even if every row is later filtered out, and concurrent calls
                // share it.
                hasVideos = false;
                // pages of 18 videos, newest first
                Cursor cursor = crContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Video.Media._ID + " COLLATE LOCALIZED DESC limit 18 offset " + (offset - 1) * 18);
                if(cursor.moveToFirst()){
                    do {
                        hasVideos = true;
                        ViewNewSelectBean media = new ViewNewSelectBean();
                        media.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // The DURATION column, in milliseconds, is stored in timestamp, and the
                        // length filter below reads it.
                        media.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        media.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                        media.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));

                        // The MediaStore id links this video to its rows in the thumbnails table.
                        int originalId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                        // 获取视频缩略图列表
                        String[] thum = { MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA };
                        Cursor cursor2 = crContentResolver.query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thum, MediaStore.Video.Thumbnails.VIDEO_ID
                                        + "=" + originalId, null, null);
                        // The thumbnail cursor is closed after its first row, if any, has been read.
                        if (cursor2.moveToFirst()) {
                            if (!cursor2.isClosed()) {
                                media.title = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                                if (cursor2 != null && !cursor2.isClosed()) {
                                    cursor2.close();
                                }
                            }
                        }
                        if (cursor2 != null && !cursor2.isClosed()) {
                            cursor2.close();
                        }

                        // Only clips from 6000 ms to 600000 ms, that is 6 seconds to 10 minutes,
                        // are kept. A 5900 ms clip is skipped.
                        if (media.timestamp >= 6000L && media.timestamp <= 600000L) {
                            // When the thumbnail path is missing or is not a regular file, a frame
                            // is decoded instead. On success the title is cleared so the bean
                            // carries a bitmap rather than a path, and on failure the video is
                            // dropped.
                            if (!isFileExists(media.title)) {
                                if (loadThumbnail(media.filePath, media)) {
                                    media.title = null;
                                    results.add(media);
                                }
                            } else {
                                results.add(media);
                            }
                        }
                        // Returning here closes the main cursor and skips posting any callback.
                        if (cancelled) {
                            // The loop is left early without reaching the callback post.
                            cursor.close();
                            return;
                        }
                    }while (cursor.moveToNext());

                }

                if (cursor != null && !cursor.isClosed())
                    cursor.close();

                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                return;
                            }

                            // A page with kept clips goes to onDataReady. Otherwise onFinish gets
                            // hasVideos: true when, say, 18 rows were read but all were too short,
                            // and false when the page was empty.
                            if (results!=null && results.size()>0)
                            {
                                callback.onDataReady(results);
                            }else
                            {
                                callback.onFinish(hasVideos);
                            }
                        }
                    });
                }
            }
        }, "ShortCutVideoManager_getSDCardVideoList").start();
    }

    /**
     * Returns false for an empty path, a missing file or a directory, and also when File handling
     * throws a runtime exception.
     */
    private static boolean isFileExists(final String path) {
        if (StringUtil.isEmpty(path))
            return false;
        // test if file exists and is not a directory.
        boolean isExists = false;
        try {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                isExists = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return isExists;
    }


    /**
     * Handler through which every posted result callback runs; only the constructor sets it.
     */
    Handler callbackHandler;

    public ShortCutVideoManager(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;

    }

    /**
     * Accepts only existing files whose path ends in ".mp4", and on success stores the frame from
     * getFrameAtTime as the bean's thumbnail. The latest-video query task calls it too.
     */
    static boolean loadThumbnail(String videoPath, ViewNewSelectBean media) {
        File f = new File(videoPath);
        if (!f.exists() || !videoPath.endsWith(".mp4"))
            return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // When no frame comes back or setDataSource throws, the method returns false; the
            // retriever is released on every path.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                media.thumbnail = bitmap;
            } else
                return false;
        } catch (RuntimeException ex) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Generator of the current generateShortCut call. release clears it, and so does the success
     * post after it has delivered the data.
     */
    private ShortVideoGenerateClient generateClient;

    /**
     * Assigned by callers. release calls its release method but leaves the field set.
     */
    public GenerateScreenShots screenShotGenerator;
    /**
     * Stops a running generation with stopVideoClient(false) and drops the reference, so a later
     * onFileGenFinished post finds null and delivers no data.
     */
    public void release() {
        if (generateClient != null) {
            generateClient.stopVideoClient(false);
            generateClient = null;
        }
        if (screenShotGenerator != null) {
            screenShotGenerator.release();
        }
    }
    /**
     * Written by the latest-video query task and kept across its runs on the same manager.
     */
    String thumbnailPath = null;
    String videoPath = null;
    private boolean hasVideos=false;

    /**
     * When needTailor is set and the source is wider than 720 pixels, the output is first scaled
     * to 720 wide, and then the range begetime to endTime of videoFile is encoded. Config failures
     * call onFinish(false) at once on the caller's thread. Encoder results arrive later through
     * callbackHandler.
     */
    public void generateShortCut(Context context, final String videoFile,int witdh,int heigh,int orientation,boolean needTailor, long begetime, long endTime, final ShortCutactionCall callback) {
        int screenWidth = 720;
        if (needTailor && witdh > screenWidth) {
            // Example: a 1280x720 source gives a scale of 720/1280 = 0.5625, a height of 405,
            // rounded down to 400, so the output is 720x400.
            float temp = (float) screenWidth / (float) witdh;
            int height = (int) (temp * heigh);
            // keep the height a multiple of 16 for the encoder
            if (height % 16 != 0) {
                height = height / 16 * 16;
            }
            witdh = screenWidth;
            heigh = height;
        }

        KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();
        int mode = 2;
        builder.setMode(mode);
        builder.setVideoProfile(MediaRecHelper.getQuality(RemoteConfig.getShortRecLevel()));
        // With needTailor the computed size goes into the config. Otherwise the width and height
        // come from MediaRecHelper for the remote short recording level, while the client below
        // still gets the passed size.
        builder.setVideoWidth(needTailor ? witdh : MediaRecHelper.getVidWidthConfig(RemoteConfig.getShortRecLevel()));
        builder.setVideoHeigh(needTailor ? heigh : MediaRecHelper.getVidHeightConfig(RemoteConfig.getShortRecLevel()));
        builder.setVideoBitRate(RemoteConfig.getShortRecVbr());
        builder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
        builder.setVideoKeyframeInterval(RemoteConfig.getShortRecVki());
        builder.setAudioBitRate(RemoteConfig.getShortRecAbr());
        builder.setMediaCodecEnabled(true);
        builder.setRotateByCodec(false);
        KsyRecordClientConfig config = null;
        try {
            // A build exception and a null config both end the call with onFinish(false) before
            // any client is created.
            config = builder.build();
        } catch (Exception e) {
            callback.onFinish(false);
            e.printStackTrace();
            return;
        }
        if (config == null) {
            callback.onFinish(false);
            return;
        }
        // The client gets the possibly scaled size and callbackHandler, and the listener below
        // turns its events into callback calls.
        generateClient = new ShortVideoGenerateClient(context, witdh, heigh, orientation,36,0,1,callbackHandler);
        generateClient.getShortVideoRecorder().setOnVideoListener(new ShortVideoRecorder.OnVideoListener() {
            @Override
            public void onEncoderStarted(int codecType) {

            }

            @Override
            public void onEncoderSuspended(int codecType) {

            }

            @Override
            public void onEncoderFinished() {

            }

            // Encoder errors and file errors each post onFinish(false). Start, suspend and
            // encoder-finished events are ignored.
            @Override
            public void onEncoderError(ShortVideoRecorder.RecorderError error, String msg) {
                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFileGenStarted() {

            }

            @Override
            public void onFileGenFinished() {
                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The edited video info is read on the handler's thread, and the
                            // client is then dropped. If release ran first, no data is delivered.
                            if (callback != null && generateClient !=null) {
                                callback.onDataReady(generateClient.getMediaRecHelper().getEditVideoInfo());
                            }

                            generateClient = null;
                        }
                    });
                }
            }

            @Override
            public void onFileGenError(ShortVideoRecorder.RecorderError error, String msg) {
                if (callbackHandler != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish(false);
                            }
                        }
                    });
                }
            }
        });
        generateClient.setConfig(config);
        generateClient.setInPath(videoFile,"");
        generateClient.setUpEncoder(begetime, endTime,null,null);
    }

    /**
     * Adapts GenerateScreenShots progress to ShortCutactionCall and ignores frame and per-file
     * events. The final result is posted on the manager's handler: the list given to the
     * constructor on success, onFinish(false) otherwise.
     */
    public static final class ScreenshotGenerateCallback implements GenerateScreenShots.GenerateScreenShotsProgressCallback {
        final ShortCutactionCall callback;
        final ArrayList results;
        final ShortCutVideoManager manager;

        public ScreenshotGenerateCallback(ShortCutVideoManager shortCutVideoManager, ShortCutactionCall shortCutactionCall, ArrayList arrayList) {
            this.manager = shortCutVideoManager;
            this.callback = shortCutactionCall;
            this.results = arrayList;
        }

        @Override
        public final void onProgress(long currentFrame, long totalFrame) {
        }

        @Override
        public final void onOneShortCutGen(String pngFilePath) {
        }

        @Override
        public final void generateShortCutOver(final boolean succ) {
            // If the manager has no handler, the outcome is dropped.
            if (this.manager.callbackHandler != null) {
                this.manager.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succ) {
                            ScreenshotGenerateCallback.this.callback.onDataReady(ScreenshotGenerateCallback.this.results);
                        }else {
                            ScreenshotGenerateCallback.this.callback.onFinish(false);
                        }

                    }
                });
            }
        }
    }
}
