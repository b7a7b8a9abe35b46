package com.ralviria.recordlib.service.model.processor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.cm.common.util.StringUtil;
import com.ralviria.recordlib.service.glrecoder.CameraEncoder2;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.I420Frame;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.NetworkMonitor;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Subclasses supply the do* steps and each must call the callback it is given, since the next step
 * in the start or stop chain runs only from that callback; a step that never calls it leaves the
 * chain stalled, and one that calls it twice runs the next step twice.
 */
public abstract class CommonIMLive extends BaseProcessor {

    public static final int SDK_TYPE_QAV = 1;
    public static final int SDK_TYPE_ZEGO = 4;
    public static final int SDK_TYPE_PI = 5;

    /**
     * Message codes dispatched by mHandlerCallback. Subclass commands are wrapped inside
     * MSG_COMMAND, so their own what values may reuse these numbers without clashing.
     */
    private static final int MSG_COMMAND = 0;
    private static final int MSG_ACTION_CALLBACK = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_LOGOUT = 3;
    private static final int MSG_CONTEXT_INIT = 4;
    private static final int MSG_CONTEXT_UNINIT = 5;
    private static final int MSG_ENTER_IMROOM = 6;
    private static final int MSG_EXIT_IMROOM = 7;
    private static final int MSG_ENTER_AVROOM = 8;
    private static final int MSG_EXIT_AVROOM = 9;
    private static final int MSG_INIT = 10;
    private static final int MSG_UNINIT = 11;

    /**
     * mRoomType is compared against these values; in the code shown only SDKROOM_TYPE_PK changes
     * behaviour, turning off the automatic mix request in setRoomType and turning on size tracking
     * in sendRemoteVideo.
     */
    public static final int SDKROOM_TYPE_NORMAL = 0; // 常规房间
    public static final int SDKROOM_TYPE_VIEWER = -1; //观察者
    public static final int SDKROOM_TYPE_UNITED = 3; //联合直播
    public static final int SDKROOM_TYPE_PK = 6; //pk
    public static final int SDKROOM_TYPE_NINE = 8; //9宫格
    public static final int SDKROOM_TYPE_AUDIO = 9; //纯语音
    public static final int SDKROOM_TYPE_AUDIO_ONLY = 7; //纯语音
    public static final int SDKROOM_TYPE_AUDIO_LVIE = 10;

    /**
     * onNewFrame drops a local frame whose timestamp is less than this many timestamp units after
     * the last accepted one.
     */
    private static final long MinLocalFrameInterval = 1000 * 1000 * 25;
    private static final int FRAME_INTERVAL = 1000;
    /**
     * Created in the constructor from the caller's Looper; step results, command messages, posted
     * commands, the mix-stream runnable and remote preview updates all run on its thread.
     */
    private Handler mHandler;

    /***
     * 自己直播和其它嘉宾的rtmp推流方式
     */
    public final static int STREAM_ENCODE_RTMP = 1;
    public final static int STREAM_ENCODE_FLV = 2;
    public final static int STREAM_ENCODE_HLS = 3;

    // 直播模式下的 远端流播放状态
    public class RemoteInfoData {
        private String uid;
        private String streamId;
        private int index = -1;
        private int width;  //流宽
        private int height; //流高
        private boolean isCallBack = false; //是否回调uid
        private boolean isGetVideoData = false; //是否设置远端流
        private long startTime = 0;     //开始时间
        private long frameNum = 0; //视频帧数量

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getStreamId() {
            return streamId;
        }

        public void setStreamId(String streamId) {
            this.streamId = streamId;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isCallBack() {
            return isCallBack;
        }

        public void setCallBack(boolean callBack) {
            isCallBack = callBack;
        }

        public boolean isGetVideoData() {
            return isGetVideoData;
        }

        public void setGetVideoData(boolean getVideoData) {
            isGetVideoData = getVideoData;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getFrameNum() {
            return frameNum;
        }

        public void setFrameNum(long frameNum) {
            this.frameNum = frameNum;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * True only when the video-data flag has been set and a slot index other than -1 has been
         * assigned; the flag starts false and is not set anywhere in this class.
         */
        public Boolean isCanUse() {
            return isGetVideoData() && getIndex() != -1;
        }

    }

    /**
     * vcall 拉流数据
     */
    public class VcallPlayInfo {
        private long firstFrameTime = 0;
        private long hostFrameTime = 0; // 主播首帧时间
        private long guestFrameTime = 0; // 嘉宾首帧时间
        private long SDKInitTime = 0; // sdk init 延时时间
        private long loginRoomTime = 0; // 进入房间延时时间
        private long SDKInitCurTime = 0; // sdk init current
        private long loginRoomCurTime = 0; // 进入房间 current
        private int roomStreamCount = 0; //房间内流个数
        private int pulledStreamCount = 0; //已经拉成功流个数
        private int net_type;

        public long getFirstFrameTime() {
            return firstFrameTime;
        }

        public void setFirstFrameTime(long firstFrameTime) {
            this.firstFrameTime = firstFrameTime;
        }

        public long getSDKInitCurTime() {
            return SDKInitCurTime;
        }

        public long getLoginRoomCurTime() {
            return loginRoomCurTime;
        }

        public long getHostFrameTime() {
            return hostFrameTime;
        }

        public void setHostFrameTime(long hostFrameTime) {
            this.hostFrameTime = hostFrameTime;
        }

        public long getGuestFrameTime() {
            return guestFrameTime;
        }

        public int getNet_type() {
            return net_type;
        }

        public void setNet_type(int net_type) {
            this.net_type = net_type;
        }

        public void setGuestFrameTime(long guestFrameTime) {
            this.guestFrameTime = guestFrameTime;
        }

        public long getSDKInitTime() {
            return SDKInitTime;
        }

        public long getLoginRoomTime() {
            return loginRoomTime;
        }

        public int getRoomStreamCount() {
            return roomStreamCount;
        }

        public int getPulledStreamCount() {
            return pulledStreamCount;
        }
    }


    // 房间类型：普通/连麦/3..等等
    public int mRoomType = SDKROOM_TYPE_NORMAL;

    /**
     * 是否是主播
     */
    public boolean mIsHost;

    public String mVid; //视频编号
    public int sdk_type; //三方云标识  1  qav    5 pili
    protected String mOutputUrl;
    /**
     * Per-remote-user pull statistics, filled by remoteVideoBegin, handleReceivedFrameForReport
     * and recordFramePerSecond, and emptied by removeCacheForReport.
     */
    public VcallReportPullData vcallReportPullData = new VcallReportPullData();
    public String mLastRemoteId = null; //最后一次连麦的uid
    /**
     * For a non-host, sendRemoteVideo fires this with success on the first remote frame and then
     * sets it to null, so it runs at most once each time it is assigned, and on the frame's thread
     * rather than through mHandler.
     */
    public IMLiveActionCallback mInitLiveCallback;

    public boolean mIsHostCallMode = true;

    /**
     * Frames received per uid in the current one-second window: incremented on the remote frame
     * path, read and cleared each second by mRecordFrameRunnable on the main looper, so the two
     * sides touch it from different threads.
     */
    private ConcurrentHashMap<String, Integer> mUserFrameCountPerSecondMap = new ConcurrentHashMap<>();
    /**
     * Wall-clock time in milliseconds of the last frame from each uid, used to measure the gap to
     * the next frame from the same user.
     */
    private ConcurrentHashMap<String, Long> mUserFrameReceivedTimeMap = new ConcurrentHashMap<>();
    protected String myUid;
    public String mRemotePreviewId;
    public VcallReportPushData vcallReportPushData = new VcallReportPushData();

    /**
     * Consecutive mix failures; reset to 0 on success, on a reset request and in
     * stopMixStreamRequest, and when it reaches 10 processMixResult stops retrying.
     */
    private int mMixStreamErrors = 0;
    /**
     * Once true, mMixStreamRunnable no longer calls doMixStream until a reset request or
     * stopMixStreamRequest sets it back to false.
     */
    private AtomicBoolean isMixStreamSuccess=new AtomicBoolean(false);
    /**
     * Seconds since the epoch, set right after AV context init is requested; internalUninitLive
     * subtracts it from the uninit time to get mPublishTime.
     */
    public long mStartTime;
    protected long mPublishTime;
    public int quality;//清晰度
    public boolean mIsThird = false;

    protected String hostID;
    public String hostStreamID;
    protected int mRoomId;
    protected int mSupportLine;
    protected String pkRoomId;
    protected String pkStreamId;
    protected String pkUserId;

    private VcallPlayInfo vcallPlayInfo = new VcallPlayInfo();
    private boolean isReportRest = false;

    /**
     * Runs on the mHandler thread with the inner message built by sendCommandMessage; the message
     * is recycled as soon as this returns, so an override must not keep a reference to it.
     */
    protected void handleCommandMessage(Message msg) {
    }

    /**
     * Completion signal for one step: success flag, error code and optional data.
     */
    public interface IMLiveActionCallback {
        void onActionResult(boolean result, int errorCode, Object data);
    }

    public interface outputResolutionChangeListener {
        void OnOutputResolutionChange(int width, int height);
    }

    protected abstract String myUserId();

    protected abstract String getSolutionName();

    public abstract int getSDKtype();

    public abstract int getSolutionId();

    protected abstract void doLogin(IMLiveActionCallback callback);

    protected abstract void doLogout(IMLiveActionCallback callback);

    protected abstract void doAVContextInit(IMLiveActionCallback callback);

    protected abstract void doAVContextUninit(IMLiveActionCallback callback);

    protected abstract void doEnterIMRoom(IMLiveActionCallback callback);

    protected abstract void doExitIMRoom(IMLiveActionCallback callback);

    protected abstract void doEnterAVRoom(IMLiveActionCallback callback);

    protected abstract void doExitAVRoom(IMLiveActionCallback callback);

    protected abstract void doInitLive(IMLiveActionCallback callback);

    protected abstract void doUninitLive(IMLiveActionCallback callback);

    /**
     * A nonzero return is treated as an immediate failure and goes through processMixResult, which
     * schedules a retry; on zero the runnable does nothing more and the outcome is expected
     * through a later processMixResult call.
     */
    protected abstract int doMixStream();

    /**
     * Called every two seconds by mQosQueryRunnable on the main looper while the processor is
     * started.
     */
    protected abstract void parseQosAndReport();

    /**
     * Receives either the camera's I420 bytes or the current animation buffer from processFrame,
     * with the matching length and size.
     */
    public abstract void sendVideoFrameToSDK(byte[] ba, int length,
                                             int stride, int width,
                                             int height, int rotate, int fmt, long pts);

    /**
     * Every case returns true, so the Handler's own handleMessage is never consulted; an unknown
     * code is simply consumed.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMAND:
                    // The outer message carries the subclass's message in obj; it is recycled
                    // after the handler returns and must not be reused.
                    Message message = (Message) msg.obj;
                    handleCommandMessage(message);
                    message.recycle();
                    break;
                case MSG_ACTION_CALLBACK:
                    doCallback((ActionResultMessage) msg.obj);
                    break;
                case MSG_LOGIN:
                    internalLogin((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_LOGOUT:
                    internalLogout((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_CONTEXT_INIT:
                    internalAVContextInit((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_CONTEXT_UNINIT:
                    internalAVContextUninit((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_ENTER_IMROOM:
                    internalEnterIMRoom((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_EXIT_IMROOM:
                    internalExitIMRoom((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_ENTER_AVROOM:
                    internalEnterAVRoom((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_EXIT_AVROOM:
                    internalExitAVRoom((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_INIT:
                    internalInitLive((IMLiveActionCallback) msg.obj);
                    break;
                case MSG_UNINIT:
                    internalUninitLive((IMLiveActionCallback) msg.obj);
                    break;
            }

            return true;
        }
    };

    /**
     * Runs the caller's callback on the mHandler thread with the values captured when the step
     * finished.
     */
    private void doCallback(ActionResultMessage message) {
        if (message.callback != null) {
            message.callback.onActionResult(message.success, message.errorCode, message.data);
        }
    }

    /**
     * Each internal* method wraps the callback in an ActionCallbackForwarder, so whatever thread
     * the SDK reports on, the next step in the chain starts on the mHandler thread.
     */
    private void internalLogin(IMLiveActionCallback callback) {
        liveLog("login.");
        doLogin(new ActionCallbackForwarder(callback));
    }

    private void internalLogout(IMLiveActionCallback callback) {
        liveLog("logout.");
        doLogout(new ActionCallbackForwarder(callback));
    }

    private void internalAVContextInit(IMLiveActionCallback callback) {
        liveLog("init avcontext.");
        doAVContextInit(new ActionCallbackForwarder(callback));
    }

    private void internalAVContextUninit(IMLiveActionCallback callback) {
        liveLog("uninit avcontext.");
        doAVContextUninit(new ActionCallbackForwarder(callback));
    }

    private void internalEnterIMRoom(IMLiveActionCallback callback) {
        liveLog("enter IM room.");
        doEnterIMRoom(new ActionCallbackForwarder(callback));
    }

    private void internalExitIMRoom(IMLiveActionCallback callback) {
        liveLog("exit IM room.");
        doExitIMRoom(new ActionCallbackForwarder(callback));
    }

    private void internalEnterAVRoom(IMLiveActionCallback callback) {
        liveLog("enter av room.");
        doEnterAVRoom(new ActionCallbackForwarder(callback));
    }

    private void internalExitAVRoom(IMLiveActionCallback callback) {
        liveLog("exit av room.");
        doExitAVRoom(new ActionCallbackForwarder(callback));
    }

    private void internalInitLive(IMLiveActionCallback callback) {
        liveLog("init live.");
        doInitLive(new ActionCallbackForwarder(callback));
        // The counters are cleared after doInitLive is called but before its result is delivered,
        // because the forwarder posts the result; later counts in logs and stopBeamForReport then
        // start from live init.
        mNewFrameCount = 0;
        mNewFrameProcessed = 0;
    }

    private void internalUninitLive(IMLiveActionCallback callback) {
        liveLog("uninit live.");
        // Elapsed whole seconds since login: mStartTime 1000 and a current time of 1300 s gives
        // 300.
        mPublishTime = (System.currentTimeMillis() / 1000) - mStartTime;
        doUninitLive(new ActionCallbackForwarder(callback));
    }

    /**
     * The Looper fixes the thread that runs the step chain and commands; uniqueIndex is passed to
     * BaseProcessor unchanged.
     */
    public CommonIMLive(Looper looper, int uniqueIndex) {
        super(uniqueIndex);

        mHandler = new Handler(looper, mHandlerCallback);
    }

    /**
     * Starts the teardown through onStop before reporting to the base with the error code appended
     * to the message, then cancels the per-second frame recorder on the main looper.
     */
    @Override
    public void onStartFailed(int paramInt, String paramString) {
        liveLog("start failed. " + paramString + ", err=" + paramInt);

        onStop();

        super.onStartFailed(paramInt, paramString + ", error = " + paramInt);
        mQosQueryHandler.removeCallbacks(mRecordFrameRunnable);

    }

    /**
     * The started flags are set before login is requested so the success checks further down the
     * chain see mStarted as true; login is called on the caller's thread, its result comes back on
     * mHandler, and the per-second frame recorder first runs one second later.
     */
    @Override
    protected void onStart() {
        mStarted.set(true);
        mStarting.set(false);
        internalLogin(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                if (result) {
                    onLoginSuccess(data);
                } else {
                    onLoginFailed(errorCode);
                }
            }
        });
        mQosQueryHandler.postDelayed(mRecordFrameRunnable, 1000);
    }

    /**
     * Each success handler first checks mStopping and mStarted; if a stop arrived during the step
     * it reports a start failure with code 0 and a null message instead of moving on.
     */
    protected void onLoginSuccess(Object data) {
        liveLog("login success.");
        if (mStopping.get() || !mStarted.get()) {
            onStartFailed(0, null);
            return;
        }
        internalAVContextInit(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                if (result) {
                    onAVContextSuccess(data);
                    // Called after onAVContextSuccess returns, that is after IM room entry has
                    // been requested but before it has finished.
                    if (mDelegate != null) {
                        mDelegate.onContextReady();
                    }
                } else {
                    onAVContextFailed(errorCode);
                }
            }
        });
        // Stamped once context init has been requested, not when it succeeds.
        mStartTime = (System.currentTimeMillis() / 1000);
    }

    /**
     * Nothing has been set up yet, so there is no undo step before reporting failure.
     */
    protected void onLoginFailed(int paramInt) {
        liveLog("login failed.");
        onStartFailed(paramInt, "Login");
        mQosQueryHandler.removeCallbacks(mRecordFrameRunnable);
    }

    protected void onAVContextSuccess(Object data) {
        liveLog("avcontext init success.");
        if (mStopping.get() || !mStarted.get()) {
            onStartFailed(0, null);
            return;
        }
        internalEnterIMRoom(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                if (result) {
                    onEnterIMRoomSuccess(data);
                } else {
                    onEnterIMRoomFailed(errorCode);
                }
            }
        });
    }

    /**
     * Undoes the login and then reports the context step's own error code; the logout result is
     * ignored so the failure is always reported once logout calls back.
     */
    protected void onAVContextFailed(final int paramInt) {
        liveLog("avcontext init failed.");
        internalLogout(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                onStartFailed(paramInt, "AVContext");
            }
        });
    }

    protected void onEnterIMRoomSuccess(Object data) {
        liveLog("enter IM room success.");
        if (mStopping.get() || !mStarted.get()) {
            onStartFailed(0, null);
            return;
        }
        internalEnterAVRoom(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                if (result) {
                    onEnterAVRoomSuccess(data);
                } else {
                    onEnterAVRoomFailed(errorCode);
                }
            }
        });
    }

    /**
     * Undoes in reverse order, context then login, ignoring the result of each undo step and
     * reporting the room step's error code at the end.
     */
    protected void onEnterIMRoomFailed(final int paramInt) {
        liveLog("enter IM room failed.");
        internalAVContextUninit(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                internalLogout(new IMLiveActionCallback() {
                    @Override
                    public void onActionResult(boolean result, int errorCode, Object data) {
                        onStartFailed(paramInt, "IMRoom");
                    }
                });
            }
        });
    }

    /**
     * Counts every onNewFrame call, including dropped and non-I420 frames, plus each frame
     * accepted by onTextureFrameCaptured; reset by live init and startBeamForReport.
     */
    public long getNewFrameTotalCount() {
        return mNewFrameCount;
    }

    /**
     * Same stop check as the earlier steps; on success the last step, live init, is started.
     */
    protected void onEnterAVRoomSuccess(Object data) {
        liveLog("enter AV room success.");
        if (mStopping.get() || !mStarted.get()) {
            onStartFailed(0, null);
            return;
        }

        internalInitLive(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                if (result) {
                    onInitLiveSuccess(data);
                } else {
                    onInitLiveFailed(errorCode);
                }
            }
        });
    }

    /**
     * Three undo steps in reverse order: leave the IM room, uninit the context, log out, then
     * report the AV room error code.
     */
    protected void onEnterAVRoomFailed(final int paramInt) {
        liveLog("enter AV room failed.");
        internalExitIMRoom(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                internalAVContextUninit(new IMLiveActionCallback() {
                    @Override
                    public void onActionResult(boolean result, int errorCode, Object data) {
                        internalLogout(new IMLiveActionCallback() {
                            @Override
                            public void onActionResult(boolean result, int errorCode, Object data) {
                                onStartFailed(paramInt, "AVRoom");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The base onStart runs only here, after all five steps have succeeded.
     */
    protected void onInitLiveSuccess(Object data) {
        super.onStart();
        liveLog("init live success." + CpuInfo.getInstance().getInfomation());
    }

    /**
     * Full reverse unwind of the four earlier steps before the live-init error code is reported.
     */
    protected void onInitLiveFailed(final int paramInt) {
        liveLog("init live failed.");
        internalExitAVRoom(new IMLiveActionCallback() {
            @Override
            public void onActionResult(boolean result, int errorCode, Object data) {
                internalExitIMRoom(new IMLiveActionCallback() {
                    @Override
                    public void onActionResult(boolean result, int errorCode, Object data) {
                        internalAVContextUninit(new IMLiveActionCallback() {
                            @Override
                            public void onActionResult(boolean result, int errorCode, Object data) {
                                internalLogout(new IMLiveActionCallback() {
                                    @Override
                                    public void onActionResult(boolean result, int errorCode, Object data) {
                                        onStartFailed(paramInt, "InitLive");
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Clears the camera-encoder flag so sendRemoteVideo stops passing frames to listeners, cancels
     * a pending mix request and the frame recorder, then queues live uninit on mHandler; after it
     * come exit AV room, exit IM room, context uninit and logout, each started whatever the
     * previous result was, and the base onStop runs only from the logout callback.
     */
    @Override
    protected void onStop() {

        isSetCameraEncoder.set(false);

        removeCommand(mMixStreamRunnable);
        mQosQueryHandler.removeCallbacks(mRecordFrameRunnable);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UNINIT,
                new IMLiveActionCallback() {
                    @Override
                    public void onActionResult(boolean result, int errorCode, Object data) {
                        internalExitAVRoom(new IMLiveActionCallback() {
                            @Override
                            public void onActionResult(boolean result, int errorCode, Object data) {
                                internalExitIMRoom(new IMLiveActionCallback() {
                                    @Override
                                    public void onActionResult(boolean result, int errorCode, Object data) {
                                        internalAVContextUninit(new IMLiveActionCallback() {
                                            @Override
                                            public void onActionResult(boolean result, int errorCode, Object data) {
                                                internalLogout(new IMLiveActionCallback() {
                                                    @Override
                                                    public void onActionResult(boolean result, int errorCode, Object data) {
                                                        CommonIMLive.super.onStop();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                })
        );
    }

    /**
     * The subclass message is built first and then carried as obj of an MSG_COMMAND message, so it
     * reaches handleCommandMessage after the delay on the mHandler thread.
     */
    protected void sendCommandMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_COMMAND, msg), delayMillis);
    }

    protected void sendCommandMessage(int what, int arg1, int arg2, Object obj) {
        sendCommandMessageDelayed(what, arg1, arg2, obj, 0);
    }

    /**
     * Runnables posted here run on mHandler and can be cancelled with removeCommand by the same
     * instance.
     */
    protected void postCommandDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void postCommand(Runnable r) {
        postCommandDelayed(r, 0);
    }

    protected void removeCommand(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public abstract void switchRole(boolean mIsHost);

    public void changeRole(String audienceType) {

    }

    public abstract void linkRoom(String mIsHost, String audienceType, String outputUrl, String extra);

    public abstract void unlinkRoom();

    public interface Delegate {
        public void onRemoteVideoEnd(String uid);

        public boolean onRemoteVideoBegin(String uid);

        public void onRemoteStreamRecvd(String uid, boolean isAudioOnly);

        public void onForWardqCloudUrl(String uid, String streamId, String role, ReSendNetCallBack back);

        public void onMixStreamSuccess();

        public void onContextReady();

        public void onLinkRoomSuccess();

        public void onRoomDisconnect(int reason, String info);

        public void onSendPowerinfoMessage(String text);

        /**
         * 远端声音强度报告
         *
         * @param uid
         * @param level
         */
        public void onRemoteAudioVolume(String uid, int level);

        public void onLefAllRoom();

        public void onRemoteStreamUrl(String uid, String url);

        /**
         * 用户离开直播间时上报质量信息
         *
         * @param startTime 开始观看时间
         * @param endTime   结束观看时间
         * @param frameNum  观看期间收到视频总帧数
         */
        void onRemoteQualityReport(int sdk, String vid, String uid, long startTime, long endTime, long frameNum);

        void onAudioVolume(int audioVol);

        void onPlayerPlayingTick(String url, String uid, Double playedTime);
    }

    /**
     * Every delegate call in this class checks for null first, so events are dropped silently
     * while no delegate is set.
     */
    public Delegate mDelegate = null;
    protected boolean mIsNeedReCon;
    protected boolean isIJKDecode;

    public void setDelegate(Delegate pDelegate) {
        mDelegate = pDelegate;
    }

    public void setUpliveUrl(String mOutputUrl) {
        this.mOutputUrl = mOutputUrl;
    }

    protected void reSendQAVNet(String url, String streamID, String uid, ReSendNetCallBack back) {
        if (mDelegate != null) {
            mDelegate.onForWardqCloudUrl(url, streamID, uid, back);
        }
    }

    /**
     * For a non-empty uid that is not this user's own id (compared ignoring case) it creates the
     * report entry if needed and overwrites its first-frame time on each call; it returns the
     * delegate's answer, or false when there is no delegate.
     */
    public boolean remoteVideoBegin(String uid) {
        liveLog("remoteVideoBegin uid:" + uid);
        if (!StringUtil.isEmpty(uid) && !uid.equalsIgnoreCase(myUserId())) {
            if (vcallReportPullData.getOtherInfoForKey(uid) == null) {
                vcallReportPullData.getOtherReportMap().put(uid, new VcallReportDataForOther());
            }
            vcallReportPullData.getOtherInfoForKey(uid).setFirstFreamTS(System.currentTimeMillis());
        }
        return mDelegate != null && mDelegate.onRemoteVideoBegin(uid);
    }

    public void remoteVideoEnd(String uid) {
        liveLog("remoteVideoEnd uid:" + uid);
        if (mDelegate != null) {
            mDelegate.onRemoteVideoEnd(uid);
        }
    }

    public abstract MixturePictureParam getMixturePictureParam();

    public abstract void setMuteOutput(boolean pIsLocal, boolean pIsStreamOut);

    public interface ReSendNetCallBack {
        public void result(int aConnCode, Object data);
    }

    public void startBeam(boolean isIJKPlayer) {

    }

    public abstract void startPlayOneStream(String streamID, String uid);

    public void stopBeam() {

    }


    public void playOnStreamId(String uid, String streamId) {

    }

    public void stopOnStreamId(String uid, String streamId) {

    }

    /**
     * 是否从服务端拉流
     *
     * @param isFromService
     */
    public void setPullStreamFromServer(boolean isFromService) {

    }

    public void setMinVideoBitrate(int videoBitrate) {

    }

    public void startAudioCallback() {

    }

    public SparseArray<String> getStreamUrls() {
        return null;
    }


    public void stopAudioCallback() {

    }

    public abstract void setCanSpeake(boolean can);

    public abstract void startSoundMonitor(int monitorInterval);

    public abstract void stopSoundMonitor();

    public void setEncodeParams(int maxWidth, int maxHeight,
                                int targetWidth, int targetHeight,
                                int bitrate, int desiredFps,
                                int degrees) {
    }

    public void receivePowerinfoMessage(String powerInfo) {

    }

    /**
     * 发送本地音量大小
     */
    protected void sendPowerinfoMessage(String powerInfo) {
        if (mDelegate != null) {
            mDelegate.onSendPowerinfoMessage(powerInfo);
        }
    }

    /**
     * 对方音量大小报告
     *
     * @param myUid
     * @param level
     */
    public void sendRemoteAudioVolume(String myUid, int level) {
        if (mDelegate != null) {
            mDelegate.onRemoteAudioVolume(myUid, level);
        }
    }

    /**
     * Log lines are tagged with the subclass's getSolutionName value.
     */
    public void liveLog(String msg) {
        KewlLiveLogger.log(getSolutionName(), msg);
        getSolutionName();
    }

    protected void liveLog(String msg, Throwable t) {
        KewlLiveLogger.log(getSolutionName(), msg, t);
        getSolutionName();
    }


    public abstract String getRoomId();

    public abstract int getRoomType();

    public abstract int getAgentId();

    public abstract String getStreamID();

    public abstract int getSupportLine();

    /***获取麦克风实时音量大小*/
    public int getMicVolume() {
        return 0;
    }

    public abstract Processor asAudioSampler();

    /**
     * Turns a step result into an MSG_ACTION_CALLBACK message on mHandler, so results reach
     * doCallback in posting order; with a null target callback nothing is posted at all.
     */
    final class ActionCallbackForwarder implements IMLiveActionCallback {
        private IMLiveActionCallback callback;

        public ActionCallbackForwarder(IMLiveActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onActionResult(boolean result, int errorCode, Object data) {
            if (this.callback != null) {
                ActionResultMessage message = new ActionResultMessage();
                message.callback = this.callback;
                message.success = result;
                message.errorCode = errorCode;
                message.data = data;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ACTION_CALLBACK, message));
            }
        }
    }

    /**
     * Unlike the forwarder, this calls the callback directly on the current thread.
     */
    public void callActionCallback(IMLiveActionCallback callback, boolean result, int errorCode, Object data) {
        if (callback != null) {
            callback.onActionResult(result, errorCode, data);
        }
    }

    /**
     * Plain carrier for one step result on its way through mHandler.
     */
    static final class ActionResultMessage {
        public IMLiveActionCallback callback;
        public boolean success;
        public int errorCode;
        public Object data;
    }

    public void remoteStreamUrl(String uid, String url) {
        if (mDelegate != null) {
            mDelegate.onRemoteStreamUrl(uid, url);
        }
    }

    /**
     * 混流成功
     */
    protected void mixStreamSuccess() {
        if (mDelegate != null) {
            mDelegate.onMixStreamSuccess();
        }
    }

    /**
     * 接通房间成功
     */
    protected void linkRoomSuccess() {
        if (mDelegate != null) {
            mDelegate.onLinkRoomSuccess();
        }
    }

    public void roomDisconnect(int reason, String info) {
        if (mDelegate != null) {
            mDelegate.onRoomDisconnect(reason, info);
        }
    }

    /**
     * On success it sets the flag, clears the error count and notifies the subclass before the
     * delegate. On failure it retries after 2000 ms while the count stays below 10: failures 1 to
     * 9 each schedule another attempt, and the tenth in a row goes to onMixStreamFailed, so at
     * most ten attempts are made per reset.
     */
    public void processMixResult(boolean success, String errorcode) {
        if (success) {
            liveLog("mix stream successed");
            isMixStreamSuccess.compareAndSet(false,true);
            mMixStreamErrors = 0;
            onMixStreamSuccess();
            mixStreamSuccess();
        } else {
            liveLog("mix stream failed errorCode " +errorcode);
            mMixStreamErrors++;
            if (mMixStreamErrors < 10) {
                mixStreamRequest(2000, false);
            } else {
                onMixStreamFailed(errorcode);
            }
        }
    }

    /**
     * 延迟发送混流消息
     *
     * @param delay
     */
    public void mixStreamRequest(long delay, boolean reset) {
        // A reset clears the failure count and the success flag so a new mix round can run even
        // after an earlier success.
        if (reset) {
            mMixStreamErrors = 0;
            isMixStreamSuccess.compareAndSet(true,false);
        }
        liveLog("mix stream request. delay=" + delay);
        // Removing the pending runnable first leaves at most one queued request; a newer call
        // replaces the older delay.
        removeCommand(mMixStreamRunnable);
        postCommandDelayed(mMixStreamRunnable, delay);
    }

    /**
     * Runs on mHandler and calls doMixStream only while mixing has not yet succeeded, the
     * processor is working and getSDKtype() is not 10; otherwise the request is dropped without a
     * retry.
     */
    private Runnable mMixStreamRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMixStreamSuccess.get() && isWorking() && getSDKtype() != 10) {
                int ret = doMixStream();
                if (ret != 0) {
                    processMixResult(false, String.valueOf(ret));
                }
            }
        }
    };

    /**
     * Cancels any queued attempt and clears both the failure count and the success flag, so the
     * next request starts fresh.
     */
    protected void stopMixStreamRequest() {
        liveLog("stopMixStreamRequest");
        mMixStreamErrors = 0;
        isMixStreamSuccess.compareAndSet(true,false);
        removeCommand(mMixStreamRunnable);
    }


    protected abstract void onMixStreamSuccess();

    protected abstract void onMixStreamFailed(String ret);

    /**
     * 关闭画面时显示的动画资源
     */
    protected ByteBuffer[] mSoundAnimation = null;
    protected int mAnimationIndex = 0;
    protected long mAnimationDuration = 0;
    protected long mAnimationLastTime = 0;
    protected int mAnimationWidth = 0;
    protected int mAnimationHeight = 0;
    protected boolean mIsVideoClosed = false;

    /**
     * setRotate followed by preScale scales first and then rotates, and createBitmap sizes the
     * result to the transformed bounds: a 100x50 source with scale 2 and 270 degrees becomes
     * 200x100 and then 100x200.
     */
    private Bitmap scaleBitmap(Bitmap src, float scale, int degree) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix m = new Matrix();
        m.setRotate(degree);
        m.preScale(scale, scale);    // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(src, 0, 0, w, h, m, false);
        if (resizeBmp.equals(src)) {

        }
        return resizeBmp;
    }

    /***
     * 设置关闭画面时显示的动画资源
     * @param animations
     * @param durationMillis
     */
    public void setSoundAnimation(Bitmap[] animations, Long durationMillis) {
        // Only the first call takes effect; later calls return at once while buffers exist, so the
        // animation cannot be replaced through this method.
        if (this.mSoundAnimation != null) {
            return;
        }
        // A null durationMillis throws when it is unboxed here.
        mAnimationDuration = durationMillis;
        int animationCount = animations.length;
        mSoundAnimation = new ByteBuffer[animationCount];
        ByteBuffer mSourceAnimation = null;
        Bitmap scaledAnimation;
        for (int i = 0; i < animationCount; ++i) {
            new StringBuilder("w:  ").append(animations[i].getWidth()).append("  h:   ").append(animations[i].getHeight());
            // Each bitmap is doubled and rotated 270 degrees; the stored width and height come
            // from the last bitmap, so all animation frames are assumed to share one size.
            scaledAnimation = scaleBitmap(animations[i], 2, 270);
            int length = scaledAnimation.getByteCount();
            mAnimationWidth = scaledAnimation.getWidth();
            mAnimationHeight = scaledAnimation.getHeight();
            if (mSourceAnimation == null) {
                // The direct RGBA buffer is allocated once from the first bitmap's byte count and
                // reused, so later bitmaps must be no larger than the first.
                mSourceAnimation = ByteBuffer.allocateDirect(length);
            }
            mSourceAnimation.clear();
            mSourceAnimation.rewind();
            scaledAnimation.copyPixelsToBuffer(mSourceAnimation);
            if (mSoundAnimation[i] == null) {
                // getByteCount is 4 bytes per pixel and I420 needs 1.5, hence length * 3 / 8: a
                // 200x400 scaled frame has 320000 RGBA bytes and gets 120000, which is 200 * 400 *
                // 1.5.
                mSoundAnimation[i] = ByteBuffer.allocate(length * 3 / 8);
            }
            mSoundAnimation[i].clear();
            mSoundAnimation[i].rewind();
            // The row stride passed is width * 4 because the source holds 4 bytes per pixel with
            // no padding.
            CameraEncoder2.rgba2I420(
                    mSourceAnimation,
                    scaledAnimation.getWidth() * 4,
                    scaledAnimation.getWidth(),
                    scaledAnimation.getHeight(),
                    mSoundAnimation[i].array(),
                    false) ;
        }
    }

    /**
     * While this flag is set and animation buffers exist, processFrame sends animation frames in
     * place of camera frames, and onTextureFrameCaptured advances the same animation.
     */
    public void closeVideo() {
        mIsVideoClosed = true;
    }

    public void openVideo() {
        mIsVideoClosed = false;
    }


    protected long mCurrentQosTickBegin = 0;
    protected long mCurrentQosTickEnd = 0;
    protected long lastVsp = 0;
    /**
     * Bound to the main looper, separate from mHandler; runs the one-second frame recorder and the
     * two-second QoS query.
     */
    private Handler mQosQueryHandler = new Handler(Looper.getMainLooper());
    protected long mQosQueryCount = 0;
    /**
     * Reschedules itself every two seconds while started and logs the capture rate as (frames in
     * the window + 1) / 2, so 29 frames in two seconds logs 15.
     */
    protected Runnable mQosQueryRunnable = new Runnable() {
        @Override
        public void run() {

            if (mQosQueryHandler == null) {
                return;
            }
            // Removing before reposting keeps a single repeating chain even if the runnable was
            // also posted from somewhere else.
            mQosQueryHandler.removeCallbacks(mQosQueryRunnable);

            if (!mStarted.get()) {
                return;
            }

            //循环查询
            mQosQueryHandler.postDelayed(mQosQueryRunnable, 2000);

            liveLog("CaptureFrame " + ((mCaptureFrameNum - lastNum + 1)/2));
            lastNum = mCaptureFrameNum;

            parseQosAndReport();
        }
    };

    private long lastNum = 0;

    // 每秒统计一次各远端用户的帧率档次
    private Runnable mRecordFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (mStarted.get() && mQosQueryHandler != null) {
                mQosQueryHandler.removeCallbacks(mRecordFrameRunnable);
                mQosQueryHandler.postDelayed(mRecordFrameRunnable, 1000);
                recordFramePerSecond();
                mUserFrameCountPerSecondMap.clear();
            }
        }
    };

    /**
     * Adds one to the user's total frame count and window count, then buckets the gap since that
     * user's previous frame: under 83 ms is gear 5, under 111 gear 4, under 166 gear 3, under 333
     * gear 2, anything longer gear 1. A 100 ms gap counts as gear 4; the first frame from a uid
     * has no gap and only records its time.
     */
    private void handleReceivedFrameForReport(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (vcallReportPullData.getOtherInfoForKey(uid) == null) {
            vcallReportPullData.getOtherReportMap().put(uid, new VcallReportDataForOther());
        }
        Integer currentFrameCount = mUserFrameCountPerSecondMap.get(uid);
        long remoteFrameTotalNum = vcallReportPullData.getOtherInfoForKey(uid).getGetFreamTotalNum();
        if (currentFrameCount == null) {
            currentFrameCount = 0;
        }
        vcallReportPullData.getOtherInfoForKey(uid).setGetFreamTotalNum(remoteFrameTotalNum + 1);
        mUserFrameCountPerSecondMap.put(uid, ++currentFrameCount);
        VcallReportDataForOther reportDataForOther = vcallReportPullData.getOtherInfoForKey(uid);
        Long lastReceivedTime = mUserFrameReceivedTimeMap.get(uid);
        if (lastReceivedTime != null) {
            long intervalOne = System.currentTimeMillis() - lastReceivedTime;
            if (intervalOne < 83) {//12帧
                reportDataForOther.setGear5IntervalCount(reportDataForOther.getGear5IntervalCount() + 1);
            } else if (intervalOne < 111) {//9帧
                reportDataForOther.setGear4IntervalCount(reportDataForOther.getGear4IntervalCount() + 1);
            } else if (intervalOne < 166) {//6帧
                reportDataForOther.setGear3IntervalCount(reportDataForOther.getGear3IntervalCount() + 1);
            } else if (intervalOne < 333) {//3帧
                reportDataForOther.setGear2IntervalCount(reportDataForOther.getGear2IntervalCount() + 1);
            } else {
                reportDataForOther.setGear1IntervalCount(reportDataForOther.getGear1IntervalCount() + 1);
            }
        }
        mUserFrameReceivedTimeMap.put(uid, System.currentTimeMillis());
    }

    /**
     * A null uid clears all three stores at once; otherwise only that user's entries are removed.
     */
    public void removeCacheForReport(String mUid) {
        if (vcallReportPullData == null) {
            return;
        }
        if (mUid == null) {
            mUserFrameCountPerSecondMap.clear();
            mUserFrameReceivedTimeMap.clear();
            vcallReportPullData.getOtherReportMap().clear();
        } else {
            vcallReportPullData.removeOtherInfoForKey(mUid);
            if (mUserFrameCountPerSecondMap.containsKey(mUid)) {
                mUserFrameCountPerSecondMap.remove(mUid);
            }
            if (mUserFrameReceivedTimeMap.containsKey(mUid)) {
                mUserFrameReceivedTimeMap.remove(mUid);
            }
        }
    }

    /**
     * 记录每个观众每秒钟收到的帧数，以便统计帧率在哪个档次上
     */
    private void recordFramePerSecond() {
        for (Map.Entry<String, Integer> e : mUserFrameCountPerSecondMap.entrySet()) {
            String uid = e.getKey();
            if (uid == null) {
                continue;
            }
            Integer tmpCount = e.getValue();
            int frameCountPerSec = tmpCount == null ? 0 : tmpCount.intValue();
            if (vcallReportPullData.getOtherInfoForKey(uid) == null) {
                vcallReportPullData.getOtherReportMap().put(uid, new VcallReportDataForOther());
            }
            VcallReportDataForOther reportDataForOther = vcallReportPullData.getOtherInfoForKey(uid);
            if (frameCountPerSec <= 3) {
                reportDataForOther.setGear1FpsCount(reportDataForOther.getGear1FpsCount() + 1);
            } else if (frameCountPerSec <= 6) {
                reportDataForOther.setGear2FpsCount(reportDataForOther.getGear2FpsCount() + 1);
            } else if (frameCountPerSec <= 9) {
                reportDataForOther.setGear3FpsCount(reportDataForOther.getGear3FpsCount() + 1);
            } else if (frameCountPerSec <= 12) {
                reportDataForOther.setGear4FpsCount(reportDataForOther.getGear4FpsCount() + 1);
            } else {
                reportDataForOther.setGear5FpsCount(reportDataForOther.getGear5FpsCount() + 1);
            }
        }
    }

    public void removeAllListener() {
        if (mQosMgr != null)
            mQosMgr.removeAllListeners();
    }

    public int getQuality() {
        return quality;
    }


    public boolean isHwCode() {
        return isHwCode;
    }

    public boolean isTexture() {
        return isTexture;
    }

    private long mFeedFrameLiveLogTimestamp = 0;

    @Override
    public void onNewFrame(Frame frame) {
        // Logs on calls 0, 100, 200 and so on, checked before the counter is incremented.
        if (mNewFrameCount % 100 == 0) {
            liveLog("local frame arrived. count=" + mNewFrameCount
                    + ", working=" + isWorking()
                    + ", processed=" + mNewFrameProcessed);
        }

        mNewFrameCount++;

        if (frame == null || !(frame instanceof I420Frame)) {
            return;
        }

        if (!isWorking()) {
            return;
        }

        // The feeding thread is started lazily by the first accepted frame while working; it
        // clears this field when it exits, so a later start creates a fresh one.
        if (mFeedingThread == null) {
            mFeedingThread = new Thread(mLocalFrameFeeder, "CommonIMLive_FeedingThread");
            mFeedingThread.start();
        }

        long newLocalFrameTimestamp = frame.timeStamp();
        // A timestamp that goes backwards gives a negative difference and is dropped too, until
        // timestamps pass the last accepted one by the interval again.
        if ((newLocalFrameTimestamp - mLastLocalFrameTimeStamp) < MinLocalFrameInterval) {
            // 丢弃间隔过短的帧
            return;
        }

        // The copy happens under the write lock so the feeder's read-locked copy never sees a
        // half-written frame.
        mLocalFrameLock.writeLock().lock();
        mLocalFrame.copy((I420Frame) frame);
        mLastLocalFrameTimeStamp = newLocalFrameTimestamp;
        mLocalFrameLock.writeLock().unlock();

        mNewFrameProcessed++;

        // Logs when the timestamp has moved more than 5,000,000,000 units past the previous log
        // mark.
        if (newLocalFrameTimestamp > mLocalFrameLiveLogTimestamp + 5 * 1000 * 1000000L) {
            mLocalFrameLiveLogTimestamp = newLocalFrameTimestamp;
            liveLog("localVideo.");
        }
    }

    protected Thread mFeedingThread = null;
    protected ReentrantReadWriteLock mLocalFrameLock = new ReentrantReadWriteLock();
    protected long mLastLocalFrameTimeStamp = 0;
    protected I420Frame mLocalFrame = new I420Frame();
    private I420Frame mLocalFrameCopy = new I420Frame();
    private long mLastFeededLocalFrameTimeStamp = 0;
    protected long mLocalFrameLiveLogTimestamp = 0;
    /**
     * Polls every 5 ms while started. A frame counts as new when its timestamp differs from the
     * last one fed; it is copied out under the read lock and processed after the lock is released,
     * so onNewFrame is not blocked while the SDK consumes the frame.
     */
    protected Runnable mLocalFrameFeeder = new Runnable() {
        @Override
        public void run() {
            long feeds = 0;

            liveLog("LocalFrameFeeding thread started.");

            while (mStarted.get()) {
                boolean hasNew = false;

                mLocalFrameLock.readLock().lock();
                if (mLocalFrame.timeStamp() != mLastFeededLocalFrameTimeStamp) {
                    hasNew = true;
                }
                if (hasNew && mLocalFrame.dataSize() > 0) {
                    mLocalFrameCopy.copy(mLocalFrame);
                }
                mLocalFrameLock.readLock().unlock();

                if (hasNew) {
                    processFrame(mLocalFrameCopy);
                    feeds++;
                    // Taken from the copy rather than the shared slot, so a frame written during
                    // processing is seen as new on the next pass.
                    mLastFeededLocalFrameTimeStamp = mLocalFrameCopy.timeStamp();
                    if (mLastFeededLocalFrameTimeStamp > mFeedFrameLiveLogTimestamp + 5 * 1000 * 1000000L) {
                        mFeedFrameLiveLogTimestamp = mLastFeededLocalFrameTimeStamp;
                        liveLog("localVideo feeded. total feeds = " + feeds);
                    }
                }

                try {
                    Thread.sleep(5); // 降频
                } catch (InterruptedException e) {
                    liveLog("mLocalFrameFeeder error:" + e.toString());
                }
            }

            // Clearing the field lets onNewFrame start a new feeder after a later start.
            mFeedingThread = null;

            liveLog("LocalFrameFeeding thread exit. total feeds = " + feeds);
        }
    };

    private long mNewFrameCount = 0;
    private long mNewFrameProcessed = 0;
    protected boolean isHwCode = true;
    protected boolean isTexture = false;

    /**
     * Counts the capture, reports microphone volume when requested (0 while output is muted), then
     * chooses the data to send: the camera frame, or while video is closed the current animation
     * buffer with its own length, width and height.
     */
    @Override
    protected void processFrame(Frame frame) {
        if (!(frame instanceof I420Frame)) {
            return;
        }

        mCaptureFrameNum++;

        if (mNeedGetVol.get()) {
            if (!mMuteOutput.get()) {
                if (mInfoListener != null)
                    mInfoListener.onProgress(getMicVolume(), 0);

                if (mDelegate != null) {
                    mDelegate.onAudioVolume(getMicVolume());
                }
            } else {
                if (mInfoListener != null)
                    mInfoListener.onProgress(0, 0);

                if (mDelegate != null) {
                    mDelegate.onAudioVolume(0);
                }
            }
        }
        I420Frame i420Frame = (I420Frame) frame;

        System.currentTimeMillis();
        byte [] data;
        int length = i420Frame.dataSize();
        int width = i420Frame.width();
        int height = i420Frame.height();
        if (mIsVideoClosed && mSoundAnimation != null) {
            // elapsedRealtime is in milliseconds, the unit of durationMillis; with a 100 ms
            // duration and four frames the index steps 0, 1, 2, 3 and back to 0, moving once per
            // call that comes more than 100 ms after the last step.
            Long now = SystemClock.elapsedRealtime();
            if (now - mAnimationLastTime > mAnimationDuration) {
                mAnimationIndex++;
                if (mAnimationIndex == mSoundAnimation.length) {
                    mAnimationIndex = 0;
                }
                mAnimationLastTime = now;
            }
            // An empty animation slot means no frame is sent for this capture.
            if (mSoundAnimation[mAnimationIndex] == null) {
                return;
            }
            data = mSoundAnimation[mAnimationIndex].array();
            length = data.length;
            width = mAnimationWidth;
            height = mAnimationHeight;
        } else {
            data = i420Frame.data();
        }
        // The camera frame's rotation is passed even when animation data is sent; the width also
        // goes in as the stride.
        sendVideoFrameToSDK(data, length, width,
                width, height,
                i420Frame.rotationDegrees(),
                i420Frame.format(), i420Frame.timeStamp());

    }

    /**
     * Runs on mHandler after the delay and only while working; it stamps the shared I420Frame.EOS
     * with the uid before notifying listeners, so each call overwrites the id on that one object.
     */
    public void sendRemoteVideoEOS(final String uid, long delay) {
        liveLog("sendRemoteVideoEOS sendRemoteVideoEOS:" + uid);
        postCommandDelayed(new Runnable() {
            @Override
            public void run() {
                if (isWorking()) {
                    I420Frame.EOS.id(uid);
                    mFrameListenerMgr.notifyListeners(I420Frame.EOS);
                }
            }
        }, delay);
    }

    public void setDrawGameStart(boolean drawGameStart) {
        if (vcallReportPullData != null) {
            vcallReportPullData.setDrawStart(drawGameStart);
        }
    }

    /**
     * Later checks override earlier ones, so the fast-network check wins over mobile, and mobile
     * over Wi-Fi; with none true the type stays 0.
     */
    public void setVcallReportDataBaseInfo() {
        int currentNetType = 0;
        if (NetworkMonitor.wifiNetwork()) {
            currentNetType = 1;
        }
        if (NetworkMonitor.mobileNetwork()) {
            currentNetType = 3;
        }
        if (NetworkMonitor.isFastNetDataNetWork()) {
            currentNetType = 4;
        }
        if (vcallReportPullData != null) {
            vcallReportPullData.setNetType(currentNetType);
            vcallReportPullData.setRoomID(getRoomId());
            vcallReportPullData.setRoomType(getRoomType());
            vcallReportPullData.setVideoID(mVid);
        }
    }

    /**
     * Counts tracked streams whose first-frame flag has been set.
     */
    public int getPlayRealNum() {
        Collection<VcallPlayData> realPlayNumsChecks = mVcallPlayData.values();
        int playRealNum = 0;
        if (realPlayNumsChecks != null) {
            for (VcallPlayData check : realPlayNumsChecks) {
                if (check != null && check.isFirstFrame) {
                    playRealNum++;
                }
            }
        }
        return playRealNum;
    }


    /**
     * 拉流渲染回调
     */
    public class VcallPlayData {
        public String uid;     //主播uid
        public String streamId; //主播流id
        public boolean isFirstFrame = false; //用来判断是否会收到首帧
    }

    public ConcurrentHashMap<String, VcallPlayData> mVcallPlayData = new ConcurrentHashMap<>();

    public AtomicBoolean isReport = new AtomicBoolean(true);

    /**
     * 远端直播流获取数据
     */
    protected ReentrantReadWriteLock mRemoteViewEnabledLock = new ReentrantReadWriteLock();

    /**
     * Keyed by remote uid; shutdownRemoteVideo removes entries while holding the write lock of
     * mRemoteViewEnabledLock.
     */
    public HashMap<String, RemoteInfoData> mRemoteDataList = new HashMap<>();    //所有流的容器

    /**
     * The user's own uid is ignored; a null uid throws on equals. An unknown uid gets a new entry
     * with this index, and a known uid has its index replaced only when it differs.
     */
    public void setRemoteIndex(String uid, int index) {
        if (uid.equals(myUserId())) {
            return;
        }
        liveLog("setRemoteIndex uid:" + uid + "   ---- index: " + index + " RemoteIndexList :" + mRemoteDataList.size());
        if (mRemoteDataList.isEmpty() || !mRemoteDataList.containsKey(uid)) {  //容器为空或者该id不存在
            RemoteInfoData remoteInfoData = new RemoteInfoData();
            remoteInfoData.setIndex(index);
            remoteInfoData.setUid(uid);
            mRemoteDataList.put(uid, remoteInfoData);
        } else if (mRemoteDataList.containsKey(uid) && mRemoteDataList.get(uid).getIndex() != index) {
            mRemoteDataList.get(uid).setIndex(index);
        }
        new StringBuilder("  uid:").append(uid).append("   ---- index: ").append(index);
        new StringBuilder("  mRemoteDataList :").append(mRemoteDataList.size());
    }

    protected String mRole = null;

    protected int mMixBitRate = 800;  //混流码率
    protected int mMixWidth = 0;
    protected int mMixHeight = 0;

    /**
     * For a host, any room type other than PK triggers an immediate mix request with a reset;
     * non-hosts and PK rooms only store the type.
     */
    public void setRoomType(int type) {
        liveLog("setRoomType type:" + type);
        mRoomType = type;
        if (!mIsHost) {
            return;
        }
        if (mRoomType != SDKROOM_TYPE_PK) {
            mixStreamRequest(0, true);
        }
    }

    /**
     * Clearing the id drops the RGBA conversion buffer under mRemoteLock, so the next preview user
     * gets a buffer sized for its own frames.
     */
    public void setRemotePreviewId(String remotePreviewId) {
        liveLog("setRemotePreviewId " + remotePreviewId);
        mRemotePreviewId = remotePreviewId;
        synchronized (mRemoteLock) {
            if (mRemotePreviewId == null && mRemoteRGBA != null) {
                mRemoteRGBA = null;
            }
        }
    }

    protected ImageView mRemotePreview;

    /**
     * Passing null also releases the conversion buffer; sendRemoteVideo draws only while both the
     * view and the preview id are set.
     */
    public void setRemoteView(ImageView preview) {
        liveLog("setRemoteView " + preview);
        mRemotePreview = preview;
        synchronized (mRemoteLock) {
            if (preview == null && mRemoteRGBA != null) {
                mRemoteRGBA = null;
            }
        }
    }

    protected ByteBuffer mRemoteRGBA;//远端帧转换BUFFER
    private Object mRemoteLock = new Object();

    //发送混流请求
    public void sendMixStreamMessage() {
        liveLog("sendMixStreamMessage");
        if (mIsHost) {
            mixStreamRequest(1000, true);
        }
    }

    /**
     * Removing the entry makes later frames for this uid stop at the first check in
     * sendRemoteVideo; the end-of-stream marker is posted to mHandler and runs after the lock is
     * released.
     */
    public void shutdownRemoteVideo(String uid) {
        liveLog("shutdownRemoteVideo uid:" + uid);

        mRemoteViewEnabledLock.writeLock().lock();

        if (mRemoteDataList.containsKey(uid)) {
            mRemoteDataList.remove(uid);
        }

        sendRemoteVideoEOS(uid, 0);

        mRemoteViewEnabledLock.writeLock().unlock();
    }

    protected long mCaptureFrameNum = 0;
    /**
     * Gates the forwarding of remote frames to listeners in sendRemoteVideo; onStop clears it.
     */
    protected AtomicBoolean isSetCameraEncoder = new AtomicBoolean(false);
    protected AtomicBoolean mNeedGetVol = new AtomicBoolean(false);

    /**
     * Only stores the size; nothing in this class reads it.
     */
    public void setEncodeResolution(int outputWidth, int outputHeight) {
        liveLog("setEncodeResolution  w:" + outputWidth + " h:" + outputHeight);
        mEncodeWidth = outputWidth;
        mEncodeHeight = outputHeight;
    }

    protected int mEncodeWidth;
    protected int mEncodeHeight;
    public AtomicBoolean mMuteOutput = new AtomicBoolean(false);
    protected AtomicBoolean mIsPaused = new AtomicBoolean(false);
    protected int mOutputFps = 15;

    public void setEncodeRole(String role) {
        liveLog("setEncodeRole:" + role);
        mRole = role;
    }

    public void setMixBitrate(int bitRate, int mMixWidth, int mMixHeight) {
        liveLog("lxzlxz setEncodeBitrate:" + bitRate + " width:" + mMixWidth + " height:" + mMixHeight);
        mMixBitRate = bitRate;
        this.mMixWidth = mMixWidth;
        this.mMixHeight = mMixHeight;
    }


    public int getMixBitRate() {
        return mMixBitRate;
    }

    public void needMicVolume(boolean need) {
        mNeedGetVol.set(need);
    }

    protected outputResolutionChangeListener mOutputResolutionChangeListener = null;

    public void setOutputResolutionChangeListener(outputResolutionChangeListener listener) {
        mOutputResolutionChangeListener = listener;
    }

    public boolean mIsViewer = false;

    public void setViewerMode(boolean isViewer) {
        mIsViewer = isViewer;
    }

    /**
     * Marks the processor paused and mutes the local output, without stream output, only when
     * mMuteOutput is false; resumeRecord makes the same check before unmuting.
     */
    public void parseRecord() {
        liveLog("parseRecord");
        mIsPaused.set(true);
        if (!mMuteOutput.get()) {
            setMuteOutput(true, false);
        }
    }

    public void resumeRecord() {
        liveLog("resumeRecord");
        if (!mMuteOutput.get()) {
            setMuteOutput(false, false);
        }
        mIsPaused.set(false);
    }


    public VcallReportPullData getVcallReportPullData() {
        return vcallReportPullData;
    }

    /**
     * Starts a fresh push report each time and resets the frame counters, so the frame rate
     * computed in stopBeamForReport covers only this broadcast; the uid argument is stored as the
     * room id.
     */
    public void startBeamForReport(String streamId, String uid) {
        vcallReportPushData = new VcallReportPushData();

        mNewFrameCount = 0;
        mNewFrameProcessed = 0;

        if (vcallReportPushData != null) {
            vcallReportPushData.setStreamID(streamId);
            vcallReportPushData.setRoomID(uid);
            vcallReportPushData.setStartTime(System.currentTimeMillis());
            vcallReportPushData.setRole(mIsHost ? 1 : 0);
            vcallReportPushData.setSdkType(sdk_type);
            vcallReportPushData.setVideoID(mVid);
            vcallReportPushData.setRoomType(getRoomType());
        }
    }

    /**
     * The rate is frames processed divided by whole seconds: 900 frames over 60.5 s gives
     * totalTime 60 and a rate of 15, and anything under one second reports 0 instead of dividing
     * by zero.
     */
    protected void stopBeamForReport() {
        if (vcallReportPushData != null) {
            vcallReportPushData.setEndTime(System.currentTimeMillis());
            int totalTime = (int) ((vcallReportPushData.getEndTime() - vcallReportPushData.getStartTime()) / 1000);
            if (totalTime == 0) {
                vcallReportPushData.setSysOutputFrameRate(0);
            } else {
                vcallReportPushData.setSysOutputFrameRate((int) (mNewFrameProcessed) / totalTime);
            }
        }
    }

    /**
     * Texture-path counterpart of processFrame: same volume reporting and animation stepping, but
     * nothing is sent here. It returns false only when video is closed and the current animation
     * slot is empty, and otherwise counts the frame in both counters and returns true.
     */
    public boolean onTextureFrameCaptured(final int frame, final int width, final int height, final float[] matrix, final long timeStamp) {
        mCaptureFrameNum++;

        if (mNeedGetVol.get()) {
            if (!mMuteOutput.get()) {
                if (mInfoListener != null)
                    mInfoListener.onProgress(getMicVolume(), 0);

                if (mDelegate != null) {
                    mDelegate.onAudioVolume(getMicVolume());
                }
            } else {
                if (mInfoListener != null)
                    mInfoListener.onProgress(0, 0);

                if (mDelegate != null) {
                    mDelegate.onAudioVolume(0);
                }
            }
        }

        if (mIsVideoClosed && mSoundAnimation != null) {
            Long now = SystemClock.elapsedRealtime();
            if (now - mAnimationLastTime > mAnimationDuration) {
                mAnimationIndex++;
                if (mAnimationIndex == mSoundAnimation.length) {
                    mAnimationIndex = 0;
                }
                mAnimationLastTime = now;
            }
            if (mSoundAnimation[mAnimationIndex] == null) {
                return false;
            }
        }
        mNewFrameProcessed++;
        mNewFrameCount++;
        return true;
    }

    private long mRemoteVideoLiveLogTimestamp = 0;

    /**
     * 远端视频直播流回调
     *
     * @param frame
     */
    public void sendRemoteVideo(I420Frame frame) {

        // Frames from users without an entry are dropped before anything else, so setRemoteIndex
        // must run for a uid before its frames are counted.
        if (!mRemoteDataList.containsKey(frame.id())) {
            return;
        }
        if (getSDKtype() == 10) {
            return;
        }
        if (mRemoteDataList != null && frame.id() != null) {
            RemoteInfoData remoteInfoData = mRemoteDataList.get(frame.id());
            if (remoteInfoData != null) {
                remoteInfoData.setFrameNum(remoteInfoData.getFrameNum() + 1);
            }
        }

        long t1 = System.nanoTime();
        // Statistics are updated before routing, so preview frames and frames without a slot are
        // still counted.
        handleReceivedFrameForReport(frame.id());

        // The first remote frame seen by a non-host completes the pending init callback.
        if (!mIsHost && mInitLiveCallback != null) {
            callActionCallback(mInitLiveCallback, true, 0, null);
            mInitLiveCallback = null;
        }

        remoteAVCount(frame.id(), false);

        // Size is tracked only in PK rooms and only when the width changes; a height change at the
        // same width is not picked up.
        if (mRoomType == CommonIMLive.SDKROOM_TYPE_PK && frame.width() != pkWidth) {
            pkWidth = frame.width();
            pkHeight = frame.height();
        }
        // The preview user's frames are drawn into a new bitmap and posted to the view through
        // mHandler; they take this branch instead of going to listeners.
        if (mRemotePreview != null && mRemotePreviewId != null && mRemotePreviewId.equals(frame.id())) {
            final Bitmap bmp = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
            synchronized (mRemoteLock) {
                if (frame.format() == 1) {
                    // A 640x360 frame needs 921,600 bytes; a later 1280x720 frame needs 3,686,400
                    // and causes a new allocation, while smaller frames reuse the buffer.
                    if (mRemoteRGBA == null || mRemoteRGBA.capacity() < frame.width() * frame.height() * 4) {
                        // The RGBA buffer is allocated from the frame's size and reused until a
                        // larger frame arrives; setRemotePreviewId/setRemoteView(null) clear it under
                        // mRemoteLock so it can be made again.
                        mRemoteRGBA = ByteBuffer.allocateDirect(frame.width() * frame.height() * 4);
                    }
                    mRemoteRGBA.clear();
                    // The chroma strides are half the luma stride, matching I420's half-width U
                    // and V planes.
                    CameraEncoder2.I4202rgba(mRemoteRGBA, frame.width(),
                            frame.height(),
                            frame.data(), false, frame.yStride(),
                            frame.yStride() / 2, frame.yStride() / 2,
                            frame.width());
                    bmp.copyPixelsFromBuffer(mRemoteRGBA);
                } else if (frame.format() == 4) {
                    // Format 4 data is copied into the bitmap as it is, with no conversion.
                    bmp.copyPixelsFromBuffer(ByteBuffer.wrap(frame.data()));
                }
            }
            postCommand(new Runnable() {
                @Override
                public void run() {
                    if (mRemotePreview != null) {
                        mRemotePreview.setImageBitmap(bmp);
                    }
                }
            });
        } else {
            // A frame is forwarded only after setRemoteIndex has given its user a slot; -1 means
            // none yet.
            if (mRemoteDataList.isEmpty() || !mRemoteDataList.containsKey(frame.id())
                    || mRemoteDataList.get(frame.id()).index == -1) {
                return;
            }
            frame.index(mRemoteDataList.get(frame.id()).index);
            // Listeners get the frame, tagged with the user's slot index, only while working and
            // after the camera-encoder flag has been set.
            if (frame != null && isWorking() && isSetCameraEncoder.get()) {
                mFrameListenerMgr.notifyListeners(frame);
            }
        }

        // t1 comes from System.nanoTime, so this logs at most once every five seconds.
        if (t1 > mRemoteVideoLiveLogTimestamp + 5 * 1000 * 1000000L) {
            mRemoteVideoLiveLogTimestamp = t1;
            liveLog("remoteVideo uid=" + frame.id() + " w:" + frame.width() + " h:" + frame.height());
        }
    }

    /**
     * Applies only to users already in the map; the start time is in seconds, matching the end
     * time remoteLeave reports.
     */
    public void remoteAdd(String uid, int w, int h) {
        if (mRemoteDataList.containsKey(uid)) {
            mRemoteDataList.get(uid).setStartTime(System.currentTimeMillis() / 1000);
            mRemoteDataList.get(uid).setWidth(w);
            mRemoteDataList.get(uid).setHeight(h);
        }
    }


    /**
     * A null uid reports and removes every tracked user; otherwise only that user is reported,
     * with start and end times in seconds and the frame count, and then removed.
     */
    public void remoteLeave(String uid) {
        liveLog("remoteLeave uid:" + uid);
        if (uid == null) {
            for (Map.Entry entry : mRemoteDataList.entrySet()) {
                if (entry.getValue() != null) {
                    liveLog("onRemoteQualityReport " + entry.getKey() + " " + ((RemoteInfoData) entry.getValue()).getStartTime() + " " + System.currentTimeMillis() / 1000 + " " + ((RemoteInfoData) entry.getValue()).getFrameNum());

                    if (mDelegate != null) {
                        mDelegate.onRemoteQualityReport(sdk_type, mVid, (String) entry.getKey(),
                                ((RemoteInfoData) entry.getValue()).getStartTime(), System.currentTimeMillis() / 1000, ((RemoteInfoData) entry.getValue()).getFrameNum());
                    }
                }
            }

            mRemoteDataList.clear();
        } else {
            RemoteInfoData remoteInfoData = mRemoteDataList.get(uid);
            if (remoteInfoData != null) {
                if (mDelegate != null) {
                    mDelegate.onRemoteQualityReport(sdk_type, mVid, uid, remoteInfoData.getStartTime(),
                            System.currentTimeMillis() / 1000, remoteInfoData.getFrameNum());
                }
                liveLog("onRemoteQualityReport " + uid + " " + remoteInfoData.getStartTime() + " " + System.currentTimeMillis() / 1000 + " " + remoteInfoData.getFrameNum());
            }

            if (mRemoteDataList.containsKey(uid)) {
                mRemoteDataList.remove(uid);
            }
        }
    }

    /**
     * 远端实时码率回调
     *
     * @param uid
     */
    protected void remoteAVCount(String uid, boolean isAuding) {
        if (mDelegate != null) {
            mDelegate.onRemoteStreamRecvd(uid, isAuding);
        }
    }

    /**
     * Layout of the big picture and the small picture placed on it.
     */
    public static class MixturePictureParam {
        public int bigPictureWidth;
        public int bigPictureHeight;
        public int smallPictureLeft;
        public int smallPictureTop;
        public int smallPictureWidth;
        public int smallPictureHeight;

        public MixturePictureParam(int bigPictureWidth, int bigPictureHeight, int smallPictureLeft, int smallPictureTop, int smallPictureWidth, int smallPictureHeight) {
            this.bigPictureWidth = bigPictureWidth;
            this.bigPictureHeight = bigPictureHeight;
            this.smallPictureLeft = smallPictureLeft;
            this.smallPictureTop = smallPictureTop;
            this.smallPictureWidth = smallPictureWidth;
            this.smallPictureHeight = smallPictureHeight;
        }
    }


    /**
     * Raw statistics from one query, copied into the QoS manager by QosAddRun.
     */
    public static class QAVQualityParam {
        public String server_ip;
        public long loss_rate;
        public long vap;
        public long vas;
        public long asp;
        public long ass;
        public long vsp;
        public long vss;
        public long vdp;
        public long vds;
        public long aap;
        public long aas;
        public long adp;
        public long ads;
        public long tick_begin;
        public long tick_end;

        public int zego_net_qul; //只有当zego时才有该值

    }

    /**
     * Can be reused with setData. Running it maps the video and audio counters onto input-kept,
     * output-kept and output-dropped totals for frames and bytes, and records loss rate and
     * network quality as maxima; it does nothing while data or mQosMgr is null.
     */
    public class QosAddRun implements Runnable {
        private QAVQualityParam data;

        public QosAddRun(QAVQualityParam v) {
            data = v;
        }

        public void setData(QAVQualityParam v) {
            data = v;
        }

        @Override
        public void run() {
            if (data != null && mQosMgr != null) {
                mQosMgr.setCommonString(QosData.defineStringProp("serverip"), data.server_ip);
                mQosMgr.max(QosData.defineStringProp("loss_rate"), data.loss_rate);

                mQosMgr.add(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, data.vap);
                mQosMgr.add(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, data.vas);
                mQosMgr.add(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, data.vsp);
                mQosMgr.add(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, data.vss);
                mQosMgr.add(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME, data.vdp);
                mQosMgr.add(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE, data.vds);

                mQosMgr.add(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, data.aap);
                mQosMgr.add(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, data.aas);
                mQosMgr.add(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, data.asp);
                mQosMgr.add(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, data.ass);
                mQosMgr.add(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME, data.adp);
                mQosMgr.add(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE, data.ads);

                mQosMgr.max(QosData.defineStringProp("zego_net_qu"), data.zego_net_qul);
                System.currentTimeMillis();
                new StringBuilder(" CommonIMLive start = ").append(System.currentTimeMillis());
            }

        }
    }

    /**
     * Last remote frame size seen in a PK room, set in sendRemoteVideo.
     */
    protected int pkWidth;
    protected int pkHeight;
}
