/*
 * Connects an Android camera to a live-streaming session. The legacy Camera is opened on a private
 * worker thread, and its NV21 preview frames go to a CameraEncoder2. Encoder output reaches the
 * CommonIMLive session through an I420Reader, and the session's frames and events flow back to the
 * encoder and to an IVCallCallback. mClientState and mIsPaused decide what startRecord,
 * pauseRecord, resumeRecord, switchCamera and stopRecord do, and mIsViewer decides whether a
 * camera is opened at all. setUpEncoder does nothing until a live solution has been supplied
 * through setLiveSolution, so that call has to come before start or startRecord can wire the
 * pipeline.
 */
package com.ralviria.recordlib.service.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cm.common.run.MainThreadHandler;
import com.cm.show.pages.photo.camera.face.Accelerometer;
import com.cm.show.pages.photo.camera.face.FaceLayer;
import com.cmcm.vcall.VCall;
import com.cmcm.vcall.VCall.IVCallCallback;
import com.cmcm.vcall.VCall.StopReason;
import com.ralviria.recordlib.service.data.SenderStatData;
import com.ralviria.recordlib.service.exception.KsyRecordException;
import com.ralviria.recordlib.service.glrecoder.CameraEncoder2;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageFilter;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.base.Processor.QosManager.StatsInfoListener;
import com.ralviria.recordlib.service.model.frame.AudioPCMFrame;
import com.ralviria.recordlib.service.model.processor.BaseProcessor;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.model.processor.I420Reader;
import com.ralviria.recordlib.service.model.processor.TextureTransporter;
import com.ralviria.recordlib.service.model.processor.VcallReportPullData;
import com.ralviria.recordlib.service.util.CameraUtil;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.OnClientErrorListener;
import com.ralviria.recordlib.service.util.OrientationActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One instance receives the callbacks from its own overlay SurfaceView, the encoder delegate, the
 * live-solution delegate and the error listener, and it also serves as the KsyRecord control
 * interface.
 */
public class BeamClient implements SurfaceHolder.Callback, KsyRecord, CameraEncoder2.Delegate, CommonIMLive.Delegate, OnClientErrorListener {
    private final static String TAG = "BeamClient_publish";
    private GPUImageFilter mFilter;
    public static long mStartWaitTime;
    /**
     * Static, so every instance shares it; it is overwritten with wall-clock milliseconds each
     * time startRecord gets past its already-recording check.
     */
    public static long mStartTime;
    /**
     * Only the values 3 and 8 are passed to the encoder as a beam type by the constructor,
     * initBeamClient and start; any other value leaves the encoder's beam type as it was.
     */
    private int mRoomType = 0;

    private Activity mAct;
    private RecordState mClientState = RecordState.STOP;
    private Context mContext;
    private SurfaceView mSurfaceView;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private FaceLayer.FaceShowCallback mFaceListener = null;
    private VCall.IVCallCallback mCallback;
    /**
     * Stays at -1 until resumeRecord resumes a recording, which stores the wall-clock time in
     * milliseconds; resetState puts it back to -1.
     */
    private long mLastResumeWorkTick = -1;
    /**
     * Volatile because it is read and written from whichever threads call startRecord and
     * switchCamera. While it is true, a switchCamera request during recording is ignored;
     * startRecordStep clears it only after a successful camera setup, and resetState clears it
     * too.
     */
    private volatile boolean mSwitchCameraLock = false;
    private boolean mIsPaused = false;
    private String mMyUserId;
    private String mHostId;
    /**
     * Pairs of local index and listener kept until startBeam registers each one on the live
     * solution; duplicates are kept, and stopBeam clears the list.
     */
    private ArrayList<Pair<Integer, StatsInfoListener>> mQosListenerList = new ArrayList<Pair<Integer, StatsInfoListener>>();
    private ViewGroup mUIContainer;
    /**
     * Bound to the looper of the thread that constructs the instance. Accelerometer start and
     * stop, preview-texture changes and the startBeam callbacks are all posted here, so they run
     * on that thread in posting order.
     */
    private Handler mBaseHandler = new Handler(Looper.myLooper());
    private OrientationActivity mOrientationActivity;
    /**
     * Compared with Build.MODEL by supportBeamClient using exact, case-sensitive equality, which
     * is why some models appear in more than one spelling; repeated entries have no effect.
     */
    public static String[] unsupportImagereaderList = { "SM-J110G", "GT-I9500", "GT-N7100", "GT-N7105", "SHV-E250K",
            "SGH-I317M", "SHV-E250S", "SM-N900", "SGH-T399N", "GT-N8000", "GT-N5100", "SM-T231",
            "HP Slate 7 Voice Tab", "SHV-E300S", "SHV-E210S", "SM-J100F", "SM-G750F", "SAMSUNG-SM-G750A",
            "QTAQZ3KID", "GT-I9505", "SAMSUNG-SGH-I317", "GT-N5120", "SM-P601", "SHV-E220S", "SHV-E300L",
            "LA2-S", "ASUS_T00J", "ASUS_T00F", "SM-G800F", "GT-I9300", "GT-i9300", "GT-I9305", "GT-N5110",
            "QTAQZ3", "SAMSUNG-SGH-I467", "SCH-I605", "SGH-T399N", "SHV-E250L", "SGH-T399N", "SM-G800F",
            "SM-J100F", "SM-J100M", "SM-J100Y", "SM-J110F", "SM-P600", "SM-T230NU", "SM-T310",
            "SM-T520", "SPH-L900", "SM-J100FN", "A37f" };

    private CameraEncoder2 mMediaEncoder;// 推流的数据源

    private KsyRecordClientConfig mConfig;
    private I420Reader mI420Reader;
    private TextureTransporter mTextureTransporter;
    private CommonIMLive mLiveSolution;
    private Processor mPreviewFrameProxy;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * It starts as true, so no camera is opened until startBeam or setIsViewer(false) changes it.
     */
    private Boolean mIsViewer = true; // 是否是看的状态：false代表的在界面上展示的

    /**
     * Replaced by each 16-bit frame that mAudioPCMFrameListener receives; until the first one
     * arrives, getAudioPCMFrame returns this initial frame, which carries no data.
     */
    private AudioPCMFrame mAudioPCMFrame = new AudioPCMFrame(null, 44100, 2, 16, 0L);

    public AudioPCMFrame getAudioPCMFrame() {
        return mAudioPCMFrame;
    }

    private KsyRecordClient.OnAudioPCMDataOutputListener mPCMAudioDataListener;

    /**
     * Runs under the same lock as the frame listener, so a frame in delivery never reaches a
     * listener that is being swapped out. A non-null listener starts the session's audio callback
     * and null stops it; without a live solution the listener is only stored.
     */
    public void setAudioPCMDataListener(KsyRecordClient.OnAudioPCMDataOutputListener l) {

        synchronized (mAudioFrameBufferLock) {
            if (mLiveSolution != null && l != null) {
                mLiveSolution.startAudioCallback();
            } else if (mLiveSolution != null && l == null) {
                mLiveSolution.stopAudioCallback();
            }
            mPCMAudioDataListener = l;
        }
    }
    /**
     * Reused for every delivered frame; it is reallocated only when a frame is larger than its
     * capacity and never shrinks.
     */
    private ByteBuffer mAudioFrameBuffer = null;
    private final Object mAudioFrameBufferLock = new Object();

    /**
     * Attached to the live solution's audio sampler in setUpEncoder, so it only receives audio
     * once the encoder has been set up.
     */
    private Frame.Listener mAudioPCMFrameListener = new Frame.Listener() {
        @Override
        public final void onNewFrame(Frame frame) {

            if (frame != null && frame instanceof AudioPCMFrame) {
                AudioPCMFrame msg = (AudioPCMFrame)frame;

                // Frames whose sample width is not 16 bits are dropped, and mAudioPCMFrame keeps
                // the last 16-bit frame.
                if (msg.bitsPerSample() != 16) {
                    // 如果不是样本位数16，则丢弃
                } else {
                    mAudioPCMFrame = msg;

                    synchronized (mAudioFrameBufferLock) {
                        if (mPCMAudioDataListener != null) {
                            int dataSize = msg.dataSize();
                            // Example: with a 4096-byte buffer, a 2048-byte frame reuses it and an
                            // 8192-byte frame replaces it with a new 8192-byte buffer.
                            if (mAudioFrameBuffer == null ||  mAudioFrameBuffer.capacity() < dataSize) {
                                mAudioFrameBuffer = ByteBuffer.allocate(dataSize);
                            }
                            mAudioFrameBuffer.clear();
                            // clear, put, rewind and limit leave position 0 and limit dataSize, so
                            // the listener sees exactly this frame's bytes even in a larger
                            // buffer. The same buffer is overwritten by the next frame, so a
                            // listener that keeps the data must copy it.
                            mAudioFrameBuffer.put(msg.data(), 0, dataSize).rewind().limit(dataSize);
                            mPCMAudioDataListener.onAudioDataOutput(msg.channelCount(), msg.sampleRate(),
                                    mAudioFrameBuffer);
                        }
                    }
                }
            }
        }
    };

    /**
     * No-op here; audio callbacks are switched on the live solution in setAudioPCMDataListener.
     */
    public void startAudioCallback() {
    }

    public void stopAudioCallback() {

    }

    public interface StartLiveListener {
        void onStartLive(String serverIp);
    }

    /**
     * Held in mClientState; the code here sets it to RECORDING in startRecord and back to STOP in
     * resetState, and other methods branch on PREVIEW and RECORDING.
     */
    enum RecordState {
        PREVIEW, RECORDING, STOP, PAUSE, ERROR
    }

    /**
     * The single NV21 buffer queued to the camera; setupCameraPreviewCallback allocates a new one
     * on every call.
     */
    private byte[] mPreviewBuffer;

    /**
     * Leaves every field unset apart from the field initializers; initBeamClient has to run before
     * the instance is used.
     */
    public BeamClient() {
    }

    /**
     * Starts the worker thread that opens cameras, then creates the encoder and the overlay view,
     * then builds the config. If no config can be built, no accelerometer is created and the
     * callback receives CAMERA_FAIL.
     */
    public BeamClient(int roomType, String streamId, String myProfileUserId, Activity context1, Context context,
                      ViewGroup uiContainer, int wawGlow, IVCallCallback callback) {
        this.mContext = context;
        this.mAct = context1;
        this.mHostId = streamId;
        this.mMyUserId = myProfileUserId;
        this.mRoomType = roomType;
        this.mCallback = callback;
        mUIContainer = uiContainer;

        // The worker thread's looper runs CameraOpener tasks; release posts a quit to it.
        mWorkThread = new HandlerThread("BeamClient.KsyRecordClient_WorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mMediaEncoder = new CameraEncoder2(wawGlow, this, 3, true);
        mMediaEncoder.setIsHost(false);

        createSurfaceView();

        if (roomType == 3) {
            mMediaEncoder.setBeamType(3);
        } else if (roomType == 8) {
            // 如果是多人互动，则进行特殊化的设置
            mMediaEncoder.setBeamType(8);
        }

        int mDefaultQuality = 4;

        KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();

        mMediaEncoder.setHostId(mHostId);

        // Default stream settings are profile 4, video bit rate 800000 at 15 frames per second
        // with keyframe interval 2, audio bit rate 32000, front camera, with media codec encoding
        // on and codec rotation off.
        builder.setVideoProfile(mDefaultQuality);
        builder.setVideoBitRate(800000);
        builder.setVideoFrameRate(15);
        builder.setVideoKeyframeInterval(2);
        builder.setAudioBitRate(32000);
        builder.setCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
        builder.setMediaCodecEnabled(true);
        builder.setRotateByCodec(false);

        // build can throw; it is retried once with the back-facing camera. In both cases the video
        // size is then forced to 480 by 640 whatever the profile gave. If the retry also fails,
        // mConfig stays null.
        try {
            mConfig = builder.build();
            mConfig.setmVideoWidth(480);
            mConfig.setmVideoHeight(640);
        } catch (Exception e) {
            e.printStackTrace();

            builder.setCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);
            try {
                mConfig = builder.build();
                mConfig.setmVideoWidth(480);
                mConfig.setmVideoHeight(640);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Accelerometer start is posted to mBaseHandler through startAccelerometer, not run on the
        // calling thread.
        if (mConfig != null) {
            mAccelerometer = new Accelerometer(mContext);
            startAccelerometer();
        } else if (mCallback != null) {
            mCallback.onStop(StopReason.CAMERA_FAIL);
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Set by setUpCamera and cleared by _stopPreview and stopBeam after the asynchronous release
     * has begun.
     */
    private Camera mCamera;
    private int mCurrentCameraId;

    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * These two fields work as a pair: startCameraPreview starts the camera only when a texture is
     * known and otherwise records a request. setPreviewTexture then starts the preview once a
     * texture arrives.
     */
    private SurfaceTexture mCurrentPreviewTexture = null;
    private boolean mRequestedCameraStartPreview = false;
    /**
     * Set from CameraUtil when the camera opens and reset to 0 when it is stopped.
     */
    private int mCameraDisplayOrientation;
    /**
     * Read by isVideoForLandscape; setUpEncoder swaps width and height for the texture output when
     * it is true.
     */
    private boolean mIsVideoForLandscape = false;
    private Accelerometer mAccelerometer;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The encoder is given the overlay's surface as soon as it exists; sizing waits for
        // surfaceChanged.
        if (mMediaEncoder != null && holder.getSurface() != null) {
            mMediaEncoder.setPreviewSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
        // surfaceDestroyed pauses the client, so a surface that comes back resumes a paused
        // recording or preview before the new size is stored.
        if (isWorking() && isPaused()) {
            resumeRecord();
        }
        mSurfaceWidth = paramInt2;
        mSurfaceHeight = paramInt3;
        mMediaEncoder.setCameraOn(mCamera != null);

        if (mMediaEncoder != null) {
            // The encoder receives the current camera, which may be null in viewer mode, together
            // with the new surface size.
            mMediaEncoder.didCameraSurfaceChanged(mCamera, paramSurfaceHolder.getSurface(), paramInt2, paramInt3);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Camera and encoding are stopped before the encoder learns its surface is gone, so no
        // frame is drawn to a dead surface.
        pauseRecord();

        if (mMediaEncoder != null && surfaceHolder.getSurface() != null) {
            mMediaEncoder.didCameraSurfaceDestroyed(surfaceHolder.getSurface());
        }
    }

    @Override
    public void onContextReady() {
        if (mCallback != null) {
            mCallback.onReady();
        }
    }

    @Override
    public boolean onRemoteVideoBegin(String msg) {

        if (mCallback != null) {
            if (msg.equals(mHostId)) {
                mCallback.onCameraOpened();
            } else if (msg.equals(mMyUserId)) {
                mCallback.onConnected();
            }
            else {
                mCallback.onWarning(msg);
            }
        }

        return false;
    }

    @Override
    public void onRemoteVideoEnd(String msg) {
        // Only the host's stream ending tears down the whole client, through stop with HOST_QUIT;
        // other users' streams are ignored.
        if (mHostId.equals(msg)) {
            stop(StopReason.HOST_QUIT);
        }
    }

    @Override
    public void onRemoteQualityReport(int level, String userId, String ip, long ping, long avrsend, long avrrecv) {
        if (mCallback != null) {
            mCallback.onStats(level, userId, ip, ping, avrsend, avrrecv);
        }
    }

    /**
     * This relay and the ones below map live-solution events onto IVCallCallback methods with
     * different names, for example disconnect to onInfo and leaving all rooms to onSpeakerEnabled.
     * A change on either side has to keep this mapping in step.
     */
    @Override
    public void onRoomDisconnect(int errCode, String errStr) {
        if (mCallback != null) {
            mCallback.onInfo(errCode, errStr);
        }
    }

    @Override
    public void onSendPowerinfoMessage(String connectString) {
        if (mCallback != null) {
            mCallback.onMessage(connectString);
        }
    }

    @Override
    public void onRemoteAudioVolume(String roomId, int volume) {
        if (mCallback != null) {
            mCallback.onEvent(roomId, volume);
        }
    }

    @Override
    public void onPlayerPlayingTick(String roomId, String userId, Double tick) {
        if (mCallback != null) {
            mCallback.onReport(roomId, userId, tick);
        }
    }

    @Override
    public void onLefAllRoom() {
        if (mCallback != null) {
            mCallback.onSpeakerEnabled();
        }
    }

    /**
     * Restores the viewer role and the room's beam type before wiring the encoder; setUpEncoder
     * returns at once when the config or live solution is missing.
     */
    public void start() {
        if (mMediaEncoder != null) {
            mMediaEncoder.setIsHost(false);
            if (mRoomType == 3) {
                mMediaEncoder.setBeamType(3);
            } else if (mRoomType == 8) {
                // 如果是多人互动，则进行特殊化的设置
                mMediaEncoder.setBeamType(8);
            }
        }
        setUpEncoder(false);
    }

    /**
     * Unlike start, any type value is passed to the encoder and to the live solution, not only 3
     * or 8.
     */
    public void switchRoomType(int type) {
        mRoomType = type;
        mMediaEncoder.setBeamType(type);
        if (mLiveSolution != null) {
            mLiveSolution.setRoomType(type);
        }
    }

    /**
     * Switches the encoder to the host role with beam type 0, then adds another overlay view,
     * which becomes mSurfaceView.
     */
    public void startPreview() {
        if (mMediaEncoder != null) {
            mMediaEncoder.setBeamType(0);
            mMediaEncoder.setIsHost(true);
        }

        createSurfaceView();
    }

    /**
     * Each call adds a new SurfaceView to mUIContainer and replaces mSurfaceView. The live
     * solution's ready callback removes the current view before calling this again.
     */
    public void createSurfaceView() {
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // -1 is MATCH_PARENT, so the overlay fills the container.
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.flags = 776;
        layoutParams.format = -3;
        layoutParams.windowAnimations = 0;
        layoutParams.type = 2005; // 2005:TYPE_DISPLAY_OVERLAY

        layoutParams.gravity = Gravity.TOP | Gravity.START;

        try {
            mSurfaceView = new SurfaceView(mContext);
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(3);

            mUIContainer.addView(mSurfaceView, layoutParams);

            // In viewer mode video output is closed and no camera is opened; otherwise the camera
            // is opened before startRecord runs.
            if (mIsViewer) {
                closeVideoOutput(true); // 是观看状态时，不捕捕获数据。
            } else {
                setUpCamera(false);
            }

            // startRecord returns at once when the client is already RECORDING, so repeated view
            // creation does not restart the pipeline.
            startRecord(true);
        } catch (IllegalStateException e) {
            new StringBuilder().append("initCameraPreview error:").append(e);
            mSurfaceView.setLayoutParams(layoutParams);
            return;
        } catch (Exception e) {
            new StringBuilder().append("initCameraPreview error:").append(e);
        }

    }

    private OnClientErrorListener mOnClientErrorListener;

    @Override
    public void onClientError(int what, int extra) {
        if (mOnClientErrorListener != null) {
            mOnClientErrorListener.onClientError(what, extra);
        }
    }

    /**
     * Does the same work as the full constructor for instances made with the no-argument one. Here
     * the config is built before createSurfaceView, so startRecord inside it sees a config. The
     * accelerometer is started directly on the calling thread.
     */
    public void initBeamClient(int roomType, String streamId, String myProfileUserId, Activity context1,
            Context context, ViewGroup uiContainer, int wawGlow, IVCallCallback callback) {

        this.mContext = context;
        this.mAct = context1;
        this.mHostId = streamId;
        this.mMyUserId = myProfileUserId;
        this.mRoomType = roomType;
        this.mCallback = callback;
        this.mUIContainer = uiContainer;

        mWorkThread = new HandlerThread("BeamClient.KsyRecordClient_WorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mMediaEncoder = new CameraEncoder2(wawGlow, this, 1, true);
        mMediaEncoder.setIsHost(false);

        if (roomType == 3) {
            mMediaEncoder.setBeamType(3);
        } else if (roomType == 8) {
            // 如果是多人互动，则进行特殊化的设置
            mMediaEncoder.setBeamType(8);
        }

        int mDefaultQuality = 4;

        KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();

        mMediaEncoder.setHostId(mHostId);

        builder.setVideoProfile(mDefaultQuality);
        builder.setVideoBitRate(800000);
        builder.setVideoFrameRate(15);
        builder.setVideoKeyframeInterval(2);
        builder.setAudioBitRate(32000);
        builder.setCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
        builder.setMediaCodecEnabled(true);
        builder.setRotateByCodec(false);

        try {
            mConfig = builder.build();
            mConfig.setmVideoWidth(480);
            mConfig.setmVideoHeight(640);
        } catch (Exception e) {
            e.printStackTrace();

            builder.setCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);
            try {
                mConfig = builder.build();
                mConfig.setmVideoWidth(480);
                mConfig.setmVideoHeight(640);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        createSurfaceView();

        if (mConfig != null) {
            mAccelerometer = new Accelerometer(mContext);
            mAccelerometer.start();
        } else if (mCallback != null) {
            mCallback.onStop(StopReason.CAMERA_FAIL);
        }

    }

    public void setBg(Bitmap bitmap) {
        if(mMediaEncoder != null){
            mMediaEncoder.setPkBmp(bitmap);
        }
    }


    /**
     * Takes effect only once setUpEncoder has created the reader; earlier calls do nothing. The
     * reader also receives mBaseHandler.
     */
    public void setLocalView(ImageView localView){
        if(mI420Reader != null){
            mI420Reader.setLocalView(localView);
            mI420Reader.setBaseHandler(mBaseHandler);
        }
    }


    public void setIVcallCallBack(IVCallCallback callback) {
        this.mCallback = callback;
    }

    public void setPreviewMode(boolean previewMode) {
        if (mI420Reader != null) {
            mI420Reader.setPreviewMode(previewMode);
        }
        if (mMediaEncoder != null) {
            mMediaEncoder.setPreviewMode(previewMode);
        }
    }


    /**
     * Called first by switchCamera and pauseRecord, so the encoder stops relying on a preview that
     * is about to be torn down.
     */
    private void releaseCameraEncoderPreview() {
        if (mMediaEncoder != null) {
            mMediaEncoder.setHasSetPreview(false);
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public BeamClient setOnClientErrorListener(OnClientErrorListener err){
        this.mOnClientErrorListener = err;
        return this;
    }

    @Override
    public void startRecord(boolean isRestartCamera) throws KsyRecordException {

        KewlLiveLogger.log("KsyrecordClient startRecord start");
        if (mClientState == RecordState.RECORDING) {
            return;
        }
        mStartTime = System.currentTimeMillis();
        RecordSyncHelper.getInstance().reset();
        mSwitchCameraLock = true;
        if (!checkConfig()) {
            throw new KsyRecordException("Check KsyRecordClient Configuration, param should be correct");
        }

        startRecordStep(false);
        mClientState = RecordState.RECORDING;
        KewlLiveLogger.log(TAG, "KsyrecordClient startRecord end");
    }

    /**
     * Opens the camera if needed. When isRestartCamera is set, it moves the encoder to the new
     * camera, with the front flag true when the type equals 1, the value of CAMERA_FACING_FRONT. A
     * non-zero switch result reports error 2/11 and returns with the switch lock still set.
     * Encoder setup, encoding start and lock clearing happen only when setUpCamera returns true.
     */
    public void startRecordStep(boolean isRestartCamera) {
        long t37 = System.currentTimeMillis();
        KewlLiveLogger.log(TAG, "startRecordStep " + isRestartCamera);
        if (setUpCamera(false)) {
            long t38 = System.currentTimeMillis();
            new StringBuilder().append("10:").append(t38 - t37);
            if (isRestartCamera) {
                final int ret = mMediaEncoder.switchCamera(mConfig.getCameraType() == 1, mCamera);
                if (ret != 0) {
                    KewlLiveLogger.log(TAG, "startRecordStep switchSucc " + ret);
                    onClientError(2, 11); // 切换摄像头失败
                    return;
                }
            }
            if (mMediaEncoder != null) {
                setUpEncoder(isRestartCamera);
                mMediaEncoder.startEncoding();
            }
            long t39 = System.currentTimeMillis();
            new StringBuilder().append("11:").append(t39 - t37);
            mSwitchCameraLock = false;
        }
        KewlLiveLogger.log(TAG, "startRecordStep done.");

    }

    /**
     * Forwarded as setFilter(intensity, flagBtnId), with the arguments in that order.
     */
    public void onBlurClick(int flagBtnId, int intensity) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setFilter(intensity, flagBtnId);
        }
    }

    /**
     * A missing config or view throws; otherwise the result of validateParam is returned, and
     * startRecord turns false into an exception.
     */
    private boolean checkConfig() throws KsyRecordException {
        if (mConfig == null) {
            throw new KsyRecordException("should set KsyRecordConfig first");
        }
        if (mSurfaceView == null) {
            throw new KsyRecordException("preview surface or texture must be set first");
        }
        return mConfig.validateParam();
    }

    /**
     * Returns true at once when a camera is already open, so repeated calls are cheap. In viewer
     * mode no camera is opened, yet the method still posts a null texture and returns true, so
     * true does not mean a camera exists.
     */
    private boolean setUpCamera(boolean isStartByUser) {
        KewlLiveLogger.log(TAG, "setUpCamera");
        new StringBuilder().append("setCameraOn: camdbg   setUpCamera:  ").append(mCamera);
        if (mCamera != null) {
            return true;
        }

        try {
            // 如果是主播，打开摄像头
            if (!mIsViewer) {

                // With cameras reported, the first one whose facing matches the config is opened;
                // if none matches, mCamera stays null and false is returned. With none reported,
                // openCamera falls back to Camera.open(), and mCurrentCameraId keeps its old
                // value.
                int num = CameraHelper.getNumberOfCameras();
                if (num > 0) {
                    int targetCameraType = mConfig.getCameraType();
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int i = 0; i < num; i++) {
                        Camera.getCameraInfo(i, cameraInfo);
                        if (cameraInfo.facing == targetCameraType) {
                            mCamera = openCamera(i);
                            new StringBuilder().append("setCameraOn: camdbg   openCamera:  ").append(mCamera);
                            mRequestedCameraStartPreview = false;
                            mCurrentPreviewTexture = null;
                            mCurrentCameraId = i;
                            break;
                        }
                    }
                } else {
                    mCamera = openCamera();
                    new StringBuilder().append("setCameraOn: camdbg   else   openCamera:  ").append(mCamera);
                    mRequestedCameraStartPreview = false;
                    mCurrentPreviewTexture = null;
                }
                if (mCamera == null) {
                    return false;
                }
                int info_orientation = CameraUtil.getDisplayOrientation(0, mCurrentCameraId);
                // Also stored in the static KsyRecordClientConfig.previewOrientation, so every
                // instance sees the last value.
                KsyRecordClientConfig.previewOrientation = info_orientation;
                mCamera.setDisplayOrientation(info_orientation);

                mCameraDisplayOrientation = info_orientation;
                Camera.Parameters params = mCamera.getParameters();
                params.setRotation(0);

                // 640 by 480 is only the request; the helper picks the actual size, and that size
                // is what the preview buffer is built from.
                Camera.Size size = CameraHelper.setupPreviewParams(params, 640, 480, mSurfaceView);
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;

                // change the camera focus mode
                List<String> focusModes = params.getSupportedFocusModes();
                // Continuous-picture focus is set only when supported, because setParameters
                // rejects an unsupported focus mode.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // NV21 uses 12 bits per pixel, which matches the width times height times 3/2
                // buffer allocated in setupCameraPreviewCallback.
                params.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(params);
                setupCameraPreviewCallback(mCamera);
            }
            KewlLiveLogger.log(TAG, "setUpCamera mCamera " + mCamera);
            setPreviewTexture(null);

            startCameraPreview();
            return true;
        } catch (Exception e) {
            KewlLiveLogger.log(TAG, "setUpCamera2", e);
            onClientError(4, 12); // 打开摄像头失败
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Nothing happens without an encoder. The encoder's render thread becomes the preview
     * callback, and one buffer is queued.
     */
    private void setupCameraPreviewCallback(Camera camera) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setCameraOrientation(CameraUtil.getCameraOrientation(mCurrentCameraId));
            // Example: a 640 by 480 preview needs 640 * 480 * 3 / 2 = 460800 bytes.
            mPreviewBuffer = new byte[mPreviewWidth * mPreviewHeight * 3 / 2]; // NV21的格式
            mCamera.addCallbackBuffer(mPreviewBuffer);
            // With the buffered callback the camera delivers a frame only while a queued buffer is
            // available, so the receiver has to hand the buffer back after each frame.
            mCamera.setPreviewCallbackWithBuffer(mMediaEncoder.getRenderThread());
        }
    }


    /**
     * Returns without work when the config or live solution is missing. Otherwise it routes
     * encoder output to the live solution and makes the encoder a listener of the live solution.
     * It then installs the session callbacks and audio listener, and starts the session if it is
     * not already running.
     */
    private void setUpEncoder(boolean isRestartCamera) {
        KewlLiveLogger.log(TAG, "setUpEncoder start");
        if (mConfig == null || mLiveSolution == null) {
            return;
        }
        boolean openZegoTextureIn = isOpenZegoTextureIn();
        if (!openZegoTextureIn) { // 是以bytebuffer的形式
            // The reader is created once at the config's video size and kept until
            // releaseMediaSource drops it.
            if (mI420Reader == null) {
                int dataWidth = 480;
                int dataHeight = 640;
                if (mConfig != null) {
                    dataWidth = mConfig.getVideoWidth();
                    dataHeight = mConfig.getVideoHeight();
                }

                mI420Reader = new I420Reader(dataWidth, dataHeight);
            }
            mMediaEncoder.setOutputSurface(mI420Reader);
            mI420Reader.addFrameListener(mLiveSolution);
            mI420Reader.setInfoListener(new Processor.InfoListener() {
                @Override
                public final void onProcessorReady() {
                }

                @Override
                public final void onProcessorError(final int what, final String msg) {

                    // Only error 101 is handled. The proxy is kept in mPreviewFrameProxy and
                    // released in releaseMediaSource, and the reader is stopped but remains in
                    // mI420Reader.
                    if (what == 101) {
                        if (mMediaEncoder == null) {
                            return;
                        }
                        // fall back to feeding the live solution through a preview proxy
                        if (mPreviewFrameProxy == null) {
                            mPreviewFrameProxy = new BaseProcessor(10);
                        }
                        mMediaEncoder.setPreviewProxy(mPreviewFrameProxy);

                        mPreviewFrameProxy.addFrameListener(mLiveSolution);

                        mPreviewFrameProxy.start();

                        if (mI420Reader != null) {

                            mI420Reader.stop();
                        }
                    }
                }

                @Override
                public final void onProcessorDestroyed() {

                }

                @Override
                public final void onProcessorQosStats(Processor.QosStats stats) {

                }

                @Override
                public final void onProgress(long progress, long duration) {

                }
            });
            mI420Reader.start();
        } else {
            // For landscape the sizes are swapped; for example, a 480 by 640 config gives a 640 by
            // 480 transporter.
            if (mTextureTransporter == null) {
                int width = mConfig.getVideoWidth();
                int height = mConfig.getVideoHeight();
                if (isVideoForLandscape()) {
                    width = mConfig.getVideoHeight();
                    height = mConfig.getVideoWidth();
                }

                if (mMediaEncoder != null) {
                    mMediaEncoder.getEGLContext();

                }
                mTextureTransporter = new TextureTransporter(mLiveSolution, width, height);
            }
            mMediaEncoder.setOutputSurface(mTextureTransporter);
        }
        // Registers the encoder as a frame listener of the live solution, so frames also flow from
        // the session back into the encoder.
        mLiveSolution.addFrameListener(mMediaEncoder);

        mLiveSolution.setUpliveUrl(mConfig.getUrl());
        mLiveSolution.setInfoListener(new Processor.InfoListener() {

            @Override
            public final void onProcessorReady() {
                if (mLiveSolution == null) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.onClosed();
                }
                if (mSurfaceView != null && mUIContainer != null) {
                    mUIContainer.removeView(mSurfaceView);
                }
                createSurfaceView();
            }

            @Override
            public final void onProcessorError(final int what, final String msg) {
                if (mCallback != null) {
                    mCallback.onError(what, new Exception(msg));
                }
            }

            @Override
            public final void onProcessorDestroyed() {
            }

            @Override
            public void onProgress(final long progress, long duration) {
                if (mMediaEncoder != null) {
                    mMediaEncoder.setMicVol((int)progress);
                }
            }

            @Override
            public void onProcessorQosStats(Processor.QosStats stats) {
            }
        });
        mLiveSolution.setDelegate(this);
        // Viewer mode is only ever switched on here, never off.
        if (mIsViewer) {
            mLiveSolution.setViewerMode(mIsViewer);
        }

        // 音频数据回调
        Processor asAudioSampler = mLiveSolution.asAudioSampler();
        if (asAudioSampler != null) {
            asAudioSampler.addFrameListener(mAudioPCMFrameListener);
        }
        // Guarded so that a second setUpEncoder call does not restart a running session.
        if (!mLiveSolution.isWorking()) {
            mLiveSolution.start();
        }
        KewlLiveLogger.log(TAG, "setUpEncoder end");
    }

    /**
     * Returns the control flags to their idle values; the camera and media objects are left as
     * they are.
     */
    private void resetState() {
        mLastResumeWorkTick = -1;
        mClientState = RecordState.STOP;
        mSwitchCameraLock = false;
        mIsPaused = false;
    }

    /**
     * The callback is notified before release, because release clears mCallback.
     */
    public void stop(StopReason onStop) {
        stopRecord();
        if (mCallback != null) {
            mCallback.onStop(onStop);
        }
        release();
    }

    /**
     * Only notifies the callback; all resources stay in place.
     */
    public void stopNoRel(StopReason onStop) {
        if (mCallback != null) {
            mCallback.onStop(onStop);
        }
    }

    @Override
    public boolean stopRecord() {

        // Media sources are released whatever the state. The state is reset only when it was
        // PREVIEW or RECORDING, and true is returned only in that case.
        releaseMediaSource();
        if (mClientState == RecordState.PREVIEW || mClientState == RecordState.RECORDING) {
            resetState();
            return true;
        }
        return false;
    }

    /**
     * Runs in a fixed order: encoder, reader, live solution, preview proxy, then the camera. The
     * reader and proxy are dropped so setUpEncoder builds new ones. The live solution object is
     * kept and only stopped and detached from its callbacks.
     */
    private void releaseMediaSource() {

        if (mMediaEncoder != null) {
            mMediaEncoder.stopEncoding();
            mMediaEncoder.release();
        }

        if (mI420Reader != null) {
            mI420Reader.stopBefore();
            mI420Reader.stop();
            mI420Reader = null;
        }

        if (mLiveSolution != null) {
            mLiveSolution.stopBefore();
            mLiveSolution.stop();
            mLiveSolution.setInfoListener(null);
        }

        if (mPreviewFrameProxy != null) {
            mPreviewFrameProxy.stopBefore();
            mPreviewFrameProxy.stop();
            mPreviewFrameProxy = null;
        }
        _stopPreview();

    }

    @Override
    public void release() {
        if (mConfig != null) {
            mConfig = null;
        }
        mUIContainer = null;
        mSurfaceView = null;

        mOnClientErrorListener = null; // 置空错误回调监听
        stopAccelerometer();

        releaseMediaSource();

        if (mWorkHandler != null) {
            // The quit is posted rather than run directly, so tasks already queued on the worker,
            // such as a camera open, run before its looper stops.
            mWorkHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // This runs on the worker thread, so myLooper is the worker's looper.
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            });
        }
        mWorkThread = null;
        mWorkHandler = null;
        mAct = null;
        mContext = null;
        mCallback = null;
    }


    @Override
    public boolean setPreviewTexture(SurfaceTexture texture) {
        mBaseHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (mCamera != null) {
                    try {
                        mCamera.setPreviewTexture(texture);
                        mCurrentPreviewTexture = texture;
                        if (mRequestedCameraStartPreview) {
                            startCameraPreview();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void startCameraPreview() {
        if (mCamera != null) {
            try {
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

    @Override
    public void stopCameraPreview() {
        if (mCamera != null) {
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


    @Override
    public Handler getWorkHandler() {
        return mWorkHandler;
    }


    @Override
    public Activity getActivity() {
        return mAct;
    }

    /**
     * Toggles the facing: type 0, the value of CAMERA_FACING_BACK, becomes front, and any other
     * value becomes back. In PREVIEW the camera is reopened and the encoder switched at once. In
     * RECORDING this happens only when no switch or start is in progress. In any other state only
     * the encoder flags change.
     */
    @Override
    public void switchCamera() {
        KewlLiveLogger.log(TAG, "switchCamera " + mClientState);
        // 首先停止本地camera渲染
        releaseCameraEncoderPreview();
        if (mMediaEncoder != null) {
            mMediaEncoder.setCameraSwitching(true); // 正在切摄像头
        }
        if (mClientState == RecordState.PREVIEW) {
            _stopPreview();
            if (mConfig.getCameraType() == 0) {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            setUpCamera(false);
            if (mMediaEncoder != null) {
                mMediaEncoder.switchCamera(mConfig.getCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT, mCamera);
            }

        } else if (!mSwitchCameraLock && mClientState == RecordState.RECORDING) {
            mSwitchCameraLock = true;
            _stopPreview();
            if (mConfig.getCameraType() == 0) {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                mConfig.setmCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            startRecordStep(true);
        }
    }

    /**
     * The preview callback is removed before stopping, so the encoder's render thread gets no more
     * frames. The camera is released on another thread, waiting up to 1500 ms. mCamera is cleared
     * whether or not the release finished.
     */
    private void _stopPreview() {
        try {
            KewlLiveLogger.log(TAG, "_stopPreview mCamera " + mCamera + " UIThread " + MainThreadHandler.isMainThread());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCamera != null) {
            try {
                mCamera.setPreviewCallbackWithBuffer(null);
                stopCameraPreview();
                releaseCameraAsync(mCamera, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCameraDisplayOrientation = 0;
            mCamera = null;
        }
    }

    /**
     * With no camera, setUpCamera performs the full open and setup; otherwise only the texture and
     * preview are restarted, with failures reported as 5/0.
     */
    private void _startPreview() {
        if (mCamera == null) {
            setUpCamera(false);
        } else {
            try {
                setPreviewTexture(null);
                startCameraPreview();
            } catch (Exception e) {
                e.printStackTrace();
                onClientError(5, 0); // 摄像头预览失败
            }

        }
    }

    /**
     * Outside PREVIEW and RECORDING it returns without marking the client paused, even though the
     * encoder's preview flag and the accelerometer have already been stopped. During recording,
     * encoding stops before the camera closes, and the live session is paused after that.
     */
    public void pauseRecord() {
        // 停止渲染、停止采集、停止推流
        releaseCameraEncoderPreview();
        stopAccelerometer();

        KewlLiveLogger.log(TAG, "pauseRecord " + mClientState);
        if (mClientState == RecordState.PREVIEW) {
            _stopPreview();
        } else if (mClientState == RecordState.RECORDING) {
            if (mMediaEncoder != null) {
                mMediaEncoder.stopEncoding();
            }
            _stopPreview();
            if (mLiveSolution != null) {
                mLiveSolution.parseRecord();
            }
        } else {
            return;
        }
        mIsPaused = true;
    }


    /**
     * Accelerometer start is posted whatever the state. For RECORDING the camera is reopened and
     * the session resumed; then the preview buffer callback is reinstalled and encoding restarted.
     * For PREVIEW only the camera preview comes back.
     */
    public void resumeRecord() {
        // 恢复渲染、推流、采集
        new StringBuilder().append("resumeRecord ").append(mClientState.toString());
        KewlLiveLogger.log(TAG, "resumeRecord " + mClientState);
        startAccelerometer();

        if (RecordState.RECORDING == mClientState) {
            _startPreview();
            if (mLiveSolution != null) {
                mLiveSolution.resumeRecord();
            }
            // Records when work last resumed; getLastResumeWorkTick exposes it.
            mLastResumeWorkTick = System.currentTimeMillis();

            if (mCamera != null) {
                try {
                    setPreviewTexture(null);
                    setupCameraPreviewCallback(mCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClientError(5, 0); // 摄像头预览失败
                }

            }
            startCameraPreview();

            if (mMediaEncoder != null) {
                mMediaEncoder.startEncoding();
            }
            mIsPaused = false;
        } else if (RecordState.PREVIEW == mClientState) {
            _startPreview();
            mIsPaused = false;
        }
    }

    /**
     * Start and stop are both posted to mBaseHandler, so they reach the accelerometer on one
     * thread in the order they were requested.
     */
    private void startAccelerometer() {
        mBaseHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (mAccelerometer != null) {
                    mAccelerometer.start();
                }
            }
        });
    }

    private void stopAccelerometer() {
        mBaseHandler.post(new Runnable() {
            @Override
            public final void run() {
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
        return mClientState == RecordState.PREVIEW;
    }

    public boolean isRecording() {
        return mClientState == RecordState.RECORDING;
    }

    /**
     * True for PREVIEW or RECORDING; surfaceChanged uses it to decide whether to resume.
     */
    public boolean isWorking() {
        return mClientState == RecordState.RECORDING || mClientState == RecordState.PREVIEW;
    }

    /**
     * 异步释放相机资源
     * 
     * @param camera
     */
    private static void releaseCameraAsync(Camera camera, long timeout) {
        // Blocks the caller for at most the timeout; a timeout of 0 or less waits without limit.
        // On timeout the release thread carries on alone. An interrupt is only logged.
        if (camera != null) {
            CountDownLatch latch = new CountDownLatch(1);
            Thread thread = new Thread(new CameraReleaser(camera, latch), "BeamClient.CameraRelease");
            thread.start();

            try {
                if (timeout > 0) {
                    latch.await(timeout, TimeUnit.MILLISECONDS);
                } else {
                    latch.await();
                }
            } catch (InterruptedException e) {
                KewlLiveLogger.log(TAG, "CameraReleaseRunnable InterruptedException: " + e.toString());
            }
        }
    }

    /**
     * Counts the latch down whether release succeeds or throws, so the waiter is never held beyond
     * its timeout by a failed release.
     */
    final static class CameraReleaser implements Runnable {
        private Camera camera;
        private CountDownLatch latch;

        public CameraReleaser(Camera camera, CountDownLatch latch) {
            this.camera = camera;
            this.latch = latch;
        }

        @Override
        public final void run() {
            long time = System.currentTimeMillis();
            try {
                camera.release();
                KewlLiveLogger.log(TAG, "CameraReleaseRunnable mCamera " + camera);
            } catch (Exception e) {
                KewlLiveLogger.log(TAG, " mCamera.release() error:" + e.toString());
            }
            camera = null;
            latch.countDown();
            KewlLiveLogger.log(TAG, "Camera release cost " + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * 打开摄像头,根据id
     * @param cameraId
     * @return
     */
    private Camera openCamera(int cameraId) {
        // Posts the open to the worker thread and waits up to 5000 ms. The latch makes the
        // worker's write visible once it has counted down. The result is null when the open
        // failed, timed out, or the worker is gone.
        Camera ret = null;

        if (mWorkThread != null && mWorkHandler != null) {
            CountDownLatch latch = new CountDownLatch(1);
            CameraOpener cameraOpenerWorker = new CameraOpener(cameraId, latch);
            mWorkHandler.post(cameraOpenerWorker);
            try {
                latch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException eInterrupt) {
                // nothing
            }

            ret = cameraOpenerWorker.camera;
        }
        return ret;
    }

    private Camera openCamera() {
        // An id of -1 makes CameraOpener call Camera.open() with no id, which opens the first
        // back-facing camera.
        return openCamera(-1);
    }

    /**
     * Counts the latch down after every attempt, so openCamera's wait ends as soon as the open
     * returns or fails.
     */
    final static class CameraOpener implements Runnable {

        private int cameraId = -1;
        public Camera camera = null;
        private CountDownLatch latch;

        public CameraOpener(int cameraId, CountDownLatch latch) {
            this.cameraId = cameraId;
            this.latch = latch;
        }

        @Override
        public final void run() {
            try {
                camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
            } catch (Exception e) {
                KewlLiveLogger.log(TAG, "Camera open error:" + e.toString());
            }

            latch.countDown();
        }

    }

    public void restore() {
        if (mMediaEncoder != null) {
            mMediaEncoder.restore();
        }
    }

    /*
     * 观众端的对象
     */
    public CommonIMLive getLiveSolution() {
        return mLiveSolution;
    }

    /**
     * Stores the session and applies the pull flag. During recording with an existing reader, it
     * also attaches the session to that reader and applies viewer mode. The session is started if
     * it is not already running.
     */
    public void setLiveSolution(CommonIMLive liveSolution, boolean needPull) {
        this.mLiveSolution = liveSolution;
        setPullStreamFramServer(needPull);
        if (mLiveSolution != null) {
            // While recording, the new live solution is attached to the existing reader, if
            // setUpEncoder has created one.
            if (isRecording() && mI420Reader != null) {
                // 录制的过程中
                mI420Reader.addFrameListener(mLiveSolution);
                if (mIsViewer) {
                    mLiveSolution.setViewerMode(true);
                }
            }
            if (!mLiveSolution.isWorking()) {
                mLiveSolution.start();
            }
        }
    }


    public boolean isOpenZegoTextureIn() {
        // Always false, so setUpEncoder always takes the byte-buffer branch with an I420Reader.
        return false;
    }


    @Override
    public int getNewtWorkStatusType() {
        return 0;
    }

    @Override
    public void onForWardqCloudUrl(String hostReWardAddress, String originalAddress, String streamid,
                                   CommonIMLive.ReSendNetCallBack reSendNetCallBack) {
    }


    @Override
    public void setDisplayPreview(SurfaceView surfaceView) {
    }

    @Override
    public void setDisplayPreview(TextureView textureView) {
    }


    public void setSmallViewPositionAndSize(float x, float y, float width, boolean isLooking, boolean mute) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setSmallViewPositionAndSize(x, y, width, isLooking, mute);
        }
    }

    /**
     * 根据测试机型的表，来返回是否可以支持
     *
     * @return
     */
    public static boolean supportBeamClient() {
        // Returns false below API level 19, or when Build.MODEL exactly matches a listed model.
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        } else {
            for (String tempModel : unsupportImagereaderList) {
                if (tempModel.equals(Build.MODEL)) {
                    return false;
                }
            }
        }
        return true;
    }


    public void setFaceShowListener(FaceLayer.FaceShowCallback faceListener) {
        this.mFaceListener = faceListener;
        if (mMediaEncoder != null) {
            mMediaEncoder.setFaceShowListener(faceListener);
        }
    }


    public void setGameView(boolean bool) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setGameView(bool);
        }
    }


    public void setLocalIndex(int index) {
        KewlLiveLogger.log(TAG, "setLocalIndex index:" + index);
        if (mMediaEncoder != null) {
            mMediaEncoder.setLocalIndex(index);
        }
    }


    /**
     * Listeners are only collected here; startBeam registers them on the live solution, and
     * calling startBeam twice registers them twice.
     */
    public void addQosListener(int localIndex, StatsInfoListener listener) {
        mQosListenerList.add(new Pair<Integer, StatsInfoListener>(localIndex, listener));
    }


    public void removeAllQosListeners() {
        mQosListenerList.clear();
    }


    public void setVolumeBmp(Bitmap bitmap, Rect rect) {
        KewlLiveLogger.log(TAG, "setVolumeBmp bmp:" + bitmap);
        if (mMediaEncoder != null) {
            mMediaEncoder.setVolumeImg(bitmap, rect);
        }

        if (mLiveSolution != null) {
            // The live solution is asked for microphone volume only while a rect is supplied; a
            // null rect turns that off.
            mLiveSolution.needMicVolume(rect != null);
        }
    }


    public void setHeadImg(Bitmap bitmap) {
        KewlLiveLogger.log(TAG, "setHeadImg bmp:" + bitmap);
        if (mMediaEncoder != null) {
            // The rect is a 480 by 480 square starting 80 pixels down, inside the 480-wide frame
            // the config uses.
            mMediaEncoder.setHeadImg(bitmap, new Rect(0, 80, 480, 560));
        }
    }


    public void closeVideoOutput(boolean close) {
        KewlLiveLogger.log(TAG, "closeVideoOutput close:" + close);
        if (mMediaEncoder != null) {
            mMediaEncoder.closeVideoOutput(close);
        }
    }


    public void setPreviewTexture() {
        if (mMediaEncoder != null) {
            mMediaEncoder.setPreviewTexture();
        }
    }


    public void setIsViewer(boolean isViewer) {
        mIsViewer = isViewer;
    }

    /**
     * QoS listeners are registered and video output is reopened on every call. The switch to
     * broadcasting happens only in viewer mode: the camera opens unless paused, and the callbacks
     * are posted to mBaseHandler as onReady, onClosed and onCameraOpened, with onConnected 50 ms
     * later.
     */
    public void startBeam(boolean isNeedReport) {
        KewlLiveLogger.log(TAG, "startBeam isNeedReport:" + isNeedReport);
        if (mLiveSolution != null) {
            for (int i = 0; i < mQosListenerList.size(); i++) {
                mLiveSolution.addQosListener(mQosListenerList.get(i).first, mQosListenerList.get(i).second);
            }
        }
        closeVideoOutput(false);
        if (mIsViewer) {
            if (mLiveSolution != null) {
                mLiveSolution.startBeam(isNeedReport);
            }

            mIsViewer = false;

            if (!isPaused()) {
                setUpCamera(false);
                mMediaEncoder.setCameraOn(mCamera != null);
                mMediaEncoder.didCameraSurfaceChanged(mCamera, null, mSurfaceWidth, mSurfaceHeight);
                mMediaEncoder.setPreviewTexture();
            }

            mBaseHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (mCallback != null) {
                        mCallback.onReady();
                        mCallback.onClosed();
                        mCallback.onCameraOpened();
                    }
                }
            });
            mBaseHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (mCallback != null) {
                        mCallback.onConnected();
                    }
                }
            }, 50);
        }
    }

    /**
     * Acts only when not in viewer mode. It stops the beam, closes video output, releases the
     * camera while waiting up to 1500 ms on the calling thread, and tells the encoder there is no
     * camera. The QoS list is cleared in every case.
     */
    public void stopBeam() {
        KewlLiveLogger.log(TAG, "stopBeam ");
        removeAllQosListeners();
        if (!mIsViewer) {
            if (mLiveSolution != null) {
                mLiveSolution.stopBeam();
            }

            mIsViewer = true;

            closeVideoOutput(true);
            releaseCameraAsync(mCamera, 1500);
            mCamera = null;

            mMediaEncoder.setCameraOn(false);
            mMediaEncoder.didCameraSurfaceChanged(mCamera, null, mSurfaceWidth, mSurfaceHeight);
        }
    }


    /**
     * Example: frameRate 10 becomes 15, while 24 stays 24. The input size always comes from the
     * config, and the encoder's output rate is set even without a live solution.
     */
    public void setEncodeParams(int outputWidth,int outputHeight, int bitRate, int frameRate, int expectedVideoBitrateKbps) {
        // the frame rate passed on is never below 15
        int fps = 15;
        if(frameRate>15){
            fps=frameRate;
        }

        if (mLiveSolution != null && mConfig != null) {
            KewlLiveLogger.log(TAG, "setEncodeParams  :       " + "dataWidth:   " + mConfig.getVideoWidth() + "   dataHeight:  "
                    + mConfig.getVideoHeight() + "  outputWidth:  " + outputWidth + "   outputHeight:  " + outputHeight + "  bitrate:  "
                    + bitRate + " fps: " + frameRate);
            mLiveSolution.setEncodeParams(
                    mConfig.getVideoWidth(), mConfig.getVideoHeight(),
                    outputWidth,
                    outputHeight,
                    bitRate, fps, expectedVideoBitrateKbps);
        }
        if (mMediaEncoder != null){
            mMediaEncoder.setOutputFps(fps);
        }
    }

    /**
     * Adds a second preview target. The callback keeps the encoder's preview surface in step with
     * this view's lifecycle, and the current surface is pushed at once so an already-created view
     * works without waiting for a callback.
     */
    public void setPreviewView(final SurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public final void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mMediaEncoder != null) {
                    mMediaEncoder.setPreviewSurface(holder.getSurface());
                }
            }

            @Override
            public final void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaEncoder != null) {
                    mMediaEncoder.setPreviewSurface(null);
                }
            }
        });

        if (mMediaEncoder != null) {
            Surface surface = surfaceView.getHolder().getSurface();
            if (surface != null) {
                mMediaEncoder.setPreviewSurface(surface);
            } else {
                mMediaEncoder.setPreviewSurface(null);
            }
        }
    }

    public void setSoundAnimation(Bitmap[] bitmaps, Long speed) {
        if (mMediaEncoder != null) {
            mMediaEncoder.setSoundAnimation(bitmaps, speed);
        }
    }


    public void setPullStreamFramServer(boolean needPull) {

        if (mLiveSolution != null) {
            mLiveSolution.setPullStreamFromServer(needPull);
        }
    }

    @Override
    public SenderStatData getSenderStatData() {
        return null;
    }


    /**
     * Forces viewer mode and passes the ids swapped compared with startPlayOneStream, which
     * forwards them in their given order.
     */
    public void startLiveSolution(String streamId1, String streamId2) {
        if (mLiveSolution != null) {
            mLiveSolution.setViewerMode(true);
            mLiveSolution.startPlayOneStream(streamId2, streamId1);
        }
    }

    public void setEncodeRole(String role) {
        if (mLiveSolution != null) {
            mLiveSolution.setEncodeRole(role);
        }
    }


    public int getRoomType() {
        // Reports the live solution's room type rather than mRoomType, and 0 when there is no
        // session.
        if (mLiveSolution != null) {
            return mLiveSolution.getRoomType();
        }
        return 0;
    }


    public void setMuteOutput(boolean mute, boolean bool) {
        if (mLiveSolution != null) {
            mLiveSolution.setMuteOutput(mute, bool);
        }
    }


    public void shutdownRemoteVideo(String streamId) {
        if (mLiveSolution != null) {
            mLiveSolution.shutdownRemoteVideo(streamId);
        }
    }


    public VcallReportPullData getVcallReportPullData() {
        if (mLiveSolution != null) {
            return mLiveSolution.getVcallReportPullData();
        }
        return null;
    }


    public void startPlayOneStream(String streamId1, String streamId2) {
        if (mLiveSolution != null) {
            mLiveSolution.startPlayOneStream(streamId1, streamId2);
        }
    }


    public void setCanSpeake(boolean canSpeake) {
        if (mLiveSolution != null) {
            mLiveSolution.setCanSpeake(canSpeake);
        }
    }


    public void closeVideo() {
        if (mLiveSolution != null) {
            mLiveSolution.closeVideo();
        }
    }


    public void openVideo() {
        if (mLiveSolution != null) {
            mLiveSolution.openVideo();
        }
    }


    @Override
    public void onLinkRoomSuccess() {
    }


    public void setRemoteIndex(String streamId, int index) {
        if (mLiveSolution != null) {
            mLiveSolution.setRemoteIndex(streamId, index);
        }
    }


    public void startSoundMonitor(int value) {
        if (mLiveSolution != null) {
            mLiveSolution.startSoundMonitor(value);
        }
    }


    public void stopSoundMonitor() {
        if (mLiveSolution != null) {
            mLiveSolution.stopSoundMonitor();
        }
    }


    @Override
    public void onAudioVolume(int volume) {

    }

    @Override
    public void onMixStreamSuccess() {
    }


    @Override
    public void onRemoteStreamRecvd(String streamId, boolean received){
    }

    @Override
    public void onRemoteStreamUrl(String streamId,String url){
    }

    /**
     * Like the other forwarders here, it does nothing until a live solution has been set.
     */
    public void playOnStreamId(String streamId, String streamId1) {
        if(mLiveSolution != null){
            mLiveSolution.playOnStreamId(streamId,streamId1);
        }
    }

    public void stopOnStreamId(String streamId, String streamId1) {
        if(mLiveSolution != null){
            mLiveSolution.stopOnStreamId(streamId,streamId1);
        }
    }
}
