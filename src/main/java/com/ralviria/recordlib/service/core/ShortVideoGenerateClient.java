/*
 * Re-encodes a source video, with an optional separate audio track, into a new short video file.
 * Mp4InputProcessor plays the source through a GLRenderer, whose frames go via a SurfaceWrapper
 * onto the input surface of an AVC encoder, and the encoded output is written by a
 * ShortVideoRecorder. In play mode 20 it also takes up to six JPEG snapshots and starts an AAC
 * encoder. setInPath and setConfig must be called before setUpEncoder. stopVideoClient, run on
 * completion or error, stops the stages in order and then generates or cancels the file.
 */
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.frame.PCMFrame;
import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;
import com.ralviria.recordlib.service.model.processor.GLRenderer;
import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;
import com.ralviria.recordlib.service.model.processor.MediaCodecAACEncoder2;
import com.ralviria.recordlib.service.model.processor.MediaCodecMp3Encoder;
import com.ralviria.recordlib.service.model.processor.MediaCodecShortVideoSurfaceAVCEncoder;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.model.processor.OffscreenSnapShotter;
import com.ralviria.recordlib.service.model.processor.OffscreenSnapShotterPlayMode;
import com.ralviria.recordlib.service.model.processor.SurfaceWrapper;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaFormatHelper;
import com.ralviria.recordlib.service.util.MediaRecHelper;
import com.ralviria.recordlib.service.util.PCMResampler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShortVideoGenerateClient {

    private MediaCodecShortVideoSurfaceAVCEncoder mVideoEncoder;
    /**
     * Message code handled by mHandler; it stops the encoders and recorder as a success.
     */
    private final int CLOSE_VIDEO_RES_MSG = 1;
    /**
     * Source video size and rotation passed to the GLRenderer; they stay 0 when the constructor
     * without a context is used.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoRotation = 0;
    /**
     * Left null by the constructor without a context, and then passed to the recorder as null.
     */
    private Context mContext;
    private ShortVideoRecorder mShortVideoRecorder = null;
    private KsyRecordClientConfig mClientConfig;
    /**
     * Both paths start empty and are handed to Mp4InputProcessor.setDataSource in setUpEncoder.
     */
    private String mInVideoPath = "";
    private String mInAudioPath = "";
    /**
     * Forwards renderer frames onto the video encoder's input surface once surfaceReady has been
     * called.
     */
    private SurfaceWrapper mSurfaceWrapper = new SurfaceWrapper();
    private Mp4InputProcessor mCutProcessor = null;
    private GLRenderer mCutglRenderer = null;
    /**
     * Value 20 turns on snapshots and AAC encoding in setUpEncoder.
     */
    private int mPlayMode = 0;
    private MediaCodecAACEncoder2 mAACEncoder = null;
    private BaseMediaHelper mBaseMediaRecHelper;
    /**
     * Handler whose thread runs the teardown and snapshot-listener removal posted from processor
     * callbacks.
     */
    private Handler mBaseHandler;

    public void setOnSnapshotListener(OnSnapshotListener onSnapshotListener) {
        this.onSnapshotListener = onSnapshotListener;
    }

    private OnSnapshotListener onSnapshotListener;

    private OffscreenSnapShotterPlayMode mSnapshotter = null;
    private List<String> mPathList = new ArrayList<String>();
    private List<Bitmap> mBitMapList = new ArrayList<Bitmap>();
    /**
     * Number of snapshots written so far; a failed write decrements it so that slot can be taken
     * again.
     */
    private int mSnapShotCount;
    /**
     * Set when setUpEncoder begins, so the elapsed generation time can be measured from it.
     */
    public static long startTime;
    /**
     * Must be called before setUpEncoder, which passes these paths to the cut processor.
     */
    public void setInPath(String inVideoPath, String inAudioPath) {
        mInVideoPath = inVideoPath;
        mInAudioPath = inAudioPath;
    }

    /**
     * Required before setUpEncoder, which reads the video size, frame rate, keyframe interval,
     * bitrate and audio settings from it and also hands it to the helper and the recorder.
     */
    public void setConfig(KsyRecordClientConfig clientConfig) {
        mClientConfig = clientConfig;
    }
    /**
     * The recorder is created in every constructor, so this delegation has a target.
     */
    public MediaRecHelper getMediaRecHelper() {
        return mShortVideoRecorder.getMediaRecHelper();
    }
    public ShortVideoRecorder getShortVideoRecorder() {
        return mShortVideoRecorder;
    }

    private final int REMOVE_SCREEN_SHOTS_MSG = 2;
    /**
     * Bound to the looper of the thread that constructs the client, so its messages run on that
     * thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_VIDEO_RES_MSG: {
                    stopEncoderAndRecorder(true);
                    break;
                }
                case REMOVE_SCREEN_SHOTS_MSG:
                    removeListener();
                    break;
            }
        }
    };
    /**
     * Created lazily by writerWavFile from the first frame's format and dropped at end of stream.
     */
    private PCMResampler pcmResampler;
    private MediaCodecMp3Encoder mediaCodecMp3Encoder;

    /**
     * Constructor without a context or source size: the GLRenderer later gets width, height and
     * rotation of 0, and the recorder gets a null context.
     */
    public ShortVideoGenerateClient(int playMode,int recordVideoWidth, int recordVideoHeight, Handler baseHandler) {
        mPlayMode = playMode;
        mBaseHandler = baseHandler;
        // init shortVideoRecorder
        mShortVideoRecorder = new ShortVideoRecorder(mContext, recordVideoWidth, recordVideoHeight, false);
    }


    /**
     * Source size and rotation drive the GLRenderer; the record size is used only for the
     * ShortVideoRecorder.
     */
    public ShortVideoGenerateClient(Context context, int videoWidth, int videoHeight,
                                    int rotation, int playMode,
                                    int recordVideoWidth, int recordVideoHeight,
                                    Handler baseHandler) {
        this.mContext = context;
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        this.mVideoRotation = rotation;
        this.mPlayMode = playMode;
        // init shortVideoRecorder
        mShortVideoRecorder = new ShortVideoRecorder(mContext, recordVideoWidth, recordVideoHeight, false);
        mBaseHandler = baseHandler;
    }

    // 不用旋转
    public ShortVideoGenerateClient(Context context, int videoWidth, int videoHeight,
                                    int playMode,
                                    int recordVideoWidth, int recordVideoHeight,
                                    Handler baseHandler) {
        this(context, videoWidth, videoHeight, 0, playMode,
                recordVideoWidth, recordVideoHeight, baseHandler);
    }

    /**
     * Builds the pipeline in dependency order. The encoder is started first so its surface exists,
     * then the renderer, the helper and the recorder. The seek window and listeners are set next,
     * and the optional snapshotter and AAC encoder are added. The cut processor starts last, so
     * the first decoded frame already has every consumer in place. startMs and endMs bound the
     * decoded range.
     */
    public void setUpEncoder(final long startMs, final long endMs, final Processor.InfoListener infoListener, BaseMediaHelper baseMediaRecHelper) {
        KewlLiveLogger.log("setUpEncoder start");
        startTime = System.currentTimeMillis();
        mCutProcessor = new Mp4InputProcessor();
        // Output size and rate come from the client config, not the source size; the encoder
        // shares the cut processor's player controller, so play-mode settings copied into that
        // controller affect both.
        mVideoEncoder = new MediaCodecShortVideoSurfaceAVCEncoder(mClientConfig.getVideoWidth(), mClientConfig.getVideoHeight(),
                mClientConfig.getVideoFrameRate(), mClientConfig.getVideoKeyframeInterval(),
                mClientConfig.getVideoBitRate(), mCutProcessor.mPlayerController);
        // set Encoder InfoListener
        mVideoEncoder.setInfoListener(new Processor.InfoListener() {
            @Override
            public void onProcessorError(int errorCode, String errorMsg) {

            }

            @Override
            public void onProcessorReady() {

            }

            @Override
            public void onProcessorDestroyed() {

            }

            @Override
            public void onProgress(long progress, long duration) {

            }

            @Override
            public void onProcessorQosStats(Processor.QosStats stats) {

            }
        });
        mVideoEncoder.start();
        // The surface is requested only after start, and its size is taken from the encoder.
        mSurfaceWrapper.surfaceReady(mVideoEncoder.getSurface(), mVideoEncoder.getWidth(), mVideoEncoder.getHeight());
        mCutProcessor.setVideoEncoder(mVideoEncoder);
        // set mVideoPlayMode first
        mCutProcessor.setPlayMode(mPlayMode);
        mCutProcessor.setLoop(false);
        mCutglRenderer = new GLRenderer(mVideoWidth, mVideoHeight, mVideoRotation);
        mCutglRenderer.addFrameListener(mSurfaceWrapper);
        mCutglRenderer.start();
        // 处理如果传来baseMedia（mediaEditMediaHelper--)，需要把贴图等信息加入
        if (baseMediaRecHelper != null && baseMediaRecHelper instanceof MediaEditHelper) {
            addChartlets((MediaEditHelper) baseMediaRecHelper);
        }
        mCutProcessor.setDataSource(mInVideoPath, mInAudioPath);
        mCutProcessor.setSurfaceProcessor(mCutglRenderer);
        // Without a helper a fresh MediaRecHelper is used; with one, its speed, reverse and repeat
        // settings are copied first.
        if (baseMediaRecHelper == null) {
            mBaseMediaRecHelper = new MediaRecHelper(mContext);
        } else {
            mBaseMediaRecHelper = baseMediaRecHelper;
            // set video mVideoPlayMode config
            setVideoMode(baseMediaRecHelper);
        }
        mBaseMediaRecHelper.setRecordConfig(mClientConfig);

        // 设置写入文件编码器
        mVideoEncoder.addFrameListener(mShortVideoRecorder);
        mCutProcessor.setShortVideoGenerateClient(this);
        new StringBuilder().append("mBaseMediaRecHelper--").append(mBaseMediaRecHelper.getMediaPlayerController().mVideoPlayMode);
        // Only an edit helper is forwarded, giving the processor access to its editing state.
        if (mBaseMediaRecHelper != null && mBaseMediaRecHelper instanceof MediaEditHelper) {
            mCutProcessor.setMediaEditHelper((MediaEditHelper) mBaseMediaRecHelper);
        }
        mShortVideoRecorder.setConfig(mClientConfig);
        // set recorder InfoListener
        mShortVideoRecorder.setInfoListener(new Processor.InfoListener() {
            @Override
            public void onProcessorError(int errorCode, String errorMsg) {

            }

            @Override
            public void onProcessorReady() {

            }

            @Override
            public void onProcessorDestroyed() {

            }

            @Override
            public void onProgress(long progress, long duration) {

            }

            @Override
            public void onProcessorQosStats(Processor.QosStats stats) {

            }
        });
        // Started before seek and processor start so it is ready when encoded frames arrive.
        mShortVideoRecorder.start();
        //设置起始时间
        mCutProcessor.seek(startMs, endMs, false);
        //设置进度监听
        mCutProcessor.setInfoListener(new Processor.InfoListener() {
            @Override
            public void onProcessorReady() {
                if (infoListener != null) {
                    infoListener.onProcessorReady();
                }
            }

            @Override
            public void onProcessorDestroyed() {
                if (infoListener != null) {
                    infoListener.onProcessorDestroyed();
                }
            }

            @Override
            public void onProcessorError(final int errorCode, final String errorMsg) {
                // Posted so the teardown runs on the base handler's thread rather than inside the
                // processor callback.
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopVideoClient(false);
                    }
                });
                // When the caller gave no listener, the error goes to the recorder's video
                // listener as a media play error.
                if (infoListener != null) {
                    infoListener.onProcessorError(errorCode, errorMsg);
                } else {
                    // 如果以上监听没初始化，直接处理
                    if (mShortVideoRecorder.getOnVideoListener() != null) {
                        mShortVideoRecorder.getOnVideoListener().onEncoderError(ShortVideoRecorder.RecorderError.MEDIA_PLAY_ERROR, "播放器异常:" + errorMsg);
                    }
                }
                new StringBuilder().append("onProcessorError errorCode = ").append(errorCode).append(" errorMsg = ").append(errorMsg);
            }

            @Override
            public void onProcessorQosStats(Processor.QosStats stats) {
                if (infoListener != null) {
                    infoListener.onProcessorQosStats(stats);
                }
            }

            @Override
            public void onProgress(long progress, long duration) {
                if (infoListener != null) {
                    infoListener.onProgress(progress, duration);
                }
                //播放结束了，停止编码器与录制器
                if (progress == duration) {
                    new StringBuilder().append(" generate waste time  ===  ").append(System.currentTimeMillis() - startTime);
                    stopVideoClient(true);
                }
            }
        });


        // 该播放模式下需要截图
        if (mPlayMode == 20) {
            // Snapshots are one third of the record size using integer division, for example
            // 720x1280 gives 240x426; 300L is passed to the snapshotter unchanged.
            mSnapshotter = new OffscreenSnapShotterPlayMode(mCutglRenderer, mBaseMediaRecHelper.getRecordConfig().getVideoWidth() / 3,
                    mBaseMediaRecHelper.getRecordConfig().getVideoHeight() / 3, 300L,
                    new OffscreenSnapShotter.SnapshotDelegate() {

                        Matrix matrix = new Matrix();

                        @Override
                        public void snapShotTaken(final Bitmap bmp, final long presentationTimeNs) {
                            // After six snapshots, each further callback reports the path and
                            // bitmap lists and posts listener removal, so onSnapshot can fire more
                            // than once before the removal runs.
                            if (mSnapShotCount >= 6) {
                                if (onSnapshotListener != null) {
                                    onSnapshotListener.onSnapshot(mPathList, mBitMapList);
                                }
                                mBaseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeListener();
                                    }
                                });
                                return;
                            }
                            mSnapShotCount++;

                            new StringBuilder().append(" 999999  == ").append((System.currentTimeMillis() - GenerateScreenShots.startTime));
                            // The matrix is reset for each snapshot and scales y by -1, flipping
                            // the image vertically into a new bitmap.
                            matrix.reset();
                            matrix.preScale(1.f, -1.f);
                            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                            String coverPath = null;
                            // The helper is always assigned earlier in setUpEncoder, so a cover
                            // path is generated for each snapshot.
                            if (mBaseMediaRecHelper != null) {
                                coverPath = mBaseMediaRecHelper.genCoverPath(mBaseMediaRecHelper.genFileName());
                            }
                            new StringBuilder().append(" 1000000  == ").append((System.currentTimeMillis() - GenerateScreenShots.startTime));
                            new StringBuilder().append(" bmp = ").append(bitmap);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(coverPath);
                                // Saved as JPEG at quality 60, and each saved file becomes the
                                // helper's cover path, so the last one written wins; paths and
                                // bitmaps are appended together, keeping the two lists
                                // index-aligned.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                mBaseMediaRecHelper.setCoverPath(coverPath);
                                new StringBuilder().append("snapShotTaken ").append(coverPath).append(" onSnapshotListener = ").append(onSnapshotListener);
                                mPathList.add(coverPath);
                                mBitMapList.add(bitmap);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                mSnapShotCount--;
                            } finally {
                                try {
                                    if (out != null) {
                                        out.flush();
                                        out.close();
                                    }
                                    Bitmap.createBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            new StringBuilder().append(" bitmapSize=").append(bitmap.getWidth()).append("x").append(bitmap.getHeight());
                        }

                        @Override
                        public boolean shouldTakeSnapshot(long presentationTimeUs) {
                            // Every frame is offered; any pacing is left to the snapshotter.
                            return true;
                        }
                    });
            // Added as a second frame listener, so it sees the same rendered frames as the encoder
            // surface.
            mCutglRenderer.addFrameListener(mSnapshotter);
            mSnapshotter.start();
        }

        // Audio
        if (mPlayMode == 20) {
            mAACEncoder = new MediaCodecAACEncoder2(mClientConfig.getAudioSampleRate(), mClientConfig.getAudioChannel(),
                    mClientConfig.getAudioBitRate(), mCutProcessor.mPlayerController);
            mCutProcessor.setMediaCodecAACEncoder2(mAACEncoder);
            mAACEncoder.start();
        }


        mCutProcessor.start();
    }

    /**
     * Detaches and stops the snapshotter; if stopVideoClient already cleared the renderer, the
     * snapshotter was already stopped and nulled there.
     */
    private void removeListener() {
        if (mCutglRenderer != null) {
            mCutglRenderer.removeFrameListener(mSnapshotter);
            if (mSnapshotter != null) {
                mSnapshotter.stop();
                mSnapshotter = null;
            }
        }
    }


    // 设置视频是否做变速，反转等
    private void setVideoMode(BaseMediaHelper baseHelper) {
        mCutProcessor.mPlayerController.mVideoPlayMode = baseHelper.getMediaPlayerController().mVideoPlayMode;
        mCutProcessor.mPlayerController.setEffectPlayTime(baseHelper.getMediaPlayerController().getEffectPlayStartTime(),
                baseHelper.getMediaPlayerController().getEffectPlayEndTime());
        mCutProcessor.mPlayerController.setReversePlayTime(baseHelper.getMediaPlayerController().getReversePlayStartTime(),
                baseHelper.getMediaPlayerController().getReversePlayEndTime());
        mCutProcessor.mPlayerController.mRepeatCount = baseHelper.getMediaPlayerController().mRepeatCount;
    }


    /**
     * Each sticker location is stored relative to the preview rectangle; subtracting its origin
     * gives video-relative coordinates. For example, left 150 with a preview left of 50 gives
     * l=100, and an 80-pixel-wide bitmap spans 100 to 180. mapSurfaceRect then maps the rectangle
     * using the preview size, and the float edges are truncated to ints. The index serves as both
     * the bitmap key and its layer.
     */
    private void addChartlets(MediaEditHelper mediaEditHelper) {
        for (int i = 0; i < mediaEditHelper.getChartletBitmap().size(); i++) {
            WrapBitmap wrapBmp = mediaEditHelper.getChartletBitmap().get(i);
            int vw = mediaEditHelper.getPreVideoWidth();
            int vh = mediaEditHelper.getPreVideoHeight();
            // 在video中的范围
            Rect r = wrapBmp.getLoc();
            new StringBuilder().append("addChartlets l ").append(mediaEditHelper.getPreVideoRect().left).append("  t ").append(mediaEditHelper.getPreVideoRect().top);
            int l = r.left - mediaEditHelper.getPreVideoRect().left;
            int t = r.top - mediaEditHelper.getPreVideoRect().top;
            RectF rectF = new RectF(l, t, l + wrapBmp.getBitmap().getWidth(), t + wrapBmp.getBitmap().getHeight());
            mCutglRenderer.mapSurfaceRect(vw, vh, rectF);
            Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right,
                    (int) rectF.bottom);
            mCutglRenderer.addBitmap(String.valueOf(i), wrapBmp.getBitmap(), rect, i, false, false);
        }
    }


    /**
     * Passes an encoded frame straight to the recorder for writing.
     */
    public void writeEncodecData(Frame data) {
        mShortVideoRecorder.onNewFrame(data);
    }

    public Mp4InputProcessor getmCutProcessor() {
        return mCutProcessor;
    }


    /**
     * Stops the producers first (snapshotter, processor, renderer) so no more frames arrive, then
     * stops the encoders and the recorder. Nulling each field makes a repeated call skip the
     * stages already stopped.
     */
    public void stopVideoClient(final boolean success) {
        if (mSnapshotter != null) {
            mSnapshotter.stop();
            mSnapshotter = null;
        }
        if (mCutProcessor != null) {
            mCutProcessor.stop();
            mCutProcessor = null;
        }
        if (mCutglRenderer != null) {
            mCutglRenderer.stop();
            mCutglRenderer = null;
        }
        if (success) {
            stopEncoderAndRecorder(true);
        } else {
            stopEncoderAndRecorder(false);
        }
    }



    /**
     * Stops the video encoder, then the AAC encoder, then the recorder; the recorder then either
     * writes the output file or cancels it.
     */
    private void stopEncoderAndRecorder(boolean isGenerateFileSucc) {
        new StringBuilder().append("stopEncoderAndRecorder  succ ").append(Log.getStackTraceString(new Throwable()));
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder = null;
        }

        if (mAACEncoder != null) {
            mAACEncoder.stop();
            mAACEncoder = null;
        }
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.stop();
            if (isGenerateFileSucc) {
                mShortVideoRecorder.genFile();
            }else {
                mShortVideoRecorder.cancel();
            }
        }
    }

    /**
     * Reads PCM encoding (16-bit by default), sample rate and channel count from the frame's
     * format and tags a copied PCMFrame with them. The resampler is built from the format of the
     * first frame after a reset, and its standard frames go to the recorder. At end of stream it
     * is flushed and discarded, so the next stream builds a new one from its own format.
     */
    public void writerWavFile(EncodedFrame encoded) {
        MediaFormat format = encoded.format();
        int encoding = MediaFormatHelper.getInteger(format,
                "pcm-encoding", AudioFormat.ENCODING_PCM_16BIT);
        int sampleRate = MediaFormatHelper.getInteger(format,
                MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = MediaFormatHelper.getInteger(format,
                MediaFormat.KEY_CHANNEL_COUNT);

        if (pcmResampler == null) {
            pcmResampler = PCMResampler.createInstance(format, new PCMResampler.OutputCallback() {
                @Override
                public void onNewFrameProduced(PCMStandardFrame recodned) {
                    new StringBuilder().append("PCMResampler Audio frame.data().length= ").append(recodned.data().length);
                    mShortVideoRecorder.onNewFrame(recodned);
                }
            });
        }
        new StringBuilder().append(" feed resample frame.data().length= ").append(encoded.data().length);
        PCMFrame pcmFrame = new PCMFrame();
        pcmFrame.copy(encoded);
        pcmFrame.channelCount(channelCount);
        pcmFrame.sampleRate(sampleRate);
        pcmFrame.encoding(encoding);
        pcmResampler.feed(pcmFrame);
        if (encoded.isEOS()) {
            pcmResampler.flush();
            pcmResampler = null;
        }
    }

    /**
     * Uses the recorder's cancel overload with true, unlike the no-argument cancel used on a
     * failed stop.
     */
    public void cancelUpload() {
        mShortVideoRecorder.cancel(true);
    }

    /**
     * snapshot listener
     */
    public interface OnSnapshotListener {
        /**
         * Receives the index-aligned lists of saved JPEG paths and flipped bitmaps.
         */
        void onSnapshot(List<String> pathList, List<Bitmap> bmpList);
    }

}
