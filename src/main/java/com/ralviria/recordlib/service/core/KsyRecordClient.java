/*
 * Runs a camera capture client that sends encoded video and audio to one of three sinks: a stream
 * sender in live mode, a local file recorder in short-video mode, or an attached CommonIMLive
 * solution that receives converted camera frames. Camera opening runs on a private work thread and
 * camera release runs on a short-lived thread, and in both cases the caller waits on a latch.
 * Preview frames go into CameraEncoder2, which renders into whichever output surface this class
 * installs: a MediaCodec encoder, an I420 reader or a texture transporter. Calls depend on order:
 * setConfig comes before setDisplayPreview and startRecord, createCamearEncoder comes before the
 * encoder setters take effect, and startPreview or startRecord comes before pause and resume. A
 * state field holding STOP, PREVIEW or RECORDING decides what each public call does, and start
 * results, failures and the pause timeout are posted to RecordHandler, which calls the listeners
 * on its looper.
 */
package com.ralviria.recordlib.service.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.LiveConfig;
import com.cm.show.pages.photo.camera.face.Accelerometer;
import com.cm.show.pages.photo.camera.face.FaceLayer;
import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.cm.show.pages.photo.camera.face.StickerBean;
import com.ralviria.recordlib.service.data.SenderStatData;
import com.ralviria.recordlib.service.exception.KsyRecordException;
import com.ralviria.recordlib.service.glrecoder.CameraEncoder2;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageFilter;
import com.ralviria.recordlib.service.glrecoder.filter.Rotation;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.base.SectionConfig;
import com.ralviria.recordlib.service.model.frame.AudioPCMFrame;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.processor.AudioRecordPCMEncoder;
import com.ralviria.recordlib.service.model.processor.BaseProcessor;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.ralviria.recordlib.service.model.processor.I420Reader;
import com.ralviria.recordlib.service.model.processor.I420Reader2;
import com.ralviria.recordlib.service.model.processor.MediaCodecAACEncoder2;
import com.ralviria.recordlib.service.model.processor.MediaCodecAVCEncoder;
import com.ralviria.recordlib.service.model.processor.MediaCodecSurfaceAVCEncoder;
import com.ralviria.recordlib.service.model.processor.MediaPlayerController;
import com.ralviria.recordlib.service.model.processor.MediaRecorderAACEncoder;
import com.ralviria.recordlib.service.model.processor.TextureTransporter;
import com.ralviria.recordlib.service.recoder.CodecVideoSource;
import com.ralviria.recordlib.service.util.CameraUtil;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.NetworkMonitor;
import com.ralviria.recordlib.service.util.OnClientErrorListener;
import com.ralviria.recordlib.service.util.OrientationActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 录播与直播推流的核心类：管理相机采集、音视频编码以及推流/录制。
 */
public class KsyRecordClient implements KsyRecord,
        CameraEncoder2.Delegate, OnClientErrorListener {
    /**
     * Log tag shared by every log call in this class, including the two static runnables at the
     * end.
     */
    private final static String TAG = "KsyRecordClient_publish";
    /**
     * Recorder modes passed to the constructor; only LIVE creates a sender and only SHORT_VIDEO
     * creates a file recorder there, so with any other value both stay null and the mode-guarded
     * getters return null.
     */
    public static final int RECORDER_MODE_LIVE = 1;
    public static final int RECORDER_MODE_SHORT_VIDEO = 2;
    public static final int RECORDER_MODE_LIVE_AUDIENCE = 3;
    /**
     * Values handed to NetworkChangeListener by mReceiver: WIFI or MOBILE from the active
     * network's type, UNAVAILABLE when there is no active network or it reports itself
     * unavailable.
     */
    public static final int NETWORK_UNAVAILABLE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    /**
     * Return codes of turnLight: SUCCESS only when a new flash mode was written, LIGHT_ERROR when
     * there is no camera or its parameters could not be read, NO_FLASH for every other outcome.
     */
    public static final int CAMEAR_FLASH_SUCCESS = 0;
    public static final int CAMEAR_NO_FLASH = -2;
    public static final int CAMEAR_LIGHT_ERROR = -1;
    /**
     * Wall-clock milliseconds of the most recent startRecord call; the field is static, so all
     * instances share one value.
     */
    public static long mStartTime;
    public static long mStartWaitTime;
    /**
     * Application context taken from the activity in the constructor; the network receiver is
     * registered and unregistered on it, and release sets it to null.
     */
    private Context mContext;
    private Activity mAct;
    private Accelerometer mAccelerometer;
    /**
     * Set only by initSTsdk when beauty is requested, the detector is non-null and its license
     * check passes; otherwise it stays null and createCamearEncoder passes null to the encoder.
     */
    IFaceDetect mCameraDisplay;
    private KsyRecordClientConfig mConfig;
    /**
     * Caller-supplied handler; accelerometer start and stop, preview texture changes and the
     * short-video end-of-stream cleanup are posted to it, so they run on its looper and not on the
     * calling thread.
     */
    private Handler mBaseHandler;
    // 录播推流
    private KsyRecordSender mKsyRecordSender;
    /**
     * Created only by createCamearEncoder; most setters below forward to it and do nothing while
     * it is still null.
     */
    private CameraEncoder2 mMediaEncoder;
    // 直播推流
    private CommonIMLive mLiveSolution;
    /**
     * Encoder output used when a live solution is attached and the texture-input path is off; its
     * frames go to mLiveSolution, and it is rebuilt by changeOutputResolution and dropped by
     * releaseMediaSource.
     */
    private I420Reader mI420Reader;
    /**
     * Fallback path created only after mI420Reader reports error code 101; the encoder then hands
     * preview frames through this processor straight to the live solution.
     */
    private Processor mPreviewFrameProxy;
    /**
     * Screen-recording stage: startScreenRecord returns its Surface to the caller, and its frames
     * feed mMediaCodecAVCEncoder.
     */
    private I420Reader2 mI420Reader2;
    private MediaCodecAVCEncoder mMediaCodecAVCEncoder;
    /**
     * Requested preview size before setUpCamera runs, then the size CameraHelper actually chose;
     * zero until the first camera setup, and it also sizes the NV21 callback buffer.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Only STOP, PREVIEW and RECORDING are assigned in this class; resetState returns it to STOP,
     * and pause and resume decide what to rebuild from it.
     */
    private ClientState mClientState = ClientState.STOP;
    private OrientationActivity mOrientationActivity;
    /**
     * Last touch point whose coordinates were both positive, in surface pixels; pointFocus
     * converts it to camera area units using mSurfaceWidth and mSurfaceHeight.
     */
    private float mLastPointFocusX;
    private float mLastPointFocusY;
    /**
     * Dedicated thread on which Camera.open runs; openCamera posts to this handler and blocks, and
     * release posts a quit to its looper.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * The open camera, or null; setUpCamera returns early while it is non-null, so a fresh camera
     * is opened only after _stopPreview has cleared it.
     */
    private Camera mCamera;
    private OnClientErrorListener mOnClientErrorListener;
    private FaceLayer.FaceShowCallback mFaceListener = null;
    /**
     * Size from the last surfaceChanged call; pointFocus divides touch coordinates by these
     * values.
     */
    private int mSurfaceWidth, mSurfaceHeight;
    private SurfaceView mSurfaceView;
    private TextureView mTextureView;
    /**
     * Built with Handler's no-argument constructor in the constructor, so it is bound to the
     * looper of the thread that creates this client, and all listener callbacks it makes run
     * there.
     */
    private RecordHandler mRecordHandler;
    private GPUImageFilter mFilter;
    /**
     * Message codes handled by RecordHandler; START_RECORD_COMPLETE and START_RECORD_FAIL have the
     * same values, 23 and 24, as StartListener.START_COMPLETE and START_FAILED.
     */
    private static final int CONNECTIVITY_CHANGE = 2;
    private static final int PUBLISH_ERROR = 11;
    private static final int RECORD_INTERRUPT = 13;
    private static final int SEND_PEROID_STATE = 21;
    private static final int START_RECORD_COMPLETE = 23;
    private static final int START_RECORD_FAIL = 24;
    /**
     * Wall-clock time of the last resume made while RECORDING; -1 before any such resume and again
     * after resetState.
     */
    private long mLastResumeWorkTick = -1;
    private NetworkChangeListener mNetworkChangeListener;
    private CameraSizeChangeListener mCameraSizeChangedListener;
    private PushStreamStateListener mPushStreamStateListener;
    private NetworkMonitor.OnNetworkPoorListener mOnNetworkPoorListener;
    private StartListener mStartListener;
    private AnchorLeaveListener mLeaveListener;
    private StartLiveListener mStartLiveListener;
    private SwitchCameraStateListener mSwitchCameraStateListener;
    /**
     * Volatile guard set by startRecord, switchQuality and a recording-time switchCamera;
     * startRecordStep clears it only after its camera and encoder steps finish, and while it is
     * set switchCamera ignores requests in RECORDING state.
     */
    private volatile boolean mSwitchCameraLock = false;
    private boolean mIsCanTurnLightFlag = false;
    private boolean mIsPaused = false;
    /**
     * Single NV21 callback buffer of width*height*3/2 bytes, for example 1280x720 gives 1,382,400
     * bytes; it is reallocated every time the preview callback is installed.
     */
    private byte mPreviewBuffer[];
    private long mFirstStartTime = -1;
    /**
     * Handles CONNECTIVITY_ACTION broadcasts once registerNetworkMonitor has run; it calls
     * mNetworkChangeListener without a null check, so that listener must be set before
     * registering.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) c
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no default network, which leads
                // to the UNAVAILABLE branch; an available network of any type other than wifi or
                // mobile produces no callback at all.
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        NetworkInfo wifiInfo = cm
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        mNetworkChangeListener.onNetworkChanged(NETWORK_WIFI);
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        NetworkInfo mobileInfo = cm
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        mNetworkChangeListener
                                .onNetworkChanged(NETWORK_MOBILE);
                    }
                } else {
                    // Only live mode stops recording when connectivity is lost; a short-video
                    // recording goes on and only the listener is told.
                    if (mRecorderMode == RECORDER_MODE_LIVE) {
                        stopRecord();
                    }
                    mNetworkChangeListener
                            .onNetworkChanged(NETWORK_UNAVAILABLE);
                }
            }
        }
    };
    private boolean mIsHdMode = false;
    /**
     * Fixed by the constructor; every mode-dependent branch below compares against it.
     */
    private int mRecorderMode = RECORDER_MODE_LIVE;
    private ShortVideoRecorder mShortVideoRecorder = null;
    /**
     * Second file recorder used to save a copy while streaming live; startRecordVideoWhileLive
     * creates a new one on each call, and the field keeps the last one after stop so genRecordFile
     * can still finish it.
     */
    private ShortVideoRecorder mShortVideoRecorderForRecord = null;
    /**
     * Pairs of key and listener added by the caller; each setup path copies the current list onto
     * the sender or live solution at that moment, so listeners added later are attached only at
     * the next setup.
     */
    private ArrayList<Pair<Integer, Processor.QosManager.StatsInfoListener>> mQosListenerList = new ArrayList<Pair<Integer, Processor.QosManager.StatsInfoListener>>();
    /**
     * One reusable buffer shared by both audio output callbacks; it grows to the largest frame
     * seen and never shrinks, and the next frame overwrites it, so a listener must copy the data
     * before returning.
     */
    private ByteBuffer mAudioFrameBuffer = null;
    private final Object mAudioFrameBufferLock = new Object();
    /**
     * Attached to mAudioEncoder's output; frames that are not EncodedFrame are ignored, and
     * encoded ones are copied into the shared buffer and passed to the encoded-audio listener when
     * one is set.
     */
    private Frame.Listener mAudioFrameListener = new Frame.Listener() {
        @Override
        public void onNewFrame(Frame frame) {
            if (frame == null) {
                return;
            }
            // The lock is held while the listener runs, so setAudioEncodedDataListener waits until
            // an in-flight callback has returned.
            synchronized (mAudioFrameBufferLock) {
                if (frame instanceof EncodedFrame) {
                    if (mEncodedAudioDataListener != null) {
                        EncodedFrame encFrame = (EncodedFrame) frame;
                        int size = encFrame.dataSize();
                        // The buffer is reallocated at exactly the frame size only when it is too
                        // small, for example a capacity of 512 with a 600-byte frame gives a new
                        // 600-byte buffer, while a later 400-byte frame reuses it.
                        if (mAudioFrameBuffer == null
                                || mAudioFrameBuffer.capacity() < size) {
                            mAudioFrameBuffer = ByteBuffer.allocate(size);
                        }
                        // After put the position equals size; rewind moves it back to 0 and
                        // limit(size) hides leftover capacity, so a 400-byte frame in a 600-byte
                        // buffer reads as exactly 400 bytes.
                        mAudioFrameBuffer.clear();
                        mAudioFrameBuffer.put(encFrame.data(), 0, size)
                                .rewind().limit(size);
                        mEncodedAudioDataListener.onAudioEncodedDataOutput(
                                encFrame.format(), mAudioFrameBuffer);
                    }
                }
            }
        }
    };
    // 最近一次采样到的 16 位 PCM 音频帧
    private AudioPCMFrame mAudioPCMFrame;
    /**
     * Attached to the live solution's audio sampler; it keeps the latest 16-bit PCM frame in
     * mAudioPCMFrame, which startRecordVideoWhileLive reads for sample rate and channel count, and
     * copies the bytes to the PCM listener.
     */
    private Frame.Listener mAudioPCMFrameListener = new Frame.Listener() {
        @Override
        public void onNewFrame(Frame frame) {
            if (frame == null) {
                return;
            }
            if ((frame instanceof AudioPCMFrame) == false) {
                return;
            }
            AudioPCMFrame audioFrame = (AudioPCMFrame) frame;
            // Frames with any other bit depth are dropped entirely, so mAudioPCMFrame is not
            // updated by them either.
            if (audioFrame.bitsPerSample() != 16) {
                return;
            }
            mAudioPCMFrame = audioFrame;
            // The listener field is read once, so the null check and the call use the same
            // listener even if setAudioPCMDataListener replaces it in between.
            OnAudioPCMDataOutputListener pcmListener = mPCMAudioDataListener;
            if (pcmListener != null) {
                synchronized (mAudioFrameBufferLock) {
                    int size = audioFrame.dataSize();
                    if (mAudioFrameBuffer == null
                            || mAudioFrameBuffer.capacity() < size) {
                        mAudioFrameBuffer = ByteBuffer.allocate(size);
                    }
                    mAudioFrameBuffer.clear();
                    mAudioFrameBuffer.put(audioFrame.data(), 0, size).rewind()
                            .limit(size);
                    pcmListener.onAudioDataOutput(
                            audioFrame.channelCount(),
                            audioFrame.sampleRate(), mAudioFrameBuffer);
                }
            }
        }
    };
    private KsyMediaSource mAudioSource;
    private CodecVideoSource mVideoSource;
    /**
     * In live mode a MediaRecorderAACEncoder feeding the sender; in short-video mode only
     * initAudioRecordPCMEncoder creates it, because the creation in setUpEncoder is limited to
     * live mode.
     */
    private BaseProcessor mAudioEncoder;
    private MediaCodecSurfaceAVCEncoder mVideoEncoder;
    // 直播中同步录制分支使用的音频编码器
    private BaseProcessor mAudioEncoderForRecord;
    /**
     * Passed to the recording AAC encoder; stopRecordVideoWhileLive sets its mOuterTriggerStop
     * flag before stopping that encoder.
     */
    private MediaPlayerController mPlayerControllerForRecord;
    /**
     * Running audio duration in microseconds for the recording branch, advanced by mAudioListener
     * and reset to 0 by stopRecordVideoWhileLive.
     */
    private long mAudioPtsForRecord;
    private MediaCodecSurfaceAVCEncoder mVideoEncoderForRecord;
    /**
     * Short-video playback rate; it is only stored and returned here.
     */
    private float speed = SectionConfig.RecRate.NORMAL_SPEED.speed;
    /**
     * Receives camera info and the chosen preview size from setUpCamera; initSTsdk sets it to the
     * face detector.
     */
    private PreviewFrameCallback mPreviewFrameCallback;
    private int mCameraDisplayOrientation;
    /**
     * Together with mRequestedCameraStartPreview this defers the preview start: startCameraPreview
     * without a texture only records the request, and setPreviewTexture then starts the preview;
     * both are reset when a new camera opens or the preview stops.
     */
    private SurfaceTexture mCurrentPreviewTexture = null;
    private boolean mRequestedCameraStartPreview = false;
    /**
     * Index of the camera opened by setUpCamera; it keeps its previous value when no camera count
     * is reported and the default camera is opened, and it feeds display orientation and
     * pointFocus.
     */
    private int mCurrentCameraId;
    /**
     * When true, the I420 reader and the texture transporter get the config's width and height
     * swapped, so a 720x1280 config yields a 1280x720 output.
     */
    private boolean mIsVideoForLandscape = false;
    /**
     * Forwards each encoded frame to mShortVideoRecorder; on end of stream it posts the video
     * encoder stop and recorder suspend to mBaseHandler, so they run after this callback has
     * returned.
     */
    private Frame.Listener videoEncoderLis = new Frame.Listener() {

        @Override
        public void onNewFrame(Frame frame) {
            mShortVideoRecorder.onNewFrame(frame);
            // The cast assumes that only EncodedFrame instances reach this listener.
            if (((EncodedFrame) frame).isEOS()) {
                mBaseHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mVideoEncoder != null)
                            mVideoEncoder.stop();
                        if (mShortVideoRecorder != null)
                            mShortVideoRecorder.suspend();
                    }
                });
            }
        }
    };
    private OnAudioEncodedDataOutputListener mEncodedAudioDataListener = null;
    private OnAudioPCMDataOutputListener mPCMAudioDataListener = null;
    /**
     * True on the sender, short-video and screen-recording paths and false when a live solution is
     * attached; callbackEncodedAudioData reports it.
     */
    private boolean mIsCallbackAudioDataEncoded;
    /**
     * Encoder output used when isOpenZegoTextureIn() holds; it is created once and resized in
     * place by changeOutputResolution.
     */
    private TextureTransporter mTextureTransporter;
    /**
     * Last output resolution reported by the live solution, stored as shorter side and longer side
     * so the orientation of a report does not matter.
     */
    private int mOutputVideoWidth = 0;
    private int mOutputVideoHeight = 0;
    /**
     * Attached to the live solution's audio sampler during in-live recording; it copies each PCM
     * frame, stamps it with the running duration and hands it to mAudioEncoderForRecord.
     */
    private Frame.Listener mAudioListener = new Frame.Listener() {
        @Override
        public void onNewFrame(Frame frame) {
            if (frame == null) {
                return;
            }
            if ((frame instanceof AudioPCMFrame) == false) {
                return;
            }
            // The frame is copied before it is stamped, so the timestamp change does not alter the
            // frame that other sampler listeners receive.
            AudioPCMFrame aframe = (AudioPCMFrame) frame.copy();
            int bitsPerSample = aframe.bitsPerSample();
            int sampleRate = aframe.sampleRate();
            int channelCount = aframe.channelCount();
            int size = frame.dataSize();
            // Zero fields fall back to 44100 Hz, 2 channels and 16 bits, so byteRate can never be
            // zero here.
            if (sampleRate == 0) {
                sampleRate = 44100;
            }
            if (channelCount == 0) {
                channelCount = 2;
            }
            if (bitsPerSample == 0) {
                bitsPerSample = 16;
            }
            // 按已写入的字节数累加录制音频的时间戳
            int byteRate = sampleRate * (bitsPerSample / 8) * channelCount;
            // The long literal keeps the product from overflowing int: 4096 bytes at 44100 Hz,
            // 16-bit stereo (176400 bytes/s) gives 4,096,000,000/176400 = 23,219 microseconds; the
            // counter advances before stamping, so each frame carries the time at its end.
            mAudioPtsForRecord += size * 1000000l / byteRate;
            StringBuilder outputBuilder = new StringBuilder();
            outputBuilder.append(mAudioPtsForRecord * 1000l);
            // The microsecond counter is multiplied by 1000 before being set as the frame's
            // timestamp.
            aframe.timeStamp(mAudioPtsForRecord * 1000l);
            if (mAudioEncoderForRecord != null) {
                mAudioEncoderForRecord.onNewFrame(aframe);
            }
        }
    };

    /**
     * Creates the mode-specific sender or recorder, posts the accelerometer start, starts the
     * camera work thread and then tries face-detection setup; the RecordHandler is created first
     * because the sender is given it as its state monitor.
     */
    public KsyRecordClient(Activity act, int recorderMode, Handler handler,
                           boolean useBeauty, IFaceDetect cameraDisplay) {
        // The application context is kept for the receiver and recorders, while the activity
        // itself is kept separately for the license check and getActivity.
        mContext = act.getApplicationContext();
        mAct = act;
        mBaseHandler = handler;
        mRecordHandler = new RecordHandler();
        mRecorderMode = recorderMode;
        // The live sender reports its state through mRecordHandler, which is why the handler has
        // to exist before this step.
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            mKsyRecordSender = new KsyRecordSender();
            mKsyRecordSender.setStateMonitor(mRecordHandler);
        } else if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            mShortVideoRecorder = new ShortVideoRecorder(mContext, 0, 0, true);
        }

        mAccelerometer = new Accelerometer(mContext);
        startAccelerometer();
        mWorkThread = new HandlerThread("KsyRecordClient.WorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        // initSTsdk cannot reach the encoder yet because none exists; createCamearEncoder forwards
        // mCameraDisplay again later.
        initSTsdk(useBeauty, cameraDisplay);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void setLeaveListener(AnchorLeaveListener leaveListener) {
        mLeaveListener = leaveListener;
    }

    public void setStartLiveListener(StartLiveListener startLiveListener) {
        mStartLiveListener = startLiveListener;
    }

    public void setLocalIndex(int index) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setLocalIndex(index);
        }
    }

    /**
     * Every internal failure in this class and the encoder's own errors arrive here as an (error
     * type, code) pair; they are dropped when no listener is set, including after release has
     * cleared it.
     */
    @Override
    public void onClientError(int error_type, int error_code) {
        if (null != mOnClientErrorListener) {
            mOnClientErrorListener.onClientError(error_type, error_code);
        }
    }

    /**
     * Each of the three checks logs and returns; only when all pass does the detector become both
     * the preview frame callback and the encoder's camera display.
     */
    private void initSTsdk(boolean useBeauty, IFaceDetect cameraDisplay) {
        if (!useBeauty) {
            KewlLiveLogger.log("jsmith", "美颜魔方没有开");
            return;
        }
        if (cameraDisplay == null) {

            KewlLiveLogger.log("jsmith", "传参为空");
            return;
        }

        if (!cameraDisplay.checkLicense(mAct)) {
            KewlLiveLogger.log("jsmith", "商汤: 请检查license");
            return;
        }
        mCameraDisplay = cameraDisplay;
        setmPreviewFrameCallback(mCameraDisplay);
        setCameraDisplay(mCameraDisplay);

    }

    /**
     * Returns the sender only in live mode; the other modes get null even though the field may
     * exist.
     */
    public KsyRecordSender getKsyRecordSender() {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            return mKsyRecordSender;
        }
        return null;
    }

    /**
     * Returns the recorder only in short-video mode and null in the others.
     */
    public ShortVideoRecorder getVideoRecorder() {
        if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            return mShortVideoRecorder;
        }
        return null;
    }

    /**
     * With no encoder there is nothing to wait for, so this reports true.
     */
    public boolean isHasReceiveFirstCameraBuffer() {
        if (mMediaEncoder != null) {
            return mMediaEncoder.isHasReceiveFirstCameraBuffer();
        }
        return true;
    }

    /**
     * Duplicates are kept; the pair is attached only when a sender or live solution is next set
     * up.
     */
    public void addQosListener(int key, Processor.QosManager.StatsInfoListener listener) {
        mQosListenerList.add(Pair.create(key, listener));
    }

    public void removeAllQosListeners() {
        mQosListenerList.clear();
    }

    /**
     * Always returns true; it replaces the encoder reference and forwards mCameraDisplay, which
     * initSTsdk could not pass on while the encoder was null.
     */
    public boolean createCamearEncoder(int type, boolean isFront) {
        mMediaEncoder = new CameraEncoder2(type, this, mRecorderMode, isFront);
        setCameraDisplay(mCameraDisplay);
        return true;
    }

    public void setCameraEncoderIsFront(boolean isFront) {
        if (mMediaEncoder != null)
            mMediaEncoder.setIsFrontCamera(isFront);

    }

    /**
     * Live mode only; the other modes get null.
     */
    public StatSender2 getStatSender2() {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            return mKsyRecordSender.getStatSender2();
        }
        return null;
    }

    /**
     * Clears the encoder's has-preview flag; switchCamera, switchQuality, pauseRecord and
     * changeCameraPreviewSize call it before they touch the camera.
     */
    private void releaseCameraEncoderPreview() {
        if (mMediaEncoder != null) {
            mMediaEncoder.setHasSetPreview(false);
        }
    }

    /**
     * Must be balanced by unregisterNetworkMonitor, and mNetworkChangeListener must be set first
     * because mReceiver calls it without a null check.
     */
    public void registerNetworkMonitor() {
        IntentFilter intentFilter = new IntentFilter();
        // add action ConnectivityManager.CONNECTIVITY_ACTION
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * mReceiver is assigned at construction, so the check passes; calling this without a prior
     * registration makes Context.unregisterReceiver throw IllegalArgumentException.
     */
    public void unregisterNetworkMonitor() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Returns this, so the configuration setters can be chained.
     */
    public KsyRecordClient setOnClientErrorListener(OnClientErrorListener listener) {
        mOnClientErrorListener = listener;
        return this;

    }

    public KsyRecordClient setOrientationActivity(OrientationActivity orientationActivity) {
        mOrientationActivity = orientationActivity;
        return this;
    }

    /**
     * Receives the camera's default preview size in setUpCamera, before the helper picks the final
     * size.
     */
    public void setCameraSizeChangedListener(
            CameraSizeChangeListener listener) {
        mCameraSizeChangedListener = listener;
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        mNetworkChangeListener = listener;
    }

    /**
     * 设置推流状态监听
     */
    public void setPushStreamStateListener(PushStreamStateListener listener) {
        mPushStreamStateListener = listener;
    }

    public void setSwitchCameraStateListener(
            SwitchCameraStateListener switchCameraStateListener) {
        mSwitchCameraStateListener = switchCameraStateListener;
    }

    public KsyRecordClient setStartListener(StartListener listener) {
        mStartListener = listener;
        return this;
    }

    public KsyRecordClient setOnNetworkPoorListener(NetworkMonitor.OnNetworkPoorListener listener) {
        mOnNetworkPoorListener = listener;
        return this;
    }

    /**
     * Ignored while PREVIEW or RECORDING; it opens the camera and passes the view's size to
     * surfaceChanged, and a SurfaceView or TextureView must already be set, otherwise previewView
     * is null.
     */
    public void startPreview() {
        if (mClientState == ClientState.PREVIEW
                || mClientState == ClientState.RECORDING) {
            // ignore startPreview while Previewing or Recording;
            return;
        }
        KewlLiveLogger.log(TAG, "startPreView");
        // The result is not checked, so the state becomes PREVIEW even when no camera could be
        // opened.
        setUpCamera(false);

        View previewView = mSurfaceView != null ? mSurfaceView : mTextureView;
        KewlLiveLogger.log(TAG, "mSurfaceView wh " + previewView.getWidth() + "  " + previewView.getHeight());

        // A null surface passes only the dimensions; the encoder is told only when a camera is
        // open, but the size is stored for pointFocus either way.
        surfaceChanged(null, previewView.getWidth(), previewView.getHeight());

        mClientState = ClientState.PREVIEW;
    }

    /**
     * Stored so that selectFace can still report a sticker when there is no encoder.
     */
    public void setFaceShowListener(FaceLayer.FaceShowCallback faceListener) {
        mFaceListener = faceListener;
        if (mMediaEncoder != null)
            mMediaEncoder.setFaceShowListener(faceListener);
    }

    /**
     * Ignored while RECORDING; it resets the sync helper and the video-begin marker, copies the
     * orientation activity into the config, validates the configuration and then starts the
     * capture and encoding steps.
     */
    @Override
    public void startRecord(boolean recordAudio) throws KsyRecordException {
        KewlLiveLogger.log(TAG,
                "KsyrecordClient startRecord start");
        if (mClientState == ClientState.RECORDING) {
            // ignore startRecord if it is working;
            return;
        }
        mStartTime = System.currentTimeMillis();
        // The sync helper is a shared singleton, so resetting it affects every user of that
        // instance.
        RecordSyncHelper.getInstance().reset();
        if (mVideoSource != null) {
            mVideoSource.clearVideoBegin();
        }
        mConfig.setOrientationActivity(mOrientationActivity);
        // Set before validation so that switchCamera cannot start a switch while the start is in
        // progress; startRecordStep clears it when its steps complete.
        mSwitchCameraLock = true;
        if (!checkConfig()) {
            throw new KsyRecordException(
                    "Check KsyRecordClient Configuration, param should be correct");
        }

        // When recordAudio is false, startRecordStep does not call setUpCamera and relies on a
        // camera opened earlier, for example by startPreview.
        startRecordStep(false, recordAudio);

        // The state becomes RECORDING even when startRecordStep returned early because no camera
        // could be set up.
        mClientState = ClientState.RECORDING;

        KewlLiveLogger.log(TAG,
                "KsyrecordClient startRecord end");
    }

    /**
     * Opens the camera when recordAudio is true and stops there if that fails; on a switch it
     * hands the new camera to the encoder and reports the result; then it wires the encoder
     * outputs and starts encoding.
     */
    public void startRecordStep(boolean isSwitchCamera, boolean recordAudio) {
        long mtime1 = System.currentTimeMillis();
        KewlLiveLogger.log(TAG,
                "startRecordStep " + isSwitchCamera);
        boolean hasCamera_and_AudioSource = true;
        // setUpCamera returns true at once while a camera is already open, so this step is a no-op
        // after startPreview.
        if (recordAudio) {
            hasCamera_and_AudioSource = setUpCamera(false);
        }

        if (hasCamera_and_AudioSource) {
            long mtime2 = System.currentTimeMillis();
            new StringBuilder("10:").append(mtime2 - mtime1);

            if (isSwitchCamera) {
                // 通知切换摄像头结束回调
                boolean isCamFront = true; // 默认为frontCamera
                // The facing was already flipped in the config by switchCamera, so a switch from
                // back to front arrives here as FRONT and passes true.
                if (mConfig.getCameraType() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    isCamFront = false;
                }
                int ret = mMediaEncoder.switchCamera(isCamFront, mCamera);
                if (null != mSwitchCameraStateListener) {
                    mSwitchCameraStateListener.onSwitchCameraEnd(ret);
                }
                // A non-zero result is reported as error pair (2, 11) and ends the step with
                // mSwitchCameraLock still set.
                if (ret != 0) {
                    KewlLiveLogger.log(TAG,
                            "startRecordStep switchSucc " + ret);
                    onClientError(2, 11);
                    return;
                }
            }

            // Encoder outputs are attached before startEncoding, so the first rendered frame
            // already has a destination.
            if (mMediaEncoder != null) {
                setUpEncoder(isSwitchCamera);
                mMediaEncoder.startEncoding();
            }

            mtime2 = System.currentTimeMillis();
            new StringBuilder("11:").append(mtime2 - mtime1);
            // Reached only after a successful camera step, so every early return above leaves the
            // lock set.
            mSwitchCameraLock = false;
        }
        KewlLiveLogger.log(TAG, "startRecordStep done.");
    }

    public void switchFilter(int type, int value) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setFilter(type, value);
        }
    }

    public void setBeautyParam(int type, int value) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setBeautyParam(type, value);
        }
    }

    public void switchRemoteView(boolean isRemoteInBigView) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setRemoteInBigView(isRemoteInBigView);
        }
    }

    public void setFocus(float pointFocusX, float pointFocusY) {
        cameraFocus(pointFocusX, pointFocusY);
    }

    /**
     * Point focus runs only when both coordinates are positive; a touch at x=0 or y=0, or a call
     * such as (-1,-1), triggers whole-frame autofocus instead, and camera exceptions are only
     * printed.
     */
    private void cameraFocus(float pointFocusX, float pointFocusY) {
        if (mCamera != null) {
            try {
                // The point is stored before focusing because pointFocus reads the fields and not
                // the parameters.
                if (pointFocusX > 0 && pointFocusY > 0) {
                    mLastPointFocusX = pointFocusX;
                    mLastPointFocusY = pointFocusY;
                    pointFocus();
                } else {
                    mCamera.autoFocus(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * point focus : More focus on the touched point
     */
    // 点对焦
    private void pointFocus() {
        // Converts the last touch point into a camera area around it, sets it as the metering
        // area, then as the focus area in AUTO mode, and starts a new focus cycle.
        Camera.Parameters parameters = null;
        if (mCamera != null) {
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (parameters != null) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // Camera.Area coordinates run from -1000 to 1000 across the frame; on a 1080-wide
            // surface a touch at x=810 gives 810/1080*2000-1000 = 500, and y=480 on a 1920-tall
            // surface gives -500.
            float x1 = mLastPointFocusX / mSurfaceWidth * 2000l - 1000l;
            float y1 = mLastPointFocusY / mSurfaceHeight * 2000l - 1000l;
            // 摄像头旋转的角度
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Sensor orientation of the camera opened by setUpCamera, used to turn the view-space
            // point into sensor space.
            Camera.getCameraInfo(mCurrentCameraId, info);
            // 按摄像头旋转角度换算对焦区域中心
            float focusX;
            float focusY;
            // With orientation 90 the point (500, -500) becomes (-500, 500); with 270 it becomes
            // (-500, -500); with 180 only x changes sign; any other value is used unchanged.
            switch (info.orientation) {
                case 90:
                    focusX = y1;
                    focusY = x1;
                    break;
                case 180:
                    focusX = -x1;
                    focusY = y1;
                    break;
                case 270:
                    focusX = y1;
                    focusY = -x1;
                    break;
                default:
                    focusX = x1;
                    focusY = y1;
                    break;
            }
            // 对焦区域的半边长
            int radius = 100;
            // A square up to 200 units on a side (radius 100) around the mapped centre, clipped to
            // the -1000..1000 range. The same rectangle is used for metering and for focus.
            Rect area = new Rect(clampArea(((int) focusX) - radius), clampArea(((int) focusY) - radius),
                    clampArea(((int) focusX) + radius), clampArea(((int) focusY) + radius));
            new StringBuilder("pointFocus:x1 = ").append(x1).append("; y1 = ").append(y1)
                    .append("; max num focus = ").append(parameters.getMaxNumFocusAreas())
                    .append("; orientation = ").append(info.orientation)
                    .append("; max num meter = ").append(parameters.getMaxNumMeteringAreas());
            // 测光
            try {
                // Metering and focus each have their own try block, so a rejected metering area
                // does not stop the focus step.
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(area, 800));// 设置权重为800
                    parameters.setMeteringAreas(meteringAreas);
                    mCamera.setParameters(parameters);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // 聚焦
                if (parameters.getMaxNumFocusAreas() > 0) { // 如果支持设置聚焦区域
                    // Runs only when the camera supports focus areas and AUTO mode; the focus mode
                    // changes from the continuous mode set in setUpCamera to AUTO, and the same
                    // parameters object still carries the metering area, so it is applied again.
                    List<String> focusModes = parameters
                            .getSupportedFocusModes();
                    if (focusModes != null
                            && focusModes
                            .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        // 自动聚焦模式
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        areas.add(new Camera.Area(area, 1000));
                        parameters.setFocusAreas(areas);// 设置聚焦区域，覆盖旧的
                        mCamera.setParameters(parameters);
                        // cancelAutoFocus stops any focus in progress, so the following autoFocus
                        // starts a fresh cycle on the new area.
                        mCamera.cancelAutoFocus();
                        mCamera.autoFocus(null);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clips each edge of the focus square instead of shifting it: a centre at 950 gives right edge
     * min(1000, 1050) = 1000, so the square is 150 units wide instead of 200.
     */
    private static int clampArea(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Throws when the config or the preview view is missing, otherwise returns the config's own
     * validation result, which startRecord turns into an exception when false.
     */
    private boolean checkConfig() throws KsyRecordException {
        if (mConfig == null) {
            throw new KsyRecordException("should set KsyRecordConfig first");
        }
        if (mSurfaceView == null && mTextureView == null) {
            throw new KsyRecordException("preview surface or texture must be set first");
        }
        return mConfig.validateParam();
    }

    public boolean canTurnLight() {
        return mIsCanTurnLightFlag;
    }

    /**
     * Returns SUCCESS only when the mode actually changes; when the camera is already in the
     * requested mode the method falls through to NO_FLASH, so calling turnLight(true) with the
     * torch already on returns NO_FLASH.
     */
    public int turnLight(boolean isModeTorch) {
        if (mCamera == null)
            return CAMEAR_LIGHT_ERROR;
        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parameters == null) {
            return CAMEAR_LIGHT_ERROR;
        }
        // A null list means the camera reports no flash modes at all.
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (null == supportedFlashModes) {
            return CAMEAR_NO_FLASH;
        } else {
            String flashMode = parameters.getFlashMode();
            // Torch is turned on only if FLASH_MODE_TORCH is listed; turning it off likewise needs
            // FLASH_MODE_OFF in the list.
            if (isModeTorch) {
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    if (supportedFlashModes
                            .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        // Turn on the flash
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(parameters);
                        return CAMEAR_FLASH_SUCCESS;
                    } else {
                        // Device has no flash
                        return CAMEAR_NO_FLASH;
                    }
                }
            } else {
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    // Turn off the flash
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                        return CAMEAR_FLASH_SUCCESS;
                    } else {
                        return CAMEAR_NO_FLASH;
                    }
                }
            }
        }
        // Reached when the camera is already in the requested flash mode.
        return CAMEAR_NO_FLASH;
    }

    /**
     * Opens the camera whose facing matches the config, sets orientation, preview size, focus mode
     * and NV21 format, installs the preview callback and requests a preview start; it returns
     * false when no camera opens or attaching the view throws, and any other exception is reported
     * as (4, 12).
     */
    private boolean setUpCamera(boolean isSwitch) {
        KewlLiveLogger.log(TAG, "setUpCamera");

        // With a camera already open the method returns at once and does not touch the preview.
        if (mCamera != null)
            return true;
        try {


            if (mCamera == null) {
                // The first camera whose facing matches the config wins; if none matches, mCamera
                // stays null and the method returns false.
                int numCameras = CameraHelper.getNumberOfCameras();
                if (numCameras > 0) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    for (int i = 0; i < numCameras; i++) {
                        Camera.getCameraInfo(i, info);
                        // Opening goes through the work thread and may return null on failure or
                        // when the 5-second wait runs out.
                        if (info.facing == mConfig.getCameraType()) {
                            mCamera = openCamera(i);
                            mRequestedCameraStartPreview = false;
                            mCurrentPreviewTexture = null;
                            mCurrentCameraId = i;
                            if (null != mPreviewFrameCallback) {
                                mPreviewFrameCallback.setCameraInfo(info, mCurrentCameraId);
                            }
                            break;
                        }
                    }
                } else {
                    // With no cameras reported, the platform default camera is requested with id
                    // -1 and mCurrentCameraId keeps its old value.
                    mCamera = openCamera();
                    mRequestedCameraStartPreview = false;
                    mCurrentPreviewTexture = null;
                }
                // openCamera yields null on failure, so this is the only failure signal from that
                // step.
                if (mCamera == null) {
                    return false;
                }
                // Orientation for a display rotation of 0; it is also written to the static
                // KsyRecordClientConfig.previewOrientation, which every instance shares.
                int orientation = CameraUtil.getDisplayOrientation(
                        Surface.ROTATION_0, mCurrentCameraId);
                KsyRecordClientConfig.previewOrientation = orientation;
                mCamera.setDisplayOrientation(orientation);
                mCameraDisplayOrientation = orientation;
                Camera.Parameters cameraParameters = mCamera.getParameters();
                // The listener sees the camera's current preview size, before setupPreviewParams
                // replaces it.
                if (mCameraSizeChangedListener != null) {
                    mCameraSizeChangedListener.onCameraPreviewSize(cameraParameters.getPreviewSize().width,
                            cameraParameters.getPreviewSize().height);
                }
                cameraParameters.setRotation(Surface.ROTATION_0);
                long time = System.currentTimeMillis();
                // The requested size, 0x0 on first use, and the SurfaceView guide the helper's
                // choice; the chosen size overwrites the fields, so later calls start from it.
                Camera.Size previewSize = CameraHelper.setupPreviewParams(
                        cameraParameters, mPreviewWidth, mPreviewHeight, mSurfaceView);
                KewlLiveLogger.log(TAG, "setUpCamera: " + "time:  " + (System.currentTimeMillis() - time));
                // CpuInfo and the preview callback are told the final size, not the requested one.
                mPreviewWidth = previewSize.width;
                mPreviewHeight = previewSize.height;
                CpuInfo.getInstance().setCaptureResotion(mPreviewWidth,
                        mPreviewHeight);
                if (mPreviewFrameCallback != null) {
                    mPreviewFrameCallback.onCameraPreviewSize(mPreviewWidth,
                            mPreviewHeight);
                }
                // Continuous-picture focus is applied only when listed; otherwise the camera's
                // default focus mode stays in place.
                List<String> supportedFouusModes = cameraParameters
                        .getSupportedFocusModes();
                // 用连续对焦代替聚焦
                if (supportedFouusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // NV21 uses 12 bits per pixel, which matches the width*height*3/2 buffer set up
                // right after.
                cameraParameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(cameraParameters);
                // Installed after setParameters, so the buffer size comes from the final preview
                // size.
                setupCameraPreviewCallback(mCamera);
                // On a switch the view is attached directly: a SurfaceView holder, or the
                // TextureView's texture through setPreviewTexture; an exception here makes
                // setUpCamera return false.
                if (isSwitch) {
                    try {
                        if (mSurfaceView != null) {
                            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                        } else if (mTextureView != null) {
                            setPreviewTexture(mTextureView.getSurfaceTexture());
                        } else {
                            KewlLiveLogger.log(TAG, "mSurfaceView = " + mSurfaceView);
                        }
                    } catch (Exception ioe) {
                        KewlLiveLogger.log(TAG, "setUpCamera", ioe);
                        ioe.printStackTrace();
                        return false;
                    }
                }

            }
            KewlLiveLogger.log(TAG, "setUpCamera mCamera " + mCamera + " " + mCamera);
            // setPreviewTexture is posted to mBaseHandler while startCameraPreview runs now; with
            // no texture known, startCameraPreview only records the start request.
            setPreviewTexture(null);
            startCameraPreview();
        } catch (Exception e) {
            KewlLiveLogger.log(TAG, "setUpCamera2 error:" + e.toString());
            // Any failure in opening or configuring the camera is reported as (4, 12) and
            // setUpCamera returns false.
            onClientError(4, 12);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Does nothing without an encoder; otherwise it gives the encoder the sensor orientation and
     * registers its render thread as the buffered preview callback.
     */
    private void setupCameraPreviewCallback(Camera camera) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setCameraOrientation(CameraUtil.getCameraOrientation(mCurrentCameraId));
            // Only one buffer is queued; the camera drops frames while no buffer is queued, so the
            // receiver has to return it with addCallbackBuffer to keep frames coming.
            mPreviewBuffer = new byte[(mPreviewWidth * mPreviewHeight * 3) / 2];
            mCamera.addCallbackBuffer(mPreviewBuffer);
            // The render thread object itself must implement Camera.PreviewCallback to be accepted
            // here.
            mCamera.setPreviewCallbackWithBuffer(mMediaEncoder.getRenderThread());
        }
    }

    /**
     * Marks the client as RECORDING without setting up any camera or encoder.
     */
    public void startPcLive() {
        mClientState = ClientState.RECORDING;
    }

    /**
     * Needs live mode and a config, because setup uses mKsyRecordSender and mConfig; the returned
     * Surface is where the caller draws the frames to be encoded.
     */
    public Surface startScreenRecord() {
        KewlLiveLogger.log(TAG, "KsyrecordClient startScreenRecord start");
        setUpScreenRecordEncoder();
        Surface surface = mI420Reader2.getSurface();
        mClientState = ClientState.RECORDING;
        KewlLiveLogger.log(TAG,
                "KsyrecordClient startScreenRecord end");
        return surface;
    }

    /**
     * Chain: the I420Reader2 surface feeds MediaCodecAVCEncoder, which feeds the sender; the AAC
     * encoder feeds the sender and mAudioFrameListener; each stage is created once and reused
     * while its field is non-null.
     */
    private void setUpScreenRecordEncoder() {
        mIsCallbackAudioDataEncoded = true;
        try {
            // An IOException while starting the sender is reported as a failed start; setup still
            // continues with encoders attached to that sender.
            mKsyRecordSender.setInputUrl(mConfig.getUrl());
            mKsyRecordSender.start(mContext);

        } catch (IOException e) {
            e.printStackTrace();
            if (null != mRecordHandler) {
                mRecordHandler.sendEmptyMessage(START_RECORD_FAIL);
            }
        }

        // Sender errors and readiness are posted to mRecordHandler, so StartListener is called on
        // that handler's looper.
        Processor sender = mKsyRecordSender.asProcessor();
        sender.setInfoListener(new Processor.InfoListener() {

            @Override
            public void onProcessorError(int code, String msg) {
                if (mRecordHandler != null) {
                    mRecordHandler.sendEmptyMessage(START_RECORD_FAIL);
                }
            }

            @Override
            public void onProcessorDestroyed() {

            }

            @Override
            public void onProcessorQosStats(Processor.QosStats stats) {

            }

            @Override
            public void onProgress(long prog, long param) {

            }

            @Override
            public void onProcessorReady() {
                if (mRecordHandler != null) {
                    mRecordHandler.sendMessage(mRecordHandler
                            .obtainMessage(START_RECORD_COMPLETE, null));

                }

            }
        });

        // QoS listeners registered so far are attached to the sender now.
        for (Pair<Integer, Processor.QosManager.StatsInfoListener> p : mQosListenerList) {
            sender.addQosListener(p.first, p.second);
        }
        // The video encoder must exist before the reader, which asks it for needYUVSemiPlanar().
        if (mMediaCodecAVCEncoder == null) {
            mMediaCodecAVCEncoder = MediaCodecAVCEncoder.create(
                    mConfig.getVideoWidth(), mConfig.getVideoHeight(),
                    mConfig.getVideoFrameRate(),
                    mConfig.getVideoKeyframeInterval(),
                    mConfig.getVideoBitRate(),
                    true
            );
            mMediaCodecAVCEncoder.addFrameListener(mKsyRecordSender
                    .asProcessor());
            mMediaCodecAVCEncoder.setInfoListener(new Processor.InfoListener() {

                @Override
                public void onProcessorReady() {

                }

                @Override
                public void onProcessorError(int code, String msg) {
                    onClientError(2, 11);
                }

                @Override
                public void onProcessorDestroyed() {

                }

                @Override
                public void onProcessorQosStats(Processor.QosStats stats) {

                }

                @Override
                public void onProgress(long prog, long param) {

                }
            });
            mMediaCodecAVCEncoder.start();
        }

        if (mI420Reader2 == null) {
            int videow = mConfig.getVideoWidth();
            int videoh = mConfig.getVideoHeight();
            int videoFps = mConfig.getVideoFrameRate();
            // The reader receives the encoder's needYUVSemiPlanar() answer, which is why the
            // encoder is created first.
            mI420Reader2 = new I420Reader2(videow, videoh, videoFps,
                    mMediaCodecAVCEncoder.needYUVSemiPlanar());
            mI420Reader2.addFrameListener(mMediaCodecAVCEncoder);
            mI420Reader2.start();
        }
        // Error codes from this encoder go through the same mapping as in setAudioListener: 1
        // gives 11, 14 gives 14, anything else gives 15.
        if (mAudioEncoder == null) {
            mAudioEncoder = new MediaRecorderAACEncoder(mConfig.getAudioChannel(), mConfig.getAudioSampleRate(), mConfig.getAudioBitRate());
            mAudioEncoder.addFrameListener(mKsyRecordSender.asProcessor());
            mAudioEncoder.addFrameListener(mAudioFrameListener);
            mAudioEncoder.setInfoListener(new Processor.InfoListener() {

                @Override
                public void onProcessorReady() {

                }

                @Override
                public void onProcessorError(int code, String msg) {
                    // Encoder error codes map to client codes: 1 gives 11, 14 gives 14, anything
                    // else gives 15, for example 7 gives 15; all are reported with error type 1.
                    int error_code = 0;
                    switch (code) {
                        case 1:
                            error_code = 11;
                            break;
                        case 14:
                            error_code = 14;
                            break;
                        default:
                            error_code = 15;
                    }
                    onClientError(1, error_code);
                }

                @Override
                public void onProcessorDestroyed() {

                }

                @Override
                public void onProcessorQosStats(Processor.QosStats stats) {

                }

                @Override
                public void onProgress(long prog, long param) {

                }
            });

            mAudioEncoder.start();
        }

    }

    /**
     * Requires an attached live solution; it releases the encoder preview, locks camera switching,
     * switches the solution's role, drops any screen reader and then rewires and restarts
     * encoding.
     */
    public void switchQuality(boolean needBigCamera) {
        releaseCameraEncoderPreview();
        if (mMediaEncoder != null)
            mMediaEncoder.setCameraSwitching(true);
        mSwitchCameraLock = true;
        mIsCanTurnLightFlag = false;
        if (null != mSwitchCameraStateListener) {
            mSwitchCameraStateListener.onSwitchCameraDisable();
        }

        // mLiveSolution is used without a null check, so this must only be called after
        // setLiveSolution.
        mLiveSolution.switchRole(needBigCamera);
        // The screen-recording reader is stopped and cleared; setUpEncoder below does not rebuild
        // it.
        if (mI420Reader2 != null) {
            mI420Reader2.stop();
            mI420Reader2 = null;
        }

        // With a live solution attached, setUpEncoder(false) takes the live-solution branch and
        // reattaches the encoder output.
        if (mMediaEncoder != null) {
            setUpEncoder(false);
            mMediaEncoder.startEncoding();
        }
    }

    /**
     * Chooses between two pipelines: without a live solution, a sender or short-video recorder fed
     * by MediaCodec encoders; with one, encoder frames converted for the solution and its audio
     * sampler observed.
     */
    private void setUpEncoder(boolean isSwitchCamera) {
        KewlLiveLogger.log(TAG, "setUpEncoder start");
        // The choice depends only on whether setLiveSolution was called before this point.
        if (mLiveSolution == null) {
            mIsCallbackAudioDataEncoded = true;
            // On a camera switch the sender is left running; only the first live start sets the
            // URL and starts it.
            if (mRecorderMode == RECORDER_MODE_LIVE && isSwitchCamera == false) {
                try {
                    mKsyRecordSender.setInputUrl(mConfig.getUrl());
                    mKsyRecordSender.start(mContext);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != mRecordHandler) {
                        mRecordHandler.sendEmptyMessage(START_RECORD_FAIL);
                    }
                }
                Processor sender = mKsyRecordSender.asProcessor();

                sender.setInfoListener(new Processor.InfoListener() {

                    @Override
                    public void onProcessorError(int code, String msg) {
                        if (null != mRecordHandler) {
                            // Code 0 is sent as an empty message, which RecordHandler reports as
                            // OnStartFailed(0); any other code travels in msg.obj, so code 5 gives
                            // OnStartFailed(5).
                            if (code == 0)
                                mRecordHandler.sendEmptyMessage(START_RECORD_FAIL);
                            else
                                mRecordHandler.sendMessage(mRecordHandler
                                        .obtainMessage(START_RECORD_FAIL, code));
                        }
                    }

                    @Override
                    public void onProcessorDestroyed() {

                    }

                    @Override
                    public void onProcessorQosStats(Processor.QosStats stats) {

                    }

                    @Override
                    public void onProgress(long prog, long param) {

                    }

                    @Override
                    public void onProcessorReady() {
                        if (null != mRecordHandler) {
                            mRecordHandler.sendMessage(mRecordHandler
                                    .obtainMessage(START_RECORD_COMPLETE, null));

                        }
                    }
                });

                // QoS listeners registered so far are attached to the sender.
                for (Pair<Integer, Processor.QosManager.StatsInfoListener> p : mQosListenerList) {
                    sender.addQosListener(p.first, p.second);
                }
            } else if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
                // Readiness and failure of the short-video recorder are posted to mRecordHandler
                // as START_RECORD_COMPLETE or START_RECORD_FAIL.
                mShortVideoRecorder.setInfoListener(new Processor.InfoListener() {

                    @Override
                    public void onProcessorError(int code, String msg) {
                        if (mRecordHandler != null) {
                            Message.obtain(mRecordHandler, START_RECORD_FAIL).sendToTarget();
                        }
                    }

                    @Override
                    public void onProcessorDestroyed() {

                    }

                    @Override
                    public void onProcessorQosStats(Processor.QosStats stats) {

                    }

                    @Override
                    public void onProgress(long prog, long param) {

                    }

                    @Override
                    public void onProcessorReady() {
                        if (mRecordHandler != null) {
                            Message.obtain(mRecordHandler, START_RECORD_COMPLETE).sendToTarget();
                        }
                    }
                });
                mShortVideoRecorder.start();
            }


            // Created once per capture session; releaseMediaSource clears the field so the next
            // start builds a new one with the current config.
            if (mVideoEncoder == null) {
                mVideoEncoder = new MediaCodecSurfaceAVCEncoder(mConfig.getVideoWidth(),
                        mConfig.getVideoHeight(), mConfig.getVideoFrameRate(),
                        mConfig.getVideoKeyframeInterval(), mConfig.getVideoBitRate());
                // The encoder renders straight into this encoder's input surface; its output goes
                // to the sender in live mode or to the recorder in short-video mode.
                mMediaEncoder.setOutputSurface(mVideoEncoder);
                if (mRecorderMode == RECORDER_MODE_LIVE) {
                    mVideoEncoder.addFrameListener(mKsyRecordSender.asProcessor());
                } else if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
                    mVideoEncoder.addFrameListener(mShortVideoRecorder);
                }
                mVideoEncoder.setInfoListener(new Processor.InfoListener() {

                    @Override
                    public void onProcessorReady() {

                    }

                    @Override
                    public void onProcessorError(int code, String msg) {
                        onClientError(2, 11);
                    }

                    @Override
                    public void onProcessorDestroyed() {

                    }

                    @Override
                    public void onProcessorQosStats(Processor.QosStats stats) {

                    }

                    @Override
                    public void onProgress(long prog, long param) {

                    }
                });
                mVideoEncoder.start();
            }

            // Only live mode creates the audio encoder here; in short-video mode audio comes from
            // initAudioRecordPCMEncoder.
            if (mAudioEncoder == null && mRecorderMode == RECORDER_MODE_LIVE) {
                mAudioEncoder = new MediaRecorderAACEncoder(mConfig.getAudioChannel(), mConfig.getAudioSampleRate(),
                        mConfig.getAudioBitRate(), mRecorderMode == RECORDER_MODE_SHORT_VIDEO);

                setAudioListener(mKsyRecordSender.asProcessor());
                mAudioEncoder.start();
            }
        } else {
            // In this branch the encoded-audio flag is false and audio is observed as PCM from the
            // solution's sampler.
            mIsCallbackAudioDataEncoded = false;
            // The I420 path is used unless the solution is SDK type 4 and the texture-input switch
            // is on.
            if (!isOpenZegoTextureIn()) {
                // A reader that already exists keeps its earlier size; only changeOutputResolution
                // or releaseMediaSource replace it.
                if (mI420Reader == null) {
                    int videoWidth = mConfig.getVideoWidth();
                    int videoHeight = mConfig.getVideoHeight();
                    // Landscape output swaps the dimensions, so 720x1280 becomes a 1280x720
                    // reader.
                    if (isVideoForLandscape()) {
                        videoWidth = mConfig.getVideoHeight();
                        videoHeight = mConfig.getVideoWidth();
                    }
                    mI420Reader = new I420Reader(videoWidth, videoHeight);
                }
                mMediaEncoder.setOutputSurface(mI420Reader);

                mI420Reader.addFrameListener(mLiveSolution);
                /**
                 * I420 转换出错时，改用预览帧代理把预览数据直接交给直播方案
                 */
                mI420Reader.setInfoListener(new Processor.InfoListener() {

                    @Override
                    public void onProcessorReady() {

                    }

                    @Override
                    public void onProcessorError(int code, String msg) {
                        // On error code 101 the encoder switches to sending preview frames through
                        // a processor to the live solution, and the I420 reader is stopped; the
                        // processor is created once and reused.
                        if (code == 101) {
                            if (mMediaEncoder != null) {
                                if (mPreviewFrameProxy == null) {
                                    mPreviewFrameProxy = new BaseProcessor(10);
                                }
                                mMediaEncoder.setPreviewProxy(mPreviewFrameProxy);
                                mPreviewFrameProxy.addFrameListener(mLiveSolution);
                                mPreviewFrameProxy.start();
                                if (mI420Reader != null)
                                    mI420Reader.stop();
                            }
                        }
                    }

                    @Override
                    public void onProcessorDestroyed() {

                    }

                    @Override
                    public void onProcessorQosStats(Processor.QosStats stats) {

                    }

                    @Override
                    public void onProgress(long prog, long param) {

                    }
                });

                mI420Reader.start();
            } else {

                // The transporter is created once, with the same landscape swap as the reader;
                // later size changes go through setResolution.
                if (mTextureTransporter == null) {
                    int videoWidth = mConfig.getVideoWidth();
                    int videoHeight = mConfig.getVideoHeight();
                    if (isVideoForLandscape()) {
                        videoWidth = mConfig.getVideoHeight();
                        videoHeight = mConfig.getVideoWidth();
                    }
                    EGLContext sharedContext = null;
                    if (mMediaEncoder != null) {
                        sharedContext = mMediaEncoder.getEGLContext();
                    }
                    mTextureTransporter = new TextureTransporter(mLiveSolution, videoWidth,
                            videoHeight);
                }
                mMediaEncoder.setOutputSurface(mTextureTransporter);
            }

            // The encoder is registered as a frame listener of the live solution, so frames the
            // solution emits reach the encoder.
            mLiveSolution.addFrameListener(mMediaEncoder);
            mLiveSolution.setUpliveUrl(mConfig.getUrl());
            mLiveSolution.setInfoListener(new Processor.InfoListener() {

                @Override
                public void onProcessorReady() {
                    // Returns if setLiveSolution(null) has cleared the field before this callback
                    // ran.
                    if (null == mLiveSolution) {
                        return;
                    }
                    if (mRecordHandler != null) {
                        StartListener.StartCompleteParam param = null;
                        // Keys 2 and 3 give the play and share URLs, with key 1 as the play
                        // fallback; param stays null unless both URLs are non-empty, and the
                        // listener then receives null.
                        SparseArray<String> stream_url = mLiveSolution
                                .getStreamUrls();
                        if (stream_url != null) {
                            String playUrl = stream_url.get(2);
                            String shareUrl = stream_url.get(3);
                            if (TextUtils.isEmpty(playUrl)) {
                                playUrl = stream_url.get(1);
                            }
                            if (TextUtils.isEmpty(playUrl) == false
                                    && TextUtils.isEmpty(shareUrl) == false) {
                                param = new StartListener.StartCompleteParam();
                                param.serverAgent = mLiveSolution.getAgentId();
                                param.solutionId = mLiveSolution
                                        .getSolutionId();
                                param.playUrl = playUrl;
                                param.shareUrl = shareUrl;
                            }
                            mRecordHandler.sendMessage(mRecordHandler
                                    .obtainMessage(START_RECORD_COMPLETE, param));
                        } else {
                            mRecordHandler.sendMessage(mRecordHandler
                                    .obtainMessage(START_RECORD_COMPLETE, null));
                        }

                    }
                }

                @Override
                public void onProcessorError(int code, String msg) {
                    if (mRecordHandler != null) {
                        mRecordHandler.sendEmptyMessage(START_RECORD_FAIL);
                    }
                }

                @Override
                public void onProcessorDestroyed() {

                }

                @Override
                public void onProcessorQosStats(Processor.QosStats stats) {

                }

                @Override
                public void onProgress(long prog, long param) {
                    // Progress is passed to the encoder as a microphone volume, truncated to int.
                    if (mMediaEncoder != null) {
                        mMediaEncoder.setMicVol((int) prog);
                    }
                }

            });

            for (Pair<Integer, Processor.QosManager.StatsInfoListener> p : mQosListenerList) {
                mLiveSolution.addQosListener(p.first, p.second);
            }
            // Without a sampler, mAudioPCMFrame is never filled, and startRecordVideoWhileLive
            // then records no audio.
            Processor processor = mLiveSolution.asAudioSampler();
            if (processor != null) {
                processor.addFrameListener(mAudioPCMFrameListener);
            }
            // Started last, after its listeners, output URL and frame consumers are all in place.
            mLiveSolution.start();
        }
        KewlLiveLogger.log(TAG, "setUpEncoder end");

    }


    /**
     * Short-video audio setup: replaces mAudioEncoder with a PCM encoder whose output goes to
     * mShortVideoRecorder, so it needs short-video mode and a config.
     */
    public void initAudioRecordPCMEncoder() {
        mAudioEncoder = new AudioRecordPCMEncoder(mConfig.getAudioChannel(), mConfig.getAudioSampleRate());
        setAudioListener(mShortVideoRecorder);
        mAudioEncoder.start();
    }

    /**
     * Sends the encoder's output to the given sink and to mAudioFrameListener, and maps its
     * errors; it does nothing while mAudioEncoder is null.
     */
    private void setAudioListener(Frame.Listener listener) {
        if (mAudioEncoder != null) {
            mAudioEncoder.addFrameListener(listener);
            mAudioEncoder.addFrameListener(mAudioFrameListener);
            mAudioEncoder.setInfoListener(new Processor.InfoListener() {

                @Override
                public void onProcessorReady() {

                }

                @Override
                public void onProcessorError(int code, String msg) {
                    int error_code = 0;
                    switch (code) {
                        case 1:
                            error_code = 11;
                            break;
                        case 14:
                            error_code = 14;
                            break;
                        default:
                            error_code = 15;
                    }
                    onClientError(1, error_code);
                }

                @Override
                public void onProcessorDestroyed() {

                }

                @Override
                public void onProcessorQosStats(Processor.QosStats stats) {

                }

                @Override
                public void onProgress(long prog, long param) {

                }
            });
        }
    }

    /**
     * Registers the encoder as a frame listener of the live solution again; it does nothing unless
     * both exist.
     */
    public void setMatchFrameLin() {
        if (null != mLiveSolution && null != mMediaEncoder) {
            mLiveSolution.addFrameListener(mMediaEncoder);
        }
    }

    public AudioPCMFrame getAudioPCMFrame() {
        return mAudioPCMFrame;
    }

    /**
     * Returns all flags to their idle values and removes every pending RecordHandler message,
     * which also cancels a scheduled RECORD_INTERRUPT and any start result not yet delivered.
     */
    private void resetState() {
        mLastResumeWorkTick = -1;
        mClientState = ClientState.STOP;
        mIsCanTurnLightFlag = false;
        mSwitchCameraLock = false;
        mIsPaused = false;
        mFirstStartTime = -1;
        if (mRecordHandler != null) {
            mRecordHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases capture and encoders in every mode first; in live mode it returns true from PREVIEW
     * or RECORDING, disconnecting the sender only in RECORDING, and false from STOP; short-video
     * mode stops the recorder in any state; other modes return false.
     */
    @Override
    public boolean stopRecord() {
        // This runs before the state checks, so even a call that returns false tears down the
        // camera and encoders.
        releaseMediaSource();
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            if (mClientState == ClientState.PREVIEW) {
                resetState();
                return true;
            } else if (mClientState == ClientState.RECORDING) {
                mKsyRecordSender.disconnect();
                resetState();
                return true;
            }
        } else if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            // mShortVideoRecorder is used without a null check; it exists in short-video mode
            // because the constructor creates it.
            mShortVideoRecorder.stop();
            resetState();
            return true;
        }
        return false;
    }

    /**
     * Stops the in-live recording branch first, then the encoder, then the pipeline for the active
     * branch, and finally releases the camera.
     */
    private void releaseMediaSource() {
        stopRecordVideoWhileLive();
        if (null != mMediaEncoder) {
            mMediaEncoder.stopEncoding();
            mMediaEncoder.release();

        }
        // Without a live solution every encoder and reader is stopped and cleared, so the next
        // setUpEncoder builds fresh ones.
        if (mLiveSolution == null) {
            if (mVideoEncoder != null) {
                mVideoEncoder.stop();
                mVideoEncoder = null;
            }
            if (null != mAudioEncoder) {
                mAudioEncoder.stop();
                mAudioEncoder = null;
            }
            if (mI420Reader2 != null) {
                mI420Reader2.stop();
                mI420Reader2 = null;
            }
            if (mMediaCodecAVCEncoder != null) {
                mMediaCodecAVCEncoder.stop();
                mMediaCodecAVCEncoder = null;
            }
        } else {
            // With a live solution, the reader and the fallback processor are cleared, but the
            // solution itself and mTextureTransporter are kept and can be started again.
            if (mI420Reader != null) {
                mI420Reader.stop();
                mI420Reader = null;
            }
            if (mPreviewFrameProxy != null) {
                mPreviewFrameProxy.stop();
                mPreviewFrameProxy = null;
            }
            // The resolution listener is cleared here and is set again only by a later
            // setLiveSolution call.
            mLiveSolution.setOutputResolutionChangeListener(null);
            mLiveSolution.stopBefore();
            mLiveSolution.stop();
            mLiveSolution.setInfoListener(null);

        }

        // The camera goes last, after every consumer of its frames has stopped.
        _stopPreview();
    }

    /**
     * Only stored for getShortSpeed.
     */
    public void setShortSpeed(float speed) {
        this.speed = speed;

    }

    public float getShortSpeed() {
        return speed;
    }

    /**
     * Shuts down the whole client; after it the instance cannot open a camera again, because
     * openCamera needs the work thread fields that are cleared here.
     */
    @Override
    public void release() {
        if (mConfig != null) {
            mConfig.setOrientationActivity(null);
            mConfig = null;
        }
        mLeaveListener = null;
        mOrientationActivity = null;
        mOnClientErrorListener = null;
        stopAccelerometer();
        releaseMediaSource();
        destroyDispatchTexture();
        // The quit is posted, so it runs after any camera open already queued on the work thread.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
        // The handler references are cleared at once, while the thread itself ends when its looper
        // processes the quit.
        mWorkThread = null;
        mWorkHandler = null;
        mAct = null;
        mSurfaceView = null;
        mTextureView = null;
        mContext = null;

    }

    @Override
    public boolean setPreviewTexture(final SurfaceTexture texture) {

        // Posting moves the camera call onto mBaseHandler's thread, so this method returns before
        // the texture is applied.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    try {
                        KewlLiveLogger.log(TAG, "camera setPreviewTexture " + texture);
                        mCamera.setPreviewTexture(texture);
                        mCurrentPreviewTexture = texture;
                        // A start requested while no texture was known is carried out now; with a
                        // null texture startCameraPreview only records the request again.
                        if (mRequestedCameraStartPreview) {
                            startCameraPreview();
                        }
                    } catch (IOException e) {
                        KewlLiveLogger.log(TAG, "camera setPreviewTexture error:" + e.toString());
                        e.printStackTrace();
                        onClientError(4, 12);
                    }
                }
            }
        });

        return true;
    }

    @Override
    public void startCameraPreview() {
        if (null != mCamera) {
            try {
                // For example, after setPreviewTexture(null) this branch is skipped and the flag
                // stays true until a real texture arrives.
                if (mCurrentPreviewTexture != null) {
                    mRequestedCameraStartPreview = false;
                    mCamera.startPreview();
                } else {
                    mRequestedCameraStartPreview = true;
                }
            } catch (Exception e) {
                KewlLiveLogger.log(TAG, "camera startPreview err:", e);
                onClientError(4, 12);
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the camera entirely, not just the preview, so the next preview must reopen it
     * through setUpCamera.
     */
    public void closeCameraPreview() {
        _stopPreview();
    }

    @Override
    public void stopCameraPreview() {
        if (null != mCamera) {
            mRequestedCameraStartPreview = false;
            mCurrentPreviewTexture = null;
            mCamera.stopPreview();
        }
    }

    @Override
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    public int getPreviewDisplayOrientation() {
        return mCameraDisplayOrientation;
    }

    @Override
    public int getVideoWidth() {
        return mConfig.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mConfig.getVideoHeight();
    }

    @Override
    public boolean isVideoForLandscape() {
        return mIsVideoForLandscape;
    }

    /**
     * Takes effect at the next reader or transporter creation; existing ones keep their size.
     */
    public void videoForLandscape(boolean isVideoForLandscape) {
        mIsVideoForLandscape = isVideoForLandscape;
    }

    @Override
    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    @Override
    public Activity getActivity() {
        return mAct;
    }

    /**
     * In PREVIEW it closes the camera, flips the facing in the config, reopens and tells the
     * encoder; in RECORDING, if no switch is running, it also turns the torch off, locks and runs
     * startRecordStep(true, true); in STOP, or while locked, only the encoder flags set at the top
     * change.
     */
    @Override
    public void switchCamera() {

        KewlLiveLogger.log(TAG, "switchCamera " + mClientState);
        releaseCameraEncoderPreview();
        if (null != mMediaEncoder) {
            mMediaEncoder.setCameraSwitching(true);
        }
        // The encoder's has-preview flag and switching flag are set before this state check, so
        // they are set even when no switch follows.
        if (mClientState == ClientState.PREVIEW) {
            _stopPreview();
            if (mConfig.getCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            setUpCamera(false);
            if (null != mMediaEncoder) {
                mMediaEncoder.switchCamera(
                        mConfig.getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT,
                        mCamera);
            }
        } else if (!mSwitchCameraLock && mClientState == ClientState.RECORDING) {
            // 原有手动开启手电筒 做关闭处理
            turnLight(false);

            // Lock and disabled notification come before the camera is released; startRecordStep
            // clears the lock when it finishes.
            mSwitchCameraLock = true;
            mIsCanTurnLightFlag = false;

            if (null != mSwitchCameraStateListener) {
                mSwitchCameraStateListener.onSwitchCameraDisable();
            }
            _stopPreview();
            if (mConfig.getCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            // recordAudio is true so that startRecordStep reopens the camera that _stopPreview has
            // just released.
            startRecordStep(true, true);

        }
    }

    /**
     * Only while PREVIEW or RECORDING; the size is a request passed to setupPreviewParams, so the
     * camera may end up at a different size, and the same facing is reopened and passed to the
     * encoder.
     */
    public void changeCameraPreviewSize(int width, int height) {
        if (mClientState == ClientState.PREVIEW
                || mClientState == ClientState.RECORDING) {
            mPreviewWidth = width;
            mPreviewHeight = height;
            releaseCameraEncoderPreview();
            _stopPreview();
            setUpCamera(false);
            if (null != mMediaEncoder) {
                mMediaEncoder.switchCamera(
                        mConfig.getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT,
                        mCamera);
            }
        }
    }

    public void setHostIndex(int index) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setHostIndex(index);
        }
    }

    /**
     * Requires a config; the SurfaceView replaces any TextureView and its holder's surface goes to
     * the encoder at once, while the TextureView variant passes no surface.
     */
    @Override
    public void setDisplayPreview(SurfaceView surface) {
        if (mConfig == null) {
            throw new IllegalStateException(
                    "should set KsyRecordConfig before invoke setDisplayPreview");
        }
        mSurfaceView = surface;
        mTextureView = null;
        // The holder's surface may not be valid yet; surfaceCreated forwards it only when the
        // encoder exists and the surface is non-null.
        surfaceCreated(mSurfaceView.getHolder().getSurface());
    }

    /**
     * Requires a config; the TextureView replaces any SurfaceView, and the surface reaches the
     * camera only through setPreviewTexture.
     */
    @Override
    public void setDisplayPreview(TextureView surface) {
        if (mConfig == null) {
            throw new IllegalStateException(
                    "should set KsyRecordConfig before invoke setDisplayPreview");
        }
        mTextureView = surface;
        mSurfaceView = null;
    }

    @Override
    public SenderStatData getSenderStatData() {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            return mKsyRecordSender.getStatData();
        }
        return null;
    }

    /**
     * In short-video mode the recorder receives the same config object.
     */
    public void setConfig(KsyRecordClientConfig config) {
        mConfig = config;
        if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            mShortVideoRecorder.setConfig(mConfig);
        }
    }

    public void setRenderDispatchListener(
            CameraEncoder2.RenderDispatchListener listener) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setRenderDispatchListener(listener);
        }
    }

    public void setCameraDisplay(IFaceDetect faceyouDetect) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setCameraDisplay(faceyouDetect);
        }
    }

    public void setFaceDetectListener(CameraEncoder2.FaceDetectListener faceDetectListener) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setFaceDetectListener(faceDetectListener);
        }
    }

    public void controlEatDetect(boolean isExcuteEatDetect) {
        if (mMediaEncoder != null) {
            mMediaEncoder.controlEatDetect(isExcuteEatDetect);
        }
    }

    /**
     * 控制输出画面是否镜像
     */
    public void controlOutputMirror(boolean isExcuteOutMirror) {
        if (mMediaEncoder != null) {
            mMediaEncoder.controlOutputMirror(isExcuteOutMirror);
        }
    }

    public void destroyDispatchTexture() {
        if (mMediaEncoder != null) {
            mMediaEncoder.destroyDispatchTexture();
        }
    }

    /**
     * Live mode asks the sender, short-video mode reports true, and any other mode reports false.
     */
    public boolean isStreamPushStable() {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            return mKsyRecordSender.isStreamPushStable();
        } else if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            return true;
        }
        return false;
    }

    public void setRunReconnectCallback(KsyRecordSender.RunReconnectCallback callback) {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            mKsyRecordSender.setRunReconnectCallback(callback);
        }
    }

    /**
     * Forwards only when both the encoder and the surface exist.
     */
    public void surfaceCreated(Surface surface) {
        if (mMediaEncoder != null && surface != null) {
            mMediaEncoder.setPreviewSurface(surface);
        }
    }

    /**
     * The size is stored even without an encoder or camera, because pointFocus divides by it.
     */
    public void surfaceChanged(Surface surface, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mMediaEncoder != null && mCamera != null) {
            mMediaEncoder.didCameraSurfaceChanged(mCamera, surface, width, height);
        }
    }

    public void surfaceDestroyed(Surface surface) {
        if (mMediaEncoder != null && surface != null) {
            mMediaEncoder.didCameraSurfaceDestroyed(surface);
        }
    }

    /**
     * Without an encoder, only the sticker's url is reported to the face listener.
     */
    public void selectFace(StickerBean sticker) {

        if (null != mMediaEncoder) {
            mMediaEncoder.selectFace(sticker);
        } else if (null != mFaceListener) {
            mFaceListener.onFaceShow(sticker.url);
        }
    }

    /**
     * Detaches the preview callback, stops the preview and releases the camera on a separate
     * thread, waiting up to 1500 ms; the reference is cleared either way.
     */
    private void _stopPreview() {
        try {
            KewlLiveLogger.log(TAG, "_stopPreview mCamera " + mCamera + " UIThread " + (MainThreadHandler.isMainThread()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCamera != null) {
            try {
                // The callback is removed first, so no frame reaches the encoder while the camera
                // is being stopped.
                mCamera.setPreviewCallbackWithBuffer(null);
                stopCameraPreview();
                // If release takes longer than 1500 ms, this returns while the release continues
                // on its own thread.
                releaseCameraAsync(mCamera, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCameraDisplayOrientation = 0;
            // Cleared even when an exception occurred above, so setUpCamera will open a new camera
            // next time.
            mCamera = null;
        }

    }

    /**
     * Without a camera it runs the full setUpCamera; otherwise it only re-requests the preview.
     */
    private void _startPreview(boolean isSwitch) {
        if (mCamera == null) {
            setUpCamera(false);
            return;
        }

        try {
            setPreviewTexture(null);
            startCameraPreview();

        } catch (Exception e) {
            e.printStackTrace();
            onClientError(5, 0);
        }
    }

    /**
     * Short-video only: suspends audio, detaches the encoder output, stops the video encoder and
     * suspends the recorder; resumeRecordVid undoes these steps in reverse order.
     */
    public void pauseRecordVid() {
        if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            if (mAudioEncoder != null) {
                mAudioEncoder.suspend();
            }
            if (null != mMediaEncoder)
                mMediaEncoder.setOutputSurface(null);
            if (mVideoEncoder != null)
                mVideoEncoder.stop();
            mShortVideoRecorder.suspend();
        }
    }

    /**
     * Releases the camera in every state but STOP; in RECORDING it also stops encoding, pauses the
     * live solution, schedules RECORD_INTERRUPT and tells the leave listener.
     */
    public void pauseRecord() {

        releaseCameraEncoderPreview();
        stopAccelerometer();
        KewlLiveLogger.log(TAG, "pauseRecord " + mClientState);
        // In STOP only the encoder's preview flag and the accelerometer are affected.
        if (mClientState == ClientState.PREVIEW) {
            _stopPreview();
            mIsPaused = true;
        } else if (mClientState == ClientState.RECORDING) {
            if (mMediaEncoder != null) {
                mMediaEncoder.stopEncoding();
            }
            _stopPreview();
            if (mLiveSolution != null) {
                mLiveSolution.parseRecord();
            }
            mIsPaused = true;
            if (mRecordHandler != null) {
                // The delay is 150 * 1000 = 150,000 ms; unless resumeRecord removes it first,
                // RecordHandler then reports error pair (5, 13).
                mRecordHandler.sendEmptyMessageDelayed(RECORD_INTERRUPT,
                        150 * 1000);
            }
            if (mLeaveListener != null) {
                mLeaveListener.onAnchorLeave();
            }

        }

    }

    /**
     * The video encoder is restarted and its recorder listener added before the encoder output is
     * reattached.
     */
    public void resumeRecordVid() {
        if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            if (mShortVideoRecorder != null) {
                mShortVideoRecorder.proceed();
            }

            if (mAudioEncoder != null) {
                mAudioEncoder.proceed();
            }
            if (mVideoEncoder != null) {
                mVideoEncoder.start();
                mVideoEncoder.addFrameListener(mShortVideoRecorder);
            }

            if (null != mMediaEncoder) {
                mMediaEncoder.setOutputSurface(mVideoEncoder);
            }
        }
    }

    /**
     * Cancels the pending interrupt, reopens the camera and, in RECORDING, resumes the live
     * solution, reinstalls the preview callback, restarts encoding and tells the leave listener;
     * in STOP nothing but the accelerometer changes.
     */
    public void resumeRecord(boolean isSwitch) {
        new StringBuilder("resumeRecord ").append(mClientState.toString());
        KewlLiveLogger.log(TAG, "resumeRecord " + mClientState);
        startAccelerometer();
        if (mRecordHandler != null) {
            // Removing the message here is what keeps a resume within 150 seconds from producing
            // the interrupt error.
            mRecordHandler.removeMessages(RECORD_INTERRUPT);
        }
        if (ClientState.RECORDING == mClientState) {
            // pauseRecord cleared mCamera, so this goes through setUpCamera and opens a fresh
            // camera.
            _startPreview(isSwitch);
            if (mLiveSolution != null) {
                mLiveSolution.resumeRecord();
            }
            mLastResumeWorkTick = System.currentTimeMillis();
            if (null != mCamera) {
                try {
                    // The preview callback buffer is installed again for the newly opened camera.
                    setPreviewTexture(null);
                    setupCameraPreviewCallback(mCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClientError(5, 0);
                }
            }
            // A second start request; with no texture it only sets the request flag again.
            startCameraPreview();
            if (mMediaEncoder != null) {
                mMediaEncoder.startEncoding();
            }
            if (mLeaveListener != null) {
                mLeaveListener.onAnchorBack();
            }
            mIsPaused = false;
        } else if (ClientState.PREVIEW == mClientState) {
            _startPreview(isSwitch);
            mIsPaused = false;
        }
    }

    /**
     * Posted to mBaseHandler, so the start runs later on that handler's thread and not at the time
     * of the call.
     */
    private void startAccelerometer() {
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAccelerometer != null) {
                    mAccelerometer.start();
                }
            }
        });
    }

    private void stopAccelerometer() {
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAccelerometer != null) {
                    mAccelerometer.stop();
                }
            }
        });
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public long getLastResumeWorkTick() {
        return mLastResumeWorkTick;
    }

    public boolean isPreviewing() {
        return mClientState == ClientState.PREVIEW;
    }

    public boolean isRecording() {
        return mClientState == ClientState.RECORDING;
    }

    public boolean isWorking() {
        return mClientState == ClientState.RECORDING
                || mClientState == ClientState.PREVIEW;
    }

    /**
     * Returns null when there is no encoder or it is not working.
     */
    public Bitmap getCaptureBitmap() {
        if (null == mMediaEncoder) {
            return null;
        }
        if (!mMediaEncoder.isWorking()) {
            return null;
        }
        return mMediaEncoder.getBitmap();
    }

    /**
     * Runs the release on a new thread and waits on the latch; a timeout of zero or less waits
     * with no limit, and an interrupt ends the wait early with only a log line.
     */
    private static void releaseCameraAsync(Camera camera, long timeOutMS) {
        if (null != camera) {
            CountDownLatch latch = new CountDownLatch(1);
            Thread thread = new Thread(new CameraReleaser(camera, latch),
                    "KsyRecordClient.CameraRelease");
            thread.start();
            try {
                // A positive timeout lets the caller continue after that many milliseconds even if
                // release has not finished.
                if (timeOutMS > 0) {
                    latch.await(timeOutMS, TimeUnit.MILLISECONDS);
                } else {
                    latch.await();
                }
            } catch (InterruptedException e) {
                KewlLiveLogger.log(TAG, " CameraReleaseRunnable InterruptedException:" + e.toString());
            }

        }
    }

    /**
     * Returns null when the work thread is gone, when Camera.open fails, or when the open does not
     * finish within 5000 ms.
     */
    private Camera openCamera(int id) {

        Camera camera = null;
        if (mWorkThread != null && mWorkHandler != null) {
            CountDownLatch latch = new CountDownLatch(1);
            CameraOpener cameraOpener = new CameraOpener(id, latch);
            mWorkHandler.post(cameraOpener);
            try {
                // The wait is capped at 5000 ms; after that the opener's field is read as it is,
                // which is still null if opening has not finished.
                latch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                KewlLiveLogger.log(TAG, "CameraOpenerRunnable error:" + e.toString());
            }
            // The countDown in CameraOpener happens before await returns, which makes the camera
            // field written on the work thread visible here.
            camera = cameraOpener.camera;
        }

        return camera;
    }

    /**
     * Id -1 makes CameraOpener call Camera.open(), which opens the first back-facing camera or
     * returns null when there is none.
     */
    private Camera openCamera() {
        return openCamera(-1);
    }

    /**
     * 设置预览输入的缩放比例
     *
     * @param scaleX 缩放比例，必须大于 0
     */
    public void setPreviewScale(float scaleX) {
        // Takes effect only while RECORDING, with an encoder and a positive scale.
        if (isRecording()) { // 只在录制时生效
            if (null != mMediaEncoder) {
                if (scaleX > 0) {
                    // The encoder receives the reciprocal, so scaleX = 2 gives an input scale of
                    // 0.5.
                    mMediaEncoder.setInputScale(1.0f / scaleX);
                }
            }
        }
    }

    public void restore() {
        if (null != mMediaEncoder) {
            mMediaEncoder.restore();
        }
    }

    /**
     * Synchronized on the audio buffer lock, so the swap waits for any encoded-audio callback in
     * progress.
     */
    public void setAudioEncodedDataListener(
            OnAudioEncodedDataOutputListener listener) {
        synchronized (mAudioFrameBufferLock) {
            mEncodedAudioDataListener = listener;
        }
    }

    /**
     * Not synchronized; the PCM callback reads this field once per frame instead.
     */
    public void setAudioPCMDataListener(OnAudioPCMDataOutputListener listener) {
        mPCMAudioDataListener = listener;
    }

    /**
     * Empty string for short video or a missing sender, null for any other mode.
     */
    public String getSenderServerIP() {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            if (mKsyRecordSender != null) {
                return mKsyRecordSender.getServerIP();
            }
            return "";
        } else if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            return "";
        } else {
            return null;
        }
    }

    /**
     * For SDK type 1 it registers a resolution listener; if recording is already under way it
     * connects the existing I420 reader and starts the solution at once.
     */
    public void setLiveSolution(CommonIMLive liveSolution) {
        mLiveSolution = liveSolution;
        if (mLiveSolution != null) {
            // Only SDK type 1 gets the resolution listener; for other types the output size stays
            // as configured.
            if (mLiveSolution.getSDKtype() == 1) {
                mLiveSolution.setOutputResolutionChangeListener(new CommonIMLive.outputResolutionChangeListener() {
                    @Override
                    public void OnOutputResolutionChange(int w, int h) {
                        // Both sides must differ from the stored ones: with 720x1280 stored,
                        // 1280x720 leaves min 720 unchanged and is ignored, and 720x960 is ignored
                        // too, while 540x960 updates both and rebuilds the output.
                        if (mOutputVideoWidth != Math.min(w, h)
                                && mOutputVideoHeight != Math.max(w, h)
                                && null != mMediaEncoder) {
                            mOutputVideoWidth = Math.min(w, h);
                            mOutputVideoHeight = Math.max(w, h);
                            new StringBuilder("OnOutputResolutionChange w ").append(w).append(" h ").append(h);
                            KewlLiveLogger.log(TAG, "OnOutputResolutionChange w " + w + " h " + h);
                            changeOutputResolution(mOutputVideoWidth, mOutputVideoHeight);
                        }
                    }
                });
            }
            // Nothing else is wired here; if not recording, the solution is connected by the next
            // setUpEncoder.
            if (isRecording()) {
                if (mI420Reader != null) {
                    mI420Reader.addFrameListener(mLiveSolution);
                }
                mLiveSolution.start();
            }
        }
    }

    public EGLContext getEGLContext() {
        if (mMediaEncoder != null) {
            return mMediaEncoder.getEGLContext();
        }
        return null;
    }

    public void setSmallViewPositionAndSize(float line, float column, float scale, boolean needSound, boolean needFrame) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setSmallViewPositionAndSize(line, column, scale, needSound, needFrame);
        }
    }

    public boolean callbackEncodedAudioData() {
        return mIsCallbackAudioDataEncoded;
    }

    /**
     * Short-video mode only; other modes ignore the call.
     */
    public void genVidFile() {
        if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            mShortVideoRecorder.genFile();
        }
    }

    public void setOnVideoListener(ShortVideoRecorder.OnVideoListener listener) {
        if (mRecorderMode == RECORDER_MODE_SHORT_VIDEO) {
            mShortVideoRecorder.setOnVideoListener(listener);
        }
    }

    public void setWatermark(Bitmap wkImg, Rect mWkRect) {
        if (null != mMediaEncoder) {
            mMediaEncoder.setWatermarkBmp(wkImg, mWkRect);
        }
    }

    public void setPkBmp(Bitmap bitmap) {
        if (null != mMediaEncoder) {
            mMediaEncoder.setPkBmp(bitmap);
        }
    }

    // 用于设置录播的头像
    public void setHeadImg(Bitmap wkImg, Rect mWkRect) {
        if (null != mMediaEncoder) {
            mMediaEncoder.setHeadImg(wkImg, mWkRect);
        }
    }

    /**
     * Image and rectangle go to the encoder; the live solution produces microphone volume only
     * while the rectangle is non-null.
     */
    public void setVolumeBmp(Bitmap wkImg, Rect mWkRect) {
        if (null != mMediaEncoder) {
            mMediaEncoder.setVolumeImg(wkImg, mWkRect);
        }
        // A null rectangle turns the volume feed off.
        if (mLiveSolution != null) {
            mLiveSolution.needMicVolume(mWkRect != null);
        }
    }

    public void closeVideoOutput(boolean isClose) {
        if (mMediaEncoder != null) {
            mMediaEncoder.closeVideoOutput(isClose);
        }
    }

    /**
     * The encoder takes the beam type, and the same value is also passed to the live solution as
     * its room type.
     */
    public void setBeamType(int beamType) {
        if (null != mMediaEncoder) {
            mMediaEncoder.setBeamType(beamType);
        }
        setSDKTpye(beamType);
    }

    public void setSDKTpye(int sdkType) {
        if (null != mLiveSolution) {
            mLiveSolution.setRoomType(sdkType);
        }
    }

    public int getSurfaceWidth() {
        return mSurfaceWidth;
    }

    public int getSurfaceHeight() {
        return mSurfaceHeight;
    }

    public Handler getRenderHandler() {
        if (null != mMediaEncoder) {
            return mMediaEncoder.getRenderHandler();
        }
        return null;
    }

    /**
     * 直播过程中同步录制视频
     */
    public void startRecordVideoWhileLive() {
        // Live mode and RECORDING only: creates a new file recorder, a second video encoder on the
        // record surface, and an audio path that depends on whether a live solution is attached.
        LogHelper.d("game rec", "startRecordVideoWhileLive");
        if (mRecorderMode == RECORDER_MODE_LIVE && isRecording()) {
            // A new recorder is created on every call; the previous one is replaced, not stopped,
            // here.
            mShortVideoRecorderForRecord = new ShortVideoRecorder(mContext, 2, 6, false);
            mShortVideoRecorderForRecord.setAllowSync(false);
            mShortVideoRecorderForRecord.setFinalFileInMovieDir(false);
            mShortVideoRecorderForRecord.start();

            // 视频录制
            if (mMediaEncoder != null) {
                // A separate encoder with the live config's size, frame rate and bit rate, fed
                // from the encoder's record surface.
                mVideoEncoderForRecord = new MediaCodecSurfaceAVCEncoder(mConfig.getVideoWidth(),
                        mConfig.getVideoHeight(), mConfig.getVideoFrameRate(),
                        mConfig.getVideoKeyframeInterval(), mConfig.getVideoBitRate());
                mMediaEncoder.setRecordSurface(mVideoEncoderForRecord);
                mVideoEncoderForRecord.addFrameListener(mShortVideoRecorderForRecord);
                mVideoEncoderForRecord.start();
            }

            // 音频录制
            if (mLiveSolution != null) {
                // With a live solution, audio comes from its sampler and needs a PCM frame already
                // seen, whose rate and channel count configure the encoder.
                Processor processor = mLiveSolution.asAudioSampler();
                // If no 16-bit PCM frame has arrived yet, this recording has no audio encoder.
                if (processor != null && mAudioPCMFrame != null) {
                    mPlayerControllerForRecord = new MediaPlayerController();
                    int sampleRate = mAudioPCMFrame.sampleRate();
                    int channelCount = mAudioPCMFrame.channelCount();
                    int bitRate = mConfig.getAudioBitRate();
                    mAudioEncoderForRecord = new MediaCodecAACEncoder2(sampleRate,
                            channelCount, bitRate, mPlayerControllerForRecord);
                    mAudioEncoderForRecord.addFrameListener(mShortVideoRecorderForRecord);
                    mAudioEncoderForRecord.start();

                    // 通过直播方案的音频采样数据进行录制
                    processor.addFrameListener(mAudioListener);
                }
            } else {
                // Without a live solution the live AAC encoder is shared; stopRecordVideoWhileLive
                // only detaches the recorder from it and leaves it running.
                mAudioEncoderForRecord = mAudioEncoder;
                if (mAudioEncoderForRecord != null) {
                    mAudioEncoderForRecord.addFrameListener(mShortVideoRecorderForRecord);
                }
            }
        }
    }

    /**
     * 停止直播中的同步录制，关闭录制相关对象；直播使用的编码器不在这里关闭。
     */
    public void stopRecordVideoWhileLive() {
        // The record surface is detached before its encoder stops, and the sampler listener is
        // removed before the audio encoder stops, so no frame goes to a stopped encoder.
        LogHelper.d("game rec", "stopRecordVideoWhileLive");
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            // Runs only when both exist; the encoder first stops drawing into the record surface.
            if (mVideoEncoderForRecord != null && mMediaEncoder != null) {
                mMediaEncoder.setRecordSurface(null);
                mVideoEncoderForRecord.removeFrameListener(mShortVideoRecorderForRecord);
                mVideoEncoderForRecord.stop();
                mVideoEncoderForRecord = null;
            }

            if (mLiveSolution != null) {
                Processor processor = mLiveSolution.asAudioSampler();
                if (processor != null) {
                    // mOuterTriggerStop is set before stop(), so the player controller sees the
                    // stop as triggered from outside.
                    if (mAudioEncoderForRecord != null) {
                        processor.removeFrameListener(mAudioListener);
                        mAudioEncoderForRecord.removeFrameListener(mShortVideoRecorderForRecord);
                        if (mPlayerControllerForRecord != null) {
                            // Set only when a controller was created, which happens only on the
                            // sampler-based audio path.
                            mPlayerControllerForRecord.mOuterTriggerStop = true;
                        }
                        mAudioEncoderForRecord.stop();
                        mAudioEncoderForRecord = null;
                    }
                }
            } else {
                if (null != mAudioEncoderForRecord) {
                    mAudioEncoderForRecord.removeFrameListener(mShortVideoRecorderForRecord);
                    mAudioEncoderForRecord = null;
                }
            }

            // The recorder is stopped but the field is kept, so genRecordFile can still produce
            // the file afterwards.
            if (mShortVideoRecorderForRecord != null) {
                mShortVideoRecorderForRecord.stop();
            }
        }
        // Reset in every mode, so the next recording's audio timestamps start from zero.
        mAudioPtsForRecord = 0;
    }

    /**
     * Live mode only; it installs the listener before genFile so the result callback is not
     * missed.
     */
    public void genRecordFile(ShortVideoRecorder.OnVideoListener listener) {
        if (mRecorderMode == RECORDER_MODE_LIVE) {
            if (null != mShortVideoRecorderForRecord) {
                mShortVideoRecorderForRecord.setOnVideoListener(listener);
                mShortVideoRecorderForRecord.genFile();
            }
        }
    }

    public ShortVideoRecorder getShortVideoRecorderForRecord() {
        return mShortVideoRecorderForRecord;
    }

    /**
     * True only when a live solution of SDK type 4 is attached and LiveConfig's switch is on; it
     * is evaluated, and logged, on every call.
     */
    public boolean isOpenZegoTextureIn() {
        boolean isOpen = (mLiveSolution != null && mLiveSolution.getSDKtype() == 4
                && LiveConfig.getInstance().isOpenZegoTextureIn());
        KewlLiveLogger.log(TAG, "isOpenZegoTextureIn isOpen:" + isOpen + "LiveConfig:   " + LiveConfig.getInstance().isOpenZegoTextureIn());
        return isOpen;
    }

    /**
     * Writes the size into the config, detaches the encoder output, then either replaces the I420
     * reader with one of the new size or resizes the transporter, and reattaches the output.
     */
    public void changeOutputResolution(final int width, final int height) {
        KewlLiveLogger.log(TAG, "changeOutputResolution width:" + width + " height:" + height);
        // Later encoders built from the config use this size too.
        if (null != mConfig) {
            mConfig.setmVideoWidth(width);
            mConfig.setmVideoHeight(height);
        }
        if (null != mMediaEncoder) {
            // The encoder stops drawing before the old reader is stopped and replaced.
            mMediaEncoder.setOutputSurface(null);
        }
        // Unlike setUpEncoder, this path uses the given width and height as they are, without the
        // landscape swap.
        if (!isOpenZegoTextureIn()) {
            if (null != mI420Reader) {
                mI420Reader.stop();
                mI420Reader = null;
            }

            mI420Reader = new I420Reader(width, height);
            mI420Reader.addFrameListener(mLiveSolution);
            mI420Reader.start();
            if (mMediaEncoder != null) {
                mMediaEncoder.setOutputSurface(mI420Reader);
            }
        } else {
            // Without a transporter this branch leaves the encoder output detached.
            if (mTextureTransporter != null) {
                mTextureTransporter.setResolution(width, height);
                if (mMediaEncoder != null) {
                    mMediaEncoder.setOutputSurface(mTextureTransporter);
                }
            }
        }
    }

    // 设置码率
    public void setMixBitrate(int bitrate, int mixW, int mixH) {
        // Does nothing beyond logging when no live solution is attached.
        KewlLiveLogger.log(TAG, "setMixBitrate  :       bitrate:   " + bitrate + "   mMixW:  " + mixW + "  mMixH:  " + mixH);

        if (null != mLiveSolution) {
            StringBuilder sb = new StringBuilder();
            sb.append("setEncodeBitrate:       " + "bitrate:   " + bitrate);
            sb.append("   mMixW:  " + mixW);
            sb.append("  mMixH:  " + mixH);
            mLiveSolution.setMixBitrate(bitrate, mixW, mixH);
        }
    }

    // 设置编码参数
    public void setEncodeParams(int w, int h, int widtch, int hight, int bitrate, int fps, int codeType) {
        // Frame rates at or below 15 become 15, for example 10 gives 15 and 24 stays 24; the
        // encoder's output fps is then set to the same value.
        if (fps <= 15) {
            fps = 15;
        }
        KewlLiveLogger.log(TAG, "setEncodeParams  :       " + "dataWidth:   " + w + "   dataHeight:  " + h + "  outputWidth:  "
                + widtch + "   outputHeight:  " + hight + "  bitrate:  " + bitrate);

        if (null != mLiveSolution) {
            StringBuilder sb = new StringBuilder();
            sb.append("setEncodeParams  :       " + "dataWidth:   " + w);
            sb.append("   dataHeight:  " + h);
            sb.append("  outputWidth:  " + widtch);
            sb.append("   outputHeight:  " + hight);
            sb.append("  bitrate:  " + bitrate);
            mLiveSolution.setEncodeParams(w, h, widtch, hight,
                    bitrate, fps, codeType);
        }
        if (mMediaEncoder != null) {
            mMediaEncoder.setOutputFps(fps);
        }
        // The bitrate listener is told even when no live solution is attached.
        if (null != mPushStreamStateListener) {
            mPushStreamStateListener.onChangeBitrate(bitrate);
        }

    }

    // 设置身份 专门给qav用
    public void setQAVRoleName(String clientRole) {
        // Only SDK type 1 accepts a role; other types ignore the call.
        if (null != mLiveSolution
                && mLiveSolution.getSDKtype() == 1) {
            KewlLiveLogger.log(TAG, "setQAVRoleName  :       roleName:   " + clientRole);
            mLiveSolution.changeRole(clientRole);
        }
    }

    /**
     * Registers a holder callback that sets the encoder's preview surface on change and clears it
     * on destroy, then applies the current surface at once; each call adds another callback.
     */
    public void setPreviewView(SurfaceView surface) {
        if (null == surface) {
            return;
        }
        // surfaceCreated is left empty; the surface is passed on in surfaceChanged, which follows
        // creation.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != mMediaEncoder) {
                    mMediaEncoder.setPreviewSurface(null);
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                if (null != mMediaEncoder) {
                    mMediaEncoder.setPreviewSurface(holder.getSurface());
                }

            }
        });
        // A null surface is forwarded as null, which clears the encoder's preview surface.
        if (null != mMediaEncoder) {
            Surface mSurface = surface.getHolder().getSurface();
            if (null != mSurface) {
                mMediaEncoder.setPreviewSurface(mSurface);
            } else {
                mMediaEncoder.setPreviewSurface(null);
            }
        }
    }

    /**
     * The same frames and delay go to both the encoder and the live solution, whichever exist.
     */
    public void setSoundAnimation(Bitmap[] bitmaps, Long delay) {
        if (null != mMediaEncoder) {
            mMediaEncoder.setSoundAnimation(bitmaps, delay);
        }
        if (null != mLiveSolution) {
            mLiveSolution.setSoundAnimation(bitmaps, delay);
        }
    }

    /**
     * initSTsdk uses this setter too, so calling it later replaces the face detector as the
     * preview frame callback.
     */
    public void setmPreviewFrameCallback(PreviewFrameCallback previewFrameCallback) {
        this.mPreviewFrameCallback = previewFrameCallback;
    }

    /**
     * These live-solution getters return fixed defaults without one: an empty string for stream
     * and room ids, -1 for SDK type and solution id, 0 for room type.
     */
    public String getStreamID() {
        if (null != mLiveSolution) {
            return mLiveSolution.getStreamID();
        }
        return "";
    }

    public int getSDKtype() {
        if (null != mLiveSolution) {
            return mLiveSolution.getSDKtype();
        }
        return -1;
    }

    public String getRoomId() {
        if (null != mLiveSolution) {
            return mLiveSolution.getRoomId();
        }
        return "";
    }

    public int getSolutionId() {
        if (null != mLiveSolution) {
            return mLiveSolution.getSolutionId();
        }
        return -1;
    }

    public int getRoomType() {
        if (null != mLiveSolution) {
            return mLiveSolution.getRoomType();
        }
        return 0;
    }

    public void setRemoteView(ImageView view) {
        if (null != mLiveSolution) {
            mLiveSolution.setRemoteView(view);
        }
    }

    public void setRemotePreviewId(String previewId) {
        if (null != mLiveSolution) {
            mLiveSolution.setRemotePreviewId(previewId);
        }
    }

    public void setDelegate(CommonIMLive.Delegate delegate) {
        if (null != mLiveSolution) {
            mLiveSolution.setDelegate(delegate);
        }
    }

    public void linkRoom(String arg0, String arg1, String arg2, String arg3) {
        if (null != mLiveSolution) {
            mLiveSolution.linkRoom(arg0, arg1, arg2, arg3);
        }
    }

    public void unlinkRoom() {
        if (null != mLiveSolution) {
            mLiveSolution.unlinkRoom();
        }
    }

    public void shutdownRemoteVideo(String remoteId) {
        if (null != mLiveSolution) {
            mLiveSolution.shutdownRemoteVideo(remoteId);
        }
    }

    public void sendMixStreamMessage() {
        if (null != mLiveSolution) {
            mLiveSolution.sendMixStreamMessage();
        }
    }

    public void setRemoteIndex(String remoteId, int index) {
        if (null != mLiveSolution) {
            mLiveSolution.setRemoteIndex(remoteId, index);
        }
    }

    public void closeVideo() {
        if (null != mLiveSolution) {
            mLiveSolution.closeVideo();
        }
    }

    public void openVideo() {
        if (null != mLiveSolution) {
            mLiveSolution.openVideo();
        }
    }

    public void setMuteOutput(boolean muteAudio, boolean muteVideo) {
        if (null != mLiveSolution) {
            mLiveSolution.setMuteOutput(muteAudio, muteVideo);
        }
    }

    public void startSoundMonitor(int interval) {
        if (null != mLiveSolution) {
            mLiveSolution.startSoundMonitor(interval);
        }
    }

    public void stopSoundMonitor() {
        if (null != mLiveSolution) {
            mLiveSolution.stopSoundMonitor();
        }
    }

    public int getSupportLine() {
        if (null != mLiveSolution) {
            return mLiveSolution.getSupportLine();
        }
        return 0;
    }

    public CommonIMLive.MixturePictureParam getMixturePictureParam() {
        if (null != mLiveSolution) {
            return mLiveSolution.getMixturePictureParam();
        }
        return null;
    }

    public void setCanSpeake(boolean canSpeak) {
        if (null != mLiveSolution) {
            mLiveSolution.setCanSpeake(canSpeak);
        }
    }

    public long getNewFrameTotalCount() {
        if (null != mLiveSolution) {
            return mLiveSolution.getNewFrameTotalCount();
        }
        return 0L;
    }

    /**
     * isHwCode and isTexture report true when no live solution is attached.
     */
    public boolean isHwCode() {
        if (null != mLiveSolution) {
            return mLiveSolution.isHwCode();
        }
        return true;
    }

    public boolean isTexture() {
        if (null != mLiveSolution) {
            return mLiveSolution.isTexture();
        }
        return true;
    }

    public CommonIMLive getLiveSolution() {
        return mLiveSolution;
    }

    /**
     * True only when a live solution exists and reports itself as working.
     */
    public boolean isPushRuning() {
        return null != mLiveSolution && mLiveSolution.isWorking();
    }

    /**
     * Always reports 0.
     */
    @Override
    public int getNewtWorkStatusType() {
        return 0;
    }


    /**
     * The buffer passed in is the shared, reused audio buffer and is valid only during the call.
     */
    public interface OnAudioEncodedDataOutputListener {
        void onAudioEncodedDataOutput(MediaFormat format, ByteBuffer buffer);
    }

    /**
     * Called only for 16-bit PCM frames; the buffer is reused for the next frame.
     */
    public interface OnAudioPCMDataOutputListener {
        void onAudioDataOutput(int channelNum, int sampleRate,
                               ByteBuffer buffer);
    }

    /**
     * Only PREVIEW, RECORDING and STOP are assigned in this class.
     */
    enum ClientState {
        PREVIEW, RECORDING, STOP, PAUSE, ERROR;
    }

    /**
     * Receives NETWORK_WIFI, NETWORK_MOBILE or NETWORK_UNAVAILABLE from mReceiver.
     */
    public static interface NetworkChangeListener {
        public void onNetworkChanged(int network);
    }

    /**
     * setUpCamera calls only onCameraPreviewSize, with the camera's default size.
     */
    public static interface CameraSizeChangeListener {
        public void onCameraPreviewSize(int width, int height);

        public void onCameraSizeChanged(int width, int height);

    }

    /**
     * 开始推流结果回调
     */
    public static interface StartListener {
        /**
         * Same values as START_RECORD_COMPLETE and START_RECORD_FAIL.
         */
        public int START_COMPLETE = 23;
        public int START_FAILED = 24;

        public void OnStartComplete(StartCompleteParam param);

        public void OnStartFailed(int errorCode);

        /**
         * Filled only on the live-solution path, and only when both play and share URLs are
         * non-empty; otherwise OnStartComplete receives null.
         */
        public static class StartCompleteParam {
            public int solutionId;
            public String playUrl;
            public String shareUrl;

            public int serverAgent;
        }
    }

    /**
     * pauseRecord calls onAnchorLeave and resumeRecord calls onAnchorBack, both only in RECORDING
     * state.
     */
    public static interface AnchorLeaveListener {
        public void onAnchorLeave();

        public void onAnchorBack();
    }

    // 开始直播的接口
    public static interface StartLiveListener {
        public void onStartLive(String url);
    }

    /**
     * onSwitchCameraDisable comes before a switch, and onSwitchCameraEnd carries the encoder's
     * switch result, where 0 means success.
     */
    public static interface SwitchCameraStateListener {
        public void onSwitchCameraEnable();

        public void onSwitchCameraDisable();

        public void onSwitchCameraEnd(int whichCamera);
    }

    /**
     * onChangeBitrate comes from setEncodeParams; onPushStreamState(0) comes from a
     * CONNECTIVITY_CHANGE message.
     */
    public static interface PushStreamStateListener {
        public void onPushStreamState(int status);

        public void onChangeBitrate(int bitrate);
    }

    /**
     * setUpCamera calls setCameraInfo and onCameraPreviewSize on it.
     */
    public static interface PreviewFrameCallback {
        public void getPreviewFrameData(byte[] data, boolean isFront, Rotation angle);

        public void setCameraInfo(Camera.CameraInfo cameraInfo, int cameraID);

        public void onCameraPreviewSize(int width, int height);
    }

    /**
     * Relays start results, network notices and the pause timeout to listeners on the looper this
     * handler was created on; the live sender also holds it through setStateMonitor.
     */
    public class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The base implementation is called first, then the message code selects the listener.
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the StartCompleteParam or null; it is cast without a type check.
                case START_RECORD_COMPLETE:
                    if (null != mStartListener) {
                        mStartListener
                                .OnStartComplete((StartListener.StartCompleteParam) msg.obj);
                    }
                    break;
                case START_RECORD_FAIL:
                    if (null != mStartListener) {
                        // A non-null obj is unboxed as Integer; an empty message gives error code
                        // 0.
                        int errorCode = 0;
                        if (msg.obj != null)
                            errorCode = (Integer) msg.obj;
                        mStartListener.OnStartFailed(errorCode);
                    }
                    break;

                // Reports state 0 to the push-stream listener.
                case CONNECTIVITY_CHANGE:
                    if (null != mPushStreamStateListener) {
                        mPushStreamStateListener.onPushStreamState(0);
                    }
                    break;
                // Both network-quality messages pass their own message code, 21 or 11, to
                // onNetworkPoor.
                case SEND_PEROID_STATE:
                    if (mOnNetworkPoorListener != null) {
                        mOnNetworkPoorListener
                                .onNetworkPoor(msg.what);
                    }
                    break;
                case PUBLISH_ERROR:
                    if (mOnNetworkPoorListener != null) {
                        mOnNetworkPoorListener
                                .onNetworkPoor(msg.what);
                    }
                    break;
                // Posted by pauseRecord 150 seconds before it fires; reported as error pair (5,
                // 13).
                case RECORD_INTERRUPT:
                    onClientError(5, 13);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 在独立线程中释放相机，完成后通知等待方
     */
    static final class CameraReleaser implements Runnable {
        /**
         * The camera to release, run on a separate thread by releaseCameraAsync.
         */
        private Camera mCamera;
        private CountDownLatch mLatch;

        public CameraReleaser(Camera camera, CountDownLatch latch) {
            mCamera = camera;
            mLatch = latch;
        }

        /**
         * The latch is counted down after the catch, so it is released even when release throws an
         * Exception, and the waiter does not stay blocked until its timeout.
         */
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            try {
                mCamera.release();
                KewlLiveLogger.log(TAG, "CameraReleaseRunnable mCamera " + mCamera);
            } catch (Exception e) {
                KewlLiveLogger.log(TAG, "CameraReleaseRunnable mCamera error" + e.toString());
            }
            // Counting down lets releaseCameraAsync return before the timing log below runs.
            mLatch.countDown();
            KewlLiveLogger.log(TAG, "Camera release cost "
                    + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * 在工作线程中打开相机，完成后通知等待方
     */
    static final class CameraOpener implements Runnable {
        /**
         * -1 selects the platform default camera; any other value is a camera index.
         */
        private int mId = -1;
        /**
         * Written on the work thread and read by openCamera after the latch wait; it stays null
         * when opening fails.
         */
        public Camera camera = null;
        private CountDownLatch mLatch;

        public CameraOpener(int id, CountDownLatch latch) {
            mId = id;
            mLatch = latch;
        }

        @Override
        public void run() {
            try {

                // Camera.open() takes the first back-facing camera, while Camera.open(id) takes
                // the given index; exceptions are logged and leave camera null.
                if (mId < 0)
                    camera = Camera.open();
                else
                    camera = Camera.open(mId);


            } catch (Exception error) {

                KewlLiveLogger.log(TAG, "CameraOpenerRunnable run() error:" + error.toString());
            }
            // Counted down after success or failure, so openCamera's wait ends as soon as the
            // attempt is over.
            mLatch.countDown();
        }
    }

}
