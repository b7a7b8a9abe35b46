/*
 * Burns a logo image, and optionally an "@ text" caption, into a short video and reports progress,
 * success or failure through a caller-supplied callback. A local path goes straight to
 * processVideo; a path starting with "http" is first downloaded by ShortDownLoadVidManager, which
 * calls back into this object. processVideo reads the video's size and rotation, builds the logo
 * bitmap and then the caption bitmap, positions both near the bottom-right of the picture, and
 * hands them to the encoder set up in startEncoding. The encoder's listeners post their results
 * through the handler. Each terminal event calls release(), which drops the downloader and the
 * encoder.
 */
package com.cmcm.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.livesdk.R;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.core.ShortVideoGenerateClient;
import com.ralviria.recordlib.service.core.ShortVideoRecorder;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.DimenUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.ralviria.recordlib.service.util.MediaRecHelper;

/**
 * Short video watermark manager, for adding watermark
 * Can add watermark on video stored in local path and remote path
 */
public class ShortVidWatermarkManager implements ShortDownLoadVidManager.DownLoadCallback {
    /**
     * Receives results from the manager. Results from the download and encoder listeners arrive
     * through the handler. Errors found in applyWatermark and processVideo are reported directly
     * on the calling thread.
     */
    public interface ShortVidWaterMarkCallback {
        /**
         * @param percent progress in percent
         */
        void onProgress2(int percent);

        /**
         * call when success
         */
        void onSuccess(Object info);

        /**
         * call when error
         */
        void onError();
    }

    private static final String TAG = ShortVidWatermarkManager.class.getSimpleName();
    private Context context;
    /**
     * Set by processVideo from the parsed video, before the bitmap builders read them to size and
     * clamp the watermarks.
     */
    private int videoWidth, videoHeight;
    private Handler handler;
    /**
     * Screen width in pixels. It sets the logo's size class in createLogoBitmap and is used for
     * both the width and the height of the encoded output.
     */
    private int defaultWidth;
    /**
     * Written by createLogoBitmap and reused by createTextBitmap, so the logo and the caption are
     * scaled by the same factor.
     */
    private float scaleRatio;
    private ShortVidWaterMarkCallback callback;
    private VideoWatermarkInfo watermarkInfo;
    private ShortVideoGenerateClient generateClient;

    /**
     * Share of the overall progress bar that belongs to encoding. It stays 1.0 for local videos
     * and is lowered by onProgress5 when a download comes first.
     */
    private float progressScale = 1.0f;

    /**
     * downloads a remote video before the watermark is applied
     */
    private ShortDownLoadVidManager downloadManager;

    /**
     * Constructor
     *
     * @param context
     * @param handler
     */
    public ShortVidWatermarkManager(Context context, Handler handler, ShortVidWaterMarkCallback callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        defaultWidth = DimenUtils.getScreenWidth(context);

    }

    /**
     * VideoWatermarkInfo holds all of the info about watermark
     */
    public static class VideoWatermarkInfo {
        /**
         * the video Path, it can either be local video or remote video
         * remote video starts with 'http'
         */
        public String videoPath;

        /**
         * the start time
         */
        public String startTime = "0";

        /**
         * the watermark text, optional.
         */
        public String watermarkText;

        public int marginX = 0;

        public int marginY = 0;

        public int rectWidth = 0;

        public int rectHeight = 0;
    }

    /**
     * apply watermark to a local or remote video
     */
    public final void applyWatermark(VideoWatermarkInfo videoInfo) {
        // Stored before the checks so that processVideo can read the caption text later, including
        // after an asynchronous download.
        watermarkInfo = videoInfo;

        // With no callback there is nowhere to report an error, so the call silently does nothing.
        if (callback == null) {
            return;
        }

        if (watermarkInfo == null) {
            callback.onError();
            return;
        }

        if (context == null) {
            callback.onError();
            return;
        }

        if (TextUtils.isEmpty(watermarkInfo.videoPath)) {
            callback.onError();
            return;
        }

        // Only the "http" prefix decides between remote and local. Any other non-empty string is
        // treated as a file path.
        if (watermarkInfo.videoPath.startsWith("http")) {
            // A new downloader is made on each remote call with this object as its listener. Its
            // onSuccess path then leads back into processVideo.
            downloadManager = new ShortDownLoadVidManager(context, handler, this);
            downloadManager.startDownload(watermarkInfo);

        } else {
            processVideo(watermarkInfo.videoPath);
        }
    }

    /**
     * add watermark to video
     *
     * @param path
     */
    private void processVideo(String path) {
        final MediaInfoParser mediaInfoParser = new MediaInfoParser();
        try {
            // A source that cannot be opened, or that has no video track, ends with onError before
            // any bitmap or encoder is created.
            mediaInfoParser.initDataSource(path);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
            e.printStackTrace();
            return;
        }
        if (!mediaInfoParser.hasVideo()) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        final int[] videoSize = mediaInfoParser.getVideoSize(mediaInfoParser.getVideoFormat());
        videoWidth = videoSize[0];
        videoHeight = videoSize[1];
        // The rotation is not applied here. It is passed on to the generate client with the
        // unrotated width and height.
        int degree = mediaInfoParser.getVideoRotation();

        final MediaEditHelper mediaEditHelper = new MediaEditHelper(context);

        mediaEditHelper.setPreVideoRect(new Rect(0, 0, videoWidth, videoHeight));

        // Must run before createTextBitmap, because createLogoBitmap sets scaleRatio, which the
        // caption builder reads to scale and trim its text.
        WrapBitmap logoBitmap = new WrapBitmap(createLogoBitmap());

        final int bitmapWidth = logoBitmap.getBitmap().getWidth();
        final int bitmapHeight = logoBitmap.getBitmap().getHeight();

        WrapBitmap wrapBitmap2 = null;
        // An empty or null caption skips the text bitmap entirely. The logo then sits a full 15 dp
        // margin above the bottom edge instead of above the caption.
        if (!TextUtils.isEmpty(watermarkInfo.watermarkText)) {
            wrapBitmap2 = new WrapBitmap(createTextBitmap(watermarkInfo.watermarkText));

            int bitmapWidth2 = wrapBitmap2.getBitmap().getWidth();
            int bitmapHeight2 = wrapBitmap2.getBitmap().getHeight();
            int left2;
            int right2;
            int bottom2;
            int top2;
            // In landscape the caption is right-aligned to the centered square of side
            // videoHeight, since right = w/2 + h/2 − margin. Margins are in dp, scaled by
            // videoWidth / screen width so that they follow the video's pixel size.
            if (videoWidth > videoHeight) {
                right2 = (int) (videoWidth / 2 + videoHeight / 2 -
                        DimenUtils.dp2px(context, 15) * videoWidth / DimenUtils.getScreenWidth(context));
                left2 = right2 - bitmapWidth2;
                bottom2 = (int) (videoHeight -
                        DimenUtils.dp2px(context, 10) * videoWidth / DimenUtils.getScreenWidth(context));
                top2 = bottom2 - bitmapHeight2;
            } else {
                // Portrait case, traced with a 1080×1920 video on a 1080 px screen, assuming dp2px
                // gives 45 for 15 dp and 30 for 10 dp: right2 = 1080 − 45 = 1035, and bottom2 =
                // 960 + 540 − 30 = 1470, the bottom of the centered 1080×1080 square less the
                // margin.
                right2 = (int) (videoWidth -
                        DimenUtils.dp2px(context, 15) * videoWidth / DimenUtils.getScreenWidth(context));
                left2 = right2 - bitmapWidth2;
                bottom2 = (int) (videoHeight / 2 + videoWidth / 2 -
                        DimenUtils.dp2px(context, 10) * videoWidth / DimenUtils.getScreenWidth(context));
                top2 = bottom2 - bitmapHeight2;
            }

            wrapBitmap2.setLoc(new Rect(left2, top2, right2, bottom2));
            mediaEditHelper.setChartetBitmap(wrapBitmap2);
        }

        int left;
        int right;
        int bottom;
        int top;

        //videoWidth > videoHeight indicates landscape video in default rotation
        // otherwise it means portrait video in default rotation
        if (videoWidth > videoHeight) {

            right = (int) (videoWidth / 2 + videoHeight / 2 -
                    DimenUtils.dp2px(context, 15) * videoWidth / DimenUtils.getScreenWidth(context));
            left = right - bitmapWidth;
            // The logo's bottom is raised by the caption bitmap's height so that the logo sits
            // directly above the caption. It uses a 15 dp margin rather than the caption's 10 dp.
            bottom = (int) (videoHeight
                    - DimenUtils.dp2px(context, 15) * videoWidth / DimenUtils.getScreenWidth(context) -
                    (wrapBitmap2 != null ? wrapBitmap2.getBitmap().getHeight() : 0));
            top = bottom - bitmapHeight;
        } else {
            right = (int) (videoWidth -
                    DimenUtils.dp2px(context, 15) * videoWidth / DimenUtils.getScreenWidth(context));
            left = right - bitmapWidth;
            bottom = (int) (videoHeight / 2 + videoWidth / 2 -
                    DimenUtils.dp2px(context, 15) * videoWidth / DimenUtils.getScreenWidth(context) -
                    (wrapBitmap2 != null ? wrapBitmap2.getBitmap().getHeight() : 0));
            top = bottom - bitmapHeight;
        }

        logoBitmap.setLoc(new Rect(left, top, right, bottom));
        mediaEditHelper.setChartetBitmap(logoBitmap);

        LogHelper.d(TAG, "left2:" + left + " right2:" + right + " top2:" + top + " bottom2:" + bottom
                + " videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " bitmapWidth :" + bitmapWidth +
                "  bitmapHeight:" + bitmapHeight);


        startEncoding(path, videoWidth, videoHeight, degree, mediaEditHelper);

    }

    /**
     * encodes the video with the image and text watermarks
     *
     * @param inputFile
     * @param videoWidth  video's width
     * @param videoHeight video's height
     * @param degree      video's rotation
     * @param mediaHelper mediaHelper can config some renderer
     */
    private void startEncoding(String inputFile, int videoWidth, int videoHeight, int degree, BaseMediaHelper mediaHelper) {
        if (TextUtils.isEmpty(inputFile)) {
            callback.onError();
            return;
        }

        KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();
        // The output frame is square, defaultWidth × defaultWidth. Quality, bitrates, frame rate
        // and keyframe interval come from remote configuration.
        builder.setMode(2);
        builder.setVideoProfile(MediaRecHelper.getQuality(RemoteConfig.getShortRecLevel()));
        builder.setVideoWidth(defaultWidth);
        builder.setVideoHeigh(defaultWidth);
        builder.setVideoBitRate(RemoteConfig.getShortRecVbr());
        builder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
        builder.setVideoKeyframeInterval(RemoteConfig.getShortRecVki());
        builder.setAudioBitRate(RemoteConfig.getShortRecAbr());
        //  Using Encoder
        builder.setMediaCodecEnabled(true);
        // Encoding goes through MediaCodec, and rotation is not done by the codec. The source
        // rotation is passed to the generate client instead.
        builder.setRotateByCodec(false);
        KsyRecordClientConfig config;
        try {
            config = builder.build();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
            e.printStackTrace();
            return;
        }
        if (config == null) {
            if (callback != null) {
                callback.onError();
                return;
            }
        }
        generateClient = new ShortVideoGenerateClient(context, videoWidth, videoHeight, degree, 68,
                2, 5, handler);
        //set encoder state change's callback,we will notify the callback
        generateClient.getShortVideoRecorder().setOnVideoListener(new ShortVideoRecorder.OnVideoListener() {
            @Override
            public void onEncoderError(ShortVideoRecorder.RecorderError recorderError, String s) {
                LogHelper.d(TAG, " onEncoderError error:" + recorderError + "   detail: " + s);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                            }
                            release();
                        }
                    });
                }
            }

            @Override
            public void onEncoderStarted(int i) {
            }

            @Override
            public void onEncoderSuspended(int i) {
            }

            @Override
            public void onEncoderFinished() {
                LogHelper.d(TAG, " onEncoderFinished ");
            }

            @Override
            public void onFileGenStarted() {
            }

            @Override
            public void onFileGenFinished() {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The edit info is read before release(), because release() sets
                            // generateClient to null.
                            if (callback != null && generateClient != null) {
                                callback.onSuccess(generateClient.getMediaRecHelper().getEditVideoInfo());
                            }
                            release();
                        }
                    });
                }
            }

            @Override
            public void onFileGenError(ShortVideoRecorder.RecorderError recorderError, String s) {
                LogHelper.d(TAG, " onFileGenError error:" + recorderError);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                            }
                            release();
                        }
                    });
                }
            }
        });
        generateClient.setConfig(config);

        //set inputFilePath and outputFilePath
        generateClient.setInPath(inputFile, "");
        //set the encoding range and listener of encoding
        generateClient.setUpEncoder(0L, Integer.MAX_VALUE, new Processor.InfoListener() {
            @Override
            public void onProgress(final long pts, final long duration) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                //because here we may combine two progress together，we must care about the progress's scale
                                if (progressScale != 1f) {
                                    int percent = (int) (pts * 100 * progressScale / duration + 100 * (1 - progressScale));
                                    callback.onProgress2(percent);
                                } else {
                                    callback.onProgress2((int) (pts * 100 / duration));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onProcessorError(int i, final String s) {
                LogHelper.d(TAG, " onProcessorError error:" + s);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                            }
                            release();
                        }
                    });
                }

            }

            @Override
            public void onProcessorReady() {
            }

            @Override
            public void onProcessorDestroyed() {
            }

            @Override
            public void onProcessorQosStats(Processor.QosStats qosStats) {
            }
        }, mediaHelper);

    }

    /**
     * stops the download and the encoder and drops them
     */
    public final void release() {
        // Each reference is set to null after it is stopped, so repeated calls, such as one from a
        // listener after an earlier failure, do nothing more.
        if (downloadManager != null) {
            downloadManager.cancelDownload();
            downloadManager = null;
        }
        if (generateClient != null) {
            generateClient.stopVideoClient(false);
            generateClient = null;
        }

    }

    @Override
    public void onProgress5(final float progress, float progressScale5) {
        if (callback != null) {
            callback.onProgress2((int) (progress * progressScale5));
        }
        progressScale = 1 - progressScale5;
    }

    @Override
    public void onSuccess(String videoPath) {
        // Runs the same pipeline as a local file, using the downloaded file's path.
        processVideo(videoPath);
    }

    @Override
    public void onFailure() {
        LogHelper.d(TAG, " downloadError ");
        if (callback != null) {
            callback.onError();
        }
        release();

    }

    /**
     * Renders "@ " + text in 12 dp white, centered, into a bitmap 15 dp tall. It is then scaled by
     * the logo's scaleRatio, so videoWidth and scaleRatio must already be set.
     */
    private Bitmap createTextBitmap(String text) {
        String content = "@ " + text;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DimenUtils.dp2px(context, 12));
        textPaint.setColor(context.getResources().getColor(R.color.white));

        int padding = 1;
        int bitmapWidth = (int) (textPaint.measureText(content)) + padding;
        int bitmapHeight = (int) (DimenUtils.dp2px(context, 15));

        // If the scaled caption would be wider than the video, characters are cut from the end one
        // at a time until the scaled width fits.
        if (bitmapWidth * scaleRatio > videoWidth) {
            for (int i = content.length() - 1; i >= 0; i--) {
                content = content.substring(0, i);
                bitmapWidth = (int) (textPaint.measureText(content)) - padding;
                if (bitmapWidth * scaleRatio <= videoWidth) {
                    break;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        StaticLayout layout = new StaticLayout(content, textPaint, bitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 0f, 0f, false);
        layout.draw(canvas);

        // An exact ratio of 1 returns the rendered bitmap unscaled. Otherwise a scaled copy is
        // made and the original is recycled.
        if (scaleRatio == 1.0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleRatio, scaleRatio);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        bitmap.recycle();
        return newBitmap;

    }


    //create Logo Bitmap according the video size, from R.drawable.icon_watermark_ins_share
    private Bitmap createLogoBitmap() {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark_ins_share);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Clamps the screen width to the range 480–720 px, so the logo's target width ends up
        // between 105 and 158 px at that reference width.
        int density = defaultWidth;
        if (density >= 720) {
            density = 720;
        } else if (density < 480) {
            density = 480;
        }
        //logo width is 238px for a 1080px wide screen
        int expectWidth = density * 238 / 1080;

        int destWidth;
        // The logo follows the video's shorter side. With a 1080 px screen, clamped to 720:
        // expectWidth = 720·238/1080 = 158, and a 1080-wide portrait video gives destWidth =
        // 158·1080/720 = 237.
        if (videoWidth <= videoHeight) {
            destWidth = expectWidth * videoWidth / density;
        } else {
            destWidth = expectWidth * videoHeight / density;
        }
        // This ratio from the drawable's pixel width to destWidth is kept in the field so that
        // createTextBitmap applies the same scale to the caption.
        scaleRatio = destWidth * 1.0f / bitmapWidth;

        if (scaleRatio == 1.0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleRatio, scaleRatio);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        bitmap.recycle();
        return newBitmap;
    }
}
