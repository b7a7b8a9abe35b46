/*
 * Runs the host side of a co-broadcast in which at most two audience members join the host's live
 * stream, and keeps the UI, the recording SDK, the chat event bus and the server's mix-stream list
 * in step. Applications arrive through handler message 2 or applyFromUser. They set pendingUser
 * and go through handleHintType, which posts invitation messages and arms a 30 s timeout. A
 * confirmation (handler message 1, queued by sendPreview or onRemoteVideoBegin) moves pendingUser
 * into the first free slot and updates the layout and mix positions. Hangups arrive from remote
 * video end, the confirm dialog or hangupAll, and handleUserHangup shifts the slots.
 * connectedCount, the three user fields, previewUserId and the boolean flags are shared by all of
 * these paths, and init must run before any of them.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.vcall.VCallReporter;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSuccessMsgContent;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.UnitedLiveDimensUtils;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenSetUserStateMessage;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two small remote-user views, which open a hangup
 * confirmation, and as the recording client's delegate, so SDK events such as remote video start
 * and end and stream packets feed back into this state.
 */
public class HostVCallHintManage implements View.OnClickListener, CommonIMLive.Delegate {

    /**
     * Waiting or apply floating window. handleHintType binds pendingUser to it outside large mode,
     * and reset hides it and drops the reference.
     */
    private HostVCallHintDialog hintDialog;
    /**
     * Apply panel host. decreaseAudience calls removeUser on it without a null check, so it must
     * be set before any application is handled.
     */
    public HostVcallDialogCallback dialogCallback;
    /**
     * Small view for slot one. It is shown on connect unless viewsHidden is set, and clicking it
     * offers to hang up firstUser.
     */
    public LowMemImageView firstUserView;
    public LowMemImageView secondUserView;

    // 大画面模式，由solutionId决定
    public boolean isLargeMode = false;

    /**
     * Mirrors the last value accepted by setVcalling, or set directly by SQ_HOST_APPLY, and is
     * forwarded through notifyVcallState.
     */
    public boolean isVcalling = false;
    /**
     * Set by SQ_HOST_APPLY and sendPreview. Handler message 1 seats pendingUser only while this is
     * true; otherwise the confirmation is turned into a hangup of pendingUser.
     */
    public boolean isApplying = false;        // 是否正在申请连麦

    public boolean isPreviewEnabled = true;

    /**
     * Chooses which surface setVcalling toggles: the hint dialog when true outside large mode,
     * otherwise the panel.
     */
    public boolean isWaitingApply = false;          // 弹出  等待申请浮窗
    /**
     * When false, setVcalling returns without changing anything and the LINE_HOST_ACCEPT toast is
     * suppressed.
     */
    public boolean hintEnabled = true;       // 是否显示连麦浮窗

    /**
     * Set only by updateViewVisibility. The connect path checks it before making a slot view
     * visible.
     */
    boolean viewsHidden = false;       // 连麦用户小窗是否被隐藏

    /**
     * Defaults to 2. init maps solution id groups to 1, 2, 3 or 4, and every tracer and join
     * report carries the value. reset does not restore it.
     */
    public int sdkType = 2;  // SDK类型
    String liveId;
    public VideoDataInfo videoInfo;
    /**
     * Most calls on it are guarded by null checks, but the SQ_HOST_APPLY else branch,
     * sendInteract2, the SQ_HOST_APPLY_AUDIENCE_ACCEPT callback and the non-preview branch of
     * onRemoteVideoBegin call it directly, so it must be set while a call is running.
     */
    public KsyRecordClient recordClient;
    // 连麦队列中对应位置的用户
    private VCallUser firstUser = null;
    private VCallUser secondUser = null;
    // 正在申请连麦的用户
    private VCallUser pendingUser = null;
    /**
     * Lowered by decreaseAudience and clamped at zero. reset sets it to 0.
     */
    public int audienceCount = 0;
    /**
     * Number of seated users, from 0 to 2. It decides which slot a confirmed user takes and which
     * branch handleUserHangup follows.
     */
    private int connectedCount = 0;      // 当前连麦人数
    /**
     * 1 means a single line. A second applicant arriving through handler message 2 while one user
     * is connected is accepted only when this is not 1.
     */
    private int lineType = 1;

    private String roomId;
    private String selfUserId;

    /**
     * Created on the first accept. It samples the packet counters every 5 s and is cancelled when
     * the last user leaves or on reset.
     */
    private Timer refreshTimer;

    /**
     * Written by onClick and hangupAll before a hangup. It is package-private so that the dialog
     * listeners, which receive this instance, can read it.
     */
    String hangupUserId = "";
    private String hangupUserName = "";
    private Context context;
    /**
     * onClick builds a new dialog only while this is null, so a showing dialog blocks a second
     * one. reset and clearHangupDialog clear it.
     */
    MyAlertDialog hangupDialog;
    private Toast hintToast;

    public HostVcallCallback callback;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. Remote
     * SDK callbacks post here so that every slot change runs on that one thread. what 0 means hang
     * up obj uid, 2 means apply with a VCallUser, and 1 means confirm with a uid.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:    // 远端视频结束，挂断对应用户
                    final String uid = (String) msg.obj;
                    HostVCallHintManage.this.handleUserHangup(uid);
                    break;
                // Takes the applicant when nobody is seated, or when exactly one user is seated,
                // lineType is not 1 and the applicant is not that user. Example: connectedCount 1,
                // lineType 2, a different uid leads to SQ_HOST_APPLY. With lineType 1 the same
                // case leads to LINE_HOST_ACCEPT and its already-in-call toast.
                case 2: {   // 申请连麦的消息，收到后显示申请弹层
                    final VCallUser applyUser = (VCallUser) msg.obj;
                    if (connectedCount == 0) {
                        pendingUser = applyUser;
                        pendingUser.userStatus = VCallUser.UserStatus.IS_ACCEPT;
                        handleHintType(HostVCallHintType.SQ_HOST_APPLY);
                    } else if ((connectedCount == 1) && (lineType != 1)
                            && (!applyUser.uid.equals(firstUser.uid))) {
                        pendingUser = applyUser;
                        pendingUser.userStatus = VCallUser.UserStatus.IS_ACCEPT;
                        handleHintType(HostVCallHintType.SQ_HOST_APPLY);
                    } else {
                        // 其他情况不再接受连麦
                        handleHintType(HostVCallHintType.LINE_HOST_ACCEPT);
                    }
                    break;
                }
                case 1:      // 连麦确认消息
                    final String userId = (String) msg.obj;
                    // Without an ongoing application the confirmation is treated as a hangup: the
                    // else branch queues message 0 for pendingUser.
                    if (isApplying) {
                        // 有观众连入，连麦人数不会超过2人
                        if ((firstUser == null) || (firstUser.userStatus == VCallUser.UserStatus.IS_CLOSED)) {
                            // A slot counts as free when it is null or IS_CLOSED, and slot one is
                            // tested first, so a freed first slot fills before the second.
                            firstUser = pendingUser;
                            connectedCount = 1;
                            if ((firstUserView != null) && (!viewsHidden)) {
                                firstUserView.setVisibility(View.VISIBLE);
                            }
                            firstUser.userStatus = VCallUser.UserStatus.IS_CONNECTED;
                            if (callback != null) {
                                // One seated user: the callback gets the one-user rectangles, no
                                // second user and no third rectangle. viewVisible true marks a
                                // join.
                                callback.onLayoutUpdate(UnitedLiveDimensUtils.getFirstRect(1), firstUser,
                                                        UnitedLiveDimensUtils.getSecondRect(1), null,
                                                        null, true);
                            }
                            // Stage 3 is the join report. The last argument is false for slot one
                            // and true for slot two, the same convention the hangup reports use
                            // with stage 4.
                            VCallReporter.reportBroadcastJoin(!firstUser.isSpecial, liveId,
                                                              3, sdkType, false);
                            decreaseAudience(firstUser);
                            // Only a first-slot join starts the talk timer. handleUserHangup adds
                            // the elapsed time to totalTalkMillis when the count drops back to
                            // one.
                            connectStartMillis = System.currentTimeMillis();
                            connectCount++;
                        } else if ((secondUser == null) || (secondUser.userStatus
                                                            == VCallUser.UserStatus.IS_CLOSED)) {
                            secondUser = pendingUser;
                            connectedCount = 2;
                            if ((secondUserView != null) && (!viewsHidden)) {
                                secondUserView.setVisibility(View.VISIBLE);
                            }
                            secondUser.userStatus = VCallUser.UserStatus.IS_CONNECTED;
                            if (callback != null) {
                                callback.onLayoutUpdate(UnitedLiveDimensUtils.getFirstRect(2), firstUser,
                                                        UnitedLiveDimensUtils.getSecondRect(2), secondUser,
                                                        UnitedLiveDimensUtils.getThirdRect(), true);
                            }
                            VCallReporter.reportBroadcastJoin(!secondUser.isSpecial, liveId,
                                                              3, sdkType, true);
                            decreaseAudience(secondUser);
                            connectCount++;
                        } else {

                            // Both slots are taken, so a third confirmation is refused by ending
                            // that user's interaction. The break skips the accept hint and the mix
                            // update.
                            sendInteractEnd(userId);
                            if (callback != null) {
                                callback.onUserStatusChanged(false, userId);
                            }
                            break;

                        }
                        // 有连上的连麦者 更新布局显示
                        handleHintType(HostVCallHintType.SQ_HOST_APPLY_AUDIENCE_ACCEPT);
                        // The mix position follows the count just reached: 1 places firstUser at
                        // position 0 and 2 places secondUser at position 1. The accept hint before
                        // this starts the counter timer and clears the apply flags.
                        if (connectedCount == 1) {
                            updateMixPicture(firstUser, 0);
                        } else if (connectedCount == 2) {
                            updateMixPicture(secondUser, 1);
                        }
                        if (null != callback) {
                            callback.onUserStatusChanged(false, userId);
                        }
                    } else {
                        // obtainMessage captures pendingUser.uid now, so the later case 0 hangs up
                        // that user even if pendingUser changes before the message runs.
                        sendMessage(obtainMessage(0, pendingUser.uid));
                    }
                    break;
            }
        }
    };

    /**
     * 30 000 ms. SQ_HOST_APPLY reposts applyTimeoutTask with this delay, and every other hint type
     * removes it.
     */
    private long applyTimeoutMillis = 30 * 1000;
    /**
     * elapsedRealtime of the current call start, used only to log the call length on hangup.
     * handleHintType zeroes it for every type except LINE_HOST_ACCEPT and
     * SQ_HOST_APPLY_AUDIENCE_ACCEPT.
     */
    private long vcallStartTime;
    private Runnable applyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handleHintType(HostVCallHintType.SQ_HOST_APPLY_TIMEOUT);
        }
    };

    /**
     * Lets the dialog listeners, which hold this instance, drop the dialog reference so that
     * onClick can build a fresh one. The returned null carries no information.
     */
    static MyAlertDialog clearHangupDialog(HostVCallHintManage manage) {
        manage.hangupDialog = null;
        return null;
    }

    public final void init(final Context context, final HostVCallHintDialog hintDialog,
                     final HostVcallDialogCallback dialogCallback, final String liveId,
                     final HostVcallCallback callback, final KsyRecordClient recordClient,
                     final View fatherView, final LowMemImageView firstUserView,
                     final LowMemImageView secondUserView) {
        // reset runs before the new fields are stored, so its end message, server request and
        // hangups use the previous liveId, users and client.
        reset();
        this.context = context;
        this.hintDialog = hintDialog;
        this.callback = callback;
        this.dialogCallback = dialogCallback;
        this.recordClient = recordClient;
        this.liveId = liveId;
        // sdkType, lineType and isLargeMode are derived only when a client is given; otherwise
        // they keep their current values.
        if (recordClient != null) {
            this.recordClient.setDelegate(this);
            final int solutionId = this.recordClient.getSolutionId();
            roomId = recordClient.getRoomId();
            selfUserId = AccountManager.getInstance().getUserId();
            // Example: solution 2048 with getSupportLine() returning 2 gives sdkType 2, lineType 2
            // and large mode. An id missing from every case leaves sdkType and lineType as they
            // were, since reset does not touch them.
            switch (solutionId) {
                case 8:
                case 4:
                    sdkType = 1;
                    break;
                case 64:
                case 128:
                case 1024:
                case 2048:
                    // Only a return value of exactly 1 means single line; any other value selects
                    // 2.
                    if (this.recordClient.getSupportLine() == 1) {
                        lineType = 1;
                    } else {
                        lineType = 2;
                    }
                    if ((solutionId == 128) || (solutionId == 2048)) {
                        isLargeMode = true;
                    }
                    sdkType = 2;
                    break;
                case 256:
                case 512:
                case 4096:
                case 8192:
                case 1048576:
                    sdkType = 3;
                    if (this.recordClient.getSupportLine() == 1) {
                        lineType = 1;
                    } else {
                        lineType = 2;
                    }
                    if ((solutionId == 512) || (solutionId == 8192)) {
                        isLargeMode = true;
                    }
                    break;
                case 65536:
                case 131072:
                case 2097152:
                    sdkType = 4;
                    if (this.recordClient.getSupportLine() == 1) {
                        lineType = 1;
                    } else {
                        lineType = 2;
                    }
                    if (solutionId == 131072) {
                        isLargeMode = true;
                    }
                    break;
            }
        }
        // The views are adopted only when all three are non-null. Otherwise they stay null as
        // reset left them, and onClick and updateViewVisibility have nothing to act on.
        if ((fatherView != null) && (firstUserView != null) && (secondUserView != null)) {
            this.firstUserView = firstUserView;
            this.firstUserView.setOnClickListener(this);
            this.firstUserView.setVisibility(View.GONE);
            this.secondUserView = secondUserView;
            this.secondUserView.setOnClickListener(this);
            this.secondUserView.setVisibility(View.GONE);
        }
        // Clears the server mix list again, this time with the new liveId.
        clearTqavUsers();
    }

    /**
     * Outside large mode while waiting, the hint dialog is toggled. Otherwise the panel is changed
     * only when it is not already showing, so a showing panel is left as is. The flag and the
     * callback are updated on both paths.
     */
    public final void setVcalling(boolean isVcalling) {
        if (!hintEnabled) {
            return;
        }
        if (isWaitingApply && !isLargeMode) {
            if (hintDialog != null) {
                hintDialog.setVisible(isVcalling);
            }
        } else {
            if ((dialogCallback != null) && (!dialogCallback.isPanelShowing())) {
                dialogCallback.setPanelVisible(isVcalling);
            }
        }
        this.isVcalling = isVcalling;
        notifyVcallState(this.isVcalling);
    }

    public final void notifyVcallState(boolean vcalling) {
        if (callback != null) {
            callback.onVcallStateChanged(vcalling);
        }
    }

    /**
     * Central state switch for the apply flow. After the case-specific work, shared
     * post-processing runs: SQ_HOST_APPLY re-arms the timeout while every other type cancels it
     * and reports a status change with an empty uid. Then comes the optional toast, the dialog
     * bind and the vcallStartTime reset.
     */
    public final void handleHintType(HostVCallHintType hintType) {
        String message = "";
        boolean toastEnabled = false;
        switch (hintType) {
            case SQ_HOST_APPLY: {
                isApplying = true;
                isWaitingApply = true;
                // Outside large mode the waiting window replaces the panel right away. In large
                // mode isVcalling is left unchanged here.
                if (!isLargeMode) {
                    isVcalling = true;
                    notifyVcallState(isVcalling);
                    notifyPreviewChange(true);
                }
                // Remote preview is chosen only for special applicants or in large mode, and
                // callback must then be set for onPreviewReady. In the other case the client is
                // called without a null check.
                if ((recordClient != null) && (pendingUser.isSpecial || isLargeMode)) {
                    recordClient.setRemotePreviewId(pendingUser.uid);
                    previewUserId = pendingUser.uid;
                    callback.onPreviewReady();
                } else {
                    recordClient.setRemotePreviewId(null);
                    previewUserId = null;
                }
                // -1 marks an invitation; the cancel and timeout paths send 2 instead.
                sendInteract2(-1);
                if (!pendingUser.isSpecial) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_beam_audience")
                            .putString("liveid2", liveId)
                            .putString("uerid2", pendingUser.uid)
                            .putString("verify_type", pendingUser.verifyType)
                            .putString("contribute", pendingUser.contribution)
                            .putLong("currentexp", pendingUser.currentExp);
                    tracer.put("sdk_type", sdkType);
                    tracer.report();
                }
                VCallReporter.reportBroadcastJoin(false, liveId,
                                                  1, sdkType, connectedCount == 1);
                // verifyType "3" or "6" is reported as 1 and anything else as 0.
                final boolean isOno = "3".equalsIgnoreCase(pendingUser.verifyType) || "6"
                        .equalsIgnoreCase(pendingUser.verifyType);
                BaseTracer tracer = new BaseTracerImpl("kewl_guanzhongleibie");
                tracer.put("verify_type", isOno ? 1 : 0);
                // An empty contribution reports 0. A non-numeric one makes Integer.parseInt throw
                // NumberFormatException here.
                tracer.put("contribute", pendingUser.contribution.isEmpty() ? 0
                             : Integer.parseInt(pendingUser.contribution));
                BaseTracer expTracer = tracer.putLong("currentexp", pendingUser.currentExp);
                expTracer.put("sdk_type", sdkType);
                expTracer.report();
                // The applicant leaves the waiting list as soon as the invitation goes out.
                decreaseAudience(pendingUser);

                KewlLiveLogger.log("HostVcall", "Host_APPLY:==VcallUserId:" + pendingUser.uid);
                break;
            }
            case SQ_HOST_APPLY_HANGP: {
                BaseTracer tracer = new BaseTracerImpl("kewl_quxiaolianxian");
                tracer.put("kid", 1);
                tracer.put("sdk_type", sdkType);
                tracer.report();
                sendInteract2(2);
                notifyPreviewChange(false);
                isWaitingApply = false;
                isApplying = false;
                // With someone already seated, only the pending user's interaction is ended so the
                // running call continues. With nobody seated, the broadcast-wide end message is
                // sent.
                if (isInCall()) {
                    sendInteractEnd(pendingUser.uid);
                } else {
                    sendInteractEnd(null);
                }
                // 主播手动结束连麦时的上报
                BaseTracer trace = new BaseTracerImpl("kewl_beam_hostcancel")
                        .putString("liveid2", liveId + "")
                        .putString("userid2", selfUserId + "");
                trace.put("sdk_type", sdkType);
                trace.report();
                break;
            }
            // Cancel triggered from elsewhere: like SQ_HOST_APPLY_HANGP but without the tracers
            // and the invitation cancel, and the panel or dialog is closed through
            // setVcalling(false).
            case SQ_HOST_APPLY_OTHER_HANGP: {
                setVcalling(false);
                isWaitingApply = false;
                isApplying = false;
                if (isInCall()) {
                    sendInteractEnd(pendingUser.uid);
                } else {
                    sendInteractEnd(null);
                }
                break;
            }
            case SQ_HOST_APPLY_TIMEOUT: {
                BaseTracer tracer = new BaseTracerImpl("kewl_wufensi");
                tracer.put("sdk_type", sdkType);
                tracer.report();
                previewUserId = null;
                if (recordClient != null) {
                    recordClient.setRemotePreviewId(null);
                }
                sendInteract2(2);
                // Unlike a cancel, a timeout keeps isWaitingApply true and calls
                // setVcalling(true), so the waiting UI stays open for the next applicant.
                isWaitingApply = true;
                isApplying = false;
                setVcalling(true);
                if (isInCall()) {
                    sendInteractEnd(pendingUser.uid);
                } else {
                    sendInteractEnd(null);
                }
                if (isLargeMode) {
                    ToastUtils.show(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getContext().getString(R.string.co_broadcast_time_out),
                                    Toast.LENGTH_SHORT);
                }
                // pendingUser is null-checked here, but the isInCall branch above already read its
                // uid when a call was running.
                if ((callback != null) && (pendingUser != null)) {
                    callback.onApplyTimeout(pendingUser.uid);
                }
                break;
            }
            case SQ_HOST_APPLY_AUDIENCE_ACCEPT: {
                KewlLiveLogger.log("HostVcall", "StartVcall:==VcallUserId:" + pendingUser.uid);
                // The timer is created once per call. Later accepts reuse it, and the new task
                // replaces the reportTask field.
                if (refreshTimer == null) {
                    refreshTimer = new Timer();
                    reportTask = new TimerTask() {
                        @Override
                        public final void run() {
                            synchronized (counterLock) {
                                deltaCounter.videoCount =
                                    receivedCounter.videoCount - lastCounter.videoCount;
                                deltaCounter.audioCount =
                                    receivedCounter.audioCount - lastCounter.audioCount;
                                lastCounter.videoCount = receivedCounter.videoCount;
                                lastCounter.audioCount = receivedCounter.audioCount;
                            }
                        }
                    };
                    // Every 5 s the delta is received minus last. Example: received video 130 and
                    // last 100 give delta 30, and last becomes 130.
                    refreshTimer.scheduleAtFixedRate(reportTask, 0, 5000);
                }
                // setVcalling runs before isWaitingApply is cleared, so outside large mode it
                // hides the waiting dialog rather than the panel.
                setVcalling(false);
                isApplying = false;
                isWaitingApply = false;
                // Example: the first join reaches here with connectedCount 1 and pendingUser ==
                // firstUser, and vcallStartTime was zeroed by SQ_HOST_APPLY, so it is set. A
                // second join has count 2 and keeps the first start time.
                if (!isInCall() || ((connectedCount == 1) && (pendingUser == firstUser)
                        && (vcallStartTime == 0))) {
                    vcallStartTime = SystemClock.elapsedRealtime();
                }
                if (callback != null) {
                    callback.onMixPictureParam(recordClient.getMixturePictureParam());
                }
                // Counters restart on every accept so the first delta after a join covers only the
                // new session.
                resetCounters();
                break;
            }
            // Applicant refused or preview dropped: the preview is cleared and setVcalling(true)
            // returns to the waiting UI without ending anyone's interaction.
            case SQ_HOST_APPLY_AUDIENCE_DISACCEPT: {
                isApplying = false;
                previewUserId = null;
                if (recordClient != null) {
                    recordClient.setRemotePreviewId(null);
                }
                setVcalling(true);
                break;
            }
            // The only case that raises a toast.
            case LINE_HOST_ACCEPT: {
                message = ApplicationDelegate.getContext().getString(R.string.vcall_host_hint_toast_already_vcall);
                toastEnabled = true;
                break;
            }
        }
        if (handler != null) {
            if (hintType == HostVCallHintType.SQ_HOST_APPLY) {
                handler.removeCallbacks(applyTimeoutTask);
                // removeCallbacks first so that repeated applications never stack several
                // timeouts; only the latest 30 s window fires.
                handler.postDelayed(applyTimeoutTask, applyTimeoutMillis);
            } else {
                if (callback != null) {
                    callback.onUserStatusChanged(false, "");
                }
                handler.removeCallbacks(applyTimeoutTask);
            }
        }
        if (toastEnabled && hintEnabled) {
            // The previous toast is cancelled so that repeated rejections do not queue.
            if (hintToast != null) {
                hintToast.cancel();
            }
            hintToast = ToastUtils.makeText(ApplicationDelegate.getContext(), message, Toast.LENGTH_SHORT);
            hintToast.show();
        }
        // Every hint type rebinds the dialog, including those with no case in the switch.
        if ((hintDialog != null) && (pendingUser != null) && (!isLargeMode)) {
            hintDialog.bindUser(pendingUser, hintType);
        }
        // Any type other than these two ends the timed call window, so a later hangup logs NoTime
        // unless an accept sets it again.
        if ((hintType != HostVCallHintType.LINE_HOST_ACCEPT)
            && (hintType != HostVCallHintType.SQ_HOST_APPLY_AUDIENCE_ACCEPT)) {
            vcallStartTime = 0;
        }
    }

    /**
     * 在等待浮窗与连麦面板之间切换显示，延迟50ms显示另一方
     * @param isApplying 为true时显示等待浮窗并隐藏面板
     */
    private void notifyPreviewChange(final boolean isApplying) {
        // Both surfaces must be set, or nothing happens. One is hidden immediately and the other
        // is shown 50 ms later on the handler, so the two are never visible at once.
        if ((hintDialog != null) && (dialogCallback != null)) {
            if (isApplying) {
                dialogCallback.setPanelVisible(!isApplying);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hintDialog.setVisible(isApplying);
                    }
                }, 50);
            } else {
                hintDialog.setVisible(isApplying);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogCallback.setPanelVisible(!isApplying);
                    }
                }, 50);
            }
        }
    }

    /**
     * Posts the invitation-state message on EventBus with room, host account and applicant data.
     * pendingUser.uid is read while the content is built, so pendingUser must be set.
     */
    private void sendInteract2(int isAccepted) {
        Interact2MsgContent content = new Interact2MsgContent
            (roomId, recordClient.getRoomType(), recordClient.getSolutionId(),
             selfUserId, AccountManager.getInstance().getCurrentAccount().nickname,
             AccountManager.getInstance().getCurrentAccount().face, pendingUser.uid,
             isAccepted);
        int isPreviewing = 1;
        // isPreviewing is "1" in large mode or for a special applicant and "0" otherwise, matching
        // when SQ_HOST_APPLY turns on remote preview.
        if ((!isLargeMode) && ((pendingUser == null) || (!pendingUser.isSpecial))) {
            isPreviewing = 0;
        }
        content.setisPreviewing(isPreviewing == 1 ? "1" : "0");
        content.setIsMine(true);
        EventBus.getDefault().post(content);
    }

    /**
     * Panel-driven application. It refuses only when two users are seated, without the lineType
     * and same-user checks of handler message 2; a refusal refreshes the list, shows a toast and
     * returns false.
     */
    public final boolean applyFromUser(GroupLiveApplyOrCancelData.ApplyUserInfo userInfo) {
        // 不接受第三方连麦
        if (connectedCount >= 2) {
            if (dialogCallback != null) {
                dialogCallback.refreshList();
            }
            ToastUtils.show(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_connected_no_mouch),
                            Toast.LENGTH_SHORT);
            return false;
        }
        VCallUser visitor = new VCallUser();
        visitor.uid = userInfo.uid;
        visitor.nickname = userInfo.uname;
        visitor.face = userInfo.logo;
        // 默认等级为0
        visitor.level = "0";
        // Example: isVerify 1 becomes verifyType "1", which the tracers and updateMixPicture later
        // parse back to an int.
        visitor.verifyType = "" + userInfo.isVerify;
        pendingUser = visitor;
        pendingUser.userStatus = VCallUser.UserStatus.IS_ACCEPT;
        handleHintType(HostVCallHintType.SQ_HOST_APPLY);
        return true;
    }

    /**
     * Acts only on a refusal that happened during preview; every other combination is ignored.
     */
    public final void handleAudienceDisaccept(boolean isAccept, boolean isPreview) {
        if (!isAccept && isPreview) {
            handleHintType(HostVCallHintType.SQ_HOST_APPLY_AUDIENCE_DISACCEPT);
        }
    }

    /**
     * Posts a broadcast end, clears the server mix list and hangs up seated users, then tears down
     * timers, dialogs, toasts and queued handler work and restores the default flags.
     */
    private void reset() {
        InteractEndMsgContent content = new InteractEndMsgContent(0);
        content.setIsMine(true);
        EventBus.getDefault().post(content);
        QueryVCallSetNullTqavUserMessage tqavmessage = new QueryVCallSetNullTqavUserMessage
            (liveId, new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object userInfo) {
                }
            });
        HttpManager.getInstance();
        HttpManager.send(tqavmessage);
        // Captured first because hanging up slot one with two seated users promotes secondUser
        // into firstUser and nulls secondUser. Example: A and B seated, hangup(A) leaves B in slot
        // one with count 1, and hangup(B) then takes the last-user path.
        final VCallUser lastSecondUser = secondUser;
        if (firstUser != null) {
            handleUserHangup(firstUser.uid);
        }
        if (lastSecondUser != null) {
            handleUserHangup(lastSecondUser.uid);
        }

        if (callback != null) {
            callback.onAudienceCount(0);
        }

        if (hintDialog != null) {
            hintDialog.setVisible(false);
            hintDialog = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (hangupDialog != null) {
            hangupDialog.dismiss();
            hangupDialog = null;
        }

        if (hintToast != null) {
            hintToast.cancel();
            hintToast = null;
        }

        if (handler != null) {
            // A null token removes every pending message and Runnable, including the apply timeout
            // and the 50 ms preview swaps.
            handler.removeCallbacksAndMessages(null);
        }

        firstUserView = null;
        secondUserView = null;

        // Only the flags and the view references are restored here. sdkType, lineType and the user
        // fields keep their values, and connectedCount is lowered through the hangups above.
        isLargeMode = false;
        audienceCount = 0;
        isApplying = false;
        isVcalling = false;
        isApplying = false;
        isPreviewEnabled = true;
        isWaitingApply = false;
        hintEnabled = true;
        viewsHidden = false;
        mixStreamJson = "";
    }

    /**
     * After release, init must run again before the object is used, since the callback, client and
     * dialog references are gone.
     */
    public final void release() {
        reset();
        if (dialogCallback != null) {
            dialogCallback.setPanelVisible(false);
            dialogCallback = null;
        }
        context = null;
        callback = null;
        recordClient = null;
    }

    /**
     * 更新混屏位置，并发送连麦成功消息.
     *
     * @param user      新连入的连麦用户
     * @param position 0:第一个连麦者 1:第二个连麦者
     */
    private void updateMixPicture(VCallUser user, int position) {
        // Without a client neither the success message nor the server mix list is sent.
        if (recordClient == null) {
            return;
        }
        // 调用SDK接口，开始混屏
        int l, t;
        CommonIMLive.MixturePictureParam param = recordClient.getMixturePictureParam();
        // Small-picture mode stacks slot two above slot one with a 4 px gap. Example: top 800 and
        // height 240 put slot two at 800 - 240 - 4 = 556.
        if (position == 0) {
            t = param.smallPictureTop;
        } else {
            // 第二个小画面位于第一个上方，间隔4
            t = param.smallPictureTop - param.smallPictureHeight - 4;
        }
        l = param.smallPictureLeft;
        /**************************** 发个接受小画面的消息 Start ****************************/

        if (isLargeMode) {
            // Large mode splits the big picture width by the seat count, using integer division.
            // Example: width 720 gives w 360 with one user placed at x 360, or w 240 with two
            // users at x 240 and 480; h scales w by mixHeight over mixWidth.
            int w;
            if (position == 0) {
                // The SDK index follows the slot: 1 for firstUser and 2 for secondUser.
                recordClient.setRemoteIndex(user.uid, 1);
                w = param.bigPictureWidth / 2;
            } else {
                w = param.bigPictureWidth / 3;
                recordClient.setRemoteIndex(user.uid, 2);
            }

            int h = w * VcallDimensUtils.mixHeight / VcallDimensUtils.mixWidth;
            // 第一位用户
            InteractSuccessMsgContent content = new InteractSuccessMsgContent(firstUser.uid,
                    firstUser.nickname, firstUser.face, Integer.parseInt(firstUser.level),
                    firstUser.contribution.isEmpty() ? 0 : Integer.parseInt(firstUser.contribution),
                    Integer.parseInt(firstUser.verifyType), (int)firstUser.currentExp, w,
                    VcallDimensUtils.pipHeight, w, h,
                    param.bigPictureWidth, param.bigPictureHeight);
            content.setIsMine(true);
            EventBus.getDefault().post(content);
            // 如果是第二位用户
            if (position == 1) {
                // 第二位用户
                content = new InteractSuccessMsgContent(secondUser.uid,
                                                        secondUser.nickname, secondUser.face,
                                                        Integer.parseInt(user.level),
                                                        user.contribution.isEmpty() ? 0
                                                        : Integer.parseInt(user.contribution),
                                                        Integer.parseInt(user.verifyType), (int)user.currentExp, 2 * w,
                                                        VcallDimensUtils.pipHeight, w, h,
                                                        param.bigPictureWidth, param.bigPictureHeight);
                content.setIsMine(true);
                EventBus.getDefault().post(content);
            }
        } else {
            InteractSuccessMsgContent content = new InteractSuccessMsgContent(user.uid,
                    user.nickname, user.face, Integer.parseInt(user.level),
                    user.contribution.isEmpty() ? 0 : Integer.parseInt(user.contribution),
                    Integer.parseInt(user.verifyType), (int)user.currentExp, l,
                    t, param.smallPictureWidth, param.smallPictureHeight,
                    param.bigPictureWidth, param.bigPictureHeight);
            content.setIsMine(true);
            EventBus.getDefault().post(content);
        }
        /**************************** 发个接受小画面的消息 End ****************************/

        if (isLargeMode) {
            int w = position == 0 ? param.bigPictureWidth / 2 : param.bigPictureWidth / 3;
            int h = w * VcallDimensUtils.mixHeight / VcallDimensUtils.mixWidth;
            int y = VcallDimensUtils.pipHeight;
            if (position == 0) {
                updateTqavUsers(firstUser.uid, w, y, w, h, null, 0, 0, 0, 0, param.bigPictureWidth, param.bigPictureHeight);
            } else {
                updateTqavUsers(firstUser.uid, w, y, w, h, secondUser.uid, w * 2,
                                y, w, h, param.bigPictureWidth, param.bigPictureHeight);
            }
        } else {
            // position == 0 单人连麦混流
            if (position == 0) {
                recordClient.setRemoteIndex(firstUser.uid, 1);
                updateTqavUsers(firstUser.uid, l, t, param.smallPictureWidth, param.smallPictureHeight,
                                null, 0, 0, 0, 0,
                                param.bigPictureWidth, param.bigPictureHeight);
            } else {
                // Both indices are set again, in the order second then first, before the two-user
                // list is sent.
                recordClient.setRemoteIndex(secondUser.uid, 2);
                recordClient.setRemoteIndex(firstUser.uid, 1);
                updateTqavUsers(firstUser.uid, l, param.smallPictureTop, param.smallPictureWidth,
                                param.smallPictureHeight, secondUser.uid, l,
                                param.smallPictureTop - param.smallPictureHeight
                                - 4, param.smallPictureWidth,
                                param.smallPictureHeight,
                                param.bigPictureWidth, param.bigPictureHeight);
            }
        }
    }

    /**
     * Uid of the applicant whose remote video is previewed. SQ_HOST_APPLY sets it, and it is
     * cleared on timeout, refusal, hangup of that user and at the end of sendPreview.
     */
    public String previewUserId = null;

    /**
     * Confirms the previewed applicant. The preview is closed, isApplying is forced true so
     * handler message 1 seats pendingUser, and the preview and mix messages are sent. logs 4 is
     * reported when isPreview is true, otherwise 2.
     */
    public final void sendPreview(boolean isPreview) {
        // 关闭远端预览
        if (recordClient != null) {
            recordClient.setRemotePreviewId(null);
        }
        isApplying = true;
        // The uid is copied into the message now, so clearing previewUserId at the end does not
        // affect the queued confirmation.
        handler.sendMessage(handler.obtainMessage(1, previewUserId));
        InteractPreviewMsgContent content = new InteractPreviewMsgContent(previewUserId, 1);
        content.setIsMine(true);
        EventBus.getDefault().post(content);
        if (recordClient != null) {
            recordClient.sendMixStreamMessage();
        }
        if (isPreview) {
            reportLiveReady(4, previewUserId);
        } else {
            reportLiveReady(2, previewUserId);
        }
        previewUserId = null;
    }

    /**
     * Set when the previewed applicant's video starts. reportLiveReady reports the whole seconds
     * elapsed since then.
     */
    private long remoteVideoBeginMillis = 0;
    @Override
    public boolean onRemoteVideoBegin(String uid) {
        if (pendingUser == null) {
            return false;
        }

        if ((callback != null) && (recordClient != null)
                && TextUtils.equals(pendingUser.uid, previewUserId)) {
            callback.onPreviewChanged(true, pendingUser.uid);
            recordClient.setRemotePreviewId(previewUserId);
            handleHintType(HostVCallHintType.SQ_HOST_APPLY_AUDIENCE_ACCEPT);
            remoteVideoBeginMillis = System.currentTimeMillis();
        } else {
            recordClient.setRemotePreviewId(null);
            handler.sendMessage(handler.obtainMessage(1, uid));
        }
        return true;
    }

    @Override
    public void onRemoteVideoEnd(String uid) {
        // Routed through handler case 0 so the hangup runs on the handler's thread and not the
        // SDK's.
        handler.sendMessage(handler.obtainMessage(0, uid));
    }

    @Override
    public void onRemoteStreamRecvd(String uid, boolean isVideoStream) {
        // Counts each video or audio callback under counterLock, because the 5 s timer reads and
        // rewrites the same counters on its own thread.
        synchronized (counterLock) {
            if (isVideoStream) {
                receivedCounter.videoCount++;
            } else {
                receivedCounter.audioCount++;
            }
        }
    }

    @Override
    public void onForWardqCloudUrl(String url, String appId, String roomNum, final CommonIMLive.ReSendNetCallBack callback) {
        ReSendQAVMixStreamMessage message = new ReSendQAVMixStreamMessage(url, appId, roomNum, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object rsp) {
                // The SDK callback fires only for result code 1 with a Result whose code is 0; any
                // other outcome sends nothing back.
                if(resultCode == 1 && rsp != null && rsp instanceof ReSendQAVMixStreamMessage.Result) {
                    ReSendQAVMixStreamMessage.Result ret = (ReSendQAVMixStreamMessage.Result) rsp;
                    if (ret.code == 0) {
                        callback.result(resultCode, ret.code);
                    }
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    @Override
    public void onRemoteStreamUrl(String uid, String url) {
        if (recordClient != null) {
            SevenSetUserStateMessage stateMessage = new SevenSetUserStateMessage(liveId,
                    url, uid, recordClient.getSDKtype(), true, new AsyncActionCallback() {
                @Override
                public void onResult(int resultCode, Object rsp) {

                }
            });
            HttpManager.getInstance();
            HttpManager.send(stateMessage);
        }
    }

    @Override
    public void onRemoteQualityReport(int errorCode, String errorMsg,
                                      String eventMsg, long uid, long sdkTime,
                                      long peerUiTime) {
        // uid and both times are narrowed to int by cast, so values beyond the int range wrap. The
        // mode is sent as 2 in large mode and 1 otherwise.
        LiveCommonReport.reportQuality((int) uid, (int) sdkTime, (int) peerUiTime,
                           errorMsg, eventMsg, isLargeMode ? 2 : 1, errorCode);
    }

    @Override
    public void onRoomDisconnect(int type, String error) {
        if (callback != null) {
            callback.onRoomDisconnected();
        }
    }

    @Override
    public void onSendPowerinfoMessage(String msgfrml) {
        PowerInfoMessage msg = new PowerInfoMessage(msgfrml, true);
        msg.setIsMine(true);
        EventBus.getDefault().post(msg);
    }

    /**
     * A non-null uid ends just that user's interaction. null posts the broadcast-wide end, the
     * same message reset sends.
     */
    private static void sendInteractEnd(String uid) {
        if (uid != null) {
            InteractEndUserMsgContent content = new InteractEndUserMsgContent(uid);
            content.setIsMine(true);
            EventBus.getDefault().post(content);
        } else {
            InteractEndMsgContent content = new InteractEndMsgContent(0);
            content.setIsMine(true);
            EventBus.getDefault().post(content);
        }
    }

    /**
     * Guards the three counters shared by the stream callback thread and the timer thread.
     */
    private final Object counterLock = new Object();
    private RemoteAVCounter receivedCounter = new RemoteAVCounter();
    private RemoteAVCounter lastCounter = new RemoteAVCounter();
    /**
     * Holds the counts from the most recent 5 s sample; resetCounters zeroes it on every accept
     * and on last-user hangup.
     */
    public RemoteAVCounter deltaCounter = new RemoteAVCounter();

    private void resetCounters() {
        synchronized (counterLock) {
            receivedCounter.videoCount = 0;
            receivedCounter.audioCount = 0;
            lastCounter.videoCount = 0;
            lastCounter.audioCount = 0;
            deltaCounter.videoCount = 0;
            deltaCounter.audioCount = 0;
        }
    }

    public long connectStartMillis = 0;
    public long totalTalkMillis = 0;
    public int idleCount = 0;
    public int speakCount = 0;
    /**
     * Incremented on each successful seat in either slot.
     */
    public int connectCount = 0;
    public int errorCount = 0;
    /**
     * Replaced by the task created with the timer in SQ_HOST_APPLY_AUDIENCE_ACCEPT, and set to
     * null when that timer is cancelled after the last hangup.
     */
    private TimerTask reportTask = new TimerTask() {
        @Override
        public final void run() {
            synchronized (counterLock) {
                deltaCounter.videoCount = receivedCounter.videoCount - lastCounter.videoCount;
                deltaCounter.audioCount = receivedCounter.audioCount - lastCounter.audioCount;
                lastCounter.videoCount = receivedCounter.videoCount;
                lastCounter.audioCount = receivedCounter.audioCount;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks do nothing while nobody is seated. If the clicked view's slot is empty, the
        // previous hangupUserId and name stay in place for the dialog.
        if (connectedCount > 0) {
            if ((v == firstUserView) && (firstUser != null)) {
                hangupUserId = firstUser.uid;
                hangupUserName = firstUser.nickname;
            } else if ((v == secondUserView) && (secondUser != null)) {
                hangupUserId = secondUser.uid;
                hangupUserName = secondUser.nickname;
            }
            if (hangupDialog == null) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                // The large-mode message embeds hangupUserName; the other message is a fixed
                // string.
                if (isLargeMode) {
                    builder.setMessage(ApplicationDelegate.getContext()
                                       .getString(R.string.co_broadcast_finish_by_broadcaster,
                                                  hangupUserName));
                } else {
                    builder.setMessage(R.string.vcall_hangup_confirm);
                }
                // The yes, no and dismiss listeners each receive this instance and act through its
                // package-private members.
                builder.setPositiveButton(R.string.yes, new HostVCallHintManageHangupConfirmClickListener(this));
                builder.setNegativeButton(R.string.no, new HostVCallHintManageHangupCancelClickListener(this));
                hangupDialog = builder.create();
                hangupDialog.setOnDismissListener(new HostVCallHintManageHangupDialogDismissListener(this));
                hangupDialog.setCanceledOnTouchOutside(true);
                hangupDialog.show();
            }
        }
    }

    /**
     * 挂断指定的连麦用户
     *
     * @param uid: 用户id
     */
    public final void handleUserHangup(final String uid) {
        // An empty uid is ignored. Otherwise the server is told the user left, and the callback
        // gets an in-progress status change before the slot logic runs.
        if (StringUtil.isEmpty(uid)) {
            return;
        }
        if (recordClient != null) {
            SevenSetUserStateMessage stateMessage =
                new SevenSetUserStateMessage(liveId, "", uid, recordClient.getSDKtype(), false,
                                             new AsyncActionCallback() {
                                                 @Override
                                                 public void onResult(int resultCode, Object rsp) {

                                                 }
                                             });
            HttpManager.getInstance();
            HttpManager.send(stateMessage);
        }
        // 连麦由用户挂断（主动或被动挂断）
        if (callback != null) {
            callback.onUserStatusChanged(false, uid);
        }
        // Last user leaving. firstUser is closed, the counter timer and the server mix list are
        // cleared, and the callback gets finished true. The method returns early, so the shared
        // end message and remix below do not run.
        if ((connectedCount == 1) && (uid.equals(firstUser.uid))) {
            // 唯一的连麦用户挂断，连麦结束
            firstUser.userStatus = VCallUser.UserStatus.IS_CLOSED;
            VCallReporter.reportBroadcastJoin(!firstUser.isSpecial, liveId,
                                              4, sdkType, false);
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
                reportTask = null;
            }
            clearTqavUsers();
            if (firstUserView != null) {
                firstUserView.setVisibility(View.GONE);
            }
            if (callback != null) {
                callback.onUserStatusChanged(true, uid);
            }
            resetCounters();
            // If a new applicant is still IS_ACCEPT, only this user's interaction ends and the
            // waiting UI stays. If pendingUser was the user who just left, it is now IS_CLOSED, so
            // everything ends and waiting stops.
            if (pendingUser.userStatus != VCallUser.UserStatus.IS_ACCEPT) {
                setVcalling(false);
                sendInteractEnd(null);
                isWaitingApply = false;
            } else {
                sendInteractEnd(uid);
            }
            if (vcallStartTime > 0) {
                KewlLiveLogger.log("HostVcall",
                        "Vcall_HangUp:VcallTime==".concat(String.valueOf(SystemClock.elapsedRealtime() - vcallStartTime)));
            } else {
                KewlLiveLogger.log("HostVcall", "Vcall_HangUp:VcallTime==NoTime");
            }
            if (recordClient != null) {
                recordClient.shutdownRemoteVideo(firstUser.uid);
            }
            connectedCount = 0;
            if ((recordClient != null) && TextUtils.equals(previewUserId, uid)) {
                previewUserId = null;
                recordClient.setRemotePreviewId(null);
                if (callback != null) {
                    callback.onPreviewChanged(false, firstUser.uid);
                }
            }
            return;
        }
        // Slot one leaves while two are seated. secondUser moves into slot one, the slot two view
        // is hidden and the one-user layout is sent. The departing user is not marked closed.
        if ((connectedCount == 2) && (uid.equals(firstUser.uid))) {
            // 1号用户取消连麦
            VCallReporter.reportBroadcastJoin(!firstUser.isSpecial, liveId,
                                              4, sdkType, false);
            if (recordClient != null) {
                recordClient.shutdownRemoteVideo(firstUser.uid);
            }
            firstUser = secondUser;
            secondUser = null;

            if (secondUserView != null) {
                secondUserView.setVisibility(View.GONE);
            }
            if (callback != null) {
                callback.onLayoutUpdate(UnitedLiveDimensUtils.getFirstRect(1), firstUser,
                                        UnitedLiveDimensUtils.getSecondRect(1), null, null,
                                        false);
            }
            connectedCount = 1;
        } else if ((connectedCount == 2) && (uid.equals(secondUser.uid))) {
            VCallReporter.reportBroadcastJoin(!secondUser.isSpecial, liveId,
                                              4, sdkType, true);
            // 2号用户取消连麦
            if (recordClient != null) {
                recordClient.shutdownRemoteVideo(secondUser.uid);
            }
            secondUser.userStatus = VCallUser.UserStatus.IS_CLOSED;
            if (secondUserView != null) {
                secondUserView.setVisibility(View.GONE);
            }
            if (callback != null) {
                callback.onLayoutUpdate(UnitedLiveDimensUtils.getFirstRect(1), firstUser,
                                        UnitedLiveDimensUtils.getSecondRect(1), null, null,
                                        false);
            }
            connectedCount = 1;
        } else if (isApplying && TextUtils.equals(uid, previewUserId)) {
            //预览状态下接收到挂断，屏幕要退回本地
            handleHintType(HostVCallHintType.SQ_HOST_APPLY_AUDIENCE_DISACCEPT);
        }
        // Sent on every path that reaches here, including a uid that matched no slot.
        sendInteractEnd(uid);
        // After dropping from two to one, the remaining user is remixed at position 0 unless that
        // user is being previewed. Talk time is accumulated; example: start 10 000 and now 70 000
        // add 60 000 ms.
        if (connectedCount == 1) {
            if ((!TextUtils.equals(previewUserId, uid)) || (previewUserId == null)) {
                updateMixPicture(firstUser, 0);
            }
            if (connectStartMillis > 0) {
                totalTalkMillis += (System.currentTimeMillis() - connectStartMillis);
            }
            connectStartMillis = 0;
        }

        // A hung-up previewed user also closes the preview on the SDK and in the callback.
        if ((recordClient != null) && TextUtils.equals(previewUserId, uid)) {
            previewUserId = null;
            recordClient.setRemotePreviewId(null);
            if (callback != null) {
                callback.onPreviewChanged(false, uid);
            }
        }
    }

    /**
     * 依次挂断第二位和第一位连麦用户
     */
    public final void hangupAll() {
        // The second slot goes first so that hanging up the first does not promote the second into
        // slot one before it is handled.
        if (secondUser != null) {
            hangupUserId = secondUser.uid;
            hangupUserName = secondUser.nickname;
            handleUserHangup(hangupUserId);
        }
        if (firstUser != null) {
            hangupUserId = firstUser.uid;
            hangupUserName = firstUser.nickname;
            handleUserHangup(hangupUserId);
        }
    }

    /**
     * Implemented by the screen hosting the call. This class calls it for layout, preview, mix,
     * status and audience-count changes.
     */
    public interface HostVcallCallback {

        void onAudienceCount(int count);

        void onMixPictureParam(CommonIMLive.MixturePictureParam param);

        /**
         * finish false reports a change in progress, with an empty uid from handleHintType. finish
         * true comes only when the last seated user leaves.
         */
        void onUserStatusChanged(boolean finish, String userId);

        /**
         * isPreview true when a previewed applicant's video starts, false when the preview closes
         * through a hangup.
         */
        void onPreviewChanged(boolean isPreview, String userId);

        void onRoomDisconnected();

        void onPreviewReady();

        void onStateRefresh();

        void onVcallStateChanged(boolean isVcalling);

        void onToggleHint(boolean isShow);

        void onApplyTimeout(String userId);

        /**
         * Rectangles come from UnitedLiveDimensUtils for one or two users. viewVisible is true on
         * a join and false after a hangup.
         */
        public void onLayoutUpdate(Rect position1, VCallUser user1,
                                   Rect position2, VCallUser user2, Rect position3, boolean viewVisible);
    }

    /**
     * Consumed by handleHintType. LINE_HANGUP has no case there, so only the shared
     * post-processing runs for it.
     */
    public static enum HostVCallHintType {
        LINE_HOST_ACCEPT,
        LINE_HANGUP,
        SQ_HOST_APPLY,
        SQ_HOST_APPLY_AUDIENCE_ACCEPT,
        SQ_HOST_APPLY_AUDIENCE_DISACCEPT,
        SQ_HOST_APPLY_TIMEOUT,
        SQ_HOST_APPLY_HANGP,
        SQ_HOST_APPLY_OTHER_HANGP,
    }

    /**
     * 当前混流用户列表的JSON.
     */
    public String mixStreamJson = "";

    /**
     * 设置混流用户列表，并生成对应的JSON.
     */
    private void updateTqavUsers(String uid, int cropx, int cropy, int  src_width, int src_height,
                                 String uid2, int cropx2, int cropy2, int src_width2, int src_height2,
                                 int mix_width, int mix_height) {
        // 发一个私有协议设置qavuser list
        QueryVCallSetTqavUserMessage tqavMessage = new QueryVCallSetTqavUserMessage(
                liveId, uid, cropx, cropy, src_width, src_height, mix_width, mix_height,
                uid2, cropx2, cropy2, src_width2, src_height2, new AsyncActionCallback() {
                    @Override
                    public void onResult(int resultCode, Object rsp) {

                    }
                });
        // The server learns the mix list first; the JSON kept in mixStreamJson is built afterwards
        // from the same values.
        HttpManager.getInstance();
        HttpManager.send(tqavMessage);

        // 生成混流用户列表
        JSONObject user = new JSONObject();
        // Every value is stored as a string. With an empty uid2 the second object is dropped, so a
        // one-user call yields a one-element array with index "1".
        JSONObject user2 = new JSONObject();
        JSONArray users = new JSONArray();

        try {
            user.put("uid", String.valueOf(uid));
            user.put("interviewx", String.valueOf(cropx));
            user.put("interviewy", String.valueOf(cropy));
            user.put("interviewwidth", String.valueOf(src_width));
            user.put("interviewheight", String.valueOf(src_height));
            user.put("streamwidth", String.valueOf(mix_width));
            user.put("streamheight", String.valueOf(mix_height));
            user.put("index", "1");
            if (!StringUtil.isEmpty(uid2)) {
                user2.put("uid", String.valueOf(uid2));
                user2.put("interviewx", String.valueOf(cropx2));
                user2.put("interviewy", String.valueOf(cropy2));
                user2.put("interviewwidth", String.valueOf(src_width2));
                user2.put("interviewheight", String.valueOf(src_height2));
                user2.put("streamwidth", String.valueOf(mix_width));
                user2.put("streamheight", String.valueOf(mix_height));
                user2.put("index", "2");
            } else {
                user2 = null;
            }

            users.put(user);
            if (user2 != null) {
                users.put(user2);
            }
        } catch (JSONException e) {
            // A JSONException is only printed. mixStreamJson is still replaced by whatever the
            // array holds at that point.
            e.printStackTrace();
        }

        mixStreamJson = users.toString();
    }

    /**
     * Only tells the server to clear its list; mixStreamJson keeps its last value until reset.
     */
    private void clearTqavUsers() {
        QueryVCallSetNullTqavUserMessage tqavmessage = new QueryVCallSetNullTqavUserMessage
                (liveId, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int result, Object userInfo) {
                    }
                });
        HttpManager.getInstance();
        HttpManager.send(tqavmessage);
    }

    /**
     * 从等待列表移除用户并更新等待人数
     *
     * @param user
     */
    private void decreaseAudience(VCallUser user) {
        // A null user is ignored. The count drops only when the panel reports it removed the user
        // and large mode is off, and it is clamped at zero before being reported.
        if (user == null) {
            return;
        }
        boolean hasUser = dialogCallback.removeUser(user);
        if (hasUser && !isLargeMode) {
            audienceCount--;
            if (audienceCount < 0) {
                audienceCount = 0;
            }
            if (!isLargeMode) {
                if (callback != null) {
                    callback.onAudienceCount(audienceCount);
                }
            }
        }
    }

    /**
     * 有连麦用户时返回true
     */
    public final boolean isInCall() {
        return (connectedCount > 0);
    }

    public final void updateViewVisibility(boolean hide) {
        // The flag is stored even when the views are absent, so later connects in handler message
        // 1 still respect it.
        viewsHidden = hide;
        if ((firstUserView == null) || (secondUserView == null)) {
            return;
        }
        // One seated user shows only slot one and two users show both. Hidden, or nobody seated,
        // hides both.
        if (connectedCount > 0) {
            if ((connectedCount == 1 && !viewsHidden)) {
                firstUserView.setVisibility(View.VISIBLE);
                secondUserView.setVisibility(View.GONE);
            } else if ((connectedCount == 2 && !viewsHidden)) {
                firstUserView.setVisibility(View.VISIBLE);
                secondUserView.setVisibility(View.VISIBLE);
            } else {
                firstUserView.setVisibility(View.GONE);
                secondUserView.setVisibility(View.GONE);
            }
        } else {
            firstUserView.setVisibility(View.GONE);
            secondUserView.setVisibility(View.GONE);
        }
    }
    /**
     * 大画面模式下的连麦就绪上报
     * @param logs
     * @param pendingUserId
     */
    public final void reportLiveReady(int logs, String pendingUserId) {
        // Reports nothing without videoInfo or outside large mode, so the types value sent below
        // is always 2.
        if ((videoInfo == null) || !isLargeMode) {
            return;
        }
        // Whole seconds since the preview video began. Example: 4 500 ms elapsed reports 4.
        int time = (int) ((System.currentTimeMillis() - remoteVideoBeginMillis) / 1000);
        BaseTracer tracer = new BaseTracerImpl("kewl_liveready");
        tracer.put("source", 1);
        tracer.put("types", isLargeMode ? 2 : 1);
        tracer.put("logs", logs);
        BaseTracer userTracer = tracer.putString("userid2", pendingUserId)
                .putString("userid3", AccountManager.getInstance().getUserId());
        BaseTracer liveTracer = userTracer.putString("liveid2", videoInfo != null ? videoInfo.vid : "");
        liveTracer.put("rtimes", time);
        liveTracer.put("beautify", 0);
        liveTracer.report();
    }

    /**
     * Delegate callbacks from here to the end of the class take no action in this class.
     */
    @Override
    public void onContextReady() {

    }

    @Override
    public void onPlayerPlayingTick(String s, String s1, Double aDouble) {

    }

    @Override
    public void onLinkRoomSuccess() {

    }

    @Override
    public void onMixStreamSuccess() {

    }

    @Override
    public void onAudioVolume(int i) {

    }

    @Override
    public void onRemoteAudioVolume(String s, int i) {

    }

    @Override
    public void onLefAllRoom() {

    }

    /**
     * The private constructor means only this class creates instances; the timer and the stream
     * callback update the two counts under counterLock.
     */
    public static final class RemoteAVCounter {

        public int videoCount = 0;
        public int audioCount = 0;

        private RemoteAVCounter() {
        }

    }
}
