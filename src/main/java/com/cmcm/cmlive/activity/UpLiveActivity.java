/*
 * Runs a host's live broadcast from one screen. It asks the server to create a video room, shows
 * the cover-upload or preparation fragment and starts the camera preview; once a push address and
 * SDK type are known it starts the stream, the chat fragment and the IM state machine. One
 * CreateVideoInfo is kept per video type, and getCurrentCreateVideoInfo picks it by videoType; the
 * video id, push address, room key and sizes read by most methods come from it. While streaming, a
 * tick task sends heart beats and QoS listeners feed UpLiveHeartBeatStat. Server replies, client
 * errors, push failures and the user's stop all end in toLiveEndState, which shows
 * UpLiveEndFragment, stops recording and reports statistics. The usual order is onCreate,
 * permissions, switchToPrepareMode, requestCreateVideo, onFallback or canStartLive, initSdkType,
 * startRecordFlow and switchToLiveMode; onDestroy releases the record client, listeners, sounds
 * and handlers.
 */
package com.cmcm.cmlive.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.device.DeviceUtils;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.KNetUtils;
import com.cm.common.util.LiveConfig;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.crash.RecordLogUploader;
import com.cm.crash.RecordLogUploaderUploadThread;
import com.cm.crash.RuntimeCheck;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.network.dns.LiveDnsCache;
import com.cm.show.pages.photo.camera.face.FaceLayer;
import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.cm.show.pages.photo.camera.face.StickerBean;
import com.cm.show.pages.photo.camera.face.StickerManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.fragment.DelReplayMessage;
import com.cmcm.cmlive.activity.fragment.LiveResultStat;
import com.cmcm.cmlive.activity.fragment.TopContributionFragmentNew;
import com.cmcm.cmlive.activity.fragment.UpLiveEndFragment;
import com.cmcm.cmlive.activity.fragment.UpLiveGamePrepareFragment;
import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;
import com.cmcm.cmlive.activity.fragment.UpLivePrepareFragment;
import com.cmcm.cmlive.activity.fragment.UploadCoverFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.download.Mp3DownloadMgr;
import com.cmcm.filter.view.BeautyData;
import com.cmcm.filter.view.FilterItem;
import com.cmcm.game.animation.renderer.RenderDispatchImpl;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.sticker.view.BeautyCommonReport;
import com.cmcm.sticker.view.StickersItem;
import com.cmcm.sticker.view.StickersItemView2;
import com.cmcm.sticker.view.StickersTabDialogFragment;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.admin.fragment.AdminListFra;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.dialog.BirthdayDialog;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.guardin.GuardStage;
import com.cmcm.user.login.view.ui.ForbidUserDialog;
import com.cmcm.user.login.view.ui.NewForbidDialog;
import com.cmcm.util.BitmapUtil;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.CPUMonitor;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.FlavorUtils;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.TextLineCacheWorkaround;
import com.cmcm.util.UaHelper;
import com.cmcm.util.UpLiveController;
import com.cmcm.util.VideoUtil;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.ksyrecordsdk.CameraSurfaceView;
import com.ralviria.recordlib.service.core.CameraHelper;
import com.ralviria.recordlib.service.core.CameraPreviewHelper;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.core.KsyRecordSender;
import com.ralviria.recordlib.service.core.StatSender2;
import com.ralviria.recordlib.service.exception.KsyRecordException;
import com.ralviria.recordlib.service.glrecoder.CameraFilterTools;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.ralviria.recordlib.service.recoder.TimerHandler;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.OnClientErrorListener;
import com.ralviria.recordlib.service.util.OrientationActivity;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.LiveSoundManager;
import com.torrovex.cmvideo.chat.activity.BonusUserListFragment;
import com.torrovex.cmvideo.chat.activity.ChatFraAudioUplive;
import com.torrovex.cmvideo.chat.activity.ChatFraBase;
import com.torrovex.cmvideo.chat.activity.ChatFraUplive;
import com.torrovex.cmvideo.chat.activity.ChatFraUpliveBase;
import com.torrovex.cmvideo.chat.activity.IConnectInterface;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.bulletin.BulletinPresenter;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.ILiveContextWrapper;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLeaveMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorStickerListMessage;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LiveVideoStopMsgContent;
import com.torrovex.cmvideo.chat.request.result.ContributeInfoResult;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.cmvideo.chat.util.ChatRoomClient;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.DelayManager;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenInformationHostGroupView;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallHostControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostNullUserMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenVCallCheckTypeMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.VcallUpDateTypeMessage;
import com.torrovex.money.util.KCoinInfo;
import com.torrovex.tasksystem.TaskManager;
import com.torrovex.tasksystem.TaskRequestManager;
import com.calvatra.imutil.IMManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the broadcaster's whole session, from preparation through streaming to the end page, and
 * answers callbacks from the record client, the chat fragment, the gift list, downloads and video
 * commands. Most flags below live on the UI thread; callbacks from other threads hop over with
 * runOnUiThread or mainHandler before touching them.
 */
public class UpLiveActivity extends UpLiveEventBaseActivity implements
    DownloadObserver, ChatFraSdk.ChatFraBaseCallBack, VideoUtil.CommandDelegate,
    KsyRecordClient.AnchorLeaveListener, KsyRecordClient.SwitchCameraStateListener,
    OnClientErrorListener, OrientationActivity, ChatFraUplive.ChatFraUpliveCallBack,
    IConnectInterface, GiftsListManagerV2.IGiftsCommingInterface, ILiveContextWrapper {

  // Avatar hosts of third-party login services; a cover served from them is not an uploaded one
  public static final String[] BLOCKED_HOSTS = new String[]{
      "googleusercontent.com",
      "abs.twimg.com",
      "scontent.xx.fbcdn.net",
      "graph.facebook.com",
      "scontent.cdninstagram.com"
  };
  public static long sLiveStartTime = 0L;
  public static long sLiveEndTime = 0L;
  /**
   * Optional hooks set by another component; the stop dialog, heart beats and live stats fall back
   * to an empty user list and mode 1 while it is null.
   */
  public UpLiveCallBack callBack;
  /**
   * Follower count taken when live mode starts; reportPostAlgData subtracts it from the current
   * count to get the fans gained during the broadcast.
   */
  public int startFansCount;
  public RenderDispatchImpl renderDispatcher;
  UpLivePrepareFragment prepareFragment;
  private UpLiveEndFragment endFragment;
  private UploadCoverFragment coverFragment;
  private long liveStartTime;
  private ChatFraUpliveBase chatFragment;
  private BonusUserListFragment bonusUserFragment;
  private View chatContainer;
  private String hostUid;
  private String hostAvatarUrl;
  private String hostNickname;
  private int hostLevel;
  private String hostExtra;
  private boolean initialized;
  CameraSurfaceView previewSurface;
  private AnchorDialogQueryManager anchorDialogQueryManager;
  private ServiceConfigManager serviceConfigManager;
  /**
   * One create-video answer per kind of live: game (videoType 2), seven-seat (8), voice (10) and
   * every other type. getCurrentCreateVideoInfo picks among them by videoType, so switching type
   * reads a different answer instead of overwriting one.
   */
  private CreateVideoInfo gameVideoInfo;
  private CreateVideoInfo normalVideoInfo;
  private CreateVideoInfo sevenVideoInfo;
  private CreateVideoInfo audioVideoInfo;
  /**
   * Room id of the last answer read through getCurrentCreateVideoInfo; onDestroy hands it to the
   * log uploader after the per-type answers may be gone.
   */
  private String lastVideoId;
  SevenVCallCheckTypeMessage.Result sevenCheckResult;
  /**
   * Size of the screen-capture display, set in switchToLiveMode and read when onActivityResult
   * creates the virtual display.
   */
  private int screenRecordWidth;
  private int screenRecordHeight;
  private boolean pcLive;
  private int liveGameType;
  /**
   * Keeps LiveResultStat.reportStartLive to one call even if switchToLiveMode runs again.
   */
  private boolean liveResultReported;
  private int beautyType;
  private String requestTagOne;
  private String requestTagTwo;
  private String liveExtraFlag;
  private int programmeId;
  private int sevenCallType;
  private Location location;
  private String locationCity;
  private KsyRecordClient recordClient;
  private TextView bitrateText;
  private ProgressBar waitProgress;
  private long recordTickCount;
  private VideoDataInfo videoInfo;
  private UpLiveHeartBeatStat heartBeatStat;
  private ArrayList<String> requestTags;
  private ViewGroup uploadContainer;
  /**
   * Last transaction begun for the upload container; each fragment swap replaces it and commits at
   * once with state loss allowed.
   */
  private FragmentTransaction pendingTransaction;
  private BirthdayDialog birthdayDialog;
  private FrameLayout voteLayout;
  private UserForbidBO forbidInfo;
  private AdminListFra adminListFragment;
  private MediaProjectionManager projectionManager;
  private MediaProjection mediaProjection;
  private VirtualDisplay virtualDisplay;
  private Surface screenRecordSurface;
  private UplivePhoneStateListener phoneStateListener;
  private StickersTabDialogFragment stickersDialog;
  private UpLiveController liveController;
  private MyAlertDialog exitDialog;
  MyAlertDialog serverErrorDialog;
  int praiseCount;
  int userCount;
  public int hostCurrency;
  int suv;
  int roomState;
  int minGiftGold;
  int hotValue;
  int heat;
  HostVCallHintManage vcallHintManage;
  private String errorMessage;
  private int defaultBeautyBuff;
  private int defaultBeautyEye;
  private int defaultBeautyFace;
  private int defaultBeautyWhite;
  private int effectSource;
  public TopContributionFragmentNew topContributionFragment;
  public BaseFra extraFragment;
  public IMStateMachine imStateMachine;
  public ViewGroup sevenMaskLayout;
  public String liveTitle;
  public long topicTypeId;
  public KsyRecordClientConfig recordConfig;
  public FrameLayout topContributionLayout;
  public int scaleType;
  public boolean stateFlag;
  /**
   * Listener for the chest manager's more-action event: it opens a BonusReceiveTaskDialog for the
   * given task id, with a listener that holds this activity.
   */
  public ChestManager.OnMoreActionListener moreActionListener = new ChestManager.OnMoreActionListener() {
    @Override
    public final void onMoreAction(String taskId, String taskName) {
      UpLiveActivity activity = UpLiveActivity.this;
      BonusReceiveTaskDialog dialog =
          BonusReceiveTaskDialog.createWithCallbacks(activity, null, new UpLiveActivityChestDialogListener(activity));
      // The dialog reads bonusId when shown, so it is set before show().
      dialog.bonusId = taskId;
      dialog.show();
    }
  };
  /**
   * Set once the end fragment is created; onDestroy reports an abnormal end only when this is
   * still false.
   */
  private boolean endPageShown = false;
  private boolean filterEnabled = false;
  private String liveTopicIds = "";
  private String liveCity = "";
  /**
   * Stops stopLive from running twice; switchToLiveMode clears it after recording starts.
   */
  private boolean stopRequested = false;
  private boolean reconnectLive = false;
  /**
   * -1 until a camera scan runs; 1 means the front camera is used (the capture gets mirrored),
   * anything else picks camera type 0 in createRecordClient.
   */
  private int cameraFacing = -1;
  private int source = 0;
  public int videoType = 1;
  /** The eat game end dialog's "save video" choice, kept so the next dialog starts with it. */
  public boolean saveEatGameVideo;
  /**
   * True between onSaveInstanceState and onResume; fragment swaps are skipped meanwhile.
   */
  private boolean stateSaved = false;
  private boolean isStopped;
  boolean anchorLeft = false;
  public int screenType = 2;
  private int gameNameId = 0;
  /**
   * Start of the current foreground span; 0 means no span is being timed, which keeps onStart and
   * onStop from counting time before live mode starts or after it ends.
   */
  private long foregroundStartTime = 0L;
  public long foregroundDuration = 0L;
  public long liveDuration = 0L;
  private boolean startRequested = false;
  /**
   * True while the rate listener sees the pushed stream lagging; sent with every live stat and
   * cleared on pause, resume, stop and start.
   */
  boolean pushUnstable = false;
  /**
   * Consecutive live-stat callbacks with a zero send rate; the 17th one ends the broadcast with
   * state 13.
   */
  private int zeroRateCount = 0;
  /**
   * Counts of live-stat callbacks whose push speed was at or below the low threshold, or at or
   * above the high one, reported at the end.
   */
  private int lowQualityCount = 0;
  private int highQualityCount = 0;
  /**
   * Preview timing: previewStartTime marks the start of a span, and previewTotalTime sums finished
   * spans in milliseconds for the fps and back-time reports.
   */
  private long previewStartTime = 0L;
  private long previewTotalTime = 0L;
  private long activityCreateTime = 0L;
  private boolean videoEnabled = false;
  /**
   * Makes switchToPrepareMode a one-shot; it can be reached from both the permission result and
   * the settings result.
   */
  private boolean prepareModeEntered = false;
  private LowMemImageView audioBackground = null;
  private FaceLayer.FaceShowCallback faceShowCallback = null;
  /**
   * Posted five minutes into a broadcast when TaskManager.isGift2Broadcast() holds; it consumes
   * task "2" for the current user, keyed by this activity's hash code.
   */
  private Runnable hostTaskRunnable = new Runnable() {
    @Override
    public final void run() {
      TaskRequestManager.getInstance().consumeTask(AccountManager.getInstance().getUserId(), "2",
          UpLiveActivity.this.hashCode(), null);
    }
  };
  /**
   * Posted three minutes into a broadcast for a host with zero currency; it checks the balance
   * again at run time before sending FirstGiftMessage.
   */
  private Runnable firstGiftRunnable = new Runnable() {
    @Override
    public final void run() {
      if (AccountManager.getInstance().getCurrentAccount().currency == 0.0) {
        FirstGiftMessage message = new FirstGiftMessage(hostUid, getVideoId());
        HttpManager.getInstance();
        HttpManager.send(message);
      }
    }
  };
  /**
   * Start of the broadcast for the algorithm report; reset in switchToLiveMode just before
   * recording starts.
   */
  public long liveBeginTime = System.currentTimeMillis();
  private PushStartListener pushListener = new PushStartListener();
  /**
   * Ties recording to the preview surface: the surface's lifetime pauses and resumes recording and
   * bounds the preview-time spans.
   */
  private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
      // The record client draws into the new surface, so it is handed over before anything else
      // happens.
      if (recordClient != null) {
        recordClient.surfaceCreated(holder.getSurface());
      }
      // A new preview span starts only while recording; surfaceDestroyed closes it under the same
      // condition.
      if (isRecording2()) {
        previewStartTime = System.currentTimeMillis();
      }
      new StringBuilder("surfaceCreated1  ").append(previewStartTime).append(" isRecording() ")
          .append(isRecording2());
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // The surface is back with a size, so a recording paused when it went away resumes before
      // the client learns the new size.
      resumeRecordIfPaused();
      if (recordClient != null) {
        recordClient.surfaceChanged(holder.getSurface(), width, height);
      }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
      // Adds the span that began at surfaceCreated or at the start of recording, in milliseconds.
      if (isRecording2()) {
        previewTotalTime = previewTotalTime + (System.currentTimeMillis() - previewStartTime);
      }
      // Recording pauses before the client releases the surface, so no frame is encoded into a
      // destroyed surface.
      pauseRecordIfWorking();
      if (recordClient != null) {
        recordClient.surfaceDestroyed(holder.getSurface());
      }
      new StringBuilder("surfaceDestroyed  ").append(previewTotalTime).append(" isRecording() ")
          .append(isRecording2());
    }
  };
  private boolean surfaceCallbackAdded = false;
  private boolean pushStarted = false;
  /**
   * Callback of the heart beat that carries QoS data: getHeartStats supplies the queued samples,
   * onData stores room counters, and onHeartStats puts samples back.
   */
  private HeartBeatMessageWithQosData.IHeartBeatMessageWithQosDataCallback qosHeartBeatCallback =
      new HeartBeatMessageWithQosData.IHeartBeatMessageWithQosDataCallback() {
        @Override
        public final void onHeartStats(ArrayList<UpLiveHeartBeatStat.HeartStatData> list) {
          // Samples returned here were drained by getHeartStats, so they are put back into the
          // stat object to go with a later heart beat.
          if (list != null && heartBeatStat != null) {
            heartBeatStat.restoreStats(list);
          }
        }

        @Override
        public final void onData(JSONObject object) {
          if (object != null) {
            // Room counters from the server; they are resent with every live stat. Missing keys
            // give 0, except hotValue and suv, which default to -1.
            praiseCount = object.optInt("prais");
            userCount = object.optInt("now");
            hostCurrency = object.optInt("hostcurrencynum");
            roomState = object.optInt("roomstate");
            minGiftGold = object.optInt("minGiftGold");
            hotValue = object.optInt("hotValue", -1);
            suv = object.optInt("suv", -1);
            heat = object.optInt("heat", 0);
            new StringBuilder("praise:").append(praiseCount).append(", usercount:")
                .append(userCount).append(", money:").append(hostCurrency)
                .append(", suv:").append(suv).append(", hot:").append(roomState)
                .append(", gift:").append(minGiftGold).append(", hotValue:")
                .append(hotValue);
          }
        }

        @Override
        public final ArrayList<UpLiveHeartBeatStat.HeartStatData> getHeartStats() {
          ArrayList<UpLiveHeartBeatStat.HeartStatData> list;
          if (heartBeatStat != null) {
            // Takes the queued samples out of the stat object; without one an empty list is sent.
            list = heartBeatStat.drainStats();
          } else {
            list = new ArrayList<>();
          }
          // The first sample's input video bytes, in KB, become the chat fragment's upload speed;
          // for example 204800 bytes shows as 200.
          if (chatFragment != null && chatFragment.isAdded() && list.size() > 0) {
            chatFragment.uploadSpeed = list.get(0).videoInBytes / 1024;
          }
          return list;
        }
      };
  private boolean pendingHeartBeat = false;
  private boolean phoneListenerRegistered = false;
  /**
   * Runs 60 seconds after the push starts or after the last good heart beat. It logs the missed
   * beat and then re-arms itself, so it keeps repeating every minute until a good beat or
   * toLiveEndState removes it.
   */
  private Runnable heartBeatTimeoutTask = new Runnable() {
    @Override
    public final void run() {
      KewlLiveLogger.log(new StringBuilder("Heart breaks!!! recording = ")
          .append(recordClient != null && recordClient.isWorking()).toString());
      resetHeartBeatTimeout();
    }
  };
  /**
   * Consecutive failed heart beats; a good answer resets it.
   */
  private int heartBeatFailCount = 0;
  private HeartBeatMessage.IHeartBeatMessageCallback heartBeatCallback =
      new HeartBeatMessage.IHeartBeatMessageCallback() {
        @Override
        public final void onFail(int resultCode, Object result) {
          heartBeatFailCount++;
          // Every sixth consecutive failure is reported and the count starts again, so 12 failures
          // in a row give two reports.
          if (heartBeatFailCount >= 6) {
            heartBeatFailCount = 0;
            LiveResultStat.reportHeartbeatFail(getVideoId(), videoType, sdkType, resultCode,
                result != null ? result.toString() : "");
          }
        }

        @Override
        public final void onData(final JSONObject result) {
          if (result == null) {
            return;
          }
          // The answer arrives off the UI thread, while toLiveEndState asserts the UI thread and
          // the fields here are read there, so the work is posted.
          Runnable task = new Runnable() {
            @Override
            public final void run() {
              try {
                heartBeatFailCount = 0;
                errorMessage = result.optString("warningmsg");
                // getInt throws when status or del_type is missing; the catch below then only
                // logs, and the timeout is not reset.
                int status = result.getInt("status");
                int delType = result.getInt("del_type");
                // Kept so the end fragment can show forbid details if this answer ends the
                // broadcast.
                forbidInfo = parseForbidInfo(result);
                // Status 0 means the room may stay live: the 60-second watchdog is restarted and
                // nothing else changes.
                if (status == 0) {
                  resetHeartBeatTimeout();
                  return;
                }
                KewlLiveLogger.log("heart result stop: " + result.toString());
                KsyRecordClient client = recordClient;
                if (client != null && client.isWorking()) {
                  // Status 1 with del_type 0 gives end state 2, status 1 with another del_type
                  // gives 1, and any other non-zero status gives 3. For example status 1 and
                  // del_type 5 end with state 1, and del_type goes on as the error value.
                  int endState = status != 2 && status == 1 ? delType == 0 ? 2 : 1 : 3;
                  toLiveEndState(endState, true, delType);
                }
              } catch (JSONException e) {
                e.printStackTrace();
                KewlLiveLogger.log("heart error", e);
              }
            }
          };
          runOnUiThread(task);
        }
      };
  /**
   * Ends the broadcast with state 6 if it runs while the client is working; OnStartComplete and
   * onDestroy remove it.
   */
  private Runnable startTimeoutTask = new Runnable() {
    @Override
    public final void run() {
      if (recordClient != null && recordClient.isWorking()) {
        toLiveEndState(6, false, 0);
      }
    }
  };
  private PopupWindow popupWindow = null;
  Runnable dismissPopupRunnable = new Runnable() {
    @Override
    public final void run() {
      dismissPopup();
    }
  };
  private long lastTickMs = 0L;
  BirthdayDialog.IBirthdayCancelListener birthdayCancelListener = new BirthdayDialog.IBirthdayCancelListener() {
    @Override
    public final void onCancelled() {
      UpLiveActivity.this.onBackPressed();
    }
  };
  private WebViewFragment webViewFragment = null;
  private FrameLayout h5Container = null;
  /**
   * Runs from TimerHandler and counts ticks only while the client records and the start-push has
   * succeeded.
   */
  private Runnable recordTickTask = new Runnable() {
    @Override
    public final void run() {
      if (recordClient != null && recordClient.isRecording() && pushStarted) {
        recordTickCount++;
        // Report the heart beat every ten ticks
        if (recordTickCount % 10L == 1L) {
          reportHeartBeat();
          postBitrateUpdate();
        }
      }
    }
  };
  private boolean vcallSupported = false;
  /**
   * Debug-only override read from config_force_bcast; a value of 0 or more replaces sdkType.
   */
  private int forceBroadcastType = -1;
  /**
   * Streaming back end picked from the create-video answer in initSdkType: 0 is the default path,
   * 1 and 4 attach an IM live solution, and other values are passed through.
   */
  public int sdkType = 0;
  private BeautyData beautyData = null;
  /**
   * Sticker currently applied; id "0" is the empty "no sticker" entry and is never reported.
   */
  public StickerBean currentSticker = null;
  private List<StickersItem> stickerList = null;
  private int filterIndex = 0;
  /**
   * Start time of each sticker download, keyed by sticker id, so onUpdate, which may run on a
   * download thread, can report how long it took.
   */
  private ConcurrentHashMap<String, Long> stickerDownloadStartTimes = new ConcurrentHashMap<>();
  /**
   * Stops a second sticker-list request while one is in flight; the answer clears it.
   */
  private AtomicBoolean stickerListLoading = new AtomicBoolean(false);
  private long stickerStartTime = 0L;
  /**
   * Last download progress of the face model in percent, shown in the "loading" toast.
   */
  private int faceModelProgress = 0;
  private boolean beautyTabSelected = true;

  /**
   * Static helper that clears the server-error dialog field so a later error can build a new
   * dialog; it always returns null.
   */
  static MyAlertDialog clearServerErrorDialog(UpLiveActivity activity) {
    activity.serverErrorDialog = null;
    return null;
  }

  @Override
  public void onSwitchCameraEnd(int mode) {
    // The camera mode is reported one-based (mode + 1).
    BaseTracer tracer = new BaseTracerImpl("kewl_camera_switch")
        .putString("userid2", AccountManager.getInstance().getUserId());
    tracer.put("kid", mode + 1);
    tracer.report();
  }

  /**
   * Gives the chat fragment's live context, or null before the chat fragment exists or after it is
   * removed.
   */
  @Override
  public final ILiveContext onReplay2() {
    ChatFraUpliveBase fragment = chatFragment;
    if (fragment != null) {
      return fragment.liveContext;
    }
    return null;
  }

  /**
   * Builds a UserForbidBO from the "forbid_info" object of a heart beat answer. Without that
   * object the result is an empty UserForbidBO, not null.
   */
  private static UserForbidBO parseForbidInfo(JSONObject jsonObject) {
    if (jsonObject != null) {
      try {
        JSONObject forbidJson = jsonObject.optJSONObject("forbid_info");
        UserForbidBO userForbidBO = new UserForbidBO();
        if (forbidJson != null) {
          userForbidBO.status = forbidJson.optInt("type");
          userForbidBO.duration = forbidJson.optInt("sub_type");
          userForbidBO.reason = forbidJson.optString("warningmsg");
          // getJSONArray throws when "images" is missing, so forbid info without images makes the
          // method return null.
          JSONArray imagesJson = forbidJson.getJSONArray("images");
          List<String> pics = new ArrayList<>();
          if (imagesJson != null && imagesJson.length() > 0) {
            for (int i = 0; i < imagesJson.length(); i++) {
              pics.add(imagesJson.optString(i));
            }
          }
          userForbidBO.tags = pics;
        }
        return userForbidBO;
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

  /**
   * Intent for starting this screen from another page; it carries only the source and game type,
   * so video type and reconnect fall back to 1 and false in parseIntent.
   */
  public static Intent createIntent(Context context, int from, int gameType) {
    Intent intent = BaseActivity.createIntentWithPageFrom(context, UpLiveActivity.class, (byte) 0);
    intent.putExtra("key_source", from);
    intent.putExtra("key_live_game_type", gameType);
    return intent;
  }

  public static void launch(Context context, int from) {
    launch(context, null, from);
  }

  public static void launch(Context context, ArrayList<String> list, int from) {
    launch(context, list, from, 1, false);
  }

  public static void launch(Context context, ArrayList<String> list, int from, int type,
      boolean isReconnect) {
    launch(context, list, from, type, isReconnect, 0);
  }

  public static void launch(Context context, ArrayList<String> list, int from, int type,
      boolean isReconnect, int gameType) {
    if (context == null) {
      return;
    }
    // On the detected emulator launcher a toast is shown and nothing starts.
    if (CommonsSDK.isNoxLauncher()) {
      CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.cannot_uplive_on_simulator, 3000);
      return;
    }
    Intent intent = new Intent(context, UpLiveActivity.class);
    // The context may not be an activity, so a new task is requested.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Tags are put in the intent only when there is at least one; parseIntent reads them by
    // source.
    if (list != null && list.size() > 0) {
      intent.putStringArrayListExtra("request_tags", list);
    }
    intent.putExtra("key_needrecon", isReconnect);
    intent.putExtra("key_source", from);
    intent.putExtra("key_vtype", type);
    intent.putExtra("key_live_game_type", gameType);
    context.startActivity(intent);
  }

  /**
   * A cover counts as uploaded when the face URL is non-empty and contains none of BLOCKED_HOSTS.
   * An empty URL returns false, and so does a URL that contains a blocked host anywhere, even in
   * its path.
   */
  public static boolean isUploadedCover(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    String[] hosts = BLOCKED_HOSTS;
    for (String host : hosts) {
      if (url.contains(host)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate so pageFrom is already set while the base class's onCreate runs.
    pageFrom = (byte) getIntent().getIntExtra("key_source", 0);
    super.onCreate(savedInstanceState);
    liveController = new UpLiveController();
    setContentView(R.layout.activity_up_live);
    // The intent decides the video type, source and reconnect flag before any fragment is chosen
    // below.
    parseIntent(getIntent());
    // A saved video type wins over the intent's after a process restart.
    if (savedInstanceState != null) {
      videoType = savedInstanceState.getInt("save_state_vtype", videoType);
    }
    serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
    topContributionLayout = (FrameLayout) findViewById(R.id.layout_top_contribution);
    voteLayout = (FrameLayout) findViewById(R.id.layout_live_vote);
    h5Container = (FrameLayout) findViewById(R.id.layout_show_h5);
    audioBackground = (LowMemImageView) findViewById(R.id.audio_back);
    bitrateText = (TextView) findViewById(R.id.bitrate);
    waitProgress = (ProgressBar) findViewById(R.id.progress_wait);
    previewSurface = (CameraSurfaceView) findViewById(R.id.view_preview_surface);
    SurfaceHolder holder = previewSurface.getHolder();
    sevenMaskLayout = (ViewGroup) findViewById(R.id.image_seven_mask);
    // Surfaces before Ice Cream Sandwich must declare push buffers for the camera preview.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    previewSurface.getHolder().addCallback(new UpLiveActivityPreviewSurfaceCallback(this));
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

    // Beauty type 3 configures the bilateral filter: each remote level is divided by 5, so a level
    // of 4 becomes 0.8.
    beautyType = RemoteConfig.getBeautyType();
    if (beautyType == 3) {
      CameraFilterTools.FILTER_GPU_IMAGE_BILATERAL_EX_SMOOTH =
          (float) ((float) RemoteConfig.getBeautyLevel() / 5.0);
      CameraFilterTools.FILTER_GPU_IMAGE_BILATERAL_EX_FARI =
          (float) ((float) RemoteConfig.getBeautyFair() / 5.0);
      CameraFilterTools.FILTER_GPU_IMAGE_BILATERAL_EX_PINK =
          (float) ((float) RemoteConfig.getBeautyPink() / 5.0);
      CameraFilterTools.FILTER_GPU_IMAGE_BILATERAL_EX_ROSY =
          (float) ((float) RemoteConfig.getBeautyRosy() / 5.0);
    }

    // Filters are on unless cfg_filter_type is 0; a missing key counts as 1.
    filterEnabled = ConfigManager.getInstance().getInt("cfg_filter_type", 1) != 0;

    LogHelper.getInstance().startUplive = System.currentTimeMillis();
    activityCreateTime = System.currentTimeMillis();

    anchorDialogQueryManager = new AnchorDialogQueryManager();

    uploadContainer = (ViewGroup) findViewById(R.id.fragment_container_upload);
    if (LanguageUtil.isRtlLayout()) {
      uploadContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    // A reconnect skips the cover and prepare pages and goes straight to the create-video request
    // once permissions allow.
    boolean needShowCover = !reconnectLive;
    if (needShowCover) {
      // A host whose face image is an uploaded cover gets the prepare page; otherwise the
      // cover-upload page is shown first.
      if (isUploadedCover(AccountManager.getInstance().getCurrentAccount().bigFace)) {
        // Game-type lives add no prepare page here; requestCreateVideo and showPrepareFragment
        // start them without one.
        if (liveGameType == 0) {
          // Game lives (videoType 2) use the game variant of the prepare page.
          if (videoType == 2) {
            prepareFragment = new UpLiveGamePrepareFragment();
          } else {
            prepareFragment = new UpLivePrepareFragment();
          }
          pendingTransaction = getSupportFragmentManager().beginTransaction();
          pendingTransaction.add(R.id.fragment_container_upload, prepareFragment);
          pendingTransaction.commitAllowingStateLoss();
          initPrepareFragment(prepareFragment);
          prepareFragment.setRootVisible(true);
        }
      } else {
        coverFragment = new UploadCoverFragment();
        pendingTransaction = getSupportFragmentManager().beginTransaction();
        pendingTransaction.add(R.id.fragment_container_upload, coverFragment);
        pendingTransaction.commitAllowingStateLoss();
      }
    }
    // Cancelling the birthday dialog acts like pressing back.
    this.birthdayDialog = new BirthdayDialog(this);
    this.birthdayDialog.cancelListener = birthdayCancelListener;

    // Starts the CPU monitor once: counters are reset under its write lock and the first update
    // runs 5 seconds later. onDestroy stops it.
    final CPUMonitor monitor = CPUMonitor.getInstance();
    if (!monitor.running.get()) {
      BackgroundThread.getHandler().removeCallbacks(monitor.updateTask);
      monitor.lock.writeLock().lock();
      monitor.prevTotalJiffies = 0L;
      monitor.prevIdleJiffies = 0L;
      monitor.prevProcessJiffies = 0L;
      monitor.totalDiff = 0L;
      monitor.idleDiff = 0L;
      monitor.processDiff = 0L;
      monitor.lock.writeLock().unlock();
      BackgroundThread.getHandler().postDelayed(monitor.updateTask, 5000L);
      monitor.running.set(true);
    }

    // Cleared here and set true at the end of onDestroy, so a false value found later means this
    // screen was created but never reached onDestroy.
    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("up_live_normal_exit",
        false);

    // Registers for download updates under the utility's write lock, without adding a duplicate;
    // onDestroy removes the observer.
    final DownloadUtil downloadUtil = DownloadUtil.getInstance();
    downloadUtil.lock.writeLock().lock();
    if (!DownloadUtil.observers.contains(this)) {
      DownloadUtil.observers.add(this);
    }
    downloadUtil.lock.writeLock().unlock();

    final LiveSoundManager soundManager = LiveSoundManager.getInstance();
    // Newer platforms build the SoundPool with a builder and audio attributes; older ones use the
    // deprecated constructor. Both allow two streams on the music stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final SoundPool.Builder builder = new SoundPool.Builder();
      builder.setMaxStreams(2);
      final AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
      attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
      builder.setAudioAttributes(attrBuilder.build());
      soundManager.soundPool = builder.build();
    } else {
      soundManager.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    }

    // The live-start sound is loaded only when its zip already exists; otherwise the zip download
    // starts and this session plays no sound.
    if (!Mp3DownloadMgr.hasZipSoundsExist("eat_game_mp3.zip")) {
      Mp3DownloadMgr.INSTANCE.downloadZipIfNeed("eat_game_mp3.zip");
    } else {
      try {
        soundManager.soundId = soundManager.soundPool
            .load(Mp3DownloadMgr.INSTANCE.getSoundFile("uplive.mp3").getAbsolutePath(), 1);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Without camera, microphone and phone permissions the request goes out with code 5 and a
    // guide background covers the preview; the result handlers call switchToPrepareMode once
    // everything is granted.
    if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraMicPhonePermissions)) {
      PermissionUtil.requestPermissions(this, PermissionUtil.cameraMicPhonePermissions, 5);
      setPreviewBackground(R.drawable.bg_after_guide);
    }
  }

  /**
   * Brings the chat controls back and removes the top-contribution fragment and its layout, if one
   * is shown; onBackPressed uses it to close that page.
   */
  public final void onReplay() {
    setChatControlsVisible(true);
    if (topContributionFragment != null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.remove(topContributionFragment);
      ft.commitAllowingStateLoss();
      topContributionFragment = null;
      topContributionLayout.setVisibility(View.GONE);
    }
  }

  public final void setChatControlsVisible(boolean visible) {
    ChatFraUpliveBase fragment = chatFragment;
    if (fragment != null) {
      fragment.setControlsVisible(visible);
    }
  }

  /**
   * Reads launch options; onNewIntent calls it again, so a new intent overwrites source, type,
   * reconnect and game type.
   */
  private void parseIntent(Intent intent) {
    if (intent != null) {
      source = intent.getIntExtra("key_source", 0);
      videoType = intent.getIntExtra("key_vtype", 1);
      reconnectLive = intent.getBooleanExtra("key_needrecon", false);
      liveGameType = intent.getIntExtra("key_live_game_type", 0);
      // Sources 1 and 3 keep the whole tag list for the prepare page; source 2 needs at least two
      // entries and keeps the first two as the topic pair.
      switch (source) {
        case 1:
          requestTags = intent.getStringArrayListExtra("request_tags");
          break;
        case 2:
          List<String> list = intent.getStringArrayListExtra("request_tags");
          if (list != null && list.size() >= 2) {
            requestTagOne = list.get(0);
            requestTagTwo = list.get(1);
          }
          break;
        case 3:
          requestTags = intent.getStringArrayListExtra("request_tags");
          break;
        default:
          break;
      }
    }
  }

  /**
   * Only the fields are refreshed; nothing is restarted for the new intent.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseIntent(intent);
  }

  /**
   * Builds the record client and camera encoder, restores beauty settings, starts the preview and
   * asks the server for a video room. A failed build ends the screen with state 7.
   */
  final void switchToPrepareMode() {
    if (prepareModeEntered) {
      return;
    }
    prepareModeEntered = true;

    KewlLiveLogger.log("------------switchToPrepareMode");
    // Scans cameras only once; cameraFacing becomes 1 when any camera faces front and stays -1
    // otherwise, and createRecordClient turns -1 into camera type 0.
    if (cameraFacing == -1) {
      final int count = CameraHelper.getNumberOfCameras();
      if (count > 0) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
          Camera.getCameraInfo(i, cameraInfo);
          if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = 1;
          }
        }
      }
    }

    boolean success;
    // Both the client and its camera encoder must be created; either failure skips all setup
    // below.
    if (!createRecordClient() || !recordClient.createCamearEncoder(beautyType, filterEnabled)) {
      success = false;
    } else {
      success = true;
      renderDispatcher = new RenderDispatchImpl();
      recordClient.setRenderDispatchListener(renderDispatcher);
      recordClient.setDisplayPreview(previewSurface);
      recordClient.setOrientationActivity(this);
      recordClient.setOnClientErrorListener(this);
      recordClient.setLeaveListener(this);
      recordClient.setSwitchCameraStateListener(this);
      if (previewSurface != null) {
        surfaceCallbackAdded = true;
        previewSurface.getHolder().addCallback(surfaceCallback);
      }

      // The empty sticker (id "0", no name) is the starting selection.
      currentSticker = new StickersItem();
      currentSticker.name = "";
      currentSticker.id = "0";
      beautyData = new BeautyData();

      // Beauty values are saved per user id as JSON. With nothing saved, cloud defaults are
      // stored; otherwise the four saved values are parsed, and a parse error keeps whatever was
      // set before it.
      String data = ConfigManager.getInstance()
          .getString("config_uplive_beauty" + AccountManager.getInstance().getUserId(), "");
      boolean isSupportDefBeauty = FlavorUtils.isFeatureEnabled(getBaseContext());
      if (StringUtil.isEmpty(data)) {
        beautyData.setBeautyWhite(CloudConfigDefine.getStBeautyWhitening());
        beautyData.setBeautyFace(CloudConfigDefine.getStBeautyFacey());
        beautyData.setBeautyEye(CloudConfigDefine.getStBeautyEye());
        beautyData.setBeautyBuff(CloudConfigDefine.getStBeautyBlur());
        ConfigManager.getInstance();
        String json = beautyData.toJson();
        ConfigManager.putString("config_uplive_beauty" + AccountManager.getInstance().getUserId(), json);
      } else {
        BeautyData beauty = beautyData;
        try {
          JSONObject object = new JSONObject(data);
          beauty.setBeautyBuff(object.getInt("mBeautyBuff"));
          beauty.setBeautyEye(object.getInt("mBeautyEye"));
          beauty.setBeautyFace(object.getInt("mBeautyFace"));
          beauty.setBeautyWhite(object.getInt("mBeautyWhite"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Builds where FlavorUtils.isFeatureEnabled is false start with all four beauty values at 0,
      // whatever was saved.
      if (!isSupportDefBeauty) {
        beautyData.setBeautyWhite(0);
        beautyData.setBeautyFace(0);
        beautyData.setBeautyEye(0);
        beautyData.setBeautyBuff(0);
      }
      // The cloud defaults are kept apart from the current values so the sticker dialog can offer
      // them.
      defaultBeautyBuff = CloudConfigDefine.getStBeautyBlur();
      defaultBeautyEye = CloudConfigDefine.getStBeautyEye();
      defaultBeautyFace = CloudConfigDefine.getStBeautyFacey();
      defaultBeautyWhite = CloudConfigDefine.getStBeautyWhitening();
      new StringBuilder("dev setDefBeauty: ").append(beautyData);
      // Parameter ids: 2 for whitening, 1 for blur, 4 for face and 3 for eye.
      if (recordClient != null) {
        recordClient.setBeautyParam(2, beautyData.beautyWhite);
        recordClient.setBeautyParam(1, beautyData.beautyBuff);
        recordClient.setBeautyParam(4, beautyData.beautyFace);
        recordClient.setBeautyParam(3, beautyData.beautyEye);
      }
    }

    if (!success) {
      toLiveEndState(7, false, 0);
      return;
    }

    // Screen-record mode streams the display, not the camera, so no camera preview starts.
    if (!isScreenRecordMode()) {
      recordClient.startPreview();
      markStage(1);
    }
    // Asks the server to create the room for the current type; the answer picks the next page.
    requestCreateVideo(videoType);
  }

  /**
   * Changes the camera preview size on the client; it does nothing before the client exists.
   */
  private void changePreviewSize(int width, int height) {
    KsyRecordClient client = this.recordClient;
    if (client != null) {
      client.changeCameraPreviewSize(width, height);
    }
  }

  /**
   * Builds the call-user JSON sent with live stats. Unless the mode is 8, the host comes first at
   * index "0", followed by the listed users. For example, mode 1 and [{"uid":"7","index":"2"}]
   * give [{"uid":host,"index":"0"},{"uid":"7","index":"2"}]. Bad JSON keeps only what was added
   * before the error.
   */
  private static String buildVcallUserJson(String str, int vtype) {
    JSONArray result = new JSONArray();
    try {
      if (vtype != 8) {
        JSONObject object = new JSONObject();
        object.put("uid", AccountManager.getInstance().getUserId());
        object.put("index", "0");
        result.put(object);
      }
      JSONArray array = new JSONArray(str);
      for (int i = 0; i < array.length(); ++i) {
        JSONObject jo = array.getJSONObject(i);
        JSONObject object = new JSONObject();
        object.put("uid", jo.optString("uid"));
        object.put("index", jo.optString("index"));
        result.put(object);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result.toString();
  }

  /**
   * Starts streaming: it sizes the preview, wires the QoS listeners and stats, picks encoder
   * settings for the SDK type, starts recording, then builds the chat fragment and IM state
   * machine and sends start reports. canStartLive and the screen-capture result reach it through
   * startRecordFlow.
   */
  private void switchToLiveMode() {
    // Push-config room type: 8 stays only for a seven-seat live whose call type is not 1; below,
    // call type 1 gives 9, voice gives 10 and every other type gives 0.
    int roomType = 8;
    // Screen and voice lives use no camera, so their preview size is left alone.
    if (!isScreenRecordMode() && !isVoiceMode()) {
      // Seven-seat lives use a 640x480 preview; other types change size only when the preview
      // differs from the server's size.
      if (videoType == 8) {
        changePreviewSize(640, 480);
      } else if (recordClient.getPreviewWidth() != getVideoWidth()
          || recordClient.getPreviewHeight() != getVideoHeight()) {
        changePreviewSize(getVideoWidth(), getVideoHeight());
      }
    }
    KewlLiveLogger.log("------------switchToLiveMode----" + System.currentTimeMillis());
    KewlLiveLogger.log("------------isReContectUpLive----" + reconnectLive);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    onEventStart();
    // Taken now so the end report can compute fans gained.
    startFansCount = AccountManager.getInstance().getCurrentAccount().followerCount;
    KewlLiveLogger.log("switchToLiveMode: " + getVideoId());

    // A fresh stats object per start; releaseQosListeners stops it and sets it to null.
    heartBeatStat = new UpLiveHeartBeatStat();
    if (vcallHintManage == null) {
      vcallHintManage = new HostVCallHintManage();
    }
    heartBeatStat.vCallHintManage = vcallHintManage;
    KewlLiveLogger.log("------------ setmURI   uri----" + getPushUrl());
    // The create-video answer's push address becomes the client's stream URL before recording
    // starts.
    recordConfig.setmUrl(getPushUrl());
    final KsyRecordClient recordclient = recordClient;
    if (recordclient != null) {
      // Accumulate and bitrate listeners run at interval 10; the rate listener uses the remote
      // interval but never less than 30.
      recordclient.addQosListener(10, heartBeatStat.accumulateListener);
      recordClient.addQosListener(10, heartBeatStat.bitrateListener);
      recordClient.addQosListener(Math.max(RemoteConfig.getQosRateInterval(), 30), heartBeatStat.rateListener);
    }

    heartBeatStat.start(new UpLiveHeartBeatStat.ILiveStatCallBack() {
      @Override
      public final void onLiveStats(final long qosBitrate, final long videoRate, final long videoDrop,
          final long audioRate, final long sendRate, final long fps, final long pushSpeed) {
        // Stats arrive from the record side, while IM sends and toLiveEndState need the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            // Live stats go out only after the IM state machine exists; the call-user list and
            // mode come from callBack, defaulting to "" and 1.
            if (imStateMachine != null && vcallHintManage != null) {
              String vcallUsers = callBack == null ? "" : callBack.getVcallUsers();
              int vcallMode = callBack == null ? 1 : callBack.getVcallMode();
              imStateMachine.sendLiveStat(qosBitrate, videoRate, videoDrop, audioRate, sendRate, fps,
                  pushUnstable, userCount, praiseCount, hostCurrency, roomState, minGiftGold, hotValue,
                  suv, pushSpeed, heat, buildVcallUserJson(vcallUsers, vcallMode),
                  callBack == null ? 1 : callBack.getVcallMode(),
                  anchorLeft);
            }
            // A non-zero send rate resets the run of zero-rate callbacks.
            if (sendRate == 0L) {
              zeroRateCount++;
            } else {
              zeroRateCount = 0;
            }
            // Push-speed quality is counted only while recording after a successful start-push.
            if (recordClient != null && recordClient.isRecording() && pushStarted) {
              if (pushSpeed <= CloudConfigDefine.getLossRateLowThreshold()) {
                lowQualityCount++;
              } else if (pushSpeed >= CloudConfigDefine.getLossRateHighThreshold()) {
                highQualityCount++;
              }
            }
            // Exactly the 17th zero-rate callback in a row ends the live with state 13; voice
            // lives are exempt.
            if (zeroRateCount == 17 && !isVoiceMode()) {
              toLiveEndState(13, false, 0);
            }
          }
        });
      }

      @Override
      public final void onRateStats(final long accumulative, final long current, final long startMs) {
        runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            final KsyRecordClient client = recordClient;
            final KsyRecordClientConfig config = recordConfig;
            boolean needReporting = true;
            // Judged only while recording, not paused and not capturing the screen, and at least
            // 30 seconds after the last resume, so a fresh start or resume is not flagged.
            if (client != null && client.isRecording() && !client.isPaused() && !isScreenRecordMode()
                && System.currentTimeMillis() >= client.getLastResumeWorkTick() + 30000L) {
              // Before the remote timeout from start, or while the client does not call the push
              // stable, nothing is flagged.
              if (startMs > RemoteConfig.getRecQosTimeout()) {
                if (config != null && client.isStreamPushStable()) {
                  // Flagged when the accumulated rate falls below current × (1 − drop rate). With
                  // a drop rate of 0.2 and current 100, an accumulated 70 is below 80 and flags
                  // the push; 85 does not.
                  if (!(accumulative < current * (1.0 - RemoteConfig.getRecQosDropRate()))) {
                    needReporting = false;
                  }
                } else {
                  needReporting = false;
                }
              } else {
                needReporting = false;
              }
            } else {
              needReporting = false;
            }
            pushUnstable = needReporting;
          }
        });
      }
    });
    // Starts clear; the rate listener sets it later.
    pushUnstable = false;
    // Without a push address no recording starts, but the chat fragment and IM below are still set
    // up; the SDK check further down then fails the start.
    if (!TextUtils.isEmpty(getPushUrl())) {
      liveBeginTime = System.currentTimeMillis();
      // Starts the heart-beat ticks; onDestroy cancels them.
      TimerHandler.getIns().schedule(recordTickTask, 1000L);
      try {
        recordClient.setPushStreamStateListener(pushListener);
        recordClient.setStartListener(pushListener);

        // Bitrate base: the answer's maxWidth when the remote config selects the tool bitrate,
        // otherwise its maxHeight; without an answer 680 or 550 are used.
        CreateVideoInfo createVideoInfo = getCurrentCreateVideoInfo();
        int defaultRecVbrTool;
        if (createVideoInfo != null) {
          if (RemoteConfig.useToolBitrate()) {
            defaultRecVbrTool = createVideoInfo.maxWidth;
          } else {
            defaultRecVbrTool = createVideoInfo.maxHeight;
          }
        } else {
          if (RemoteConfig.useToolBitrate()) {
            defaultRecVbrTool = 680;
          } else {
            defaultRecVbrTool = 550;
          }
        }

        if (videoType == 8) {
          if (sevenCallType == 1) {
            roomType = 9;
          }
        } else if (videoType == 10) {
          roomType = 10;
        } else {
          roomType = 0;
        }

        LiveConfig.getInstance();
        // Push settings for the room type, used by the IM solution branch.
        LiveConfig.LivePushConfigData recconfig = LiveConfig.getLiveConfig(roomType, true, false);
        CommonIMLive im = null;
        // SDK 1 with a room key, or SDK 4, attaches an IM live solution whose mix size, small view
        // and encoder sizes come from the push settings; the encoder frame rate is fixed at 15.
        if (sdkType == 1 && !TextUtils.isEmpty(getRoomKey()) || sdkType == 4) {
          new StringBuilder("TCRoomId = ").append(getRoomKey());
          if (sdkType == 1) {
            CloudConfigDefine.getTencentSdkAppId();
            ApplicationDelegate.getContext().getApplicationContext();
            AccountManager.getInstance().getUserId();
            Integer.parseInt(getRoomKey());
            getVideoId();
            getFrameRate();
            im = FlavorUtils.getDefaultIMLive();
          } else if (sdkType == 4) {
            im = FlavorUtils.createIMLive(ApplicationDelegate.getContext().getApplicationContext(),
                AccountManager.getInstance().getUserId(), getRoomKey(), roomType, true, getFrameRate(), false);
          }
          // SDK 1 uses the flavor's default IM live; SDK 4 creates one for this user, room key and
          // room type.
          recordClient.setLiveSolution(im);
          recordClient.setMixBitrate(recconfig.mixBitrate,
              recconfig.getMixWidth(), recconfig.getMixHeight());
          // The small view's left edge gets 2 extra dp beside the converted left offset.
          recordClient.setSmallViewPositionAndSize(
              DimenUtils.pxToDp(VcallDimensUtils.getSmallViewLeft(ApplicationDelegate.getContext())) + 2,
              DimenUtils.pxToDp(VcallDimensUtils.getPreviewTop(false, ApplicationDelegate.getContext())),
              DimenUtils.pxToDp(VcallDimensUtils.getSmallViewWidth(ApplicationDelegate.getContext())),
              true, true);
          recordConfig.setmVideoWidth(recconfig.recWidth);
          recordConfig.setmVideoHeight(recconfig.recHeight);
          recordClient.setEncodeParams(recordConfig.getVideoWidth(), recordConfig.getVideoHeight(),
              recconfig.recWidth, recconfig.recHeight, recconfig.recVbr,
              15, recconfig.recVbrMin);
          recordClient.videoForLandscape(false);
          // Seven-seat voice calls (call type 1) close the video output.
          if (sevenCallType == 1) {
            recordClient.closeVideoOutput(true);
          }
        } else {
          // Every other SDK type streams a fixed 368x640 video with no IM solution; non-game types
          // set bitrate to base × 1024, for example 550 × 1024 = 563200.
          recordClient.setLiveSolution(null);
          recordConfig.setmVideoWidth(368);
          recordConfig.setmVideoHeight(640);
          if (videoType != 2) {
            recordConfig.setmVideoBitRate(defaultRecVbrTool * 1024);
          }
          recordClient.videoForLandscape(false);
        }
        KewlLiveLogger.log("startRecord: vcallSupported = " + vcallSupported);

        // Screen capture takes the configured size, swapped when screenType is 1: 368x640 becomes
        // 640x368. Capture starts later from the projection result, not here.
        if (isScreenRecordMode()) {
          screenRecordWidth = screenType == 1 ? recordConfig.getVideoHeight() : recordConfig.getVideoWidth();
          screenRecordHeight = screenType == 1 ? recordConfig.getVideoWidth() : recordConfig.getVideoHeight();
          recordConfig.setmVideoWidth(screenRecordWidth);
          recordConfig.setmVideoHeight(screenRecordHeight);
        } else {
          // Stage 5 marks the call that starts recording; voice mode records without video.
          markStage(5);
          recordClient.startRecord(isVoiceMode());
        }
        // Starts the first preview span and re-enables stopLive for this stream.
        previewStartTime = System.currentTimeMillis();
        stopRequested = false;
      } catch (KsyRecordException e) {
        e.printStackTrace();
        new StringBuilder("Client Error, reason = ").append(e.getMessage());
      }
    }

    // Call-state listening lets a phone call mute the broadcast; the flag stops double
    // registration and stopPhoneListener undoes it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (phoneStateListener == null) {
        phoneStateListener = new UplivePhoneStateListener(this);
      }
      if (!phoneListenerRegistered) {
        phoneListenerRegistered = true;
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
            PhoneStateListener.LISTEN_CALL_STATE);
      }
    }

    chatContainer = findViewById(R.id.chat_uplive_fragment_container);
    chatContainer.setVisibility(View.VISIBLE);

    // Voice lives get the audio chat fragment; every other type gets the video one.
    if (videoType == 10) {
      chatFragment = new ChatFraAudioUplive();
    } else {
      chatFragment = new ChatFraUplive();
    }

    if (vcallHintManage == null) {
      vcallHintManage = new HostVCallHintManage();
    }
    // Both fragments share the hint manager created with the stats object.
    chatFragment.setVcallHintManage(vcallHintManage);
    chatFragment.setHostInfo(hostNickname, hostAvatarUrl, getVideoId(), true, hostUid, true,
        hostLevel, requestTagTwo, requestTagOne, hostExtra);
    chatFragment.setUpliveCallBack(this);
    chatFragment.setRecordClient(recordClient);
    // Video calls are off only when calls are supported and the SDK type is 2.
    chatFragment.setVcallEnabled(!vcallSupported || sdkType != 2);
    chatFragment.setLiveGameType(liveGameType);
    getSupportFragmentManager().beginTransaction().replace(R.id.chat_uplive_fragment_container, chatFragment)
        .commitAllowingStateLoss();
    // Host info is set twice: first from the fields, which may still be empty, then again from the
    // current account once the fields are refreshed from it.
    AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
    hostAvatarUrl = accountInfo.face;
    hostNickname = accountInfo.nickname;
    hostUid = accountInfo.userId;
    hostLevel = accountInfo.isVerified;
    hostExtra = accountInfo.wornBadge;
    chatFragment.setHostInfo(hostNickname, hostAvatarUrl, getVideoId(), true, hostUid, true,
        accountInfo.isVerified, requestTagTwo, requestTagOne, accountInfo.wornBadge);
    chatFragment.setScreenType(screenType);
    chatFragment.setScreenRecordMode(isScreenRecordMode());
    chatFragment.setPcLive(pcLive);
    // The tip shows when the answer's frame rate is 2 or more.
    boolean showTip = getFrameRate() >= 2;
    ChatFraUpliveBase fragment = chatFragment;
    fragment.showTip = showTip;
    fragment.setShortId(accountInfo.shortId);

    String addr = getPushUrl();
    // PC lives show the push address in the chat fragment.
    if (isPcLive()) {
      ChatFraUpliveBase pcFragment = chatFragment;
      if (pcFragment != null) {
        pcFragment.setPcPushUrl(addr);
      }
    }
    chatFragment.setAnchorDialogQueryManager(anchorDialogQueryManager);
    ChatFraBase baseFragment = chatFragment;
    baseFragment.fraCallBack = this;
    // A new IM state machine is built on every entry to live mode and joins the chat room for this
    // video.
    this.imStateMachine = new IMStateMachine(this, baseFragment, this, true, true, isChatRoomMode());
    IMStateMachine machine = this.imStateMachine;
    String nickname = hostNickname;
    machine.initChatRoom(hostUid, getVideoId(), nickname, hostAvatarUrl, hostUid, nickname,
        accountInfo.isVerified, isChatRoomMode(), 0);
    this.imStateMachine.setLiveState(hostUid, getVideoId(), true);
    this.imStateMachine.start();

    // The static video id and chat-room mode are set once per activity.
    if (!initialized) {
      new StringBuilder("user id=").append(getVideoId());
      CRLog.init();
      IMStateMachine stateMachine = this.imStateMachine;
      String videoId = getVideoId();
      boolean chatRoomMode = isChatRoomMode();
      stateMachine.videoId = videoId;
      IMStateMachine.sVideoId = stateMachine.videoId;
      IMStateMachine.sChatRoomMode = chatRoomMode;
      initialized = true;
    }

    // Registered once with EventBus; onDestroy unregisters and releases it.
    if (this.imStateMachine != null && !EventBus.getDefault().isRegistered(this.imStateMachine)) {
      EventBus.getDefault().register(this.imStateMachine);
    }

    // Registers this activity for this video's commands; onCommand answers them.
    VideoUtil.getInstance().register(getVideoId(), hostUid, true, this);
    new BulletinPresenter(chatFragment, mainHandler);

    int liveTestTag = sdkType;
    // Only SDK 1 with a room key, SDK 4 or SDK 0 may go on; anything else fails the start with
    // code 4, which ends the live with state 4.
    boolean pushURIReady = (liveTestTag == 1 && !TextUtils.isEmpty(getRoomKey()))
        || (liveTestTag == 4)
        || (liveTestTag == 0);

    if (!pushURIReady) {
      pushListener.OnStartFailed(4);
      return;
    }
    // Contribution info sets the reward privilege and hot value, and is posted on EventBus;
    // failures are ignored.
    NetVideoStatUtils.requestContributionInfo(hostUid, AccountManager.getInstance().getUserId(), getVideoId(), 0,
        new AsyncActionCallback() {
          @Override
          public final void onResult(int resultCode, Object result) {
            if (resultCode == 1) {
              String data = (String) result;
              if (!TextUtils.isEmpty(data)) {
                ContributeInfoResult contributeInfoResult = ContributeInfoResult.parse(data);
                if (contributeInfoResult != null && contributeInfoResult.isSuccess()) {
                  if (chatFragment != null) {
                    chatFragment.setRewardPrivilege(contributeInfoResult.data.rewardPrivilege);
                    chatFragment.setHotValue(contributeInfoResult.data.hotValue);
                  }
                  EventBus.getDefault().post(contributeInfoResult);
                }
              }
            }
          }
        }, null);
    // Source 13 is reported as 11.
    int tag = source != 13 ? source : 11;
    VideoPlayerReport.reportVideoPlayBrief(getVideoId(), 1,
        ConfigManager.getInstance().getInt("cfg_filter_type", 1), hostUid, tag, sdkType, 1, "1",
        AccountManager.getInstance().getCurrentAccount().isVerified, videoType, 1, 2,
        AccountManager.getInstance().getCurrentAccount().anchorLevel, videoEnabled);
    // The algorithm start report runs only when the video info was already loaded; role 3 is used
    // unless isVTypeTwo() holds, which gives 4.
    if (this.videoInfo != null && AccountManager.getInstance().getCurrentAccount() != null) {
      PostALGDataUtil.LmBroadcasterData algData = new PostALGDataUtil.LmBroadcasterData();
      VideoDataInfo info = this.videoInfo;
      AccountInfo account = AccountManager.getInstance().getCurrentAccount();
      if (info != null && account != null) {
        algData.role = !info.isVTypeTwo() ? 3 : 4;
        algData.group = algData.resolveRole(info);
        algData.when = 1;
        algData.uidb = info.userId;
        algData.levelvb = account.anchorLevel;
        algData.verifyvb = account.isVerified;
        algData.fans = 0;
        algData.viewers = 0;
        algData.vid = info.vid;
        algData.source = 100;
        algData.sn = -1;
        algData.length = 0;
        algData.lengthAll = 0;
      }
      new PostALGDataUtil().postBroadcasterData(algData);
    }

    ApplicationDelegate.getContext();
    UaHelper.getInstance();
    UaHelper.reportBroadcaster();

    // liveStartTime (end duration) and foregroundStartTime (foreground spans) start now.
    liveStartTime = System.currentTimeMillis();
    foregroundStartTime = System.currentTimeMillis();

    // Reported once per activity.
    if (!liveResultReported) {
      liveResultReported = true;
      LiveResultStat.reportStartLive(0, getVideoId(), videoType, sdkType);
    }

    // Counts broadcasts per user in service config.
    final ServiceConfigManager configManager = this.serviceConfigManager;
    final String uid = AccountManager.getInstance().getUserId();
    final int uplivesTimes = configManager.getUpliveTimes(uid);
    configManager.saveInt("uplive_times" + uid, uplivesTimes + 1);

    TaskManager.getInstance();
    // The timed tasks below are cancelled by toLiveEndState or onDestroy.
    if (TaskManager.isGift2Broadcast()) {
      mainHandler.postDelayed(hostTaskRunnable, 300000L);
    }

    if (AccountManager.getInstance().getCurrentAccount().currency == 0.0) {
      mainHandler.postDelayed(firstGiftRunnable, 180000L);
    }
    // Starts the chat fragment's live context if it has one.
    ILiveContext context = onReplay2();
    if (context != null) {
      context.start();
    }
  }

  /**
   * Files a bug report for an empty video id; getVideoId calls it on every empty read, and
   * exceptions are swallowed.
   */
  private static void reportBadVideoId(final String videoId, final int vtype) {
    try {
      BugReportUtil.reportBug(2025, 0, "vid=" + videoId + ", vtpe=" + vtype);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Chat-room mode needs chat rooms enabled in IMManager and live mode 3 from the answer.
   */
  private boolean isChatRoomMode() {
    if (!IMManager.instance().isChatRoomEnabled()) {
      return false;
    }
    return getLiveMode() == 3;
  }

  /**
   * Starts the broadcast once the host confirms. PC and screen-capture lives start their own way
   * and return true; voice lives stop the camera; other types go through canStartLive, whose
   * result is returned.
   */
  public final boolean onFallback() {
    markStage(4);
    // PC lives hide the preview, start the PC path and send the start-push right away with empty
    // play and share URLs.
    if (isPcLive()) {
      previewSurface.setVisibility(View.GONE);
      if (recordClient != null) {
        recordClient.startPcLive();
      }
      startRecordFlow();
      sendVideoStartPush(0, 0, "", "");
      return true;
    }
    // Screen capture needs the user's consent; the result arrives in onActivityResult with code
    // 101, and a device without the capture screen gets a toast.
    if (isScreenRecordMode()) {
      previewSurface.setVisibility(View.GONE);
      try {
        projectionManager = (MediaProjectionManager) getApplicationContext()
            .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
      } catch (ActivityNotFoundException ex) {
        KewlLiveLogger.log(ex.toString());
        ToastUtils.show(getActivity(), getActivity().getString(R.string.start_record_fail),
            Toast.LENGTH_SHORT);
      }
      return true;
    }
    if (isVoiceMode()) {
      previewSurface.setVisibility(View.GONE);
      recordClient.stopCameraPreview();
    }
    // Marks the start as requested so canStartLive may go ahead; it returns false while the push
    // address is still missing.
    startRequested = true;
    return canStartLive();
  }

  @Override
  public final String getChatRoomId() {
    IMStateMachine machine = this.imStateMachine;
    if (machine != null) {
      return machine.videoId;
    }
    return "";
  }

  @Override
  public final int getChargeStage() {
    IMStateMachine machine = this.imStateMachine;
    if (machine != null) {
      return machine.chargeStage;
    }
    return 0;
  }

  @Override
  public final int getRoomMode() {
    IMStateMachine machine = this.imStateMachine;
    if (machine != null) {
      return machine.roomType;
    }
    return 0;
  }

  /**
   * Maps the guard stage type onto the IM charge stage: 2 and 3 keep their values, and 1 or any
   * other value gives 1.
   */
  @Override
  public final void onChargeStageChanged(GuardStage.ChargeStage stage) {
    if (imStateMachine != null) {
      int stageValue = stage.type;
      int chargeStage = 1;
      if (stageValue != 1) {
        if (stageValue != 2) {
          if (stageValue == 3) {
            chargeStage = 3;
          }
        } else {
          chargeStage = 2;
        }
      }
      imStateMachine.chargeStage = chargeStage;
    }
  }

  private static boolean isApi21() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Screen capture needs a game live (type 2) on API 21 or later, where MediaProjection exists.
   */
  private boolean isScreenRecordMode() {
    return videoType == 2 && isApi21();
  }

  private boolean isVoiceMode() {
    return videoType == 10;
  }

  /**
   * A PC live is a game-type live flagged by the prepare page.
   */
  public final boolean isPcLive() {
    return videoType == 2 && pcLive;
  }

  /**
   * Reads the SDK type from the answer on API 19 and later. "1" to "5" set the type and enable
   * calls, "0" disables them, and any other text is parsed as a number without changing the call
   * flag. On older APIs sdkType stays 0. It always goes on to startRecordFlow.
   */
  private void initSdkType() {
    if (Build.VERSION.SDK_INT >= 19) {
      String type = getSdkType();
      if ("1".equalsIgnoreCase(type)) {
        vcallSupported = true;
        sdkType = 1;
      } else if ("2".equalsIgnoreCase(type)) {
        vcallSupported = true;
        sdkType = 2;
      } else if ("3".equalsIgnoreCase(type)) {
        vcallSupported = true;
        sdkType = 3;
      } else if ("4".equalsIgnoreCase(type)) {
        vcallSupported = true;
        sdkType = 4;
      } else if ("5".equalsIgnoreCase(type)) {
        vcallSupported = true;
        sdkType = 5;
      } else if ("0".equalsIgnoreCase(type)) {
        vcallSupported = false;
        sdkType = 0;
      } else {
        try {
          sdkType = Integer.parseInt(type);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
    // Debug builds can force the type; values above 0 also enable calls.
    if (CommonConflict.isDebug) {
      forceBroadcastType = ConfigManager.getInstance().getInt("config_force_bcast", -1);
      if (forceBroadcastType >= 0) {
        vcallSupported = forceBroadcastType > 0;
        sdkType = forceBroadcastType;
      }
    }
    startRecordFlow();
  }

  /**
   * Without a record client the live ends with state 7; otherwise it streams and sends the title,
   * tags and location.
   */
  private void startRecordFlow() {
    if (recordClient == null) {
      toLiveEndState(7, false, 0);
      return;
    }
    switchToLiveMode();
    reportVideoStat();
  }

  /**
   * Goes ahead only with a push address and either a requested start or a reconnect. It then
   * starts streaming through initSdkType and returns true.
   */
  public final boolean canStartLive() {
    if (TextUtils.isEmpty(getPushUrl())) {
      return false;
    }
    if (!startRequested && !reconnectLive) {
      return false;
    }
    initSdkType();
    return true;
  }

  /**
   * Sends title, location, tags and flag to the server; skipped when none of location, city, title
   * or first tag is set, and when host or video id is empty.
   */
  public final void reportVideoStat() {
    if (location == null && TextUtils.isEmpty(locationCity) && TextUtils.isEmpty(liveTitle)
        && TextUtils.isEmpty(requestTagOne)) {
      return;
    }
    if (!TextUtils.isEmpty(hostUid) && !TextUtils.isEmpty(getVideoId())) {
      NetVideoStatUtils.updateLiveInfo(hostUid, liveTitle, getVideoId(), location,
          locationCity, requestTagOne, liveExtraFlag);
    }
  }

  /**
   * Asks the server to create a room of type vType. The answer, handled on the UI thread and
   * ignored once the activity is finishing or destroyed, stores the CreateVideoInfo in the slot
   * for that type and picks the next step by ownerType.
   */
  private void requestCreateVideo(final int vType) {
    waitProgress.setVisibility(View.VISIBLE);
    markStage(2);
    CreateVideoInfoMessage createMsg = new CreateVideoInfoMessage(this, reconnectLive,
        AccountManager.getInstance().getUserId(), videoType, liveGameType,
        new AsyncActionCallback() {
          @Override
          public final void onResult(final int resultCode, final Object resultObj) {
            runOnUiThread(new Runnable() {
              @Override
              public final void run() {
                if (!isFinishing() && !isDestroyed()) {
                  waitProgress.setVisibility(View.GONE);
                  markStage(3);
                  // A null or unexpected answer shows a network toast and closes the screen.
                  if (resultObj != null && resultObj instanceof CreateVideoInfo) {
                    CreateVideoInfo createVideoInfo = (CreateVideoInfo) resultObj;
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                        .saveString("up_live_last_vid", createVideoInfo.roomId);
                    // The controller gets the answer's description as room id and the requested
                    // type.
                    if (createVideoInfo != null && liveController != null) {
                      liveController.roomId = createVideoInfo.description;
                      liveController.roomType = vType;
                    }
                    // The answer is stored by the requested type, not the current videoType;
                    // seven-seat answers also start a call-type check.
                    if (vType == 2) {
                      gameVideoInfo = createVideoInfo;
                    } else if (vType == 8) {
                      sevenVideoInfo = createVideoInfo;
                      UpLiveActivity activity = UpLiveActivity.this;
                      SevenVCallCheckTypeMessage.checkType(activity.getVideoId(),
                          new UpLiveActivityVCallCheckCallback(activity));
                    } else if (vType == 10) {
                      audioVideoInfo = createVideoInfo;
                    } else {
                      normalVideoInfo = createVideoInfo;
                    }
                    videoEnabled = createVideoInfo.enabled;
                    int ownerType = createVideoInfo.ownerType;
                    // ownerType 1 is the success case; 1005 shows the server dialog, 1008 the
                    // forbid dialog, and anything else a network toast followed by finish.
                    if (ownerType == 1) {
                      // A non-empty title is what getPushUrl returns, so this branch runs when the
                      // push address is ready: the prepare page is filled, a reconnect starts at
                      // once, and a game live with an uploaded cover skips the prepare page.
                      if (!TextUtils.isEmpty(createVideoInfo.title)) {
                        initPrepareFragment(prepareFragment);
                        if (reconnectLive) {
                          canStartLive();
                        }
                        if (liveGameType != 0
                            && isUploadedCover(AccountManager.getInstance().getCurrentAccount().bigFace)
                            && isActivityAlive()) {
                          removeCoverFragment();
                          onFallback();
                        }
                        return;
                      }
                      // Without a push address, types 1 and 6 resize the preview; canStartLive
                      // then checks the push address again.
                      if (vType == 1 || vType == 6) {
                        changePreviewSize(getVideoWidth(), getVideoHeight());
                      }
                      canStartLive();
                      return;
                    }
                    if (ownerType == 1005) {
                      showServerError(resultCode);
                      return;
                    }
                    if (ownerType == 1008) {
                      String tags = createVideoInfo.tags;
                      // The answer's tags text is used as the forbid reason when present;
                      // otherwise the reason is built from the forbid length.
                      String forbidTips = TextUtils.isEmpty(tags) ? buildForbidTips() : tags;
                      createVideoInfo.getUserForbid().reason = forbidTips;
                      showForbidDialog(createVideoInfo.getUserForbid());
                      return;
                    }
                    ToastUtils.showResId(UpLiveActivity.this, R.string.tips_network_error,
                        Toast.LENGTH_SHORT);
                    finish();
                    return;
                  }
                  ToastUtils.showResId(UpLiveActivity.this, R.string.tips_network_error,
                      Toast.LENGTH_SHORT);
                  finish();
                }
              }
            });
          }
        });
    HttpManager.getInstance();
    HttpManager.send(createMsg);
  }

  /**
   * Maps record client errors to end states on the UI thread, only while the client is working:
   * type 1 gives 8, 2 gives 9, 4 gives 10, and 5 gives 14 for errno 13 or 7 otherwise. Other types
   * change no state.
   */
  @Override
  public void onClientError(final int type, final int errno) {
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        final KsyRecordClient client = recordClient;
        if (client != null && client.isWorking()) {
          int endState;
          if (type != 1) {
            if (type != 2) {
              if (type != 4) {
                if (type != 5) {
                  endState = -1;
                } else if (errno == 13) {
                  endState = 14;
                } else {
                  endState = 7;
                }
              } else {
                endState = 10;
              }
            } else {
              endState = 9;
            }
          } else {
            endState = 8;
          }
          // Known errno values are kept as the error message shown on the end page.
          switch (errno) {
            case 11:
              errorMessage = "ERROR_MEDIA_CODER_START_FAILED";
              break;
            case 12:
              errorMessage = "ERROR_CAMERA_START_FAILED";
              break;
            case 13:
              errorMessage = "ERROR_CAMERA_BACKGROUND";
              break;
            case 14:
              errorMessage = "ERROR_MEDIA_RECORDER_SERVER_DIED";
              break;
            case 15:
              errorMessage = "ERROR_MEDIA_RECORDER_UNKNOWN";
              break;
            default:
              break;
          }
          if (endState != -1) {
            toLiveEndState(endState, false, 0);
          }
        }
      }
    });
  }

  /**
   * Tells the room the host stepped away (code 0) and flags it for the live stats; onAnchorBack
   * sends code 1 and clears it.
   */
  @Override
  public void onAnchorLeave() {
    AnchorLeaveMsgContent msg = new AnchorLeaveMsgContent(0, "", hostNickname, hostUid, getVideoId());
    msg.setIsMine(true);
    ChatRoomClient.getInstance().sendMsg(msg, getVideoId());
    anchorLeft = true;
  }

  @Override
  public void onAnchorBack() {
    AnchorLeaveMsgContent msg = new AnchorLeaveMsgContent(1, "", hostNickname, hostUid, getVideoId());
    msg.setIsMine(true);
    ChatRoomClient.getInstance().sendMsg(msg, getVideoId());
    anchorLeft = false;
  }

  /**
   * Builds the encoder config from remote values and creates the record client. If the config
   * fails to build, the client is still created but false is returned, which makes
   * switchToPrepareMode end with state 7.
   */
  private boolean createRecordClient() {
    KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();
    builder.setVideoProfile(4);
    builder.setVideoBitRate(isScreenRecordMode() ? RemoteConfig.getRecGameVideoBitrate()
        : RemoteConfig.getRecVideoBitrate());
    builder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
    builder.setVideoKeyframeInterval(RemoteConfig.getRecVideoKeyInterval());
    builder.setAudioBitRate(RemoteConfig.getRecAudioBitrate());
    // Only a cameraFacing of 1 picks camera type 1.
    builder.setCameraType(cameraFacing == 1 ? 1 : 0);
    builder.setMediaCodecEnabled(true);
    builder.setRotateByCodec(false);
    try {
      recordConfig = builder.build();
    } catch (Exception e) {
      e.printStackTrace();
    }

    boolean enableFaceDetect = CloudConfigDefine.isFaceDetectEnabled();
    IFaceDetect faceDetect = enableFaceDetect ? FlavorUtils.createFaceDetect(this) : null;
    // The face detector is created only when the cloud config enables it.
    recordClient = new KsyRecordClient(this, 1, mainHandler, enableFaceDetect, faceDetect);
    KsyRecordClientConfig config = this.recordConfig;
    if (config == null) {
      return false;
    }
    recordClient.setConfig(config);
    // Each reconnect try is reported with its count and whether it succeeded (kid 1) or not (2).
    recordClient.setRunReconnectCallback(new KsyRecordSender.RunReconnectCallback() {
      @Override
      public final void onReTry(int retryCount, boolean success) {
        BaseTracer tracer = new BaseTracerImpl("kewl_70044");
        tracer.put("kid", success ? 1 : 2);
        BaseTracer tracer2 = tracer.putString("liveid2", getVideoId()).putString("userid2", hostUid);
        tracer2.put("cot", retryCount);
        tracer2.report();
      }
    });
    return true;
  }

  /**
   * Host name of the push address, or null without one.
   */
  private String getStreamHost() {
    if (!TextUtils.isEmpty(getPushUrl())) {
      return Uri.parse(getPushUrl()).getHost();
    }
    return null;
  }

  /**
   * The sender's server IP comes first; otherwise the push host is looked up in the DNS cache. The
   * result is never null, at worst "".
   */
  private String getServerIp() {
    String serverIp = null;
    final KsyRecordClient client = recordClient;
    if (client != null) {
      serverIp = client.getSenderServerIP();
    }
    if (TextUtils.isEmpty(serverIp)) {
      serverIp = LiveDnsCache.getInstance().getHostAddressString(getStreamHost());
    }
    return serverIp != null ? serverIp : "";
  }

  /**
   * Stops recording, reports send statistics, tells the server and the room that the stream ended,
   * hides the chat and releases the QoS listeners. The state only picks the room message.
   */
  private void stopLiveRecord(final int state) {
    pushUnstable = false;
    recordClient.stopRecord();
    final UpLiveHeartBeatStat.HeartStatData stat = new UpLiveHeartBeatStat.HeartStatData();
    StatSender2 sender = recordClient.getStatSender2();
    long allTime = 0L;
    long conTime = 0L;
    // SDK types above 0 take figures from the heart beat stat's current sample, with total time
    // measured from its timestamp; the default path reads the sender's counters and times.
    if (sdkType > 0) {
      if (heartBeatStat != null) {
        UpLiveHeartBeatStat.HeartStatData currentStat = heartBeatStat.getCurrentStat();
        if (currentStat != null) {
          stat.videoKeepFrame = currentStat.videoKeepFrame;
          stat.videoKeepBytes = currentStat.videoKeepBytes;
          stat.videoDropBytes = currentStat.videoDropBytes;
          stat.videoDropFrame = currentStat.videoDropFrame;
          stat.videoInBytes = currentStat.videoInBytes;
          stat.videoInFrame = currentStat.videoInFrame;
          stat.audioOutKeepFrame = currentStat.audioOutKeepFrame;
          stat.audioOutKeepBytes = currentStat.audioOutKeepBytes;
          stat.audioDropBytes = currentStat.audioDropBytes;
          stat.audioDropFrame = currentStat.audioDropFrame;
          stat.audioInKeepBytes = currentStat.audioInKeepBytes;
          stat.audioInFrame = currentStat.audioInFrame;
          stat.pingSum = currentStat.pingSum;
          stat.pingZeroCount = currentStat.pingZeroCount;
          allTime = SystemClock.elapsedRealtime() - currentStat.timestamp;
        }
      }
    } else if (sender != null) {
      // The default sender does not count input audio bytes, so they are reported as 0.
      stat.videoKeepFrame = sender.v_sent_pack;
      stat.videoKeepBytes = sender.v_sent_size;
      stat.videoDropBytes = sender.v_drop_size;
      stat.videoDropFrame = sender.v_drop_pack;
      stat.videoInBytes = sender.v_add_size;
      stat.videoInFrame = sender.v_add_pack;
      stat.audioOutKeepFrame = sender.a_sent_pack;
      stat.audioOutKeepBytes = sender.a_sent_size;
      stat.audioDropBytes = sender.a_drop_size;
      stat.audioDropFrame = sender.a_drop_pack;
      stat.audioInKeepBytes = 0;
      stat.audioInFrame = sender.a_add_pack;
      if (heartBeatStat != null) {
        UpLiveHeartBeatStat.HeartStatData currentStat = heartBeatStat.getCurrentStat();
        if (currentStat != null) {
          stat.pingSum = currentStat.pingSum;
          stat.pingZeroCount = currentStat.pingZeroCount;
        }
      }
      allTime = sender.getAllTime();
      conTime = sender.getConnTime();
    }
    // Kept and dropped frames are capped at the input frames, so counters that ran ahead of the
    // input never report more than came in.
    stat.videoKeepFrame = Math.min(stat.videoKeepFrame, stat.videoInFrame);
    stat.videoDropFrame = Math.min(stat.videoDropFrame, stat.videoInFrame);

    BaseTracer tracer = new BaseTracerImpl("kewl_140001")
        .putString("liveid2", getVideoId())
        .put("alltime", allTime)
        .put("contime", conTime);
    tracer.put("vsentsize", stat.videoKeepBytes);
    tracer.put("vsentpack", stat.videoKeepFrame);
    tracer.put("asentsize", stat.audioOutKeepBytes);
    tracer.put("asentpack", stat.audioOutKeepFrame);
    tracer.put("vdroppack", stat.videoDropFrame);
    tracer.put("adroppack", stat.audioDropFrame);
    tracer.put("vdropsize", stat.videoDropBytes);
    tracer.put("adropsize", stat.audioDropBytes);
    tracer.putString("streamname", getStreamHost())
        .putString("serverip", getServerIp())
        .put("pg_avg", stat.pingSum)
        .put("pg_fail", stat.pingZeroCount)
        .report();

    // Without a video id the server is not told about the end.
    if (!TextUtils.isEmpty(getVideoId())) {
      getApplicationContext();
      final String videoId = getVideoId();
      KewlLiveLogger.log("start report video finish");
      AccountActionUtil.upstreamEnd(AccountManager.getInstance().getUserId(), videoId,
          new UpLiveActivityLiveResultCallback(this));
    }

    // The screen may turn off again once the stream is over.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (chatFragment != null) {
      chatFragment.onLiveStopped();
      chatContainer.setVisibility(View.GONE);
      // A sticker still applied gets its time on screen reported; type "3002" is reported with the
      // special page type.
      if (currentSticker != null && !TextUtils.equals("0", currentSticker.id)) {
        long stickerDuration = System.currentTimeMillis() - stickerStartTime;
        if (!TextUtils.isEmpty(getVideoId())) {
          int pageType = BeautyCommonReport.normalPageType;
          if (TextUtils.equals("3002", currentSticker.type)) {
            pageType = BeautyCommonReport.specialPageType;
          }
          BeautyCommonReport.reportStickerClick(Integer.parseInt(currentSticker.id), 2,
              stickerDuration, getVideoId(), effectSource, pageType);
        }
      }
    }
    IMStateMachine machine = this.imStateMachine;
    if (machine != null) {
      // The room learns of a normal stop (state 0) as code 1 and any other stop as code 3.
      int stopMsg = state == 0 ? 1 : 3;
      LiveVideoStopMsgContent videoStopMsg = new LiveVideoStopMsgContent(
          machine.hostUid, machine.fallbackNickName, machine.videoId, stopMsg);
      videoStopMsg.setIsMine(true);
      machine.sendMessage(videoStopMsg, machine.videoId);
    }
    releaseQosListeners();
  }

  private void releaseQosListeners() {
    final KsyRecordClient client = recordClient;
    if (client != null) {
      client.removeAllQosListeners();
    }
    if (heartBeatStat != null) {
      heartBeatStat.stop();
      heartBeatStat = null;
    }
  }

  /**
   * The user's stop: it does nothing without a client or when a stop is already under way. With a
   * preview running only the recording is stopped; otherwise the end page shows state 0. In both
   * cases the chat fragment is told.
   */
  public final void stopLive() {
    if (recordClient == null) {
      return;
    }
    pushUnstable = false;
    if (stopRequested) {
      return;
    }
    stopRequested = true;
    // Plain video lives clear the "continue" flag so the broadcast is not offered for resuming.
    if (videoType == 1) {
      ConfigManager.getInstance();
      ConfigManager.putBoolean("uplive_continue", false);
    }
    KsyRecordClient client = recordClient;
    if (client != null && client.isPreviewing()) {
      stopLiveRecord(0);
    } else {
      toLiveEndState(0, false, 0);
    }
    if (chatFragment != null) {
      chatFragment.onLiveStopRequested();
    }
  }

  /**
   * Takes the current frame from the record client; front-camera frames are mirrored. Returns null
   * without a client or frame.
   */
  public final Bitmap captureScreenBitmap() {
    KsyRecordClient client = recordClient;
    if (client == null) {
      return null;
    }
    final Bitmap bitmap = client.getCaptureBitmap();
    return bitmap != null && cameraFacing == 1 ? BitmapUtils.mirror(bitmap) : bitmap;
  }

  /**
   * Ends the broadcast: it cancels timers, removes the chat, shows the end fragment for the state,
   * stops recording and sends end reports. errorRes carries del_type for server stops. It must run
   * on the UI thread.
   */
  private void toLiveEndState(int state, boolean isServerStop, int errorRes) {
    RuntimeCheck.assertUiThread();
    KewlLiveLogger.log("toLiveEndState: " + state + " KeyMsgCount "
        + (imStateMachine != null ? imStateMachine.keyMsgCount : -1));
    new StringBuilder("toLiveEndState: ").append(state)
        .append(" KeyMsgCount ")
        .append(imStateMachine != null ? imStateMachine.keyMsgCount : -1);
    // The heart-beat watchdog and host task must not fire after the end.
    mainHandler.removeCallbacks(heartBeatTimeoutTask);
    mainHandler.removeCallbacks(hostTaskRunnable);

    // The live context is told whether this was a normal end (state 0).
    ILiveContext context = onReplay2();
    if (context != null) {
      context.updateLiveState(state == 0);
    }
    if (imStateMachine != null) {
      imStateMachine.setLiveState(hostUid, getVideoId(), false);
    }
    setChatControlsVisible(false);
    if (chatFragment != null) {
      removeChatFragment();
    }
    if (uploadContainer != null) {
      uploadContainer.setVisibility(View.GONE);
    }
    onEventStop();

    // The end fragment is not added while the activity is finishing or destroyed; the duration is
    // whole seconds since live start, or 0 if live never started.
    if (!isFinishing() && !isDestroyed()) {
      endPageShown = true;
      int duration = liveStartTime > 0L ? (int) ((System.currentTimeMillis() - liveStartTime) / 1000L) : 0;
      endFragment = UpLiveEndFragment.newInstance(videoType, state, sdkType, errorRes, duration,
          TextUtils.isEmpty(errorMessage) ? "" : errorMessage, forbidInfo);
      endFragment.birthdayMode = videoEnabled;
      getSupportFragmentManager().beginTransaction().replace(R.id.layout_uplive_end, endFragment)
          .commitAllowingStateLoss();
    }

    if (videoType == 1) {
      ConfigManager.getInstance();
      ConfigManager.putBoolean("uplive_continue", false);
    }

    // A server stop reports state 3 to the room whatever the end state is.
    if (recordClient != null && isServerStop) {
      stopLiveRecord(3);
    } else if (recordClient != null) {
      stopLiveRecord(state);
    }

    dismissExitDialog();

    // End reports need a video id. Durations are in milliseconds; the last open foreground span
    // and preview span are added first.
    if (!TextUtils.isEmpty(getVideoId())) {
      long duration = liveDuration = System.currentTimeMillis() - liveStartTime;
      // foregroundStartTime goes to 0, so onStart and onStop stop counting after the end.
      if (foregroundStartTime != 0L) {
        foregroundDuration += System.currentTimeMillis() - foregroundStartTime;
      }
      foregroundStartTime = 0L;
      int sourceValue = source != 13 ? source : 11;
      previewTotalTime += System.currentTimeMillis() - previewStartTime;

      long frameCount;
      if (recordClient == null) {
        frameCount = 0L;
      } else {
        // Cast through int, so frame totals above Integer.MAX_VALUE wrap.
        frameCount = (int) recordClient.getNewFrameTotalCount();
      }
      final int programme = videoInfo != null ? videoInfo.programmeId : 0;

      VideoPlayerReport.reportVideoPlayDetail(getVideoId(), 1, sourceValue, 1, duration, foregroundDuration, 1,
          "1", AccountManager.getInstance().getCurrentAccount().isVerified, videoType, 1,
          AccountManager.getInstance().getCurrentAccount().anchorLevel, 2, highQualityCount, lowQualityCount,
          (int) frameCount, previewTotalTime / 1000L, programme, 0, videoEnabled);

      reportPostAlgData();
      int hwcode;
      int txIn;
      // Without a client the report assumes hardware coding and no texture input.
      if (recordClient != null) {
        hwcode = recordClient.isHwCode() ? 1 : 0;
        txIn = recordClient.isTexture() ? 1 : 0;
      } else {
        hwcode = 1;
        txIn = 0;
      }
      String cpuInfo = CpuInfo.getInstance().getHardware();
      BaseTracer tracer = new DualTracerImpl("kewl_camera_preview_info")
          .putString("vid", getVideoId())
          .putString("uid", AccountManager.getInstance().getUserId())
          .putString("cpu", cpuInfo)
          .putString("model_xh", Build.MODEL);
      tracer.put("previewwidth", recordClient != null ? recordClient.getPreviewWidth() : 0);
      tracer.put("previewheight", recordClient != null ? recordClient.getPreviewHeight() : 0);
      tracer.put("isminsize", 0);
      tracer.put("iscontaincpu", CameraPreviewHelper.isCludeCPU ? 1 : 0);
      tracer.put("iscontainmodel", CameraPreviewHelper.isCludeMODEL ? 1 : 0);
      // Average preview fps over the summed preview time, for example 9000 frames over 300000 ms
      // give 30; 0 when no preview time was counted.
      tracer.put("fps", previewTotalTime == 0L ? 0 : (int) (frameCount * 1000L / previewTotalTime));
      BaseTracer tracer2 = tracer.put("backtime", previewTotalTime / 1000L);
      tracer2.put("frametotal", recordClient != null ? (int) recordClient.getNewFrameTotalCount() : 0);
      tracer2.put("vtype", videoType);
      tracer2.put("sdktype", sdkType);
      tracer2.put("texturein", txIn);
      tracer2.put("hwcoding", hwcode);
      tracer2.put("kid", 1);
      tracer2.report();
    }

    // Call-state listening, pending delays and video command registration end with the live.
    stopPhoneListener();
    DelayManager.getInstance().cancel();
    VideoUtil.getInstance().unregister(getVideoId());
  }

  /**
   * Removes the chat fragment and drops the field while the activity is alive; otherwise the field
   * is kept.
   */
  private void removeChatFragment() {
    if (chatFragment != null && isActivityAlive()) {
      getSupportFragmentManager().beginTransaction().remove(chatFragment).commitAllowingStateLoss();
      chatFragment = null;
    }
  }

  /**
   * Sends the end report for the algorithm service with fans gained, likes, time since
   * liveBeginTime and foreground time; it needs the video info, the IM state machine and an
   * account.
   */
  private void reportPostAlgData() {
    if (videoInfo != null && imStateMachine != null && AccountManager.getInstance().getCurrentAccount() != null) {
      PostALGDataUtil.LmBroadcasterData data = new PostALGDataUtil.LmBroadcasterData();
      // The fan gain is cast to short, so gains beyond its range wrap.
      data.fillFrom(videoInfo, AccountManager.getInstance().getCurrentAccount(),
          (short) (AccountManager.getInstance().getCurrentAccount().followerCount - startFansCount),
          imStateMachine.likeTotal, System.currentTimeMillis() - liveBeginTime, foregroundDuration);
      new PostALGDataUtil().postBroadcasterData(data);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    isStopped = false;
    // Restarts the foreground span only while one is being timed; 0 means live mode is not
    // running.
    if (foregroundStartTime != 0L) {
      foregroundStartTime = System.currentTimeMillis();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    isStopped = true;
    // Adds the span that just ended and starts a new one at the stop time; onStart moves that
    // start to the real return time.
    if (foregroundStartTime != 0L) {
      foregroundDuration += System.currentTimeMillis() - foregroundStartTime;
      foregroundStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Tears the screen down: it deletes the replay if asked, stops the CPU monitor, starts a log
   * upload, stops any stream, releases the client, display capture, sounds and listeners, and
   * marks a normal exit.
   */
  @Override
  public void onDestroy() {
    if (endFragment != null) {
      new StringBuilder("UpliveAct::onDestroy ").append(endFragment.recordChecked).append(" ")
          .append(getVideoId());
      // The end page's recordChecked flag asks the server to delete this video's replay.
      if (endFragment.recordChecked) {
        DelReplayMessage msg = new DelReplayMessage(AccountManager.getInstance().getUserId(), getVideoId());
        HttpManager.getInstance();
        HttpManager.send(msg);
      }
    }

    final CPUMonitor monitor = CPUMonitor.getInstance();
    if (monitor.running.get()) {
      monitor.running.set(false);
      BackgroundThread.getHandler().removeCallbacks(monitor.updateTask);
    }

    RecordLogUploader.getInstance().userId = AccountManager.getInstance().getUserId();
    final RecordLogUploader uploader = RecordLogUploader.getInstance();
    boolean supported = this.vcallSupported;
    String videoId = this.lastVideoId;
    long elapsed = System.currentTimeMillis() - activityCreateTime;
    boolean alreadyUploading;
    // Only one upload runs: the flag is tested and set under the uploader's lock. Without a
    // network it is cleared again; otherwise the upload thread gets the elapsed time, call support
    // and last video id.
    synchronized (uploader.lock) {
      alreadyUploading = uploader.uploading;
      if (!alreadyUploading) {
        uploader.uploading = Boolean.TRUE;
      }
    }
    if (!alreadyUploading) {
      if (!KNetUtils.isNetworkAvailable()) {
        uploader.uploading = Boolean.FALSE;
      } else {
        new RecordLogUploaderUploadThread(uploader, "AbsLogUploader_startUploadDumpFiles", elapsed, supported,
            videoId).start();
      }
    }
    super.onDestroy();

    // Removes the surface callback added in switchToPrepareMode, if it was added.
    if (previewSurface != null && surfaceCallbackAdded) {
      surfaceCallbackAdded = false;
      previewSurface.getHolder().removeCallback(surfaceCallback);
    }
    if (imStateMachine != null && EventBus.getDefault().isRegistered(imStateMachine)) {
      EventBus.getDefault().unregister(imStateMachine);
    }
    if (imStateMachine != null) {
      imStateMachine.release();
      imStateMachine = null;
    }
    // Listeners are cleared before the client is stopped, so stopping does not call back into this
    // activity.
    if (recordClient != null) {
      recordClient.setPushStreamStateListener(null);
      recordClient.setStartListener(null);
      recordClient.setStartLiveListener(null);
      recordClient.setSwitchCameraStateListener(null);
    }
    VcallDimensUtils.setMixSize(VcallDimensUtils.mixWidth, VcallDimensUtils.mixHeight);

    // A stream still running when the screen dies is stopped as a normal stop.
    final KsyRecordClient client = recordClient;
    if (client != null && client.isWorking()) {
      stopLiveRecord(0);
    }

    releaseQosListeners();
    stopPhoneListener();
    mainHandler.removeCallbacks(startTimeoutTask);
    mainHandler.removeCallbacks(heartBeatTimeoutTask);
    mainHandler.removeCallbacks(firstGiftRunnable);
    // Clears every other pending post on mainHandler as well, including delayed host and gift
    // tasks.
    mainHandler.removeCallbacksAndMessages(null);
    TimerHandler.getIns().cancel(recordTickTask);
    dismissExitDialog();

    if (anchorDialogQueryManager != null) {
      anchorDialogQueryManager = null;
    }

    final KsyRecordClient ksyRecordClient = recordClient;
    // A client that never got a first camera buffer is reported with the seconds since creation.
    if (ksyRecordClient != null && !ksyRecordClient.isHasReceiveFirstCameraBuffer()) {
      LiveResultStat.reportCameraStatus(getVideoId(),
          (int) ((System.currentTimeMillis() - activityCreateTime) / 1000L), videoType, sdkType);
    }

    final KsyRecordClient ksyRecordClient2 = recordClient;
    if (ksyRecordClient2 != null) {
      ksyRecordClient2.release();
      recordClient = null;
    }

    VideoUtil.getInstance().unregister(getVideoId());
    TextLineCacheWorkaround.clear();

    // The virtual display and media projection exist only after a granted screen-capture request.
    if (virtualDisplay != null) {
      virtualDisplay.release();
    }
    if (mediaProjection != null) {
      mediaProjection.stop();
    }

    hideSoftInput();
    final HostVCallHintManage hostVCallHintManage = vcallHintManage;
    if (hostVCallHintManage != null) {
      hostVCallHintManage.release();
    }

    LogHelper.getInstance().startUplive = 0L;

    // Pairs with the false written in onCreate.
    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("up_live_normal_exit", true);

    // A live that started but never showed the end page is reported with its duration in seconds.
    if (!endPageShown && liveStartTime > 0L) {
      LiveResultStat.reportByErrorCode(getVideoId(),
          (int) ((System.currentTimeMillis() - liveStartTime) / 1000L), videoType, sdkType, 0, 0,
          TextUtils.isEmpty(errorMessage) ? "" : errorMessage);
    }

    // Sound state lives in a shared singleton, so its pool is released and the sound id reset for
    // the next screen.
    final LiveSoundManager soundManager = LiveSoundManager.getInstance();
    soundManager.soundId = -1;
    if (soundManager.handler != null) {
      soundManager.handler.removeCallbacksAndMessages(null);
    }
    if (soundManager.soundPool != null) {
      soundManager.soundPool.release();
      soundManager.soundPool = null;
    }

    DownloadUtil.getInstance().removeObserver(this);
    dismissStickersDialog();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  //有back事件时调用
  @Override
  public void onBackPressed() {
    // The prepare page can consume back; handleBackPressed returning false stops here.
    if (prepareFragment != null) {
      if (!prepareFragment.handleBackPressed()) {
        return;
      }
    }

    // Panels, the top-contribution page, the admin list, the bonus list and the extra fragment are
    // closed in that order, one per back press.
    if (chatFragment != null && chatFragment.isPanelShowing()) {
      if (chatFragment.getPanelController() != null) {
        chatFragment.getPanelController().hide();
      }
      return;
    }

    if (topContributionFragment != null && topContributionFragment.isActivityAlive()) {
      onReplay();
      return;
    }

    if (adminListFragment != null && adminListFragment.isFragmentActive()) {
      if (adminListFragment != null) {
        adminListFragment.closeFragment();
        adminListFragment = null;
      }
      return;
    }

    if (bonusUserFragment != null && bonusUserFragment.isFragmentActive()) {
      setChatControlsVisible(true);
      if (bonusUserFragment != null) {
        bonusUserFragment.closeFragment();
        getSupportFragmentManager().beginTransaction().remove(bonusUserFragment)
            .commitAllowingStateLoss();
        bonusUserFragment = null;
        findViewById(R.id.layout_bonus_user).setVisibility(View.GONE);
      }
      return;
    }

    if (extraFragment != null && extraFragment.isActivityAlive()) {
      setChatControlsVisible(true);
      if (extraFragment != null) {
        extraFragment.closeFragment();
        getSupportFragmentManager().beginTransaction().remove(extraFragment).commitAllowingStateLoss();
        extraFragment = null;
      }
      return;
    }

    // While recording, back asks to stop instead of leaving.
    if (recordClient != null && recordClient.isRecording()) {
      if (callBack != null) {
        callBack.onStopRequested();
      }
      showStopLiveDialog();
      return;
    }

    // Nothing is open and no recording runs, so the activity closes normally.
    super.onBackPressed();
  }

  /**
   * Cancels the stop dialog if it is showing and forgets it.
   */
  private void dismissExitDialog() {
    if (exitDialog != null) {
      exitDialog.cancel();
      exitDialog = null;
    }
  }

  /**
   * Asks the host to confirm stopping. Only one dialog exists at a time; the message depends on
   * official, rank, new-star or leaderboard status, checked in that order.
   */
  public final void showStopLiveDialog() {
    if (exitDialog != null) {
      return;
    }

    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
    builder.setMessage(R.string.live_stop_confirm_msg);

    if (chatFragment != null) {
      if (chatFragment.isOfficialLive()) {
        builder.setMessage(R.string.live_stop_official_confirm_msg);
      } else if (chatFragment.isInRankActivity()) {
        if (chatFragment.isNewStarRank()) {
          builder.setMessage(R.string.rank_new_star_cancel_live_tips_1);
        } else {
          builder.setMessage(R.string.rank_stop_live_tips);
        }
      } else if (chatFragment.isNewStarCandidate()) {
        builder.setMessage(R.string.rank_new_star_cancel_live_tips_2);
      } else if (chatFragment.isLeaderboardStar()) {
        builder.setMessage(R.string.leaderboard_star_leave_tips);
      }
    }

    // "Finish" stops the live only if it is still recording; both buttons report which choice was
    // made, with separate ids for official and other lives.
    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int whichButton) {
        if (recordClient != null && recordClient.isRecording()) {
          stopLive();
        }
        if (isOfficialLive()) {
          PostALGDataUtil.postFunctionActive(1619);
        } else {
          PostALGDataUtil.postFunctionActive(1621);
        }
        exitDialog = null;
      }
    });

    builder.setNegativeButton(R.string.continue_x, new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int whichButton) {
        if (isOfficialLive()) {
          PostALGDataUtil.postFunctionActive(1618);
        } else {
          PostALGDataUtil.postFunctionActive(1620);
        }
        exitDialog = null;
      }
    });

    exitDialog = builder.create();
    // Dismissing the dialog in any way frees the slot for the next one.
    exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public final void onDismiss(DialogInterface dialog) {
        exitDialog = null;
      }
    });
    exitDialog.show();

    // Official lives style the "continue" button after show(), since the button exists only then.
    if (isOfficialLive()) {
      final Button negative = exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      if (negative != null) {
        negative.setTextColor(Color.parseColor("#FFFFFF"));
        negative.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_dialog);
      }
    }
  }

  /**
   * Official means a rank activity or a new-star candidate.
   */
  private boolean isOfficialLive() {
    return chatFragment != null && (chatFragment.isInRankActivity() || chatFragment.isNewStarCandidate());
  }

  @Override
  public final boolean isConnectedTo(String openid) {
    if (chatFragment != null) {
      return chatFragment.containsVcallUser(openid);
    }
    return false;
  }

  @Override
  public final void onGroupAudioOper(GroupAudioOperMsgContent msg) {
    if (chatFragment != null) {
      chatFragment.onGroupAudioOper(msg);
    }
  }

  @Override
  public final void onCoinInfoUpdated(KCoinInfo coinInfo) {
    if (endFragment != null) {
      endFragment.updateKcoin(coinInfo.hostCurrencyNum);
    }
  }

  @Override
  public final void updateKCoin(int kcoin) {
    if (endFragment != null) {
      endFragment.updateKcoin(kcoin);
    }
  }

  @Override
  public final void onCloseClick() {
    onBackPressed();
  }

  @Override
  public final void onRoomDisconnect() {
    stopLive();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    stateSaved = true;
    // Drops the saved fragment state stored under getFragmentsTag(), so fragments are not restored
    // from the bundle; only the video type is kept.
    String tag = getFragmentsTag();
    if (!TextUtils.isEmpty(tag)) {
      outState.remove(tag);
    }
    outState.putInt("save_state_vtype", videoType);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tells the stats the app is in the foreground; onPause says background.
    if (heartBeatStat != null) {
      heartBeatStat.setAppState(false);
    }
    stateSaved = false;

    // A host without a birthday gets the birthday dialog on every resume until one is set.
    if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().birthday)) {
      BirthdayDialog dialog = this.birthdayDialog;
      dialog.dialog.show();
      Window window = dialog.dialog.getWindow();
      window.setGravity(17);
      window.setBackgroundDrawable(new BitmapDrawable());
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.height = (int) dialog.context.getResources().getDimension(R.dimen.birthday_dialog_height);
      attributes.width = (int) dialog.context.getResources().getDimension(R.dimen.birthday_dialog_width);
      window.setGravity(17);
      window.setAttributes(attributes);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (heartBeatStat != null) {
      heartBeatStat.setAppState(true);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (prepareFragment != null && !hasFocus) {
      prepareFragment.dismissTagPopup();
    }
  }

  /**
   * Ends interactions in the app and on the server after a reconnect: two end messages go on
   * EventBus, then the seven-seat user list is cleared and the call view flag is updated. Server
   * answers are ignored.
   */
  private void sendVcallUpdateMessages(int showVcallView) {
    InteractEndMsgContent hostStopInteractMsg = new InteractEndMsgContent(0);
    hostStopInteractMsg.setIsMine(true);
    EventBus.getDefault().post(hostStopInteractMsg);

    InteractSevenEndContent vcallEndMsg = new InteractSevenEndContent(0);
    vcallEndMsg.setIsMine(true);
    EventBus.getDefault().post(vcallEndMsg);

    SevenHostNullUserMessage sevenNullUserMessage = new SevenHostNullUserMessage(getVideoId(),
        new AsyncActionCallback() {
          @Override
          public final void onResult(int resultCode, Object resultObj) {
          }
        });
    HttpManager.getInstance();
    HttpManager.send(sevenNullUserMessage);
    VcallUpDateTypeMessage updateMessage = new VcallUpDateTypeMessage(getVideoId(), videoType,
        showVcallView, new AsyncActionCallback() {
          @Override
          public final void onResult(int resultCode, Object resultObj) {
          }
        });
    HttpManager.getInstance();
    HttpManager.send(updateMessage);
  }

  /**
   * Tells the server the stream started, with play and share URLs and the room settings. A
   * reconnect skips the message, starts gift and video stats, reports code 12 and resets calls.
   */
  private void sendVideoStartPush(int serverAgent, int needJoinVcall, String playUrl, String shareUrl) {
    // The tick task counts nothing until a start is confirmed.
    pushStarted = false;
    if (!TextUtils.isEmpty(getVideoId())) {
      if (reconnectLive) {
        startGiftAndVideoStat();
        runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            LiveResultStat.reportLiveCode(12, getVideoId());
          }
        });
        sendVcallUpdateMessages(needJoinVcall);
        return;
      }

      // The IM type comes from the push settings for the client's room type, or 5 without
      // settings.
      LiveConfig.getInstance();
      LiveConfig.LivePushConfigData pushData = LiveConfig.getLiveConfig(recordClient.getRoomType(), true, false);
      VideoStartPushMessage pushMsg = new VideoStartPushMessage(AccountManager.getInstance().getUserId(),
          getVideoId(), liveTitle, serverAgent, needJoinVcall, playUrl, shareUrl, videoType, screenType,
          gameNameId, programmeId, liveTopicIds, topicTypeId, liveCity, sevenCallType,
          recordClient != null ? recordClient.getStreamID() : "",
          pushData == null ? 5 : pushData.getImType(),
          new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object resultObj) {
              // A 200 answer with a JSON body, or 1006 during a reconnect, counts as started. 1006
              // otherwise shows the country-code error dialog; other failures are ignored.
              if (resultCode == 200 && resultObj != null && resultObj instanceof JSONObject
                  || resultCode == 1006 && reconnectLive) {
                startGiftAndVideoStat();
                return;
              }
              if (resultCode == 1006) {
                runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                    showServerError(resultCode);
                  }
                });
              }
            }
          });
      HttpManager.getInstance();
      HttpManager.send(pushMsg);
    }
  }

  /**
   * Runs after a confirmed start: it loads gifts for the host's area, lets heart beats begin, arms
   * the 60-second watchdog and loads the video info.
   */
  private void startGiftAndVideoStat() {
    GiftsListManagerV2.getInstance()
        .fetchAreaGiftListAndNotify(AccountManager.getInstance().getCurrentAccount().area, getVideoId(), this);
    pushStarted = true;
    mainHandler.postDelayed(heartBeatTimeoutTask, 60000L);
    // The loaded info goes to the chat fragment, the dialog query and every registered event
    // callback; a failed query does nothing.
    NetVideoStatUtils.queryVideoInfo(getVideoId(), 0, new NetVideoStatUtils.IQueryVideoCallback() {
      @Override
      public final void onVideoInfoLoaded(VideoDataInfo info) {
        if (info != null) {
          videoInfo = info;
          updateChatFragmentVideoInfo();
          // Plain video lives mark the broadcast as resumable and commit service config on a
          // background thread.
          if (videoType == 1) {
            ConfigManager.getInstance();
            ConfigManager.putBoolean("uplive_continue", true);
            BackgroundThreadPool.post(new Runnable() {
              @Override
              public final void run() {
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).commitAll();
              }
            });
          }
          updateAnchorDialogQuery(videoInfo);
          VideoDataInfo loadedInfo = videoInfo;
          for (UpLiveEventBaseActivity.IUpLiveEventCallback callback : callbacks) {
            callback.onVideoDataUpdated(loadedInfo);
          }
        }
      }

      @Override
      public final void onQueryFailed() {
      }
    }, null);
  }

  /**
   * Rates the device for a nine-seat call: a point per CPU core, per GHz of the fastest core and
   * per GB of memory.
   */
  public final int getDeviceScore() {
    // For example 8 cores, a top clock of 2000000 kHz and 3.5 GB of memory score 8 + 2 + 3 = 13;
    // the divisions truncate.
    int cores = DeviceUtils.getCpuCoreCount();
    int ghz = DeviceUtils.getCpuMaxFreqKhz() / 1000000;
    int memoryGb = (int) (DeviceUtils.getTotalMemory(this) / (1024L * 1024L * 1024L));
    return cores + ghz + memoryGb;
  }

  /** The chest queue paused for a more-action dialog goes on when the dialog closes. */
  final void refreshChestState(boolean enabled) {
    // Does nothing when the chat fragment or its chest manager is missing.
    if (chatFragment != null && chatFragment.getChestManager() != null) {
      chatFragment.getChestManager().setQueueEnabled(enabled);
    }
  }

  @Override
  public final void onDataChanged() {
    // A cached gift list answers on the caller's thread (the push answer's): the panel is refreshed on the main thread.
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        if (chatFragment != null) {
          chatFragment.refreshGiftFragment();
        }
      }
    });
  }

  /**
   * True only when a client exists and reports recording.
   */
  public final boolean isRecording2() {
    KsyRecordClient ksyRecordClient = recordClient;
    return ksyRecordClient != null && ksyRecordClient.isRecording();
  }

  /**
   * Stops call-state updates and drops the listener; a second call does nothing.
   */
  private void stopPhoneListener() {
    if (phoneListenerRegistered) {
      phoneListenerRegistered = false;
      ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
          PhoneStateListener.LISTEN_NONE);
      phoneStateListener = null;
    }
  }

  /**
   * Handles screen-capture consent (101), appeal results (100) and permission settings (5), then
   * passes cover and photo results to the cover or prepare fragment.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The chat fragment sees every result first.
    if (chatFragment != null) {
      chatFragment.onActivityResult(requestCode, resultCode, data);
    }
    // Refusing screen capture closes the screen, since a game live cannot go on without it.
    if (requestCode == 101 && resultCode != RESULT_OK) {
      CustomToast.showTextRes(this, R.string.live_game_screen_record_tip, 1000);
      finish();
      return;
    }
    // With consent the stream starts first, and the capture surface comes from the client, so the
    // virtual display has a target at the size set in switchToLiveMode.
    if (requestCode == 101 && resultCode == RESULT_OK) {
      if (isApi21() && projectionManager != null) {
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        startRecordFlow();
        // The capture surface is requested once per activity.
        if (screenRecordSurface == null) {
          screenRecordSurface = recordClient.startScreenRecord();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", screenRecordWidth, screenRecordHeight,
            metrics.densityDpi, 16, screenRecordSurface, null, null);
      }
    } else if (requestCode == 100) {
      // An appeal answered with both an id and a reason shows the appealed forbid dialog; every
      // other case closes the screen.
      if (data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          final String appealId = bundle.getString("appeal_id");
          final String reason = bundle.getString("forbid_reason");
          if (!TextUtils.isEmpty(appealId) && !TextUtils.isEmpty(reason)) {
            new NewForbidDialog(this, reason, NewForbidDialog.Type.FROM_APPEALED, appealId, 2).show();
          } else {
            finish();
          }
        } else {
          finish();
        }
      } else {
        finish();
      }
    } else if (requestCode == 5) {
      // Permission Request
      if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraMicPhonePermissions)) {
        // Permissions still missing after the settings page bring the denied dialog back.
        PermissionUtil.showPermissionDeniedDialog(this, PermissionUtil.cameraMicPhonePermissions, true, 5);
      } else {
        setPreviewBackground(-1);
        switchToPrepareMode();
      }
    }

    // The support library packs a fragment's index above the low 16 bits of the request code, so 0
    // here means the activity itself started the request.
    int rqCode = requestCode >> 16;
    // The cover page takes results before the prepare page; with neither there is nothing to
    // forward.
    Fragment fragment = coverFragment != null ? coverFragment : prepareFragment;
    if (fragment == null) {
      return;
    }
    if (requestCode == 128 || requestCode == 127) {
      fragment.onActivityResult(requestCode, resultCode, data);
    } else if (rqCode == 0) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  // The cover dialog's choices: the crop result (127) or the photo (128) comes back through
  // onActivityResult to the chat fragment, whose cover dialog holds these crop params.
  public final void pickCoverFromGallery(CropParams params) {
    params.b = CropHelper.a();
    params.k = true;
    params.l = CompressImageUtils.a();
    Intent intent = CropHelper.a(params);
    // A null intent and a failed start both fall through to the last call; a started request comes
    // back with code 127.
    if (intent != null) {
      try {
        PermissionUtil.startActivityForResultWithPermissions(this, intent, PermissionUtil.storagePermissions, 127);
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    CropHelper.c();
  }

  public final void takeCoverPhoto(CropParams params) {
    params.b = CropHelper.a();
    params.k = true;
    params.l = CompressImageUtils.a();
    Intent intent = CropHelper.b(params);
    // The camera request comes back with code 128; with no intent a "try later" toast is shown.
    if (intent != null) {
      PermissionUtil.startActivityForResultWithPermissions(this, intent, PermissionUtil.cameraStorageGroupPermissions, 128);
    } else {
      ToastUtils.show(this, getString(R.string.try_later), Toast.LENGTH_SHORT);
    }
  }

  /**
   * The title typed on the prepare page, else the loaded video's title, else "".
   */
  public final String getLiveUrlOrEmpty() {
    if (!TextUtils.isEmpty(liveTitle)) {
      return liveTitle;
    }
    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.title)) {
      return videoInfo.title;
    }
    return "";
  }

  /**
   * Shows a toast and, once the chat room is joined, sends the ask-follow message as the host.
   */
  public final void onAskFollowSent() {
    ToastUtils.showResId(getActivity(), R.string.up_live_ask_follow_sent, Toast.LENGTH_SHORT);
    IMStateMachine machine = imStateMachine;
    if (machine.isJoinedChatroom) {
      ActressAskFollowerMsgContent msg = new ActressAskFollowerMsgContent(machine.hostUid, machine.fallbackNickName,
          machine.headUrl);
      msg.setIsMine(true);
      machine.sendMessage(msg, machine.videoId);
    }
  }

  /**
   * Reports whether recording was on ("1") or not ("2"), then asks to confirm while recording or
   * closes the screen otherwise.
   */
  public final void onEndLiveRequested() {
    new BaseTracerImpl("kewl_70022").putString("liveid2", getVideoId())
        .putString("end", isRecording2() ? "1" : "2").report();
    KsyRecordClient client = recordClient;
    if (client != null && client.isRecording()) {
      showStopLiveDialog();
      return;
    }
    finish();
  }

  /**
   * A working client draws the sticker itself; otherwise the URL goes to the face callback, if one
   * is set.
   */
  public final void applySticker(StickerBean data) {
    KsyRecordClient ksyRecordClient = recordClient;
    if (ksyRecordClient != null && ksyRecordClient.isWorking()) {
      recordClient.selectFace(data);
      return;
    }
    if (faceShowCallback != null) {
      faceShowCallback.onFaceShow(data.url);
    }
  }

  public final void setScaleType(int scaleType) {
    this.scaleType = scaleType;
  }

  /**
   * Ignored unless the client is working.
   */
  public final void setPreviewScale(float scale) {
    KsyRecordClient ksyRecordClient = recordClient;
    if (ksyRecordClient != null && ksyRecordClient.isWorking()) {
      recordClient.setPreviewScale(scale);
    }
  }

  /**
   * Stored for later; it is handed to the client only when the client is already working.
   */
  public final void setFaceShowCallback(FaceLayer.FaceShowCallback callback) {
    this.faceShowCallback = callback;
    KsyRecordClient ksyRecordClient = recordClient;
    if (ksyRecordClient != null && ksyRecordClient.isWorking()) {
      recordClient.setFaceShowListener(callback);
    }
  }

  public final void restoreFace() {
    KsyRecordClient ksyRecordClient = recordClient;
    if (ksyRecordClient != null && ksyRecordClient.isWorking()) {
      recordClient.restore();
    }
  }

  public final boolean hasFace() {
    return programmeId != 0;
  }

  /**
   * Ends with state 15: with a preview only the recording is stopped, otherwise the end page is
   * shown.
   */
  public final void onFaceBackClicked() {
    KsyRecordClient client = recordClient;
    if (client != null && client.isPreviewing()) {
      stopLiveRecord(15);
      return;
    }
    toLiveEndState(15, false, 0);
  }

  /**
   * Values above 0 are drawable ids; 0 or -1 clear the background.
   */
  public final void setPreviewBackground(int bgResId) {
    if (previewSurface == null) {
      return;
    }
    if (bgResId > 0) {
      previewSurface.setBackgroundResource(bgResId);
      return;
    }
    previewSurface.setBackground(null);
  }

  /**
   * Turns the camera and its surface off or on; does nothing without a client.
   */
  public final void setCameraOff(boolean off) {
    if (recordClient == null) {
      return;
    }
    if (off) {
      previewSurface.setVisibility(View.GONE);
      recordClient.stopCameraPreview();
    } else {
      previewSurface.setVisibility(View.VISIBLE);
      recordClient.startCameraPreview();
    }
  }

  /**
   * Replaces the cover page with the prepare page once a cover exists, unless state was saved or
   * this is a game live.
   */
  public final void showPrepareFragment() {
    if (coverFragment != null && !stateSaved && liveGameType == 0) {
      pendingTransaction = getSupportFragmentManager().beginTransaction();
      if (videoType == 2) {
        prepareFragment = new UpLiveGamePrepareFragment();
      } else {
        prepareFragment = new UpLivePrepareFragment();
      }
      initPrepareFragment(prepareFragment);
      pendingTransaction.replace(R.id.fragment_container_upload, prepareFragment);
      pendingTransaction.commitAllowingStateLoss();
      coverFragment = null;
      prepareFragment.setRootVisible(true);
      return;
    }
    // A game live with an uploaded cover and a push address skips the prepare page and starts at
    // once.
    if (isActivityAlive() && coverFragment != null && liveGameType != 0
        && isUploadedCover(AccountManager.getInstance().getCurrentAccount().bigFace)
        && !TextUtils.isEmpty(getPushUrl())) {
      removeCoverFragment();
      onFallback();
    }
  }

  /**
   * Puts up a fresh prepare page (seven-seat results are passed to non-game pages), makes sure a
   * room exists for the current type and starts the preview.
   */
  public final void showPrepareMode() {
    if (!stateSaved && liveGameType == 0) {
      pendingTransaction = getSupportFragmentManager().beginTransaction();
      if (videoType == 2) {
        prepareFragment = new UpLiveGamePrepareFragment();
      } else {
        prepareFragment = new UpLivePrepareFragment();
        SevenVCallCheckTypeMessage.Result result = this.sevenCheckResult;
        if (result != null) {
          prepareFragment.setSevenCheckResult(result);
        }
      }
      initPrepareFragment(prepareFragment);
      pendingTransaction.replace(R.id.fragment_container_upload, prepareFragment);
      pendingTransaction.commitAllowingStateLoss();
      prepareFragment.setRootVisible(true);
    }
    // Requests a room only if this type has no answer yet.
    reportCoverState();
    if (!isScreenRecordMode()) {
      recordClient.startPreview();
      markStage(1);
    }
  }

  /**
   * Sends requestCreateVideo when the current type's answer is still missing; it does nothing
   * otherwise.
   */
  public final void reportCoverState() {
    if (videoType == 2 && gameVideoInfo == null) {
      requestCreateVideo(videoType);
      return;
    }
    if (videoType == 8 && sevenVideoInfo == null) {
      requestCreateVideo(videoType);
      return;
    }
    if (videoType == 10 && audioVideoInfo == null) {
      requestCreateVideo(videoType);
      return;
    }
    if (videoType != 2 && videoType != 8 && videoType != 10 && normalVideoInfo == null) {
      requestCreateVideo(videoType);
    }
  }

  /**
   * Passes pay type, bitrate, preselected tags, source, topic pair, mode and video id to a prepare
   * page; null does nothing.
   */
  private void initPrepareFragment(UpLivePrepareFragment fragment) {
    if (fragment != null) {
      // Screen-record mode hands the push address to the page as its selected topic.
      if (isScreenRecordMode()) {
        prepareFragment.onTopicSelected(getPushUrl());
      }
      fragment.setBeautyLevel(getPayType());
      fragment.showStarPopup(getBitrateInfo());
      fragment.preselectedTags = requestTags;
      fragment.entryType = source;
      fragment.setTopicInfo(requestTagOne, requestTagTwo);
      fragment.setLiveMode(videoType);
      fragment.setLiveId(getVideoId());
    }
  }

  /**
   * Alive means neither finishing nor destroyed.
   */
  private boolean isActivityAlive() {
    return !isFinishing() && !isDestroyed();
  }

  public final void onLocationResolved() {
    if (prepareFragment != null) {
      locationCity = prepareFragment.locationCity;
      location = prepareFragment.getLastLocation();
    }
  }

  /**
   * Collects the prepare page's choices, reports type and game name, and starts the broadcast
   * through onFallback.
   */
  public final void startLiveWithInfo(String title, String tagOne, String tagTwo, int screenType, int gameNameId,
      boolean pcLive, int programmeId, String liveTopicIds, long topicTypeId, String liveCity,
      int sevenCallType, VideoTopicInfo topicInfo) {
    if (!TextUtils.isEmpty(title)) {
      this.liveTitle = title;
      // With a Japanese country code the title goes through trimText; elsewhere through
      // String.trim.
      if (GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())) {
        this.liveTitle = com.cmcm.user.login.presenter.util.StringUtil.trimText(this.liveTitle);
      } else {
        this.liveTitle = this.liveTitle.trim();
      }
    }

    if (isVoiceMode()) {
      // Voice lives use the topic's colour (hex without "#") as background, else the default voice
      // colour.
      if (topicInfo != null && !StringUtil.isEmpty(topicInfo.bgColor)) {
        audioBackground.setBackgroundColor(Color.parseColor("#" + topicInfo.bgColor));
      } else {
        audioBackground.setBackgroundResource(R.color.voice_bg);
      }
    }

    this.requestTagOne = tagOne;
    this.requestTagTwo = tagTwo;
    this.screenType = screenType;
    this.gameNameId = gameNameId;
    this.pcLive = pcLive;
    this.programmeId = programmeId;
    this.topicTypeId = topicTypeId;
    this.liveTopicIds = liveTopicIds;
    this.liveCity = liveCity;
    this.sevenCallType = sevenCallType;
    // Location and its on/off flag ("1" or "2") come from the prepare page when it exists.
    if (prepareFragment != null) {
      locationCity = prepareFragment.locationCity;
      location = prepareFragment.getLastLocation();
      liveExtraFlag = prepareFragment.isLocationEnabled() ? "1" : "2";
    }

    new BaseTracerImpl("kewl_live_type")
        .putString("type1", TextUtils.isEmpty(this.requestTagTwo) ? "0" : this.requestTagTwo)
        .report();
    BaseTracer tracer = new BaseTracerImpl("kewl_gamename_anchor")
        .putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", getVideoId());
    tracer.put("gamename", gameNameId);
    tracer.report();

    onFallback();
  }

  /**
   * Removes the prepare page and hides its container; skipped after state was saved.
   */
  public final void removePrepareFragment() {
    if (prepareFragment != null && !stateSaved) {
      pendingTransaction = getSupportFragmentManager().beginTransaction();
      pendingTransaction.remove(prepareFragment);
      pendingTransaction.commitAllowingStateLoss();
      prepareFragment = null;
      uploadContainer.setVisibility(View.GONE);
    }
  }

  public final void removeCoverFragment() {
    if (coverFragment != null && !stateSaved) {
      coverFragment.hideRootView();
      pendingTransaction = getSupportFragmentManager().beginTransaction();
      pendingTransaction.remove(coverFragment);
      pendingTransaction.commitAllowingStateLoss();
      coverFragment = null;
      uploadContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the beam view on the next main-loop pass, checking again that the chat fragment is still
   * visible.
   */
  public final void showBeamView() {
    if (chatFragment != null && chatFragment.isVisible()) {
      mainHandler.post(new Runnable() {
        @Override
        public final void run() {
          if (chatFragment != null && chatFragment.isVisible()) {
            chatFragment.showBeamView();
          }
        }
      });
    }
  }

  /**
   * Calls the callback with the result if there is one.
   */
  private static void notifyCommandResult(VideoUtil.CommandDelegate.Callback callback, boolean success,
      Object data) {
    if (callback != null) {
      callback.onResult(success, data);
    }
  }

  /**
   * Only a screenshot while recording can succeed; every other case reports failure at once.
   */
  @Override
  public final void onCommand(VideoUtil.Command cmd, final VideoUtil.CommandDelegate.Callback callback) {
    if (isRecording2()) {
      if (cmd == VideoUtil.Command.CMD_SCREENSHOT) {
        // Runs on the main thread because it reads the root view's drawing cache.
        mainHandler.post(new Runnable() {
          @Override
          public final void run() {
            if (isRecording2()) {
              try {
                final Bitmap video = captureScreenBitmap();
                if (video != null && video.getWidth() > 0 && video.getHeight() > 0) {
                  final View rootView = findViewById(R.id.root_view);
                  // The drawing-cache setting is restored on each path that got past the video
                  // checks.
                  final boolean enabled = rootView.isDrawingCacheEnabled();
                  rootView.setDrawingCacheEnabled(true);
                  final Bitmap overlay = rootView.getDrawingCache();
                  if (overlay != null && overlay.getWidth() > 0 && overlay.getHeight() > 0) {
                    BitmapUtil.getInstance();
                    // The overlay is scaled to 360 pixels wide: a 1080-wide overlay gets 1/3.
                    final Bitmap bitmap = BitmapUtil.overlayScaled(video, overlay,
                        360.0F / overlay.getWidth());
                    rootView.setDrawingCacheEnabled(enabled);
                    if (bitmap != null) {
                      notifyCommandResult(callback, true, bitmap);
                      return;
                    }
                    notifyCommandResult(callback, false, null);
                    return;
                  }
                  rootView.setDrawingCacheEnabled(enabled);
                  notifyCommandResult(callback, false, null);
                  return;
                }
                notifyCommandResult(callback, false, null);
                return;
              } catch (Throwable t) {
              }
            }
            // Reached when recording ended before the post ran or an error was swallowed.
            notifyCommandResult(callback, false, null);
          }
        });
        return;
      }
      notifyCommandResult(callback, false, null);
      return;
    }
    notifyCommandResult(callback, false, null);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request 1 belongs to the prepare page when it exists.
    if (requestCode == 1) {
      UpLivePrepareFragment fragment = prepareFragment;
      if (fragment != null) {
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return;
      }
    }
    if (requestCode == 5) {
      // Permission Request
      if (PermissionUtil.hasAnyPermissionMissing(permissions)) {
        // A missing permission shows the denied dialog; otherwise the guide background is cleared
        // and preparation starts.
        PermissionUtil.showPermissionDeniedDialog(this, permissions, true, 5);
        return;
      }
      setPreviewBackground(-1);
      switchToPrepareMode();
    }
  }

  @Override
  public final void handleHomeKey() {
    super.handleHomeKey();
    hideSoftInput();
  }

  @Override
  public final void handleScreenOff() {
    super.handleScreenOff();
    hideSoftInput();
  }

  /**
   * Seven-seat lives first slide the preview and mask back to their normal position over 500 ms;
   * the callback runs when the slide ends, or at once for other types.
   */
  public final void playNineVcallAnimation(final UpLivePrepareFragment.NineVcallAniEndCallBack tempCallBack) {
    if (videoType == 8) {
      final ValueAnimator valueAnimator = ValueAnimator.ofFloat(previewSurface.getTranslationY(), 0.0F);
      valueAnimator.setDuration(500L);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
          final float value = (Float) animation.getAnimatedValue();
          previewSurface.setTranslationY(value);
          sevenMaskLayout.setTranslationY(value);
        }
      });
      valueAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
          tempCallBack.onEnd();
        }
      });
      valueAnimator.start();
      return;
    }
    tempCallBack.onEnd();
  }

  /**
   * Resets the preview offset and shows the mask 65 dp down, with beam type 8.
   */
  public final void showBeamViewLayout() {
    previewSurface.setTranslationY(0.0F);
    sevenMaskLayout.setVisibility(View.VISIBLE);
    sevenMaskLayout.setTranslationY(DimenUtils.dpToPx(65.0F));
    recordClient.setBeamType(8);
  }

  /**
   * Fills the mask with a 3x3 grid: the host's cell at the seven-seat config's hostIndex, and the
   * other eight cells numbered 0 to 7 in order.
   */
  public final void showNineGridLayout(int voiceCallType) {
    VCallUser.needRefresh = true;
    ViewGroup maskLayout = this.sevenMaskLayout;
    if (maskLayout != null) {
      maskLayout.removeAllViews();
      int headerIndex = 0;
      // Cell bounds come from Beam9DimensUtils for the screen.
      for (int i = 0; i < 9; i++) {
        Rect rect = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
        layoutParams.setMarginStart(rect.left);
        layoutParams.topMargin = rect.top;
        LiveConfig.getInstance();
        if (i == LiveConfig.getSevenConfig().hostIndex) {
          SevenInformationHostGroupView hostView = new SevenInformationHostGroupView(this);
          hostView.setVoiceMode(voiceCallType == 1);
          hostView.setUserName(AccountManager.getInstance().getCurrentAccount().nickname);
          hostView.setIsHost(true);
          hostView.setVisibility(View.VISIBLE);
          hostView.loadHeadIcon(AccountManager.getInstance().getCurrentAccount().face);
          hostView.setLayoutParams(layoutParams);
          sevenMaskLayout.addView(hostView);
        } else {
          ImageView imageView = new ImageView(getActivity());
          imageView.setLayoutParams(layoutParams);
          // Visibility 0 uses a background picked by cell order; other values use the "free, no
          // user" image.
          imageView.setImageResource(getSevenVisibility() == 0
              ? SevenVcallHostControl.bgResIds[headerIndex]
              : R.drawable.nine_free_nouser);
          imageView.setBackgroundColor(369098751);
          imageView.setScaleType(ImageView.ScaleType.CENTER);
          sevenMaskLayout.addView(imageView);
          headerIndex++;
        }
      }
    }
    // Preview and mask move 190 dp down together, so the grid lines up with the video.
    float offset = DimenUtils.dpToPx(190.0F);
    previewSurface.setTranslationY(offset);
    sevenMaskLayout.setVisibility(View.VISIBLE);
    sevenMaskLayout.setTranslationY(offset);
    // The client learns the host cell and beam type 8 when it exists.
    final KsyRecordClient ksyRecordClient = recordClient;
    if (ksyRecordClient != null) {
      LiveConfig.getInstance();
      ksyRecordClient.setHostIndex(LiveConfig.getSevenConfig().hostIndex);
      recordClient.setBeamType(8);
    }
  }

  /**
   * Hides the mask at once; the preview offset and beam type reset after 100 ms when delayed,
   * otherwise immediately.
   */
  public final void hideSevenMask(boolean delayed) {
    sevenMaskLayout.setVisibility(View.GONE);
    sevenMaskLayout.setTranslationY(DimenUtils.dpToPx(65.0F));
    Runnable delayRunnable = new Runnable() {
      @Override
      public final void run() {
        previewSurface.setTranslationY(0.0F);
        if (recordClient != null) {
          recordClient.setBeamType(0);
        }
      }
    };
    if (delayed) {
      mainHandler.postDelayed(delayRunnable, 100L);
      return;
    }
    delayRunnable.run();
  }

  /**
   * True while the end fragment exists and is alive.
   */
  public final boolean isEndPageShowing() {
    return endFragment != null && endFragment.isActivityAlive();
  }

  /**
   * Room id of the current type's answer, or "" before it arrives; an empty id is reported as a
   * bug on each call.
   */
  public final String getVideoId() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    String vid = info != null ? info.roomId : "";
    if (StringUtil.isEmpty(vid)) {
      reportBadVideoId(vid, videoType);
    }
    return vid;
  }

  private int getLiveMode() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    return info != null ? info.liveMode : 0;
  }

  /**
   * The answer's width, or the preview width when that is 0 or no answer exists.
   */
  private int getVideoWidth() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    int width = info != null ? info.videoWidth : 0;
    if (width == 0 && recordClient != null) {
      width = recordClient.getPreviewWidth();
    }
    return width;
  }

  /**
   * Height comes from extraFlagB, with the same fallback to the preview.
   */
  private int getVideoHeight() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    int height = info != null ? info.extraFlagB : 0;
    if (height == 0 && recordClient != null) {
      height = recordClient.getPreviewHeight();
    }
    return height;
  }

  public final int getFrameRate() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    return info != null ? info.frameRate : 0;
  }

  public final String getSdkType() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    return info != null ? info.streamKey : "";
  }

  /**
   * The push address is stored in the answer's title field; "" without an answer.
   */
  private String getPushUrl() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    return info != null ? info.title : "";
  }

  /**
   * The room key is stored in the answer's description field.
   */
  private String getRoomKey() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    return info != null ? info.description : "";
  }

  /**
   * Pay type from the game answer, else the plain answer, else 0, whatever the current type.
   */
  private int getPayType() {
    if (gameVideoInfo != null) {
      return gameVideoInfo.payType;
    }
    if (normalVideoInfo != null) {
      return normalVideoInfo.payType;
    }
    return 0;
  }

  private int getBitrateInfo() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    return info != null ? info.videoRate : 0;
  }

  /**
   * Picks the answer for videoType and remembers its room id for onDestroy's log upload.
   */
  public final CreateVideoInfo getCurrentCreateVideoInfo() {
    KewlLiveLogger.log("getCurrentCreateVideoInfo:     mvtype { " + videoType + " }");
    CreateVideoInfo info;
    if (videoType == 2) {
      info = gameVideoInfo;
    } else if (videoType == 8) {
      info = sevenVideoInfo;
    } else if (videoType == 10) {
      info = audioVideoInfo;
    } else {
      info = normalVideoInfo;
    }
    if (info != null) {
      lastVideoId = info.roomId;
    }
    return info;
  }

  public final int getSevenVisibility() {
    return sevenVideoInfo != null ? sevenVideoInfo.visibility : 0;
  }

  /**
   * Stages seen here: 1 preview started, 2 create request sent, 3 answer received, 4 start
   * requested, 5 recording started, 6 push role decided.
   */
  final void markStage(int stage) {
    if (liveController != null) {
      liveController.markStage(stage);
    }
  }

  /**
   * Opens the sticker and beauty dialog once the face model is ready; otherwise it starts the
   * model download and shows its progress.
   */
  public final void showStickerDialog(int effectSource, FragmentManager manager,
      final UpLiveEffectDialogFragmentCallBack dialogCallBack) {
    this.effectSource = effectSource;
    // The effect source is stored even when no manager is given.
    if (manager == null) {
      return;
    }
    StickerManager.getInstance();
    if (!StickerManager.isFaceModelReady()) {
      StickerManager.getInstance();
      StickerManager.downloadFaceModel();
      Toast.makeText(getBaseContext(),
          getBaseContext().getString(R.string.facemodel_loading, faceModelProgress + "%"), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    ConfigManager.getInstance();
    ConfigManager.putBoolean("config_uplive_beauty_red", false);
    BeautyCommonReport.reportTabClick(getVideoId(), this.effectSource, BeautyCommonReport.tabSticker);
    // The dialog gets the current beauty values, sticker, list and filter index, and the four
    // cloud defaults.
    this.stickersDialog = StickersTabDialogFragment.newInstance(beautyData, currentSticker, stickerList,
        filterIndex);
    StickersTabDialogFragment dialog = this.stickersDialog;
    dialog.defaultBuff = defaultBeautyBuff;
    dialog.defaultEye = defaultBeautyEye;
    dialog.defaultFace = defaultBeautyFace;
    dialog.defaultWhite = defaultBeautyWhite;
    dialog.filterInterface = new StickersTabDialogFragment.StickerAndFilterInterface() {
      @Override
      public final void onStickerClicked(View view) {
        // Statuses 1 and 5 apply the sticker; 2 and 3 start a download and set 4 (3 is set on a
        // failed download, 4 while progress arrives); other statuses are ignored.
        if (view != null && view instanceof StickersItemView2) {
          StickersItemView2 itemView = (StickersItemView2) view;
          byte status = itemView.getStatus();
          if (1 != status && 5 != status) {
            if (3 == status || 2 == status) {
              StickersItem data = itemView.getData();
              if (data != null) {
                // Sticker downloads unzip, overwrite, show no notification and use priority 2; the
                // start time is kept for the report.
                DownloadInfo.Builder builder = new DownloadInfo.Builder(data.url);
                builder.type = "stickerSrc";
                builder.id = data.id;
                builder.unzip = true;
                builder.overwrite = true;
                builder.showNotification = false;
                builder.priority = 2;
                DownloadInfo info = builder.build();
                DownloadUtil.getInstance();
                DownloadUtil.enqueue(info);
                stickerDownloadStartTimes.put(data.id, System.currentTimeMillis());
                itemView.setStatus((byte) 4);
              }
            }
            return;
          }
          selectSticker(itemView.getData());
        }
      }

      @Override
      public final void onFilterSelected(FilterItem item, int index) {
        // Filters switch at once on the client; tab 0 is the beauty tab.
        filterIndex = index;
        if (recordClient != null) {
          recordClient.switchFilter(item.type, 0);
        }
        BeautyCommonReport.reportFilterSelect(getVideoId(), UpLiveActivity.this.effectSource, index);
      }

      @Override
      public final void onTabSelected(int index) {
        beautyTabSelected = index == 0;
        BeautyCommonReport.reportTabClick(getVideoId(), UpLiveActivity.this.effectSource, index + 2);
      }
    };
    // Closing the dialog shows the prepare page's top edit again, reports the final beauty values
    // and forgets the dialog.
    this.stickersDialog.dismissListener = new StickersTabDialogFragment.OnDismissListener() {
      @Override
      public final void onDismiss() {
        dialogCallBack.onDialogDismiss();
        if (prepareFragment != null) {
          prepareFragment.setTopEditVisible(true);
        }
        if (beautyData != null) {
          int buff = beautyData.beautyBuff;
          int eye = beautyData.beautyEye;
          int face = beautyData.beautyFace;
          int white = beautyData.beautyWhite;
          BeautyCommonReport.reportBeautyValues(getVideoId(), UpLiveActivity.this.effectSource, buff, white,
              eye, face);
        }
        beautyTabSelected = true;
        stickersDialog = null;
      }
    };
    this.stickersDialog.show(manager, "StickersDialogFragment_UpLive");
    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("sticker_panel_has_show", true);
    dialogCallBack.onDialogShow();
    UpLivePrepareFragment fragment = prepareFragment;
    if (fragment != null) {
      fragment.setTopEditVisible(false);
    }
    // The sticker list is fetched once per activity while empty; the flag stops a second request
    // in flight.
    List<StickersItem> stickers = this.stickerList;
    if (stickers == null || stickers.isEmpty()) {
      if (stickerListLoading.getAndSet(true)) {
        return;
      }
      AnchorStickerListMessage message = new AnchorStickerListMessage(AccountManager.getInstance().getUserId(),
          new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object result) {
              // Cleared before posting, so a failure still allows a later request.
              stickerListLoading.set(false);
              mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                  if (resultCode == 1) {
                    if (result != null && result instanceof AnchorStickerListMessage.Result) {
                      stickerList = ((AnchorStickerListMessage.Result) result).stickers;
                      StickersItem item = new StickersItem();
                      item.name = "";
                      item.id = "0";
                      // The empty "no sticker" item goes first, so real stickers start at index 1.
                      stickerList.add(0, item);
                      updateStickerList(stickerList);
                    }
                  }
                }
              });
            }
          });
      HttpManager.getInstance();
      HttpManager.send(message);
    }
  }

  /**
   * Download progress may arrive off the main thread: face-model progress is stored, and sticker
   * updates change their item view through mainHandler.
   */
  @Override
  public final void onUpdate(final DownloadRequest request) {
    String key = request.downloadInfo.id;
    if (StickerManager.getFaceModelKey().equals(key)) {
      faceModelProgress = (int) request.getProgress();
      new StringBuilder("onDownloadStateChanged: ").append(faceModelProgress);
      return;
    }
    // Sticker updates matter only while the dialog is added and shows an item for this id.
    if (!TextUtils.isEmpty(request.downloadInfo.id)) {
      StickersTabDialogFragment dialog = this.stickersDialog;
      if (dialog != null && dialog.isAdded()) {
        final StickersItemView2 itemView;
        if (stickersDialog.stickerPanel != null) {
          itemView = stickersDialog.stickerPanel.findItemView(key);
        } else {
          itemView = null;
        }
        if (itemView == null) {
          return;
        }
        // Ready to unzip counts as done: the item becomes 1 and the download time is reported if a
        // start time was stored.
        if (request.isReadyToUnzip()) {
          mainHandler.post(new Runnable() {
            @Override
            public final void run() {
              itemView.setStatus((byte) 1);
            }
          });
          if (stickerDownloadStartTimes.get(itemView.getData().id) != null) {
            long downloadTime = System.currentTimeMillis()
                - stickerDownloadStartTimes.get(itemView.getData().id).longValue();
            if (!TextUtils.isEmpty(getVideoId())) {
              int pageType = TextUtils.equals("3002", itemView.getData().type)
                  ? BeautyCommonReport.specialPageType : BeautyCommonReport.normalPageType;
              BeautyCommonReport.reportStickerClick(Integer.parseInt(itemView.getData().id), 1, downloadTime,
                  getVideoId(), effectSource, pageType);
            }
          }
        } else {
          // Status 2 shows progress as a 0 to 1 fraction, for example 45 becomes 0.45.
          if (request.status == 2) {
            mainHandler.post(new Runnable() {
              @Override
              public final void run() {
                new StringBuilder("getProgress  : ").append(request.getProgress()).append("  ")
                    .append(request.downloadInfo.id);
                itemView.setStatus((byte) 4);
                itemView.setDownloadProgress(request.getProgress() * 1.0F / 100.0F);
              }
            });
            return;
          }
          if (request.isFailed()) {
            mainHandler.post(new Runnable() {
              @Override
              public final void run() {
                itemView.setStatus((byte) 3);
              }
            });
          }
        }
      }
    }
  }

  /**
   * Applies a sticker after the face-model and anchor-level checks, reporting how long the
   * previous non-empty sticker was used.
   */
  public final void selectSticker(StickersItem item) {
    if (item == null) {
      return;
    }
    StickerManager.getInstance();
    if (!StickerManager.isFaceModelReady()) {
      StickerManager.getInstance();
      StickerManager.downloadFaceModel();
      Toast.makeText(getBaseContext(),
          getBaseContext().getString(R.string.facemodel_loading, faceModelProgress + "%"), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    // Stickers above the host's anchor level show a lock toast.
    if (AccountManager.getInstance().getCurrentAccount().anchorLevel < item.getAnchorLevel()) {
      CustomToast.showText(getActivity(), getString(R.string.maskgame_lock_tip), 1000);
      return;
    }
    String newId = item.id;
    StickerBean bean = currentSticker;
    if (bean != null && !TextUtils.equals("0", bean.id)) {
      // Picking the same sticker again keeps its start time, so its report covers the whole time
      // it stayed on.
      if (!TextUtils.equals(newId, bean.id)) {
        long stickerDuration = System.currentTimeMillis() - stickerStartTime;
        if (!TextUtils.isEmpty(getVideoId())) {
          int pageType = TextUtils.equals("3002", currentSticker.type)
              ? BeautyCommonReport.specialPageType : BeautyCommonReport.normalPageType;
          BeautyCommonReport.reportStickerClick(Integer.parseInt(currentSticker.id), 2, stickerDuration,
              getVideoId(), effectSource, pageType);
        }
        stickerStartTime = System.currentTimeMillis();
      }
    } else {
      stickerStartTime = System.currentTimeMillis();
    }
    currentSticker = item;
    applySticker(currentSticker);
    StickersTabDialogFragment dialog = this.stickersDialog;
    if (dialog != null) {
      if (dialog.stickerPanel != null) {
        dialog.stickerPanel.setSelected(currentSticker);
      }
    }
  }

  /**
   * Dismisses while state loss is allowed, only when added and attached.
   */
  public final void dismissStickersDialog() {
    StickersTabDialogFragment dialog = this.stickersDialog;
    if (dialog != null && dialog.isAdded() && this.stickersDialog.getFragmentManager() != null) {
      this.stickersDialog.dismissAllowingStateLoss();
    }
  }

  /**
   * Flips between 1 and 0; from -1 it becomes 1. The switch is reported only before recording.
   */
  public final void switchCamera() {
    if (recordClient != null) {
      cameraFacing = cameraFacing == 1 ? 0 : 1;
      if (!recordClient.isRecording()) {
        new BaseTracerImpl("kewl_60005").putString("kid", cameraFacing == 1 ? "1" : "2").report();
      }
      recordClient.switchCamera();
    }
  }

  public final String getShareUrl() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    if (info != null) {
      return info.category;
    }
    return "";
  }

  /**
   * Resumes a paused working client; seven-seat lives pass true.
   */
  private void resumeRecordIfPaused() {
    pushUnstable = false;
    KsyRecordClient client = recordClient;
    if (client != null && client.isWorking() && recordClient.isPaused()) {
      recordClient.resumeRecord(videoType == 8);
    }
  }

  private void pauseRecordIfWorking() {
    pushUnstable = false;
    KsyRecordClient client = recordClient;
    if (client != null && client.isWorking() && !recordClient.isPaused()) {
      recordClient.pauseRecord();
    }
  }

  /**
   * Pushes the 60-second watchdog back after a good heart beat.
   */
  private void resetHeartBeatTimeout() {
    mainHandler.removeCallbacks(heartBeatTimeoutTask);
    mainHandler.postDelayed(heartBeatTimeoutTask, 60000L);
  }

  private void dismissPopup() {
    PopupWindow popup = this.popupWindow;
    if (popup != null && popup.isShowing()) {
      popupWindow.dismiss();
      popupWindow = null;
    }
  }

  /**
   * Sends two heart beats per cycle: the plain one, whose answer may end the live, and the QoS one
   * with call count, users and mode.
   */
  private void reportHeartBeat() {
    KewlLiveLogger.log("reportHeartBeat:     vid { " + getVideoId() + " }");
    if (!TextUtils.isEmpty(getVideoId())) {
      HeartBeatMessage message = new HeartBeatMessage(getVideoId(), getServerIp(), heartBeatCallback);
      HttpManager.getInstance();
      HttpManager.send(message);
      HeartBeatMessageWithQosData qosMessage = new HeartBeatMessageWithQosData(getVideoId(), getServerIp(), true,
          chatFragment != null ? chatFragment.getVcallCount() : 0,
          callBack == null ? "" : callBack.getVcallUsers(),
          callBack == null ? 1 : callBack.getVcallMode(), qosHeartBeatCallback);
      HttpManager.getInstance();
      HttpManager.send(qosMessage);
    }
  }

  private void postBitrateUpdate() {
    mainHandler.post(new UpLiveActivityLiveStatRunnable(this));
  }

  /**
   * Shows the server-error dialog once: 1006 shows the country-code message and any other code the
   * overload message. It is built but not shown while stopped or destroyed.
   */
  private void showServerError(int resultCode) {
    if (serverErrorDialog == null) {
      MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
      builder.setTitle(R.string.server_overload);
      if (resultCode != 1005) {
        if (resultCode != 1006) {
          builder.setMessage(R.string.server_overload_content);
        } else {
          builder.setMessage(R.string.countrycode_err_content);
        }
      } else {
        builder.setMessage(R.string.server_overload_content);
      }
      builder.setPositiveButton(R.string.ok, null);
      serverErrorDialog = builder.create();
      serverErrorDialog.setOnDismissListener(new UpLiveActivityServerErrorDismissListener(this));
      if (!isStopped && !isDestroyed()) {
        serverErrorDialog.show();
      }
    }
  }

  private String buildForbidTips() {
    CreateVideoInfo info = getCurrentCreateVideoInfo();
    long forbidSeconds;
    if (info != null) {
      forbidSeconds = info.startTime;
    } else {
      forbidSeconds = 0L;
    }
    // -1 means a permanent forbid.
    if (forbidSeconds == -1L) {
      return getString(R.string.admin_uplive_forbid_forever, AccountManager.getInstance().getCurrentAccount().nickname,
          AccountManager.getInstance().getCurrentAccount().userId);
    }
    // Days are rounded up and at least 1: 90000 seconds give 2 days, 0 seconds show 1.
    int days = (int) Math.ceil(forbidSeconds / 86400.0F);
    String remainTime = (days <= 0 ? 1 : days) + getResources().getString(R.string.guard_days);
    return getString(R.string.admin_uplive_forbid_day, AccountManager.getInstance().getCurrentAccount().nickname,
        AccountManager.getInstance().getCurrentAccount().userId, remainTime);
  }

  /**
   * A status of 0 or less is shown as type 2.
   */
  private void showForbidDialog(UserForbidBO userForbidBO) {
    int forbidType = userForbidBO.status > 0 ? userForbidBO.status : 2;
    new ForbidUserDialog(this, userForbidBO, forbidType).show();
  }

  private void updateChatFragmentVideoInfo() {
    if (chatFragment != null) {
      // Seven-seat lives adjust the info's vtype through its proxy before the chat fragment reads
      // it.
      if (videoType == 8) {
        videoInfo.infoProxy.access_vtype(8, 2);
        videoInfo.refreshFromProxy();
      }
      chatFragment.onVideoInfoLoaded(videoInfo);
      chatFragment.setCoinTaskVisible(videoInfo.coinTask == 1);
      chatFragment.refreshViews();
    }
  }

  private void updateAnchorDialogQuery(VideoDataInfo info) {
    if (info != null) {
      AnchorDialogQueryManager manager = this.anchorDialogQueryManager;
      if (manager != null) {
        manager.requestTag = info.vid;
      }
    }
  }

  private void setControllerRole(int role) {
    UpLiveController controller = this.liveController;
    if (controller != null) {
      controller.role = role;
      markStage(6);
    }
  }

  /**
   * Refreshes the dialog's stickers when it is ready; on the panel's first show ever, the first
   * real sticker (index 1) is applied if already downloaded.
   */
  private void updateStickerList(List stickers) {
    StickersTabDialogFragment dialog = this.stickersDialog;
    if (dialog != null && dialog.isReady() && stickers != null && !stickers.isEmpty()) {
      StickersTabDialogFragment readyDialog = this.stickersDialog;
      readyDialog.stickers = stickers;
      readyDialog.refreshStickers();
      if (!ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
          .getBoolean("sticker_panel_has_show", false)) {
        StickersItem item = (StickersItem) stickers.get(1);
        if (item != null && DownloadUtil.getInstance().isDownloaded(item.url, "stickerSrc")) {
          selectSticker(item);
        }
      }
    }
  }

  @Override
  public final void onConnectError(int msg, String error, int errorLevel) {
  }

  @Override
  public final void onUserStateChanged(String userId, int actionId) {
  }

  @Override
  public final void onRoomJoined(String roomId) {
  }

  @Override
  public final void setMicEnabled(boolean enabled) {
  }

  /**
   * Used by the SDK callbacks; the orientation is fixed at 0.
   */
  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public int getOrientation() {
    return 0;
  }

  @Override
  public final void onDisconnected() {
  }

  @Override
  public void onSwitchCameraDisable() {
  }

  @Override
  public void onSwitchCameraEnable() {
  }

  public interface UpLiveEffectDialogFragmentCallBack {
    void onDialogShow();

    void onDialogDismiss();
  }

  /**
   * Receives push state and start results from the record client and decides the push role: 1
   * after a good start, 2 after a failure.
   */
  final class PushStartListener implements KsyRecordClient.PushStreamStateListener,
      KsyRecordClient.StartListener {

    @Override
    public final void onPushStreamState(int pushState) {
      // Only state 0 is acted on: it ends the live with state 6 if the client still works.
      if (pushState != 0) {
        return;
      }
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          setControllerRole(2);
          if (recordClient != null && recordClient.isWorking()) {
            toLiveEndState(6, false, 0);
          }
        }
      });
    }

    /**
     * Passes bitrate changes to the chat fragment's observer, if any.
     */
    @Override
    public final void onChangeBitrate(int bitrate) {
      if (chatFragment != null) {
        ChatFraBase fra = chatFragment;
        if (fra.bitrateObserver != null) {
          fra.bitrateObserver.onBitrateChanged(bitrate);
        }
      }
    }

    @Override
    public final void OnStartComplete(final KsyRecordClient.StartListener.StartCompleteParam param) {
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          setControllerRole(1);
          String playUrl = null;
          int serverAgent = 0;
          int solutionId;
          String shareUrl;
          // Without parameters the agent and solution are 0 and both URLs null.
          if (param != null) {
            serverAgent = param.serverAgent;
            solutionId = param.solutionId;
            playUrl = param.playUrl;
            shareUrl = param.shareUrl;
          } else {
            shareUrl = null;
            solutionId = 0;
          }
          // In debug builds a forced type 4 replaces the agent, solution and both URLs with fixed
          // test values.
          if (CommonConflict.isDebug) {
            forceBroadcastType = ConfigManager.getInstance().getInt("config_force_bcast", -1);
            if (forceBroadcastType == 4) {
              serverAgent = 9;
              solutionId = 8;
              playUrl = "http://qa.live-test.example/yolo/" + getVideoId() + ".flv";
              shareUrl = "http://qa.live-test.example/yolo/" + getVideoId() + ".flv";
            }
          }
          // The start goes to the server before the start timeout is cancelled.
          sendVideoStartPush(serverAgent, solutionId, playUrl, shareUrl);
          mainHandler.removeCallbacks(startTimeoutTask);
          if (recordClient != null && recordClient.isPushRuning()) {
            chatFragment.setSevenCallType(sevenCallType);
          }
        }
      });
    }

    /**
     * Code 4 (unsupported SDK type) shows a toast, reports and ends with state 4; then, if the
     * client still works, -1 ends with 5 and other codes with 6.
     */
    @Override
    public final void OnStartFailed(final int errorCode) {
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          setControllerRole(2);
          if (errorCode == 4) {
            ToastUtils.show(ApplicationDelegate.getContext(),
                ApplicationDelegate.getContext()
                    .getString(R.string.use_error_sdktype, getSdkType(), "12345678"),
                Toast.LENGTH_LONG);
            LiveCommonReport.reportSingleClick(100, 1, getSdkType(), 0);
            toLiveEndState(4, false, 0);
          }
          if (recordClient != null && recordClient.isWorking()) {
            if (errorCode == -1) {
              toLiveEndState(5, false, 0);
              return;
            }
            toLiveEndState(6, false, 0);
          }
        }
      });
    }
  }

  /**
   * Hooks for another component: told when back asks to stop, and asked for the call users and
   * mode sent with stats.
   */
  public interface UpLiveCallBack {
    void onStopRequested();

    String getVcallUsers();

    int getVcallMode();
  }

  /**
   * Mutes the broadcast microphone while a call is off hook and unmutes it when idle; ringing
   * changes nothing.
   */
  public static class UplivePhoneStateListener extends PhoneStateListener {
    /**
     * Held weakly, so the registered listener does not keep a destroyed activity alive.
     */
    private WeakReference<UpLiveActivity> activityRef;

    public UplivePhoneStateListener(UpLiveActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      if (activityRef != null) {
        UpLiveActivity activity = activityRef.get();
        if (activity != null) {
          switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
              if (activity.recordClient != null) {
                activity.recordClient.setCanSpeake(true);
              }
              break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
              if (activity.recordClient != null) {
                activity.recordClient.setCanSpeake(false);
              }
              break;
            default:
              break;
          }
        }
      }
      super.onCallStateChanged(state, incomingNumber);
    }
  }
}
