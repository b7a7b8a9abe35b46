/*
 * ZegoLive connects the Zego live-room SDK to the CommonIMLive call lifecycle for one room and one
 * local user. doLogin configures the shared ZegoApiManager, logs into the room and installs the
 * room, render, audio-record and player callback objects. startBeam starts publishing, and local
 * frames then reach the SDK through sendVideoFrameToSDK or onTextureFrameCaptured. Remote streams
 * are played either by the SDK or, when isIJKDecode is set, by a MultiPlayManager whose decoded
 * frames come back through onFrame. streamIdToUid and mRemoteDataList link stream ids to users,
 * and doMixStream (host only) reads them to lay out the mixed output. onStop and doUninitLive
 * detach callbacks, stop polling and send the collected statistics.
 */
package com.cmcm.vcall.record;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cm.common.util.BackgroundThread;
import com.cm.common.util.LiveConfig;
import com.cm.common.util.NetTimeHelper;
import com.cm.common.util.StringUtil;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.vcall.VCallContextHelper;
import com.cmcm.vcall.VCallReporter;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.cmcm.vcall.record.record.MultiPlayManager;
import com.cmcm.vcall.record.record.MultiPlayer;
import com.cmcm.vcall.record.record.PlayStreamQuality;
import com.cmcm.zegosdk.ZegoApiManager;
import com.cmcm.zegosdk.ZegoVideoCaptureFactory;
import com.cmcm.zegosdk.ZegoVideoDevice;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.AudioPCMFrame;
import com.ralviria.recordlib.service.model.frame.I420Frame;
import com.ralviria.recordlib.service.model.processor.BaseProcessor;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.ralviria.recordlib.service.model.processor.VcallReportDataForOther;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Besides the CommonIMLive role, this instance is the quality listener and video output listener
 * of the MultiPlayManager it creates, so per-stream quality reaches onQualityUpdate and decoded
 * remote frames reach onFrame.
 */
public class ZegoLive extends CommonIMLive implements MultiPlayManager.playQualityListener ,MultiPlayer.PlayerVideoOutputListener {
    // Zego application id
    private static final long ZEGO_APP_ID = 0L;

    /**
     * Taken from ZegoApiManager in doLogin, or lazily when a frame arrives while it is still null;
     * that frame is dropped and only later frames reach the device.
     */
    ZegoVideoDevice videoDevice;
    ZegoSoundLevelMonitor soundLevelMonitor;
    /**
     * Created on the first parseQosAndReport call; after that the same runnable has its data
     * replaced and is posted again.
     */
    QosAddRun qosAddRun;
    ZegoLiveRoom liveRoom;
    ZegoAvConfig avConfig;
    String publishStreamId;
    String roomId;
    /**
     * Read by parseQosAndReport as a fraction of 255, e.g. 51 becomes loss_rate 51 * 10000 / 255 =
     * 2000.
     */
    int packetLossRaw;
    /**
     * These three rates are read by parseQosAndReport, which doubles them for the QAV fields and
     * also feeds the raw bitrates into the push min, max and total statistics.
     */
    double videoBitrate;
    double audioBitrate;
    double frameRate;
    private Context context;
    private MultiPlayManager multiPlayManager = null;
    /**
     * Maps stream id to user id. linkRoom, playOnStreamId, addRemoteStreams and the host setup in
     * doLogin fill it. doMixStream iterates it to place remote streams, and the sound-level
     * callback uses it to attribute volumes to users. Iteration follows HashMap order, not
     * insertion order.
     */
    HashMap<String, String> streamIdToUid = new HashMap<>();
    /*********************混流参数*********************/
    protected List<ZegoMixStreamInfo> mixStreamInfos = new ArrayList<>();
    /**
     * Defaults until setEncodeParams overwrites them; they are reported only as the push
     * resolution string, e.g. "368x640".
     */
    private int encodeWidth = 368;
    private int encodeHeight = 640;
    /**
     * Read only in doLogin, where true becomes prefer_play_ultra_source=1 and false becomes 0, so
     * it must be set before login to take effect.
     */
    private boolean pullStreamFromServer = true;
    /**
     * Expressed in kbps; setEncodeParams multiplies it by 1000 for the SDK's traffic control.
     */
    int minVideoBitrate = 0;

    /**
     * startBeam sets its flags before publishing, and sendSideInfo uses it to attach a timestamp
     * JSON to each video frame sent.
     */
    ZegoMediaSideInfo mediaSideInfo = new ZegoMediaSideInfo();
    /**
     * Main-looper handler that drives mQosQueryRunnable; doLogin first posts it after 1000 ms and
     * doUninitLive removes it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both sound states only move forward: 0 (silent so far), 1 (some level above 0 seen), 2
     * (level of 5 or more seen). Only these transitions are logged.
     */
    private int captureSoundLevelState = 0;
    private int remoteSoundLevelState = 0;

    /**
     * The static helpers from here to sendRemoteVideoEnd take the instance explicitly and forward
     * to instance members, giving callers outside the instance one-line access to them.
     */
    static void reportMixSuccess(ZegoLive live) {
        live.processMixResult(true, null);
    }

    static void notifyLoginSuccess(ZegoLive live, CommonIMLive.IMLiveActionCallback callback) {
        live.callActionCallback(callback, true, 0, null);
    }

    static void remixAfterStreamRemoved(ZegoLive live) {
        live.mixStreamRequest(0L, true);
    }

    /**
     * Returns false so a caller can clear the flag and use the new value in a single expression.
     */
    static boolean clearThirdFlag(ZegoLive live) {
        live.mIsThird = false;
        return false;
    }

    static void notifyLoginFailure(ZegoLive live, CommonIMLive.IMLiveActionCallback callback) {
        live.callActionCallback(callback, false, 0, null);
    }

    static void playRemoteStream(ZegoLive live, String uid, String streamId) {
        live.startRemoteStream(uid, streamId);
    }

    static void remixStreams(ZegoLive live) {
        live.mixStreamRequest(0L, true);
    }

    static void remixAfterRemoteFrameReady(ZegoLive live) {
        live.mixStreamRequest(0L, true);
    }

    /**
     * Returns null, the new value of mInitLiveCallback, for the same single-expression use.
     */
    static CommonIMLive.IMLiveActionCallback clearInitLiveCallback(ZegoLive live) {
        live.mInitLiveCallback = null;
        return null;
    }

    static void notifyInitLiveSuccess(ZegoLive live, CommonIMLive.IMLiveActionCallback callback) {
        live.callActionCallback(callback, true, 0, null);
    }

    static void reportMixFailure(ZegoLive live, String code) {
        live.processMixResult(false, code);
    }

    static void remixAfterPublishStart(ZegoLive live) {
        live.mixStreamRequest(0L, true);
    }

    static void sendRemoteVideoEnd(ZegoLive live, String uid) {
        live.sendRemoteVideoEOS(uid, 0L);
    }

    /**
     * Reports 4 as its sdk_type and uses roomId as mVid. The test-environment flag is copied to
     * the ZegoApiManager singleton here because doLogin reads it from there.
     */
    public ZegoLive(Context context, String uid, String roomId, int roomType, boolean isHost, int supportLine, boolean isIJKDecode) {

        // The 10 passed to the superclass goes with the main looper that the command posting
        // relies on.
        super(Looper.getMainLooper(), 10);
        this.roomId = roomId;
        mRoomType = roomType;
        mIsHost = isHost;
        mSupportLine = supportLine;
        sdk_type = 4;
        mVid = roomId;
        myUid = uid;
        this.context = context;
        this.isIJKDecode = isIJKDecode;
        liveLog("created. roomId = " + roomId + ", isHost = " + isHost);
        // avConfig starts from SDK preset 2; setEncodeParams later changes bitrate, resolutions
        // and fps on this same object.
        avConfig = new ZegoAvConfig(2);
        ZegoLiveRoom.setBusinessType(0);
        if (CommonConflict.isTestEnv) {
            ZegoApiManager.getInstance().useTestEnv = true;
        }
    }

    /**
     * Pooled direct buffers filled by createFrameBuffers; bufferCapacity must be set before that
     * call because each buffer is allocated with it.
     */
    ArrayList<FrameBuffer> bufferPool = new ArrayList<>();
    int bufferIndex = 0;
    int bufferCount = 0;
    private final Object syncLock = new Object();
    int bufferCapacity = 0;
    private ConcurrentLinkedQueue<FrameBuffer> frameQueue = null;
    private int bufferMode = 1;
    /**
     * sampler is both the processor returned by asAudioSampler and the output processor given to
     * MultiPlayManager, and doUninitLive stops it.
     */
    AudioPCMFrame audioFrame = new AudioPCMFrame();
    Processor sampler = new BaseProcessor(10);
    /**
     * Reused placeholder frame that setRemoteIndex and playOnStreamId fill and send; every send
     * overwrites the previous contents.
     */
    I420Frame videoFrame = new I420Frame();
    /**
     * Appended by addRemoteStreams for each reported stream, duplicates included.
     */
    protected List<ZegoStreamInfo> remoteStreams = new ArrayList<>();
    private ReentrantReadWriteLock streamLock = new ReentrantReadWriteLock();

    /**
     * Once the superclass records the index, viewers in room types 6 and 3 get a 160x160 frame of
     * 160 * 160 * 4 = 102400 zero bytes, format 4, tagged with uid and the new index. uid must
     * already be in mRemoteDataList, because its index is read through get(uid).
     */
    @Override
    public void setRemoteIndex(String uid, int index) {
        super.setRemoteIndex(uid, index);

        if (mIsViewer && (getRoomType() == 6 || getRoomType() == 3)) {
            videoFrame.width(160);
            videoFrame.height(160);
            videoFrame.update(new byte[videoFrame.width() * videoFrame.height() * 4]);
            videoFrame.semiPlanar(false);
            videoFrame.rotationDegrees(180);
            videoFrame.timeStamp(0L);
            videoFrame.index(mRemoteDataList.get(uid).getIndex());
            videoFrame.id(uid);
            videoFrame.format(4);
            sendRemoteVideo(videoFrame);
        }
    }

    /**
     * Configures the ZegoApiManager singleton before initSDK, then logs in and wires callbacks.
     * Hosts receive their result through the login callback object; non-hosts are acknowledged at
     * the end of this method without waiting for the room login.
     */
    @Override
    public void doLogin(IMLiveActionCallback callback) {
        VCallContextHelper.getInstance();
        String token = VCallContextHelper.getLoginToken();
        liveLog("login. uid = " + myUserId() + ", hasToken = " + (token != null));
        ZegoApiManager manager = ZegoApiManager.getInstance();
        VCallContextHelper.getInstance();
        VCallContextHelper.getInstance();
        // The same bytes become the manager's sign key and the initSDK argument.
        byte[] defSign = VCallContextHelper.getBytes();
        String userId = myUserId();
        // Texture input is used only for the host and only when LiveConfig enables it; isTexture
        // is set from the same test at the end.
        boolean useTexture = mIsHost && LiveConfig.getInstance().isOpenZegoTextureIn();
        manager.appId = ZEGO_APP_ID;
        manager.signKey = defSign;
        ZegoLiveRoom.setUser(userId, userId);
        // The test-environment, external-render and capture-factory settings are applied before
        // initSDK is called further down.
        if (manager.useTestEnv) {
            ZegoLiveRoom.setTestEnv(true);
        }
        if (manager.useExternalRender) {
            ZegoLiveRoom.enableExternalRender(true);
        }
        if (manager.useExternalCapture) {
            manager.captureFactory = new ZegoVideoCaptureFactory(useTexture);
            ZegoLiveRoom.setVideoCaptureFactory(manager.captureFactory);
        }
        // If initialization fails, a toast is shown and the encoder setup is skipped, but login
        // still goes ahead with the same liveRoom.
        if (!manager.liveRoom.initSDK(ZEGO_APP_ID, defSign, context)) {
            Toast.makeText(context, "Zego SDK\u521d\u59cb\u5316\u5931\u8d25!", Toast.LENGTH_LONG).show();
        } else {
            // hardware encoding is turned off on these devices
            if (Build.BRAND.equals("HUAWEI") || Build.BRAND.equals("HONOR") || Build.MODEL.equalsIgnoreCase("XT1079")
                    || Build.MODEL.equalsIgnoreCase("SM-G9250") || Build.MODEL.equalsIgnoreCase("ZTE BV0720")
                    || Build.MODEL.equalsIgnoreCase("MI 9")) {
                manager.hardwareEncode = false;
            }
            // Hardware encoding and rate control are not both left on. With both requested, rate
            // control is turned off: encode=true, rate=true ends as encoder on, rate control off.
            // With encode=false, rate=true, the encoder is off and rate control is enabled.
            boolean hardwareEncode = manager.hardwareEncode;
            if (hardwareEncode && manager.rateControl) {
                manager.rateControl = false;
                manager.liveRoom.enableRateControl(false);
            }
            manager.hardwareEncode = hardwareEncode;
            ZegoLiveRoom.requireHardwareEncoder(hardwareEncode);
            ZegoLiveRoom.requireHardwareDecoder(manager.hardwareDecode);
            boolean rateControl = manager.rateControl;
            if (rateControl && manager.hardwareEncode) {
                manager.hardwareEncode = false;
                ZegoLiveRoom.requireHardwareEncoder(false);
            }
            manager.rateControl = rateControl;
            manager.liveRoom.enableRateControl(rateControl);
        }

        // timeStart measures this method up to the end of the host setup for sdkInitTime;
        // loginStart is handed to the login callback object.
        long timeStart = System.currentTimeMillis();
        long loginStart = System.currentTimeMillis();
        liveRoom = ZegoApiManager.getInstance().liveRoom;
        videoDevice = ZegoApiManager.getInstance().getVideoDevice();
        //拉流优先lls.
        int preferPlayUltraSource = pullStreamFromServer ? 1 : 0;
        ZegoLiveRoom.setConfig("prefer_play_ultra_source=" + preferPlayUltraSource);
        if (vcallReportPullData != null) {
            // Reports stream source 2 when the multi-player path is used, otherwise the 1/0 server
            // preference.
            vcallReportPullData.setStreamSource(isIJKDecode ? 2 : preferPlayUltraSource);
        }
        setVcallReportDataBaseInfo();
        // Viewers publish nothing yet; startBeam builds their "s-<uid>-<millis>" id when they
        // start publishing.
        if (!mIsViewer) {
            publishStreamId = "s-" + myUserId() + "-" + System.currentTimeMillis();
        }
        // Role 1 is passed for the host and 2 for everyone else.
        liveRoom.loginRoom(roomId, roomId, mIsHost ? 1 : 2, new ZegoLiveLoginCallback(this, loginStart, callback));
        // 重新设置房间事件回调
        liveRoom.setZegoRoomCallback(new ZegoLiveRoomCallback(this));
        liveRoom.setZegoExternalRenderCallback(new ZegoLiveExternalRenderCallback(this));
        liveRoom.setZegoAudioRecordCallback(new ZegoLiveAudioRecordCallback(this));
        liveRoom.setZegoLivePlayerCallback(new ZegoLivePlayerCallback(this));

        // hostStreamID is set only by startPlayOneStream, so that call must come before doLogin.
        // The host stream is started, then registered in mRemoteDataList and streamIdToUid so
        // frames and mixing can find it.
        if (!StringUtil.isEmpty(hostStreamID) && liveRoom != null) {
            liveLog("init startPlayingStream hostStreamID" + hostStreamID);
            startRemoteStream(hostID, hostStreamID);

            //添加当前正在连线的主播的数据对象
            if (!StringUtil.isEmpty(hostID) && mRemoteDataList != null) {
                RemoteInfoData remoteInfoData = new RemoteInfoData();
                remoteInfoData.setStreamId(hostStreamID);
                remoteInfoData.setUid(hostID);
                remoteInfoData.setCallBack(false);
                mRemoteDataList.put(hostID, remoteInfoData);
            }
            if (!StringUtil.isEmpty(hostStreamID) && !StringUtil.isEmpty(hostID)) {
                if (streamIdToUid != null) {
                    streamIdToUid.put(hostStreamID, hostID);
                }
            }
            //初始化hostID的pull数据
            if (vcallReportPullData != null && vcallReportPullData.getOtherInfoForKey(hostID) != null) {
                vcallReportPullData.getOtherInfoForKey(hostID).setBeamUserID(hostID);
                vcallReportPullData.getOtherInfoForKey(hostID).setStreamID(hostStreamID);
                vcallReportPullData.getOtherInfoForKey(hostID).setStartTS(System.currentTimeMillis());
            }
        }
        if (vcallReportPullData != null) {
            vcallReportPullData.setSdkInitTime(System.currentTimeMillis() - timeStart);
        }
        liveLog("login. end");
        if (!mIsHost) {
            callActionCallback(callback, true, 0, null);
        }
        // First QoS poll runs one second after login on the main handler.
        handler.postDelayed(mQosQueryRunnable, 1000L);

        isTexture = mIsHost && LiveConfig.getInstance().isOpenZegoTextureIn();
    }


    /**
     * Like the other lifecycle step hooks down to doInitLive, this one only reports success. Room
     * logout and SDK teardown happen in onStop.
     */
    @Override
    public void doLogout(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    @Override
    public void doAVContextInit(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    @Override
    public void doAVContextUninit(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    @Override
    public void doEnterIMRoom(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    @Override
    public void doExitIMRoom(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    @Override
    public void doEnterAVRoom(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);

    }

    @Override
    public void doExitAVRoom(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    @Override
    public void doInitLive(IMLiveActionCallback callback) {
        callActionCallback(callback, true, 0, null);
    }

    /**
     * Releases the multi-player before the superclass stops. A host then makes one more mix
     * request; if isWorking() now returns false, that request carries an empty input list.
     * Callbacks are cleared before logoutRoom and stopPublishing so no SDK event reaches this
     * instance during teardown.
     */
    @Override
    public void onStop() {
        if (multiPlayManager != null) {
            liveLog("multiPlayer stopAll");
            multiPlayManager.release();
        }
        super.onStop();
        liveLog("dologout Real");
        if (liveRoom != null) {
            if (mIsHost) {
                doMixStream();
            }
            liveRoom.enableAudioRecord(false);
            liveRoom.setZegoLivePublisherCallback(null);
            liveRoom.setZegoLivePlayerCallback(null);
            liveRoom.setZegoExternalRenderCallback(null);
            // The cast selects the IZegoAudioRecordCallback2 overload for the null argument.
            liveRoom.setZegoAudioRecordCallback((IZegoAudioRecordCallback2) null);
            liveRoom.setZegoRoomCallback(null);
            liveRoom.logoutRoom();
            liveRoom.stopPublishing();
            liveRoom.logoutChatRoom();


            // Push statistics are reported for anyone who published: the host, or a guest who was
            // not a viewer.
            if (mIsHost || !mIsViewer) {
                stopBeamForReport();
                VCallReporter.reportBeamUpline(vcallReportPushData);
            }
        }
        // Runs even when liveRoom is null, so a monitor started without a login is still stopped.
        stopSoundMonitor();
    }

    /**
     * Detaches the multi-player from this instance, stops QoS polling and the sampler, then
     * reports the capture rate and the pull statistics.
     */
    @Override
    public void doUninitLive(IMLiveActionCallback callback) {
        liveLog("doLogout");
        remoteLeave(null);
        if (multiPlayManager != null) {
            multiPlayManager.videoOutputListener = null;
            multiPlayManager.outputProcessor = null;
        }
        handler.removeCallbacks(mQosQueryRunnable);

        sampler.stopBefore();
        sampler.stop();
        // The 100 threshold keeps the division away from very small publish times. For example 300
        // captured frames over 20 time units gives a rate of 15.0, sent as "15.0:" plus the CPU
        // info.
        if (mPublishTime > 100L) {
            float frameRate = (float) mCaptureFrameNum / mPublishTime ;
            if (mIsHost) {
                VCallReporter.reportBroadcasterStart(roomId, 33, sdk_type, frameRate + ":" + CpuInfo.getInstance().getInfomation());
            } else {
                VCallReporter.reportBeamJoinWithError(false, roomId, 33, sdk_type, false, frameRate + ":" + CpuInfo.getInstance().getInfomation());
            }
        }

        callActionCallback(callback, true, 0, null);
        // Pull role is 2 for viewers, 1 for the host and 0 for a publishing guest.
        if (mIsViewer) {
            if (vcallReportPullData != null) {
                vcallReportPullData.setRole(2);
            }
        } else if (vcallReportPullData != null) {
            vcallReportPullData.setRole(mIsHost ? 1 : 0);
        }
        setVcallReportDataBaseInfo();
        VCallReporter.reportPullStreams(vcallReportPullData, sdk_type, mIsHost);
        // A null key removes the report cache for all users, unlike the per-user calls in
        // unlinkRoom and stopOnStreamId.
        removeCacheForReport(null);
    }

    @Override
    public String myUserId() {
        return myUid;
    }

    @Override
    public Processor asAudioSampler() {
        return sampler;
    }

    /**
     * A cycle of 0 or less does nothing. Multi-player volumes go through a listener placed on the
     * manager and on every existing player, and each update is re-posted with postCommand.
     * SDK-played streams and the microphone use the ZegoSoundLevelMonitor singleton.
     */
    @Override
    public void startSoundMonitor(int cycle) {
        if (cycle <= 0) {
            return;
        }
        if (multiPlayManager != null) {

            MultiPlayer.audioVolumeListener audioVolumeListener = new MultiPlayer.audioVolumeListener() {
                @Override
                public final void onVolumeChanged(final String uid, final int soundLevel) {
                    postCommand(new Runnable() {
                        @Override
                        public final void run() {
                            sendRemoteAudioVolume(uid, soundLevel);
                        }
                    });
                }
            };
            multiPlayManager.volumeListener = audioVolumeListener;
            for (MultiPlayer player : multiPlayManager.players.values()) {
                player.volumeListener = audioVolumeListener;
            }

        }
        soundLevelMonitor = ZegoSoundLevelMonitor.getInstance();
        liveLog("startSoundMonitor " + (soundLevelMonitor == null));
        if (soundLevelMonitor == null) {
            return;
        }
        soundLevelMonitor.setCycle(cycle);
        soundLevelMonitor.setCallback(new IZegoSoundLevelCallback() {

            @Override
            public void onSoundLevelUpdate(ZegoSoundLevelInfo[] zegoSoundLevelInfos) {
                // A stream id missing from streamIdToUid sends no volume event but still advances
                // the shared remote state.
                for (ZegoSoundLevelInfo s : zegoSoundLevelInfos) {

                    String uid = streamIdToUid.get(s.streamID);
                    // The float level is truncated, e.g. 4.9 becomes 4, which stays below the
                    // threshold of 5.
                    int volume = (int) s.soundLevel;

                    if (uid != null) {
                        sendRemoteAudioVolume(uid, volume);
                    }
                    // Trace: levels 3 then 7 go 0 to 1 to 2; a first level of 7 goes straight from
                    // 0 to 2. Any level while in state 2 leaves it unchanged.
                    if (remoteSoundLevelState == 0 && volume >= 5) {
                        liveLog("onSoundLevelUpdate 2");
                        remoteSoundLevelState = 2;
                    } else if (remoteSoundLevelState == 0 && volume > 0) {
                        liveLog("onSoundLevelUpdate 1");
                        remoteSoundLevelState = 1;
                    } else if (remoteSoundLevelState == 1 && volume >= 5) {
                        liveLog("onSoundLevelUpdate 2");
                        remoteSoundLevelState = 2;
                    }
                }
            }

            @Override
            public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo zegoSoundLevelInfo) {
                int volume = (int) zegoSoundLevelInfo.soundLevel;
                // The microphone level is reported under this user's own id, using the same state
                // rules in captureSoundLevelState.
                sendRemoteAudioVolume(myUserId(), volume);
                if (captureSoundLevelState == 0 && volume >= 5) {
                    liveLog("onCaptureSoundLevelUpdate 2");
                    captureSoundLevelState = 2;
                } else if (captureSoundLevelState == 0 && volume > 0) {
                    liveLog("onCaptureSoundLevelUpdate 1");
                    captureSoundLevelState = 1;
                } else if (captureSoundLevelState == 1 && volume >= 5) {
                    liveLog("onCaptureSoundLevelUpdate 2");
                    captureSoundLevelState = 2;
                }
            }
        });
        soundLevelMonitor.start();

    }

    /**
     * Clearing the callback and the field means a later startSoundMonitor fetches the singleton
     * again and installs a new callback.
     */
    @Override
    public void stopSoundMonitor() {
        liveLog("stopSoundMonitor " + (soundLevelMonitor == null));
        if (soundLevelMonitor != null) {
            soundLevelMonitor.stop();
            soundLevelMonitor.setCallback(null);
            soundLevelMonitor = null;
        }
    }

    /**
     * Removes all existing listeners first, so at most one frame listener is attached after each
     * call, and marks the camera encoder as set.
     */
    @Override
    public void addFrameListener(Frame.Listener l) {
        mFrameListenerMgr.removeAllListeners();
        super.addFrameListener(l);
        isSetCameraEncoder.set(true);
    }

    /**
     * Success and failure of a mix are reported with event codes 19 and 18.
     */
    @Override
    public void onMixStreamSuccess() {
        liveLog("mix stream success!");
        VCallReporter.reportBroadcastJoin(false, mVid, 19, sdk_type, false);
    }

    @Override
    public void onMixStreamFailed(String code) {
        liveLog("mix stream failed ! code:" + code);
        VCallReporter.reportBroadcasterStart(mVid, 18, sdk_type, code);
    }

    /**
     * Host only; other roles get 0 without a request. The input layout depends on room type: 6
     * places streams side by side, 3 uses a row of halves or thirds, 8 and 9 use a 3x3 grid, and
     * any other type shows the local stream full-frame with small remote tiles. The SDK result is
     * mapped: 0 becomes -1111, any positive value becomes 0, and a negative value is returned
     * unchanged.
     */
    @Override
    public int doMixStream() {
        if (!mIsHost) {
            return 0;
        }
        liveLog(" mix RoomType: " + mRoomType);
        // Type 6: each half is mixWidth/2 wide and 4/3 of that tall. With mixWidth 720 that is 360
        // by 480: local at left 0..360, and every stream in streamIdToUid at 360..720 with the
        // same top, pipHeight.
        if (mRoomType == 6 && (mRemoteDataList.size() != 0)) {
            ZegoMixStreamInfo mixStreamInfo = null;
            int top = VcallDimensUtils.pipHeight;
            int width = VcallDimensUtils.mixWidth / 2;
            int left = 0;
            int hight = (width * 4) / 3;

            mixStreamInfo = new ZegoMixStreamInfo();
            mixStreamInfo.streamID = publishStreamId;
            mixStreamInfo.top = top;
            mixStreamInfo.bottom = hight + top;
            mixStreamInfo.left = left;
            mixStreamInfo.right = left + width;
            StringBuilder sb = new StringBuilder(" { top : ");
            sb.append(mixStreamInfo.top).append("  bottom: ").append(mixStreamInfo.bottom).append("  left:  ").append(mixStreamInfo.left).append(" right:  ").append(mixStreamInfo.right).append("  }");
            mixStreamInfos.add(mixStreamInfo);
            liveLog("mix host stream id" + publishStreamId);

            //远程主播的混流
            for (String str : streamIdToUid.keySet()) {
                mixStreamInfo = new ZegoMixStreamInfo();
                mixStreamInfo.streamID = str;
                mixStreamInfo.top = top;
                mixStreamInfo.bottom = hight + top;
                mixStreamInfo.left = width;
                mixStreamInfo.right = width * 2;
                mixStreamInfos.add(mixStreamInfo);
                StringBuilder sb2 = new StringBuilder("mixStreamInfo2: { top : ");
                sb2.append(mixStreamInfo.top).append("  bottom: ").append(mixStreamInfo.bottom).append("  left:  ").append(mixStreamInfo.left).append(" right:  ").append(mixStreamInfo.right).append("  }");
                liveLog("mix remote stream id" + str);
            }

        } else if (mRoomType != 8 && mRoomType != 9) {
            // Type 3: tiles are half the mix width for one remote and a third otherwise, with
            // height scaled to the mix aspect ratio. With a 720x1280 mix and two remotes: width
            // 240, height 240 * 1280 / 720 = 426 in integer math. The local stream always takes
            // the first slot from x = 0.
            if (mRoomType == 3 && mRemoteDataList.size() != 0) {
                int line = VcallDimensUtils.pipHeight;
                int width = 0;
                int hight = 0;
                int x = 0;

                if (mRemoteDataList.size() == 1) {
                    width = VcallDimensUtils.mixWidth / 2;
                    hight = width * VcallDimensUtils.mixHeight / VcallDimensUtils.mixWidth;
                } else {
                    width = VcallDimensUtils.mixWidth / 3;
                    hight = width * VcallDimensUtils.mixHeight / VcallDimensUtils.mixWidth;
                }


                ZegoMixStreamInfo mixStreamInfo = new ZegoMixStreamInfo();
                mixStreamInfo.streamID = publishStreamId;
                mixStreamInfo.top = line;
                mixStreamInfo.bottom = mixStreamInfo.top + hight;
                mixStreamInfo.left = x;
                mixStreamInfo.right = mixStreamInfo.left + width;
                mixStreamInfos.add(mixStreamInfo);

                //远程主播的混流
                liveLog("mix mPublishStreamID:" + publishStreamId + " remote size:" + mRemoteDataList.size());
                mixStreamInfo = null;
                // A single remote fills the second slot. With two remotes, mLastRemoteId goes to
                // the third column and the other to the second. With three or more, only the local
                // stream is added.
                if (mRemoteDataList.size() == 1) {
                    for (String str : streamIdToUid.keySet()) {
                        mixStreamInfo = new ZegoMixStreamInfo();
                        mixStreamInfo.streamID = str;
                        mixStreamInfo.top = line;
                        mixStreamInfo.bottom = mixStreamInfo.top + hight;
                        mixStreamInfo.left = width;
                        mixStreamInfo.right = width * 2;
                        mixStreamInfos.add(mixStreamInfo);
                    }
                } else if (mRemoteDataList.size() == 2) {
                    for (Map.Entry entry : streamIdToUid.entrySet()) {
                        if (!((String) entry.getValue()).equals(mLastRemoteId)) {
                            mixStreamInfo = new ZegoMixStreamInfo();
                            mixStreamInfo.streamID = (String) entry.getKey();
                            mixStreamInfo.top = line;
                            mixStreamInfo.bottom = mixStreamInfo.top + hight;
                            mixStreamInfo.left = width;
                            mixStreamInfo.right = width * 2;
                            mixStreamInfos.add(mixStreamInfo);
                            liveLog("mix second remote id:" + (String) entry.getValue() + " stream id:" + (String) entry.getKey());
                        } else {
                            mixStreamInfo = new ZegoMixStreamInfo();
                            mixStreamInfo.streamID = (String) entry.getKey();
                            mixStreamInfo.top = line;
                            mixStreamInfo.bottom = mixStreamInfo.top + hight;
                            mixStreamInfo.left = width * 2;
                            mixStreamInfo.right = width * 3;
                            mixStreamInfos.add(mixStreamInfo);
                            liveLog("mix first remote id:" + (String) entry.getValue() + " stream id:" + (String) entry.getKey());
                        }
                    }
                }
            } else {
                // lock
                mRemoteViewEnabledLock.writeLock().lock();

                int vcallWindowWidth = VcallDimensUtils.mixWidth;
                int vcallWindowHight = VcallDimensUtils.mixHeight;

                ZegoMixStreamInfo mixStreamInfo = new ZegoMixStreamInfo();
                mixStreamInfo.streamID = publishStreamId;
                mixStreamInfo.top = 0;
                mixStreamInfo.bottom = vcallWindowHight;
                mixStreamInfo.left = 0;
                mixStreamInfo.right = vcallWindowWidth;
                mixStreamInfos.add(mixStreamInfo);
                int width = mixStreamInfo.right - mixStreamInfo.left;
                int height = mixStreamInfo.bottom - mixStreamInfo.top;
                liveLog("setEncodeBitrate: one: height:" + height + " w:  " + width);
                //远程主播的混流
                int size = mRemoteDataList.size();
                // With one remote, every stream id gets the tile at (smallWidth, smallHeight)
                // sized labelWidth by labelHeight. With more, mLastRemoteId's tile starts at top
                // pipWidth and the others at smallHeight, so the two stack at the same left edge.
                for (Map.Entry entry : streamIdToUid.entrySet()) {
                    if (size == 1) {
                        mixStreamInfo = new ZegoMixStreamInfo();
                        mixStreamInfo.streamID = (String) entry.getKey();
                        mixStreamInfo.top = VcallDimensUtils.smallHeight;
                        mixStreamInfo.bottom = VcallDimensUtils.smallHeight + VcallDimensUtils.labelHeight;

                        mixStreamInfo.left = VcallDimensUtils.smallWidth;
                        mixStreamInfo.right = VcallDimensUtils.smallWidth + VcallDimensUtils.labelWidth;

                        mixStreamInfos.add(mixStreamInfo);
                        liveLog("mix remote id:" + entry.getValue() + " stream id:" + entry.getKey());
                    } else {
                        if (!((String) entry.getValue()).equals(mLastRemoteId)) {
                            mixStreamInfo = new ZegoMixStreamInfo();
                            mixStreamInfo.streamID = (String) entry.getKey();
                            mixStreamInfo.top = VcallDimensUtils.smallHeight;
                            mixStreamInfo.bottom = VcallDimensUtils.smallHeight + VcallDimensUtils.labelHeight;

                            mixStreamInfo.left = VcallDimensUtils.smallWidth;
                            mixStreamInfo.right = VcallDimensUtils.smallWidth + VcallDimensUtils.labelWidth;

                            mixStreamInfos.add(mixStreamInfo);
                            liveLog("mix 2nd remote id:" + (String) entry.getValue() + " stream id:" + (String) entry.getKey());
                        } else {
                            mixStreamInfo = new ZegoMixStreamInfo();
                            mixStreamInfo.streamID = (String) entry.getKey();
                            mixStreamInfo.top = VcallDimensUtils.pipWidth;
                            mixStreamInfo.bottom = VcallDimensUtils.pipWidth + VcallDimensUtils.labelHeight;
                            mixStreamInfo.left = VcallDimensUtils.smallWidth;
                            mixStreamInfo.right = VcallDimensUtils.smallWidth + VcallDimensUtils.labelWidth;
                            mixStreamInfos.add(mixStreamInfo);
                            liveLog("mix 1st remote id:" + (String) entry.getValue() + " stream id:" + (String) entry.getKey());
                        }
                    }
                }

                // unlock
                mRemoteViewEnabledLock.writeLock().unlock();
            }
        } else {
            // 3x3 grid, 1px border between cells, 72px offset from the top
            int width = mMixWidth / 3;
            int r = Beam9DimensUtils.DEFAULT_STREAM_INDEX / 3;
            int c = Beam9DimensUtils.DEFAULT_STREAM_INDEX % 3;

            ZegoMixStreamInfo mixStreamInfo = new ZegoMixStreamInfo();
            mixStreamInfo.streamID = publishStreamId;
            int cell = width + 1;
            mixStreamInfo.top = r * cell + 72;
            mixStreamInfo.bottom = mixStreamInfo.top + width - 1;
            mixStreamInfo.left = c * cell;
            mixStreamInfo.right = mixStreamInfo.left + width - 1;
            mixStreamInfos.add(mixStreamInfo);

            //远程主播的混流
            liveLog("doMixStream: mRemoteStreamidList.size:  " + streamIdToUid.size() + "  ");
            for (Map.Entry<String, String> entry : streamIdToUid.entrySet()) {
                // Only users still in mRemoteDataList and marked usable get a cell; other entries
                // in streamIdToUid are skipped.
                if (mRemoteDataList.containsKey(entry.getValue()) && mRemoteDataList.get(entry.getValue()).isCanUse()) {
                    int index = mRemoteDataList.get(entry.getValue()).getIndex();
                    int row = index / 3;
                    int column = index % 3;
                    ZegoMixStreamInfo remoteInfo = new ZegoMixStreamInfo();
                    remoteInfo.streamID = entry.getKey();
                    remoteInfo.top = row * cell + 72;
                    remoteInfo.bottom = remoteInfo.top + width - 1;
                    remoteInfo.left = column * cell;
                    remoteInfo.right = remoteInfo.left + width - 1;
                    mixStreamInfos.add(remoteInfo);
                    liveLog("doMixStream: userInfo.: " + entry.getKey() + " index:" + index + "  mixStreamInfo bottom:  " + remoteInfo.bottom + "  left: " + remoteInfo.left + "  right: " + remoteInfo.right + "  top: " + remoteInfo.top);
                }
            }
        }
        int len = mixStreamInfos.size();
        ZegoMixStreamInfo list[] = new ZegoMixStreamInfo[len];
        for (int index = 0; index < len; index++) {
            list[index] = mixStreamInfos.get(index);
        }
        ZegoMixStreamConfig mixStreamConfig = new ZegoMixStreamConfig();

        // When not working, the config is sent with no input streams, while the outputs and sizes
        // are still filled in.
        if (isWorking()) {
            mixStreamConfig.inputStreamList = list;
        } else {
            mixStreamConfig.inputStreamList = new ZegoMixStreamInfo[0];
        }

        // mOutputUrl may hold several targets joined by ";;;", e.g. "a;;;b" gives two URL outputs.
        // A null value gives an empty output list.
        if (mOutputUrl != null) {
            String[] urls = mOutputUrl.split(";;;");
            mixStreamConfig.outputList = new ZegoMixStreamOutput[urls.length];
            for (int i = 0; i < urls.length; ++i) {
                ZegoMixStreamOutput stOutput = new ZegoMixStreamOutput();
                stOutput.isUrl = true;

                stOutput.target = urls[i];
                mixStreamConfig.outputList[i] = stOutput;

                liveLog("mix StreamOutput " + i + " " + stOutput.target);
            }

        } else {
            mixStreamConfig.outputList = new ZegoMixStreamOutput[0];
        }
        // The background color is set only for type 3; types 8 and 9 use a different preset
        // background image from all other types.
        if (mRoomType == 3) {
            mixStreamConfig.outputBackgroundColor = 1973790;
        }
        if (mRoomType != 8 && mRoomType != 9) {
            mixStreamConfig.outputBackgroundImage = "preset-id://calvatra-bg";
        } else {
            mixStreamConfig.outputBackgroundImage = "preset-id://calvatra-bg3";
        }
        mixStreamConfig.outputWidth = mMixWidth;
        mixStreamConfig.outputHeight = mMixHeight;// 流画面的高宽，单位px
        // Output fps never goes below 15: 10 becomes 15, while 24 stays 24.
        mixStreamConfig.outputFps = mOutputFps >= 15 ? mOutputFps : 15;//fps
        // getMixBitRate() is multiplied by 1000 for the SDK, e.g. 1200 becomes 1200000.
        mixStreamConfig.outputBitrate = getMixBitRate() * 1000;
        liveLog("setEncodeBitrate: mix width:" + mixStreamConfig.outputWidth + " height:" + mixStreamConfig.outputHeight + " bitrate:" + mixStreamConfig.outputBitrate + " fps:" + mixStreamConfig.outputFps);
        // The array already holds the entries, so clearing here leaves the scratch list empty for
        // the next call.
        mixStreamInfos.clear();
        ZegoStreamMixer zegoStreamMixer = new ZegoStreamMixer();
        int suss = zegoStreamMixer.mixStreamEx(mixStreamConfig, roomId);
        if (suss == 0) {
            suss = -1111;
        }
        if (suss > 0) {
            suss = 0;
        }
        return suss;
    }

    /**
     * Converts the latest raw rates into a QAV quality record and updates the push statistics
     * buckets. For packetLossRaw 51: vdp = 51*30/255 = 6 and loss_rate = 2000. videoBitrate 500
     * gives vss = 500*2*1024/8 = 128000. The record is posted to BackgroundThread.
     */
    @Override
    public void parseQosAndReport() {
        QAVQualityParam param = new QAVQualityParam();
        param.vdp = packetLossRaw * 30 / 255;
        param.vsp = (int) (frameRate * 2.0);
        param.vss = (int) ((videoBitrate * 2.0 * 1024) / 8);
        param.ass = (int) ((audioBitrate * 2.0 * 1024) / 8);
        param.vas = param.vss;
        param.vap = param.vsp;
        param.loss_rate = packetLossRaw * 10000 / 255;
        param.zego_net_qul = quality;
        // server_ip carries the publish stream id.
        param.server_ip = publishStreamId;

        if (vcallReportPushData != null) {
            // loss_rate is on a 0..10000 scale, so the buckets are 0..100, 101..500, 501..1000 and
            // above 1000; the 2000 from the example counts in bucket 3.
            if (param.loss_rate >= 0 && param.loss_rate <= 0.01 * 10000) {
                vcallReportPushData.setPushPktLostRate0(vcallReportPushData.getPushPktLostRate0() + 1);
            } else if (param.loss_rate > 0.01 * 10000 && param.loss_rate <= 0.05 * 10000) {
                vcallReportPushData.setPushPktLostRate1(vcallReportPushData.getPushPktLostRate1() + 1);
            } else if (param.loss_rate > 0.05 * 10000 && param.loss_rate <= 0.1 * 10000) {
                vcallReportPushData.setPushPktLostRate2(vcallReportPushData.getPushPktLostRate2() + 1);
            } else if (param.loss_rate > 0.1 * 10000) {
                vcallReportPushData.setPushPktLostRate3(vcallReportPushData.getPushPktLostRate3() + 1);
            }
            //帧率
            if (frameRate > 0 && frameRate <= 6) {
                vcallReportPushData.setPushFrameRate0(vcallReportPushData.getPushFrameRate0() + 1);
            } else if (frameRate > 6 && frameRate <= 12) {
                vcallReportPushData.setPushFrameRate1(vcallReportPushData.getPushFrameRate1() + 1);
            } else if (frameRate > 12 && frameRate <= 18) {
                vcallReportPushData.setPushFrameRate2(vcallReportPushData.getPushFrameRate2() + 1);
            } else if (frameRate > 18 && frameRate <= 24) {
                vcallReportPushData.setPushFrameRate3(vcallReportPushData.getPushFrameRate3() + 1);
            } else if (frameRate > 24) {
                vcallReportPushData.setPushFrameRate4(vcallReportPushData.getPushFrameRate4() + 1);
            }
            if(videoBitrate > vcallReportPushData.getPush_video_bitrate_max()) {
                vcallReportPushData.setPush_video_bitrate_max((long) videoBitrate);
            }
            // A minimum of 0 counts as unset, so the next sample always replaces it; a true 0
            // bitrate never stays as the minimum.
            if(vcallReportPushData.getPush_video_bitrate_min() == 0||vcallReportPushData.getPush_video_bitrate_min()>(long) videoBitrate) {
                vcallReportPushData.setPush_video_bitrate_min((long) videoBitrate);
            }
            if(audioBitrate > vcallReportPushData.getPush_audio_bitrate_max()) {
                vcallReportPushData.setPush_audio_bitrate_max((long) audioBitrate);
            }
            if(vcallReportPushData.getPush_audio_bitrate_min() == 0||vcallReportPushData.getPush_audio_bitrate_min()>(long) audioBitrate) {
                vcallReportPushData.setPush_audio_bitrate_min((long) audioBitrate);
            }
            vcallReportPushData.setPush_video_mix_bitrate(getMixBitRate());
            vcallReportPushData.setPush_video_mix_resolution(mMixWidth+"x"+mMixHeight);
            vcallReportPushData.setPush_video_resolution(encodeWidth+"x"+encodeHeight);
            // The totals and timeCount grow together by one sample each call, so a total divided
            // by timeCount gives the mean per sample.
            long push_audio_bitrate_total = vcallReportPushData.getPush_audio_bitrate_total();
            long push_video_bitrate_total = vcallReportPushData.getPush_video_bitrate_total();
            int timeCount = vcallReportPushData.getTimeCount();
            vcallReportPushData.setPush_video_bitrate_total(push_video_bitrate_total+(long) videoBitrate);
            vcallReportPushData.setPush_audio_bitrate_total(push_audio_bitrate_total+(long) audioBitrate);

            vcallReportPushData.setTimeCount(timeCount+1);
        }
        if (qosAddRun == null) {
            qosAddRun = new QosAddRun(param);
        } else {
            qosAddRun.setData(param);
        }
        BackgroundThread.post(qosAddRun);
    }

    /**
     * Maps room types 8, 3 and 9 to their own solution ids; every other type gets 65536.
     */
    @Override
    public int getSolutionId() {
        if (mRoomType == 8) {
            return 2097152;
        } else if (mRoomType == 3) {
            return 0x20000;
        } else if (mRoomType == 9) {
            return 4194304;
        }
        return 65536;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public int getRoomType() {
        return mRoomType;
    }

    @Override
    public int getSupportLine() {
        return mSupportLine;
    }

    @Override
    public int getSDKtype() {
        return sdk_type;
    }

    @Override
    public void setUpliveUrl(String mOutputUrl) {
        super.setUpliveUrl(mOutputUrl);
    }

    @Override
    public MixturePictureParam getMixturePictureParam() {
        return VcallDimensUtils.buildMixturePictureParam();
    }


    /**
     * Sends a short text payload (at most 1000 bytes) as media side info.
     */
    private void sendSideInfo(String s) {
        // The limit counts bytes in the platform default charset, not characters. Longer payloads
        // are skipped silently.
        if (s.getBytes().length > 1000) {
            return;
        }
        // The payload is written into a direct buffer and flipped, so position is 0 and the limit
        // equals the byte count passed alongside.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(s.getBytes().length);
        byteBuffer.put(s.getBytes(), 0, s.getBytes().length);
        ((Buffer) byteBuffer).flip();
        mediaSideInfo.sendMediaSideInfo(byteBuffer, s.getBytes().length, false, 0);
    }

    /**
     * Before each frame a side-info JSON with the current network time is sent. Frames are
     * described with planar strides: Y at width, both chroma planes at width/2, e.g. 368 gives
     * strides 368, 184, 184.
     */
    @Override
    public void sendVideoFrameToSDK(byte[] data, int length, int timestamp, int width, int h, int rotation, int format, long keyframe) {

        if (videoDevice != null) {
            sendSideInfo("{\"et\":\"" + NetTimeHelper.currentTime() + "\"}");
            ZegoVideoDevice device = videoDevice;
            ZegoVideoCaptureDevice.VideoCaptureFormat fmt = new ZegoVideoCaptureDevice.VideoCaptureFormat();
            fmt.width = width;
            fmt.height = h;
            fmt.strides[0] = width;
            fmt.strides[1] = width / 2;
            fmt.strides[2] = width / 2;
            fmt.rotation = rotation;
            // Only formats 1 and 3 are forwarded. Any other format returns here, after the side
            // info has already been sent.
            if (format == 1) {
                fmt.pixel_format = 1;
            } else if (format == 3) {
                fmt.pixel_format = 3;
            } else {
                return;
            }
            if (device.client != null) {
                // The frame goes to the device's client only when one is attached; otherwise it is
                // dropped without notice.
                device.client.onByteBufferFrameCaptured(data, length, fmt, keyframe, 1000 * 1000 * 1000);
            }

        } else {
            videoDevice = ZegoApiManager.getInstance().getVideoDevice();
        }
    }

    /**
     * While paused with neadChangeStatus set, only the wanted state is stored. When not paused and
     * the state is unchanged, nothing happens. Otherwise the mic is toggled, and the stored state
     * is updated only when not paused. So a paused call without neadChangeStatus changes the mic
     * but keeps the stored value.
     */
    @Override
    public void setMuteOutput(boolean muteOutput, boolean neadChangeStatus) {
        liveLog("setMuteOutput mute:" + muteOutput + " neadChangeStatus:" + neadChangeStatus + " mIsPaused:" + mIsPaused);

        if (mIsPaused.get() && neadChangeStatus) {
            mMuteOutput.set(muteOutput);
            return;
        }

        if (!mIsPaused.get() && mMuteOutput.get() == muteOutput) {
            return;
        } else {
            if (liveRoom != null) {
                liveRoom.enableMic(!muteOutput);
            }
            if (!mIsPaused.get()) {
                mMuteOutput.set(muteOutput);
            }
            StringBuilder sb = new StringBuilder("setMuteOutput:   ");
            sb.append(mMuteOutput.get());

        }
    }

    /**
     * Creates or resets the user's entry with index 1 and callBack false, so the next frame from
     * this user is treated as its first. Playback goes directly through liveRoom, whatever
     * isIJKDecode says. The pk fields remember this link for unlinkRoom.
     */
    @Override
    public void linkRoom(String roomid, String userId, String streamId, String extra) {


        liveLog("linkRoom userid:" + userId + " streamID:" + streamId);

        if (!mRemoteDataList.containsKey(userId)) {
            RemoteInfoData remoteInfoData = new RemoteInfoData();
            mRemoteDataList.put(userId, remoteInfoData);
        }
        mRemoteDataList.get(userId).setUid(userId);
        mRemoteDataList.get(userId).setStreamId(streamId);
        mRemoteDataList.get(userId).setCallBack(false);
        mRemoteDataList.get(userId).setIndex(1);
        streamIdToUid.put(streamId, userId);
        if (liveRoom != null) {
            liveRoom.startPlayingStream(streamId, null);
        }
        if (vcallReportPullData != null && vcallReportPullData.getOtherInfoForKey(userId) != null) {
            vcallReportPullData.getOtherInfoForKey(userId).setStartTS(System.currentTimeMillis());
        }
        pkRoomId = roomid;
        pkUserId = userId;
        pkStreamId = streamId;
    }

    /**
     * Undoes the last linkRoom: stops the stream, drops the user from both maps, sends
     * end-of-stream and reports the downline. A remix is requested even when liveRoom is null. The
     * pk fields are cleared at the end.
     */
    @Override
    public void unlinkRoom() {
        liveLog("unlinkRoom");
        if (liveRoom != null) {
            liveRoom.stopPlayingStream(pkStreamId);
            mRemoteDataList.remove(pkUserId);
            streamIdToUid.remove(pkStreamId);
            sendRemoteVideoEOS(pkUserId, 0L);
            remoteVideoEnd(pkUserId);

            if (!StringUtil.isEmpty(pkUserId)) {

                if (vcallReportPullData != null) {
                    vcallReportPullData.setRole(mIsHost ? 1 : 0);
                }
                setVcallReportDataBaseInfo();
                VCallReporter.reportBeamDownline(pkUserId, vcallReportPullData, sdk_type);
                removeCacheForReport(pkUserId);
            }

            liveRoom.stopPlayingStream(pkStreamId);
        }

        mixStreamRequest(0L, true);
        pkRoomId = null;
        pkStreamId = null;
        pkUserId = null;
    }

    @Override
    public String getStreamID() {

        return publishStreamId;
    }


    /**
     * Only records the host stream; doLogin starts it. A call made after doLogin plays nothing by
     * itself.
     */
    @Override
    public void startPlayOneStream(String streamID, String uid) {


        hostStreamID = streamID;
        hostID = uid;


    }

    @Override
    public void setCanSpeake(boolean canSpeake) {
        liveLog("setCanSpeake " + canSpeake);

        if (liveRoom != null) {
            liveRoom.enableSpeaker(canSpeake);
        }


    }

    /**
     * liveRoom is dereferenced directly, so this requires doLogin to have run.
     */
    @Override
    public int getMicVolume() {
        return (int) liveRoom.getCaptureSoundLevel();
    }

    @Override
    public void switchRole(boolean isHost) {

    }

    /**
     * Does nothing unless the instance is a viewer. It releases the multi-player, builds a new
     * publish id, applies avConfig, sets the side-info flags and starts publishing. If the
     * multi-player was in use, isIJKDecode is cleared first, so each known remote is restarted
     * through liveRoom playback.
     */
    @Override
    public void startBeam(boolean isHost) {
        liveLog("startBeam");
        if (!mIsViewer) {
            return;
        }
        if (multiPlayManager != null) {
            multiPlayManager.release();
        }
        publishStreamId = "s-" + myUserId() + "-" + System.currentTimeMillis();
        mIsViewer = false;
        ZegoApiManager.getInstance().setAvConfig(avConfig);

        if (liveRoom != null) {
            mediaSideInfo.setMediaSideFlags(true, false, 1, 1, 0);
            liveRoom.startPublishing(publishStreamId, myUserId(), 0);
        }
        if (isIJKDecode) {
            isIJKDecode = false;
            for (Map.Entry<String, RemoteInfoData> entry : mRemoteDataList.entrySet()) {
                RemoteInfoData remoteInfoData = entry.getValue();
                startRemoteStream(remoteInfoData.getUid(), remoteInfoData.getStreamId());
            }
        }

        startBeamForReport(publishStreamId, roomId);
        if (vcallReportPullData != null) {
            vcallReportPullData.setStreamID(publishStreamId);
        }
        liveLog("startBeam startPublishing mPublishStreamID" + publishStreamId);
    }

    /**
     * Does nothing for viewers or before login. Otherwise it stops publishing, returns to viewer
     * state and reports the upline statistics.
     */
    @Override
    public void stopBeam() {
        liveLog("stopBeam");
        if (mIsViewer || liveRoom == null) {
            return;
        }


        liveRoom.stopPublishing();
        stopBeamForReport();
        removeAllListener();
        liveLog("stopPublishing");
        mIsViewer = true;


        if (vcallReportPullData != null) {
            vcallReportPullData.setRole(mIsHost ? 1 : 0);
        }
        VCallReporter.reportBeamUpline(vcallReportPushData);

    }

    /**
     * Bitrates arrive in kbps and are multiplied by 1000, e.g. 800 becomes 800000. A negative
     * minBitrate skips traffic control. Hosts remix afterwards, except in room type 6.
     */
    @Override
    public void setEncodeParams(int width, int height, int outputwidth, int outputheight, int outputBitrate, int outputFps, int minBitrate) {
        liveLog("setEncodeParams dataWidth:" + width + " dataHeight:" + height + " outputWidth:" + outputwidth + " outputHeight:" + outputheight + " bitrate:" + outputBitrate + " minVideoBitrate:" + minBitrate);
        avConfig.setVideoBitrate(outputBitrate * 1000);
        avConfig.setVideoEncodeResolution(outputwidth, outputheight);
        avConfig.setVideoCaptureResolution(width, height);
        avConfig.setVideoFPS(outputFps);
        this.mOutputFps = outputFps;
        ZegoApiManager.getInstance().setAvConfig(avConfig);
        encodeWidth = outputwidth;
        encodeHeight = outputheight;
        minVideoBitrate = minBitrate;
        if (vcallReportPushData != null) {
            vcallReportPushData.setPush_min_bitrate(minBitrate);
        }
        if (minBitrate >= 0 && liveRoom != null) {
            liveRoom.setMinVideoBitrateForTrafficControl(minVideoBitrate * 1000, 1);
        }
        if (mIsHost && liveRoom != null && getRoomType() != 6) {
            mixStreamRequest(0L, true);
        }
    }

    /**
     * Only records the value; setEncodeParams later overwrites the field with its own argument.
     */
    @Override
    public void setMinVideoBitrate(int minVideoBitrate) {
        liveLog("setMinVideoBitrate " + minVideoBitrate);
        this.minVideoBitrate = minVideoBitrate;
    }

    /**
     * For room types other than 8 and 9, a host also stores the mix size in VcallDimensUtils,
     * where doMixStream reads its layout sizes.
     */
    @Override
    public void setMixBitrate(int encodeBitrate, int width, int height) {

        super.setMixBitrate(encodeBitrate, width, height);
        if (mRoomType != 8 &&
                mRoomType != 9 &&
                mIsHost) {
            VcallDimensUtils.setMixSize(width, height);

            liveLog(VcallDimensUtils.describeMixSize());
        }
    }

    /**
     * Returns false only when the superclass rejects the frame. When not working, or while the
     * device is being fetched, the frame is accepted but not sent.
     */
    @Override
    public boolean onTextureFrameCaptured(int textureWidth, int textureHeight, int textureID, float[] result, long keyframe) {

        if (!super.onTextureFrameCaptured(textureWidth, textureHeight, textureID, result, keyframe)) {
            return false;
        }
        if (!isWorking()) {
            return true;
        }
        if (videoDevice != null) {
            sendSideInfo("{\"et\":\"" + NetTimeHelper.currentTime() + "\"}");
            ZegoVideoDevice device = videoDevice;
            if (device.client != null) {
                device.client.onTextureCaptured(textureID, textureWidth, textureHeight, keyframe);
            }
        } else {
            videoDevice = ZegoApiManager.getInstance().getVideoDevice();
        }
        return true;
    }

    /**
     * Read only in doLogin, so a change takes effect at the next login.
     */
    @Override
    public void setPullStreamFromServer(boolean pullStreamFromServer) {
        liveLog("setPullStreamFromServer " + pullStreamFromServer);
        this.pullStreamFromServer = pullStreamFromServer;
    }

    /**
     * When working, records play data and report start info, creates a remote entry with index 1
     * only for a new user (an existing entry keeps its index), maps the stream and starts it.
     * Viewers in types 6 and 3 then get the same placeholder frame as in setRemoteIndex.
     */
    @Override
    public void playOnStreamId(String uid, String streamId) {
        super.playOnStreamId(uid, streamId);
        liveLog("playOnStreamId " + streamId + " uid : " + uid);
        if (!isWorking()) {
            return;
        }

        VcallPlayData data = new VcallPlayData();
        data.uid = uid;
        data.streamId = streamId;
        mVcallPlayData.put(uid, data);
        if (vcallReportPullData != null && vcallReportPullData.getOtherInfoForKey(uid) != null) {
            vcallReportPullData.getOtherInfoForKey(uid).setBeamUserID(uid);
            vcallReportPullData.getOtherInfoForKey(uid).setStreamID(streamId);
            vcallReportPullData.getOtherInfoForKey(uid).setStartTS(System.currentTimeMillis());
        }
        if (!mRemoteDataList.containsKey(uid)) {
            RemoteInfoData remoteInfoData = new RemoteInfoData();
            remoteInfoData.setStreamId(streamId);
            remoteInfoData.setUid(uid);
            remoteInfoData.setCallBack(false);
            remoteInfoData.setIndex(1);
            mRemoteDataList.put(uid, remoteInfoData);
        }
        streamIdToUid.put(streamId, uid);
        startRemoteStream(uid, streamId);
        if (mIsViewer && (getRoomType() == 6 || getRoomType() == 3)) {
            videoFrame.width(160);
            videoFrame.height(160);
            videoFrame.update(new byte[videoFrame.width() * videoFrame.height() * 4]);
            videoFrame.semiPlanar(false);
            videoFrame.rotationDegrees(180);
            videoFrame.timeStamp(0L);
            videoFrame.index(mRemoteDataList.get(uid).getIndex());
            videoFrame.id(uid);
            videoFrame.format(4);
            sendRemoteVideo(videoFrame);
        }
    }

    /**
     * When working, stops the stream, removes the user and stream mappings, sends end-of-stream
     * and reports. The pk fields are cleared even if this stream was not the linked one.
     */
    @Override
    public void stopOnStreamId(String uid, String streamId) {
        super.stopOnStreamId(uid, streamId);
        liveLog("stopOnStreamId " + streamId + " uid : " + uid);
        if (!isWorking()) {
            return;
        }
        if (liveRoom != null) {
            stopRemoteStream(uid, streamId);
            mRemoteDataList.remove(uid);
            streamIdToUid.remove(streamId);
            sendRemoteVideoEOS(uid, 0L);
            remoteVideoEnd(uid);

            if (!StringUtil.isEmpty(uid)) {
                if (vcallReportPullData != null) {
                    vcallReportPullData.setRole(mIsHost ? 1 : 0);
                }
                setVcallReportDataBaseInfo();
                VCallReporter.reportBeamDownline(uid, vcallReportPullData, sdk_type);
                removeCacheForReport(uid);
            }
        }

        pkRoomId = null;
        pkStreamId = null;
        pkUserId = null;


    }

    /**
     * With isIJKDecode the stream is added to the lazily created MultiPlayManager; otherwise the
     * SDK plays it, and only once logged in.
     */
    private void startRemoteStream(String uid, String streamId) {
        liveLog("startRemoteStream uid:" + uid + " streamId:" + streamId);
        if (isIJKDecode) {
            ensureMultiPlayManager();
            multiPlayManager.addPlayer(uid, streamId);
        } else if (liveRoom != null) {
            liveRoom.startPlayingStream(streamId, null);
        }
    }

    /**
     * The multi-player is used only if it exists and isIJKDecode is still set; otherwise the SDK
     * stream is stopped.
     */
    final void stopRemoteStream(String uid, String streamId) {

        liveLog("stopRemoteStream uid:" + uid + " streamId:" + streamId);

        if (multiPlayManager != null && isIJKDecode) {
            multiPlayManager.removePlayer(uid);
        } else if (liveRoom != null) {
            liveRoom.stopPlayingStream(streamId);
        }
    }

    /**
     * Created once on first use with this instance as video output and quality listener and
     * sampler as audio output; onStop releases it and startBeam releases it too.
     */
    private void ensureMultiPlayManager() {
        if (multiPlayManager == null) {
            multiPlayManager = new MultiPlayManager(sdk_type, hostID, CommonConflict.isTestEnv);
            multiPlayManager.videoOutputListener = this;
            multiPlayManager.outputProcessor = sampler;
            multiPlayManager.qualityListener = ZegoLive.this;
        }
    }

    /**
     * Every update posts a playing tick to the delegate. Statistics are folded in on the update
     * that finds statisticsNum at 5, which then resets it to 0; other updates add one. Starting
     * from 0, updates 1 to 5 count and the sixth aggregates.
     */
    @Override
    public final void onQualityUpdate(final String uid, final PlayStreamQuality singleQuality) {


        if (!isWorking()) {
            return;
        }
        if (vcallReportPullData != null && singleQuality != null) {
            final VcallReportDataForOther otherInfoForKey = vcallReportPullData.getOtherInfoForKey(uid);
            if (otherInfoForKey != null) {
                postCommand(new Runnable() {
                    @Override
                    public final void run() {
                        if (mDelegate != null) {
                            mDelegate.onPlayerPlayingTick(otherInfoForKey.getBeamUserID(), otherInfoForKey.getStreamID(), singleQuality.bitrateKbps);
                        }
                    }
                });
                int statisticsNum = otherInfoForKey.getStatisticsNum();

                liveLog("onPlayQuality staNum: " + statisticsNum + "   streamID:" + otherInfoForKey.getStreamID() + " quality:" + singleQuality.width + " videoFPS:" + singleQuality.fps + " videoBitrate:" + singleQuality.receivedBytes + "  Thread:  " + Thread.currentThread());
                if (statisticsNum == 5) {
                    // The statistics entry is looked up again by the stored beam user id, which
                    // need not equal the uid key used above.
                    VcallReportDataForOther otherForKey2 = vcallReportPullData.getOtherInfoForKey(otherInfoForKey.getBeamUserID());
                    if (otherForKey2 == null) {
                        return;
                    }
                    int totalNum = otherForKey2.getTotalNum();
                    // The fields named for audio bitrate take delayMs, and those for video bitrate
                    // take receivedBytes. A minimum of 0 counts as unset.
                    if (otherForKey2.getPullAudioBitrateMin() == 0 || singleQuality.delayMs < otherForKey2.getPullAudioBitrateMin()) {
                        otherForKey2.setPullAudioBitrateMin(singleQuality.delayMs);
                    }
                    if (singleQuality.delayMs > otherForKey2.getPullAudioBitrateMax()) {
                        otherForKey2.setPullAudioBitrateMax(singleQuality.delayMs);
                    }
                    if (otherForKey2.getPullVideoBitrateMin() == 0 || singleQuality.receivedBytes < otherForKey2.getPullVideoBitrateMin()) {
                        otherForKey2.setPullVideoBitrateMin(singleQuality.receivedBytes);
                    }
                    if (singleQuality.receivedBytes > otherForKey2.getPullVideoBitrateMax()) {
                        otherForKey2.setPullVideoBitrateMax(singleQuality.receivedBytes);
                    }
                    otherForKey2.setPullAudiobitrateTotal(otherForKey2.getPullAudiobitrateTotal() + singleQuality.delayMs);
                    otherForKey2.setPullVideobitrateTotal(otherForKey2.getPullVideobitrateTotal() + singleQuality.receivedBytes);
                    otherForKey2.setTotalNum(totalNum + 1);
                    otherForKey2.setStatisticsNum(0);
                    // timestampMs is read as loss out of 255. For example 20 gives 0.078, counted
                    // in the third bucket (above 0.05, at most 0.1).
                    float percentPlayloss = singleQuality.timestampMs / 255.0f;  // timestampMs 为丢包率
                    if (percentPlayloss <= 0.01f) {
                        otherForKey2.setPullPktLostRate0(otherForKey2.getPullPktLostRate0() + 1);
                    } else if (percentPlayloss <= 0.05f && percentPlayloss > 0.01f) {
                        otherForKey2.setPullPktLostRate1(otherForKey2.getPullPktLostRate1() + 1);
                    } else if (percentPlayloss <= 0.1f && percentPlayloss > 0.05f) {
                        otherForKey2.setPullPktLostRate2(otherForKey2.getPullPktLostRate2() + 1);
                    } else if (percentPlayloss > 0.1f) {
                        otherForKey2.setPullPktLostRate3(otherForKey2.getPullPktLostRate3() + 1);
                    }
                } else {
                    VcallReportDataForOther otherForKey3 = vcallReportPullData.getOtherInfoForKey(otherInfoForKey.getBeamUserID());
                    if (otherForKey3 == null) {
                        return;
                    }
                    ++statisticsNum;
                    otherForKey3.setStatisticsNum(statisticsNum);
                }
            }
        }
    }



    /**
     * Frames are dropped when not working or when the user has no remote entry. The first frame
     * per user posts begin, add and (outside type 6, for a user other than mRemotePreviewId) a
     * remix. callBack is set on the calling thread right away, so later frames do not post again.
     */
    @Override
    public final void onFrame(final I420Frame frame) {
        if (!isWorking()) {
            return;
        }
        final String uid = frame.id();
        if (!mRemoteDataList.containsKey(uid)) {
            liveLog("mRemoteViewEnabled no containsKey");
            return;
        }

        if (isReport.get()) {
            if (mVcallPlayData.containsKey(uid)) {
                mVcallPlayData.get(uid).isFirstFrame = true;
            }

            if (vcallReportPullData != null) {
                vcallReportPullData.setPulledStreamCount(getPlayRealNum());
            }
        }

        if (mDelegate != null && mRemoteDataList.get(uid) != null && !mRemoteDataList.get(uid).isCallBack()) {
            postCommand(new Runnable() {
                @Override
                public final void run() {
                    liveLog("ready  start :  " + uid);
                    remoteVideoBegin(uid);
                    remoteAdd(uid, frame.width(), frame.height());
                    if ((mRemotePreviewId == null || !mRemotePreviewId.equals(uid)) && getRoomType() != 6) {
                        mixStreamRequest(0L, true);
                    }
                }
            });
            // Non-hosts also post a begin event for themselves, and the pending init callback is
            // answered once and then cleared.
            if (!mIsHost) {
                postCommand(new Runnable() {
                    @Override
                    public final void run() {
                        remoteVideoBegin(myUserId());
                    }
                });
            }
            mRemoteDataList.get(uid).setCallBack(true);
        }
        if (!mIsHost && mInitLiveCallback != null) {
            callActionCallback(mInitLiveCallback, true, 0, null);
            mInitLiveCallback = null;
        }

        sendRemoteVideo(frame);
    }


    /**
     * Re-attaches the manager as audio listener of every player and restarts its mix task;
     * stopAudioCallback reverses both steps.
     */
    @Override
    public void startAudioCallback() {
        if (multiPlayManager != null) {

            for (MultiPlayer player : multiPlayManager.players.values()) {
                player.setAudioOutputListener(multiPlayManager);
            }
            multiPlayManager.stopped = false;
            if (multiPlayManager.handler != null) {
                multiPlayManager.handler.post(multiPlayManager.mixTask);
            }
        }
    }

    @Override
    public void stopAudioCallback() {
        if (multiPlayManager != null) {

            for (MultiPlayer player : multiPlayManager.players.values()) {
                player.setAudioOutputListener(null);
            }
            multiPlayManager.stopped = true;
            if (multiPlayManager.handler != null) {
                multiPlayManager.handler.removeCallbacks(multiPlayManager.mixTask);
            }
        }
    }

    /**
     * Null or empty arrays are ignored. A repeated stream is appended to remoteStreams again,
     * while the map keeps only one entry for it.
     */
    static void addRemoteStreams(ZegoLive live, ZegoStreamInfo[] infos) {
        if (infos != null && infos.length > 0) {
            for (ZegoStreamInfo info : infos) {
                live.liveLog("remote uid:" + info.userID + " streamID:" + info.streamID);
                live.remoteStreams.add(info);
                live.streamIdToUid.put(info.streamID, info.userID);
            }
        }
    }

    /**
     * Appends four direct buffers of bufferCapacity bytes to bufferPool without clearing it first,
     * then sets bufferCount to 4 and bufferIndex to -1.
     */
    static void createFrameBuffers(ZegoLive live) {
        for (int i = 0; i < 4; i++) {
            FrameBuffer frameBuffer = new FrameBuffer();
            frameBuffer.buffer = ByteBuffer.allocateDirect(live.bufferCapacity);
            live.bufferPool.add(frameBuffer);
        }
        live.bufferCount = 4;
        live.bufferIndex = -1;
    }

    static final class FrameBuffer {
        public ByteBuffer buffer;
    }


    @Override
    public int getAgentId() {
        return 0;
    }

    @Override
    public String getSolutionName() {
        return "ZegoLive_publish";
    }
}
