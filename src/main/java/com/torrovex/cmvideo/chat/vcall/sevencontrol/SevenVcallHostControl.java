/*
 * Runs the host side of a nine-seat group call: it lays out one host tile and eight guest tiles,
 * admits guests one at a time, and drives three talk modes. attachView fills the inherited seats
 * list in position order, so a seat's index equals its position, and the index equal to
 * Beam9DimensUtils.GRID_COLUMNS is the host. A guest is placed by onApplyUser or onApplyCancel.
 * The guest goes live in onRemoteVideoBegin, sometimes after a ten-second preview, and leaves
 * through onRemoteVideoEnd or endUserVcall. sendModeSwitch sends mode changes to the server, and
 * applyModeSwitch applies them on the main thread. release tears everything down and sets
 * qavControl to null.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.LiveConfig;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.common.util.UIUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.vcall.VCallReporter;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyOrCancelMessage;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.VcallDialog;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenApplyMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndUserMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenSuccessMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.PassMuteContentMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostGetListMuteMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostNullUserMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenSetUserMuteMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenSetUserStateMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenSwitchJoinTypeMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.VcallSetUserTqavUserMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.HostVCallPushTalkListDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.HostVCallTalkMainControlDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.HostVCallTalkSetTimeDialog;
import com.calvatra.immsgmodel.GiftMsgContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevenVcallHostControl extends NineVcallBaseControl implements SevenVcallQavControl.VcallQavCallBack {
    private final int initialMode = 1;
    /**
     * Overlay on the outer container that shows an applicant's remote video before the link
     * completes; it is visible only while the preview countdown runs.
     */
    FrameLayout previewLayout = null;
    /**
     * Button shown in mode 2 with the current speaker's face; its click handling is in
     * SevenVcallHostControlSkipSpeakerClickListener.
     */
    private FrameLayout skipView = null;
    private RoundImageView skipHeadView = null;
    /**
     * Background animation of the skip view's signal icon, started and stopped together with the
     * skip view in setSkipViewShow.
     */
    private AnimationDrawable signalAnimation = null;
    protected ImageView previewAgree;
    protected ImageView previewClose;
    protected ImageView previewImage;
    protected RelativeLayout previewCenter;
    protected TextView previewTimeText;
    GroupLiveContributionListDialog contributionDialog = null;
    /**
     * Created in attachView and set to null in release, so every method that touches it must run
     * between those two calls.
     */
    SevenVcallQavControl qavControl;
    /**
     * The host's own seat, built in attachView at index GRID_COLUMNS and sent as the host in every
     * layout upload.
     */
    SevenVcallData hostData = null;
    /**
     * Guest seat being linked by onApplyUser; while it is non-null, further applications are
     * refused until finishLink, the timeout or onRemoteVideoEnd clears it.
     */
    SevenVcallData linkingData = null;
    /**
     * Current speaker in mode 2; null makes findNextSpeaker start again from the first guest seat.
     */
    private SevenVcallData talkingData = null;

    /**
     * Dialogs are held so release can dismiss them; endDialog and positionDialog also act as
     * guards that allow only one instance of each at a time.
     */
    MyAlertDialog endDialog;
    MyAlertDialog positionDialog;
    VcallDialog vcallDialog;
    private HostVCallTalkMainControlDialog talkMainDialog;
    private HostVCallPushTalkListDialog pushTalkDialog;
    private HostVCallTalkSetTimeDialog setTimeDialog;

    private VcallWarningDialog warningDialog;
    /**
     * Counts consecutive host volume samples below 5 while voice detection is enabled. At exactly
     * 1800 the warning dialog appears, and warningShown limits it to one showing per controller.
     */
    private int silentCount = 0;
    private boolean warningShown = false;
    private ViewGroup container;
    /**
     * Holds the nine seat tiles and the skip button, so setUnionVisible shows or hides all of them
     * together.
     */
    private FrameLayout unionLayout;
    /** Highest remote volume heard: 0 none, 1 some sound, 2 volume 5 or more. */
    private int remoteVolumeState = 0;
    /**
     * Makes the host's talking indicator refresh on every tenth own-volume sample; selfTalking
     * records whether a loud sample came in since the last refresh.
     */
    private int selfVolumeCount = 0;
    private boolean selfTalking = false;

    /**
     * Wall-clock time of the last reported mode change, which noticeModeSwitch uses to measure how
     * long the previous mode lasted; it stays 0 until the first change.
     */
    private long modeSwitchTime = 0;
    /**
     * Set when a switch to mode 1 is requested and cleared on any server reply in sendModeSwitch,
     * so repeated taps do not send duplicate requests.
     */
    boolean switching = false;
    /**
     * When true, taps on empty guest seats no longer open the seat dialog.
     */
    boolean positionMenuDisabled = false;
    HostVCallHintManage.HostVcallCallback hostCallback;
    String vid;

    /**
     * Main-looper handler. Message 1 is the once-per-second preview countdown tick; the handler
     * also runs the apply timeout and the server-result runnables that touch views.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                refreshPreviewCountDown();
            }
        }
    };

    /**
     * Click handling shared by all eight guest seat views; each callback gets the seat position,
     * which indexes seats directly because attachView adds seats in position order.
     */
    private SevenInformationGroupView.OnModelClickListener modelClickListener = new SevenInformationGroupView.OnModelClickListener() {
        @Override
        public void onSelfHeadClick(int position) {
            if (seats.get(position).vCallUser != null) {
                HeadIcon icon = new HeadIcon(seats.get(position).vCallUser.uid, seats.get(position).vCallUser.nickname,
                        seats.get(position).vCallUser.face, null, 2, 0);
                // The card is flagged as the host's own when the seat's uid matches the signed-in
                // account.
                boolean isSelf = TextUtils.equals(seats.get(position).vCallUser.uid, AccountManager.getInstance().getUserId());
                callBack.showUserCard(icon, isSelf);
                callBack.hidePanels();
            }
        }

        @Override
        public void onDiamondClick(int position) {
            // The contribution list opens only for someone else's seat; the uid comparison ignores
            // case.
            if (seats.get(position).vCallUser != null
                    && !seats.get(position).vCallUser.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                showContributionDialog(seats.get(position).vCallUser.uid);
            }
        }

        @Override
        public void onNameClick(int position) {
        }

        @Override
        public boolean onTouchIntercept(MotionEvent event) {
            return callBack.dispatchTouchA(event);
        }

        @Override
        public void onOtherHeadClick(int position) {
            if (callBack != null) {
                // Tapping another user's head passes the whole seat, together with giftCallback,
                // to callBack.handleSevenVcall.
                callBack.handleSevenVcall(seats.get(position), giftCallback);
            }
        }

        @Override
        public void onEmptySlotClick(int position) {
            if (callBack != null) {
                callBack.hideInput();
                callBack.hidePanels();
            }
            // An empty seat opens the position dialog only in the joined-normal state and while
            // the menu is enabled. A seat already marked vcalling, such as one held by a pending
            // applicant, is ignored.
            if (!isSeatUsed(position) && isJoinedNormal() && !positionMenuDisabled && seats.size() >= position) {
                showPositionDialog(position);
            }
        }
    };

    /**
     * Actions offered to the guest seat menu: hang-up first asks the host to confirm through
     * showEndUserDialog, and audio switching sends a mute request through muteUser.
     */
    private BaseVcallControl.GiftVcallHostCallback giftCallback = new BaseVcallControl.GiftVcallHostCallback() {
        @Override
        public void hangup(String uid) {
            showEndUserDialog(uid);
        }

        @Override
        public void switchAudio(String uid, boolean mute) {
            muteUser(uid, mute);
        }

        @Override
        public boolean canSwitchAudio(String uid) {
            int index = findSeatIndex(uid);
            if (index != -1) {
                SevenInformationGroupView view = seats.get(index).informationGroupView;
                // Audio can be switched when the seat's audio indicator is hidden or its mute
                // control is disabled; a uid without a live seat returns false.
                return !view.audioShow || !view.muteViewEnable;
            }
            return false;
        }

        @Override
        public boolean isAudioOn(String uid) {
            int index = findSeatIndex(uid);
            // Reported as on only in mode 1, and only when the seat view's voiceClose flag is set.
            return index != -1 && seats.get(index).informationGroupView.voiceClose && mode == 1;
        }

        @Override
        public List<SevenVcallData> getVcallDataList() {
            return seats;
        }

        @Override
        public void onTargetSwitched(String uid) {
        }

        @Override
        public boolean isHangupDisabled() {
            return false;
        }
    };

    // 连线请求超时：取消申请并清空座位
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 30 seconds after onApplyUser unless onRemoteVideoBegin removed it first; the
            // position check keeps the seats lookups below within the nine seats.
            if (linkingData != null && linkingData.position < 9 && linkingData.vCallUser != null) {
                // The uid is kept in a local because linkingData is cleared before hostCallback is
                // told which user left.
                String uid = linkingData.vCallUser.uid;
                KewlLiveLogger.log("SevenVcall  timeOutTimeOut uid:  " + linkingData.vCallUser.uid);
                ToastUtils.show(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_time_out), 0);
                // Stops any queued preview tick and resets the counter to 10, so the next
                // applicant starts with a full preview.
                mainHandler.removeMessages(1);
                previewCountdown = defaultPreviewTime;
                cancelApply(linkingData.vCallUser.uid);
                InteractPreviewMsgContent imContentMessage = new InteractPreviewMsgContent(linkingData.vCallUser.uid, 0);
                imContentMessage.setIsMine(true);
                EventBus.getDefault().post(imContentMessage);
                if (!StringUtil.isEmpty(linkingData.vCallUser.uid)) {
                    endUserVcall(linkingData.vCallUser.uid, linkingData, false);
                }
                // The seat is reset by position after endUserVcall, so onApplyUser can use it
                // again even when an empty uid skipped endUserVcall.
                seats.get(linkingData.position).vcalling = false;
                seats.get(linkingData.position).vCallUser = null;
                linkingData = null;
                if (hostCallback != null) {
                    hostCallback.onUserStatusChanged(false, uid);
                }
            }
        }
    };

    /**
     * Drives mode 2. Each tick shows the remaining milliseconds on the speaker's seat. Finishing
     * calls requestOrderTalk with the current mode, which hands the floor to the next guest, or
     * ends the rotation if the mode is no longer 2.
     */
    MyCountDownTimer.CountDownLitener countDownListener = new MyCountDownTimer.CountDownLitener() {
        @Override
        public void onFinish() {
            requestOrderTalk(mode);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            "InOrder   millisUntilFinished:   ".concat(String.valueOf(millisUntilFinished));
            if (talkingData != null && talkingData.vcalling) {
                talkingData.informationGroupView.showCountdown(true, millisUntilFinished);
            }
        }
    };

    /**
     * Static bridges expose private fields and methods to other classes in this package; each
     * clear helper sets one field to null and returns null.
     */
    static GroupLiveContributionListDialog clearContributionDialog(SevenVcallHostControl control) {
        control.contributionDialog = null;
        return null;
    }

    static MyAlertDialog clearEndDialog(SevenVcallHostControl control) {
        control.endDialog = null;
        return null;
    }

    static MyAlertDialog clearPositionDialog(SevenVcallHostControl control) {
        control.positionDialog = null;
        return null;
    }

    static SevenVcallData clearTalkingData(SevenVcallHostControl control) {
        control.talkingData = null;
        return null;
    }

    static void reportModeFor(SevenVcallHostControl control, int type) {
        control.reportMode(type);
    }

    static void cancelApplyFor(SevenVcallHostControl control, String uid) {
        control.cancelApply(uid);
    }

    static void endUserVcallFor(SevenVcallHostControl control, String uid, SevenVcallData data) {
        control.endUserVcall(uid, data, false);
    }

    /**
     * Forwards the given position to openAudienceSeat.
     */
    static void logHostReport(SevenVcallHostControl control, int position) {
        control.openAudienceSeat(position);
    }

    static SevenVcallData clearLinkingData(SevenVcallHostControl control) {
        control.linkingData = null;
        return null;
    }

    /**
     * Only stores the arguments and picks the host seat index; the views and seats are built later
     * in attachView. GRID_COLUMNS is static, so this choice affects every reader: a config value
     * of 4 makes seat 4 the host. A value outside 0 to 8, or no config, falls back to
     * DEFAULT_STREAM_INDEX.
     */
    public SevenVcallHostControl(Context context, String vid, int joinState, HostVCallHintManage.HostVcallCallback callback) {
        super();
        this.context = context;
        this.vid = vid;
        hostCallback = callback;
        this.joinState = joinState;
        if (LiveConfig.getInstance().getDefaultLiveTypeConfig() != null
                && LiveConfig.getInstance().getDefaultLiveTypeConfig().liveConfigByType >= 0
                && LiveConfig.getInstance().getDefaultLiveTypeConfig().liveConfigByType <= 8) {
            Beam9DimensUtils.GRID_COLUMNS = LiveConfig.getInstance().getDefaultLiveTypeConfig().liveConfigByType;
        } else {
            Beam9DimensUtils.GRID_COLUMNS = Beam9DimensUtils.DEFAULT_STREAM_INDEX;
        }
        TAG = "SevenVcallHostControl";
        String message = "SevenVcall" + AccountManager.getInstance().getUserId() + " SevenVcallHostControl:   vid:   " + vid;
        KewlLiveLogger.log(BaseVcallControl.TAG, message);
    }

    /**
     * Builds the nine seat tiles in position order, so seats.get(i).position equals i. It then
     * adds the preview overlay and the skip button, creates qavControl and uploads the initial
     * layout. It must run before any call that indexes seats or uses qavControl.
     */
    @Override
    public final void attachView(ViewGroup container) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "initView");
        this.container = container;
        unionLayout = (FrameLayout) container.findViewById(R.id.vcall_union_viewstub);
        unionLayout.removeAllViews();
        int backgroundSeat = 0;
        for (int i = 0; i < 9; i++) {
            //主播
            if (i == Beam9DimensUtils.GRID_COLUMNS) {
                // The host tile uses its own view class. A tap on its root opens the host's seat
                // menu, and its touches go to callBack.dispatchTouchB, while guest tiles use
                // dispatchTouchA.
                SevenInformationHostGroupView informationGroupView = new SevenInformationHostGroupView(context);
                unionLayout.addView(informationGroupView);
                informationGroupView.setOnModelClickListener(new SevenInformationHostGroupView.OnModelClickListener() {
                    @Override
                    public void onRootClick() {
                        showHostDialog(hostData);
                    }

                    @Override
                    public boolean onTouchIntercept(MotionEvent event) {
                        if (callBack != null) {
                            return callBack.dispatchTouchB(event);
                        }
                        return false;
                    }

                    @Override
                    public void onNameClick() {

                    }
                });
                informationGroupView.setVoiceMode(nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE);

                // hostData is built from the signed-in account and marked vcalling from the start,
                // so the host seat counts as occupied in every seat scan that does not skip
                // GRID_COLUMNS.
                hostData = new SevenVcallData(this.context);
                informationGroupView.setUserName(AccountManager.getInstance().getCurrentAccount().nickname);
                VCallUser vCallUser = new VCallUser();
                vCallUser.anchorLevel = AccountManager.getInstance().getCurrentAccount().anchorLevel;
                vCallUser.face = AccountManager.getInstance().getCurrentAccount().face;
                vCallUser.uid = AccountManager.getInstance().getUserId();
                vCallUser.level = AccountManager.getInstance().getCurrentAccount().createTime + "";
                vCallUser.nickname = AccountManager.getInstance().getCurrentAccount().nickname;
                hostData.vCallUser = vCallUser;
                // In voice rooms the host's camera is recorded as closed.
                hostData.cameraClosed = nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE;

                informationGroupView.loadHeadIcon(AccountManager.getInstance().getCurrentAccount().face);
                hostData.setPosition(i);
                // Each tile's size and margins come from the grid rectangle for its index; the
                // same rectangle is stored on the seat for later layout uploads.
                Rect findRect0 = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
                new StringBuilder("rect0:  width:").append(findRect0.width()).append(" height: ").append(findRect0.height())
                        .append(" left: ").append(findRect0.left).append("  top: ").append(findRect0.top);
                KewlLiveLogger.log("SevenVcallrect0:  width:" + findRect0.width() + " height: " + findRect0.height() + " left: " + findRect0.left + "  top: " + findRect0.top);
                FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(findRect0.width(), findRect0.height());
                params0.setMarginStart(findRect0.left);
                params0.topMargin = findRect0.top;
                informationGroupView.setLayoutParams(params0);
                informationGroupView.setVisibility(View.VISIBLE);
                hostData.hostGroupView = informationGroupView;
                hostData.vcalling = true;
                hostData.setRect(findRect0);
                seats.add(hostData);
            } else {
                // Guest tiles start empty and inactive, with a placeholder image and the voice
                // mode of the room.
                SevenVcallData vcallData = new SevenVcallData(this.context);
                unionLayout.addView(vcallData.informationGroupView);
                vcallData.informationGroupView.setOnModelClickListener(this.modelClickListener);

                Rect findRect1 = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
                new StringBuilder("rect").append(i).append(":  width:").append(findRect1.width()).append(" height: ")
                        .append(findRect1.height()).append(" left: ").append(findRect1.left).append("  top: ").append(findRect1.top);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(findRect1.width(), findRect1.height());
                params1.setMarginStart(findRect1.left);
                params1.topMargin = findRect1.top;
                vcallData.vCallUser = null;
                vcallData.informationGroupView.setLayoutParams(params1);
                vcallData.informationGroupView.setIsHost(true);
                vcallData.informationGroupView.setVoiceMode(nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE);

                vcallData.informationGroupView.setVisibility(View.VISIBLE);
                vcallData.informationGroupView.setImageNoUserVis(true);
                // backgroundSeat counts guest tiles only, so bgResIds is read at indexes 0 to 7;
                // when joinState is not 0, every empty seat shows the same nine_free_nouser image.
                vcallData.informationGroupView.setImageNoUserRes(joinState == 0 ? bgResIds[backgroundSeat] : R.drawable.nine_free_nouser);
                vcallData.informationGroupView.setUnionShown(false);
                vcallData.active = false;
                // Seat numbers skip the host tile. With the host at index 4, indexes 0 to 3 show 1
                // to 4 and indexes 5 to 8 show 5 to 8, so guests are numbered 1 to 8 without a
                // gap.
                if (i < Beam9DimensUtils.GRID_COLUMNS) {
                    vcallData.informationGroupView.setNum(i + 1);
                } else {
                    vcallData.informationGroupView.setNum(i);
                }
                backgroundSeat++;
                vcallData.setRect(Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext()));
                vcallData.setPosition(i);
                seats.add(vcallData);
            }
        }
        // The preview overlay goes into the outer container rather than unionLayout, and its close
        // and agree buttons share one listener.
        previewLayout = (FrameLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.vcall_preview_uplive_layout, null);
        previewCenter = (RelativeLayout) previewLayout.findViewById(R.id.vcall_preview_center);
        previewImage = (ImageView) previewLayout.findViewById(R.id.vcall_preview_img);
        previewTimeText = (TextView) previewLayout.findViewById(R.id.vcall_preview_time);
        previewClose = (ImageView) previewLayout.findViewById(R.id.vcall_preview_close);
        previewAgree = (ImageView) previewLayout.findViewById(R.id.vcall_preview_agree);
        this.container.addView(previewLayout);
        SevenVcallHostControlPreviewButtonsClickListener previewListener = new SevenVcallHostControlPreviewButtonsClickListener(this);
        previewClose.setOnClickListener(previewListener);
        previewAgree.setOnClickListener(previewListener);

        skipView = (FrameLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.vcall_inorder_skip_view, null);
        // The skip button is 80 by 30 dp. Its left margin is the screen width minus 90 dp, so its
        // right edge sits 10 dp from the screen edge, and its top margin is the screen height
        // minus 132 dp.
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(DimenUtils.dpToPx(80.0F), DimenUtils.dpToPx(30.0F));
        skipParams.leftMargin = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(90.0F);
        skipParams.topMargin = DimenUtils.getScreenHeight() - DimenUtils.dpToPx(132.0F);
        skipParams.gravity = Gravity.NO_GRAVITY;
        skipView.setLayoutParams(skipParams);
        skipHeadView = (RoundImageView) skipView.findViewById(R.id.vcall_skip_head);
        ImageView headIcon = (ImageView) skipView.findViewById(R.id.iv_voice_signal);
        signalAnimation = (AnimationDrawable) headIcon.getBackground();
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new SevenVcallHostControlSkipSpeakerClickListener(this));
        unionLayout.addView(skipView);
        // The record client's remote view is pointed at the preview image, so an applicant appears
        // there before the link completes.
        qavControl = new SevenVcallQavControl(recordClient, this);
        if (qavControl.recordClient != null) {
            qavControl.recordClient.setRemoteView(previewImage);
        }
        // Uploads the starting layout, in which only the host seat is live.
        setAllUserLocation(false, null);

        if (nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE && callBack != null) {
            callBack.setVoiceOnly(true);
        }

        // On the first layout pass, measures the bottom of the view returned by getLastSeatView in
        // root coordinates and passes it to callBack.updateLayoutOffset. The listener then removes
        // itself, so it runs only once.
        final View anchor = getLastSeatView();
        if (anchor != null) {
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (anchor != null) {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int containerBottom = UIUtils.getRectInRoot(anchor).top + anchor.getHeight();
                        if (callBack != null) {
                            callBack.updateLayoutOffset(containerBottom);
                        }
                    }
                }
            });
        }
    }

    /**
     * Preview length in seconds; previewCountdown counts down from this value and is reset to it
     * whenever a preview ends.
     */
    final int defaultPreviewTime = 10;
    int previewCountdown = defaultPreviewTime;

    /**
     * started is set by onRemoteVideoBegin and stays true while any guest seat is live.
     */
    public final boolean isCalling() {
        return started;
    }

    /**
     * Shows the current value, then decrements it. Starting from 10, it displays 10 down to 0 and
     * closes on the call that shows 0, about ten seconds after the first call. On expiry it sends
     * cancelApply, posts a preview message and calls finishLink, so a preview nobody answers ends
     * with the guest seated.
     */
    private void refreshPreviewCountDown() {
        KewlLiveLogger.log(BaseVcallControl.TAG, "vcallPreviewCountDown   previewTime: " + previewCountdown);
        //现在是主播预览窗口
        previewTimeText.setText(ApplicationDelegate.getContext().getString(R.string.live_preview_title) + " " + previewCountdown + "s");
        previewCountdown--;

        //当倒计时<0后 自动关闭预览状态
        if (previewCountdown < 0) {
            previewLayout.setVisibility(View.GONE);
            previewCountdown = defaultPreviewTime;
            if (linkingData == null) {
                return;
            }
            if (linkingData.vCallUser == null) {
                return;
            }
            cancelApply(linkingData.vCallUser.uid);
            InteractPreviewMsgContent imContentMessage = new InteractPreviewMsgContent(linkingData.vCallUser.uid, 1);
            imContentMessage.setIsMine(true);
            EventBus.getDefault().post(imContentMessage);
            new StringBuilder("uid:").append(linkingData.vCallUser.uid).append("   ---- postion: ").append(linkingData.position);
            KewlLiveLogger.log("SevenVcall  mVcallPreviewAgreeuid:" + linkingData.vCallUser.uid + "   ---- postion: " + linkingData.position);
            finishLink(linkingData);
        } else {
            // removeMessages comes first so that only one tick is ever pending, even when a new
            // preview restarts the countdown while a tick is queued.
            mainHandler.removeMessages(1);
            mainHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    /**
     * Returns the seats list itself, so callers see later seat changes.
     */
    public final List<SevenVcallData> getSeatList() {
        return seats;
    }

    /**
     * Sends the seat report with status 3 in normal rooms and 4 in voice rooms, together with the
     * given position and the joined-normal state.
     */
    private void openAudienceSeat(int position) {
        int status = 3;
        if (nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE) {
            status = 4;
        }
        SevenVcallAudienceControl.logVcallReport(vid, true, position, status, isJoinedNormal());
    }

    /**
     * Sends an ApplyOrCancelMessage for uid in this room with the fixed arguments shown; the reply
     * is not read.
     */
    private void cancelApply(String uid) {
        final ApplyOrCancelMessage applyOrCancelMessage = new ApplyOrCancelMessage("8", vid, uid, "0", new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {

            }
        });
        HttpManager.getInstance().send(applyOrCancelMessage);
    }

    /**
     * Each start creates a fresh HostVCallHintManage after the base start.
     */
    @Override
    public final void start() {
        super.start();
        SevenVcallHostControl.this.hintManage = new HostVCallHintManage();
    }

    /**
     * Mirrors a server mute notice onto uid's live seat. Type 1 shows the audio indicator and
     * other types hide it; in mode 3 the talk tag is set to the opposite. Outside mode 1, the mute
     * control is enabled only for type 0, whatever the self branch set, and a guest's
     * talkControlOn becomes type == 1. Example: in mode 3, a type 0 notice hides the indicator,
     * sets the talk tag, enables the mute control and sets talkControlOn false.
     */
    public final void setMuteState(SevenUserMuteMsgContent message) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "setMuteState   msg: " + message);
        int seatIndex = findSeatIndex(message.getUid());
        if (seatIndex != -1) {
            if (message.getType() == 1) {
                seats.get(seatIndex).informationGroupView.setAudioShow(true);
                if (mode == 3) {
                    seats.get(seatIndex).informationGroupView.setTalkControlTag(false);
                }
            } else {
                seats.get(seatIndex).informationGroupView.setAudioShow(false);
                if (mode == 3) {
                    seats.get(seatIndex).informationGroupView.setTalkControlTag(true);
                }
            }
            if (message.getIsself() == 1 && message.getType() == 1) {
                seats.get(seatIndex).informationGroupView.setMuteViewEnable(false);
            } else if (message.getIsself() == 1 && message.getType() == 0) {
                seats.get(seatIndex).informationGroupView.setMuteViewEnable(true);
            }
            if (mode != 1) {
                seats.get(seatIndex).informationGroupView.setVoiceClose(false);
                seats.get(seatIndex).informationGroupView.setMuteViewEnable(message.getType() == 0);
                if (seats.get(seatIndex) != null && seats.get(seatIndex).vCallUser != null) {
                    VCallUser vCallUser = seats.get(seatIndex).vCallUser;
                    if (vCallUser != null) {
                        if (!getHostUid().equals(vCallUser.uid)) {
                            vCallUser.talkControlOn = message.getType() == 1;
                        }
                    }
                }
                refreshPushTalkList();
            }
            // An open menu for the same user is updated too: a self notice sets its mute state
            // directly, and a notice with isself 0 flips it.
            if (vcallDialog != null && vcallDialog.peerId.equals(message.getUid()) && vcallDialog.isShowing()) {
                if (message.getIsself() == 1) {
                    vcallDialog.setMuteByMessage(message.getType() == 1, mode);
                } else if (message.getIsself() == 0) {
                    vcallDialog.toggleMute(mode);
                }
            }
            if (callBack != null) {
                callBack.refreshSeatMenu();
            }
        }
    }

    /**
     * Dismisses every dialog, drops pending handler work, resets the talk rotation and skip view,
     * and releases the call layer. It then tells the server and listeners that the session ended.
     * qavControl is null afterwards, so no call that uses it may follow.
     */
    @Override
    public final void release() {
        super.release();
        KewlLiveLogger.log(BaseVcallControl.TAG, "destroyVcall   ");
        if (callBack != null) {
            callBack.setVoiceOnly(false);
        }
        // Clears the preview tick, the apply timeout and any queued server-result runnables in one
        // call.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (contributionDialog != null) {
            contributionDialog.dismissDialog();
        }
        if (endDialog != null) {
            endDialog.dismiss();
        }
        resetTalkState();
        setSkipViewShow(false);
        if (positionDialog != null) {
            positionDialog.dismiss();
        }
        if (talkMainDialog != null) {
            talkMainDialog.dismiss();
        }
        if (pushTalkDialog != null) {
            pushTalkDialog.dismiss();
        }
        if (setTimeDialog != null) {
            setTimeDialog.dismiss();
        }
        if (warningDialog != null && warningDialog.dialog != null && warningDialog.dialog.isShowing()) {
            warningDialog.dialog.dismiss();
        }
        started = false;
        qavControl.release();
        // Tells the server the room has no guests and posts a room-wide end event, as
        // onRemoteVideoEnd does when the last guest leaves.
        SevenHostNullUserMessage message = new SevenHostNullUserMessage(vid, new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
            }
        });
        HttpManager.getInstance().send(message);
        InteractSevenEndContent contentMessage = new InteractSevenEndContent(0);
        contentMessage.setIsMine(true);
        EventBus.getDefault().post(contentMessage);
        if (qavControl.recordClient != null) {
            qavControl.callBack = null;
        }
        qavControl = null;
    }

    /**
     * Removes every child of the given container, including the preview overlay that attachView
     * added.
     */
    @Override
    public final void detachView(ViewGroup container) {
        container.removeAllViews();
    }

    public final void setUnionVisible(boolean visible) {
        unionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Admits at most one applicant at a time, and only when joinState is 0. The first non-host
     * seat in index order that is not vcalling gets the user and is marked vcalling at once, so a
     * second applicant cannot take it. Returns false when the state is wrong, a link is pending,
     * or every guest seat is taken. Otherwise it starts the 30-second timeout, points the preview
     * at the user and announces the seat.
     */
    @Override
    public final boolean onApplyUser(GroupLiveApplyOrCancelData.ApplyUserInfo info) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "SevenVcall  linkUser" + info.uname + "    id:   " + info.uid);
        if (joinState != 0) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "模式不正确");
            return false;
        }
        if (linkingData != null) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "已经正在操作 不要再申请了");
            return false;
        }
        for (int i = 0; i < seats.size(); i++) {
            if (!seats.get(i).vcalling && seats.get(i).informationGroupView != null && i != Beam9DimensUtils.GRID_COLUMNS) {
                VCallUser vCallUser = new VCallUser();
                vCallUser.uid = info.uid;
                vCallUser.nickname = info.uname;
                vCallUser.face = info.logo;
                vCallUser.level = info.level + "";
                vCallUser.anchorLevel = info.anchorLevel;
                vCallUser.verifyType = info.isVerify + "";
                seats.get(i).vCallUser = vCallUser;
                linkingData = seats.get(i);
                linkingData.vcalling = true;
                // The seat's index records the join state of the link. onRemoteVideoBegin uses it to
                // decide whether a preview is needed.
                linkingData.index = joinState;
                break;
            }
        }
        if (linkingData == null) {
            ToastUtils.showResId(context, R.string.seven_link_full, 1);
            KewlLiveLogger.log(BaseVcallControl.TAG, "都满了  连你妹");
            return false;
        }
        // onRemoteVideoBegin removes this; if the guest's video never starts, timeOutRunnable
        // frees the seat.
        mainHandler.postDelayed(timeOutRunnable, 30000L);
        if (qavControl.recordClient != null) {
            qavControl.recordClient.setRemotePreviewId(info.uid);
        }
        sendApplyMessage(info.uid, linkingData.position);
        qavControl.setRemoteIndex(linkingData.vCallUser.uid, linkingData.position);
        KewlLiveLogger.log(BaseVcallControl.TAG, "link:   mNowCurrentUser: " + linkingData.position + "  uid: " + linkingData.vCallUser.uid);
        openAudienceSeat(31);
        return true;
    }

    /**
     * Handles a seat request when joinState is 1, keeping only messages with type 1 and joinType
     * 1. It ignores a user who already holds a live seat and a requested index that is already
     * vcalling. It then places the user at the requested index with index 1, but does not mark the
     * seat vcalling: findActiveSeat finds it when the video starts, and index 1 makes
     * onRemoteVideoBegin skip the preview.
     */
    public final void onApplyCancel(SevenLiveApplyCancelMsgContent message) {
        if (joinState != 1) {
            return;
        }
        if (message != null && (message.getGroupLiveApplyOrCancelData().type != 1 || message.getGroupLiveApplyOrCancelData().joinType != 1)) {
            return;
        }
        if (findSeatIndex(message.getGroupLiveApplyOrCancelData().uid) != -1) {
            return;
        }
        if (isSeatUsed(message.getGroupLiveApplyOrCancelData().index)) {
            return;
        }
        int seatIndex = message.getGroupLiveApplyOrCancelData().index;
        // Clears any earlier assignment of the same uid that is not yet live, so the user ends up
        // on exactly one seat.
        for (int k = 0; k < seats.size(); k++) {
            if (seats.get(k) != null && seats.get(k).vCallUser != null && seats.get(k).vCallUser.uid.equalsIgnoreCase(message.getGroupLiveApplyOrCancelData().uid)) {
                seats.get(k).vCallUser = null;
            }
        }
        VCallUser vCallUser = new VCallUser();
        vCallUser.uid = message.getGroupLiveApplyOrCancelData().uid;
        vCallUser.nickname = message.getGroupLiveApplyOrCancelData().uname;
        vCallUser.face = message.getGroupLiveApplyOrCancelData().logo;
        vCallUser.level = message.getGroupLiveApplyOrCancelData().level + "";
        vCallUser.verifyType = message.getGroupLiveApplyOrCancelData().isVerify + "";
        seats.get(seatIndex).vCallUser = vCallUser;
        seats.get(seatIndex).index = joinState;
        sendApplyMessage(vCallUser.uid, seatIndex);
        qavControl.setRemoteIndex(vCallUser.uid, seatIndex);
    }

    /**
     * Called when a guest's remote video starts. It cancels the apply timeout and marks the
     * guest's seat vcalling, then either completes the link at once or starts the preview, and
     * brings the guest into the current talk mode.
     */
    @Override
    public final void onRemoteVideoBegin(String uid) {
        KewlLiveLogger.log("SevenVcall  vcallStartvcallStart  XXX来了uid:  " + uid);
        started = true;
        mainHandler.removeCallbacks(timeOutRunnable);
        callBack.onBeginCall();
        callBack.hideInput();
        SevenVcallData seatData = findActiveSeat(uid);
        if (seatData != null) {
            seatData.vcalling = true;
        }
        // A preview runs only in video rooms, and only when the seat's index is not 1. Seats
        // filled by onApplyUser carry index 0 and are previewed; seats filled by onApplyCancel
        // carry index 1 and link at once; voice rooms never preview.
        boolean needPreview = nineType != BaseVcallControl.VCALL_NINE_TYPE.VOICE && (findOnlineSeat(uid) == null || findOnlineSeat(uid).index != 1);
        if (!needPreview) {
            finishLink(findOnlineSeat(uid));
        } else {
            mainHandler.removeCallbacks(timeOutRunnable);
            previewLayout.setVisibility(View.VISIBLE);
            refreshPreviewCountDown();
        }

        // In mode 2 with no current speaker, the first arrival starts the rotation; in mode 3, a
        // new guest starts with talkControlOn true.
        if (mode == 2) {
            if (talkingData == null) {
                setSeatsTalking(true);
                requestOrderTalk(2);
            }
        }
        if (mode == 3) {
            setTalkTag(uid, true);
            callBack.onModeChanged(mode);
            refreshPushTalkList();
        }
    }

    /**
     * Clears the remote preview and shows the user in its tile with a fresh rectangle. It then
     * clears the mix parameters, uploads the layout with a success event and frees linkingData for
     * the next applicant. linkData may be null: refreshSeat then does nothing and no success event
     * is posted.
     */
    public final void finishLink(SevenVcallData linkData) {
        qavControl.clearRemotePreview();
        refreshSeat(linkData);
        hostCallback.onMixPictureParam(null);
        setAllUserLocation(true, linkData);
        linkingData = null;
    }

    /**
     * Cleans up after a guest's remote video stops. A pending link for that uid is dropped
     * together with its preview, a live seat is cleared, and the talk state moves on. If no guest
     * seat remains live, the server is told the room has no users and everything is ended.
     */
    @Override
    public final void onRemoteVideoEnd(String uid) {
        if (hostCallback != null) {
            hostCallback.onUserStatusChanged(false, uid);
        }

        KewlLiveLogger.log("SevenVcall  vcallStopvcallStop  XXX走了uid:  " + uid);
        if (vcallDialog != null && vcallDialog.peerId.equals(uid)) {
            vcallDialog.dismissDialog();
        }
        if (linkingData != null && linkingData.vCallUser != null && linkingData.vCallUser.uid.equalsIgnoreCase(uid)) {
            mainHandler.removeMessages(1);
            previewLayout.setVisibility(View.GONE);
            cancelApply(linkingData.vCallUser.uid);
            previewCountdown = defaultPreviewTime;
            linkingData = null;
        }
        //清除用户窗口
        if (findSeatIndex(uid) != -1) {
            if (endDialog != null) {
                endDialog.dismiss();
            }
            endUserVcall(uid, seats.get(findSeatIndex(uid)), false);
        }
        //停止计时
        if (mode == 2) {
            boolean timeStop = false;
            // The rotation moves on when the leaving user was the speaker, or when the speaker
            // seat holds no user; the timer's onFinish is called directly rather than waiting for
            // the countdown.
            if (talkingData != null && (talkingData.vCallUser != null && talkingData.vCallUser.uid.equalsIgnoreCase(uid) || talkingData.vCallUser == null)) {
                timeStop = true;
            }
            if (countDownTimer != null && timeStop) {
                countDownTimer.onFinish();
            }
        }
        if (mode == 3) {
            refreshPushTalkList();
        }
        if (talkMainDialog != null && talkMainDialog.isShowing()) {
            talkMainDialog.updateTalkMode(mode);
        }
        // Any remaining live guest keeps started true and returns early, so the all-ended path
        // below runs only when the host is alone.
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).vcalling && seats.get(i).vCallUser != null && i != Beam9DimensUtils.GRID_COLUMNS) {
                started = true;
                return;
            }
        }
        //更新userCount 为0
        SevenHostNullUserMessage message = new SevenHostNullUserMessage(vid, new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
            }
        });
        HttpManager.getInstance().send(message);
        endUserVcall("", null, true);
        started = false;

    }

    @Override
    public final void onMixStreamSuccess() {
        KewlLiveLogger.log("SevenVcall  vcallMisStreamSuccess");
    }

    /**
     * Reports a guest's published stream URL to the server with the SDK type and true;
     * endUserVcall later sends the same message with an empty URL and false.
     */
    @Override
    public final void onRemoteStreamUrl(String uiD, String url) {
        new StringBuilder("vcallRemoteStreamUrl :  userid:  ").append(uiD).append("   url:  ").append(url);
        KewlLiveLogger.log("SevenVcall  vcallRemoteStreamUrl" + uiD + "   url:  " + url);
        //向服务器提交推流成功的流地址
        SevenSetUserStateMessage message = new SevenSetUserStateMessage(vid, url, uiD, recordClient.getSDKtype(), true, new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
            }
        });
        HttpManager.getInstance().send(message);
    }

    @Override
    public final void onRoomDisconnect(int errCode, String errMsg) {
        if (hostCallback != null) {
            hostCallback.onRoomDisconnected();
        }
    }

    /**
     * Volume samples arrive per uid. remoteVolumeState only rises: it goes from 0 to 1 on any
     * sound and to 2 on a sample of 5 or more, and it is never lowered here. Samples for the host
     * update the host tile and the silence counter; any other uid updates its live seat.
     */
    @Override
    public final void onRemoteAudioVolume(String uid, int vo) {
        if (remoteVolumeState == 0 && vo >= 5) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onRemoteAudioVolume 2");
            remoteVolumeState = 2;
        } else if (remoteVolumeState == 0 && vo > 0) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onRemoteAudioVolume 1");
            remoteVolumeState = 1;
        } else if (remoteVolumeState == 1 && vo >= 5) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onRemoteAudioVolume 2");
            remoteVolumeState = 2;
        }

        if (uid.equals(AccountManager.getInstance().getUserId())) {
            selfVolumeCount++;
            // The indicator refreshes on every tenth sample. A loud sample sets the count to 9, so
            // the next sample reaches 10 and shows talking at once; later quiet samples clear the
            // indicator at the following multiple of ten.
            if (selfVolumeCount % 10 == 0) {
                hostData.hostGroupView.setTalking(selfTalking);
                selfTalking = false;
            } else if (vo >= 5) {
                selfTalking = true;
                selfVolumeCount = 9;
            }

            // Silence is counted only while the cloud config enables voice detection; a loud
            // sample, or detection being off, resets the count to 0.
            if (vo < 5 && CloudConfigDefine.isStreamerNineBeamVoiceDetection()) {
                silentCount++;
            } else {
                silentCount = 0;
            }
            new StringBuilder("volumeStopCount=").append(silentCount);
            // The warning fires only when the count is exactly 1800 and no seat menu is open; if a
            // menu is open at that moment, the count moves past 1800 and this showing is skipped.
            if (silentCount == 1800 && !warningShown) {
                if (vcallDialog == null || !vcallDialog.isShowing()) {
                    warningDialog = new VcallWarningDialog(context);
                    if (warningDialog.dialog != null && !warningDialog.dialog.isShowing()) {
                        warningDialog.dialog.show();
                    }
                    warningShown = true;
                }
            }

        } else {
            int index = findSeatIndex(uid);
            if (index != -1) {
                seats.get(index).updateTalking(vo);
            }
        }
        new StringBuilder("onRemoteAudioVolume: dbgdbg  uid  :  ").append(uid).append("    vo:   ").append(vo);
    }

    /**
     * Posts an apply event naming the host, the room and solution ids, the target uid and its seat
     * position; the code passes 9 for voice rooms and 8 otherwise. The previewing flag is "1" only
     * in video rooms that are not joined-normal.
     */
    private void sendApplyMessage(String uid, int position) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "sendApplyMsg" + uid);
        InteractSevenApplyMsgContent messageContent;
        messageContent = new InteractSevenApplyMsgContent(position, recordClient.getRoomId(), nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE ? 9 : 8, recordClient.getSolutionId(),
                AccountManager.getInstance().getCurrentAccount().userId, AccountManager.getInstance().getCurrentAccount().nickname, AccountManager.getInstance().getCurrentAccount().face, uid, -1);
        if (nineType != BaseVcallControl.VCALL_NINE_TYPE.VOICE && !isJoinedNormal()) {
            messageContent.setisPreviewing("1");
        } else {
            messageContent.setisPreviewing("0");
        }
        messageContent.setIsMine(true);
        EventBus.getDefault().post(messageContent);
    }

    /**
     * Shows the seat's user and recomputes its rectangle from its position; a null seat is
     * ignored.
     */
    private static void refreshSeat(SevenVcallData vcallData) {
        if (vcallData == null) return;
        vcallData.showUser();
        Rect findRect0 = Beam9DimensUtils.getGridRectWithScreen(vcallData.position, ApplicationDelegate.getContext());
        vcallData.setRect(findRect0);
    }

    /**
     * Uploads the host and every seat to the server. When the upload succeeds for a newly linked
     * seat outside mode 1, a mute request follows; mute is true only in mode 2 while
     * countOccupiedSeats() is at most 1, so in mode 3 the newcomer is sent false. When show is
     * set, the success event is posted at once without waiting for the reply.
     */
    private void setAllUserLocation(boolean show, final SevenVcallData newData) {
        if (newData != null) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "setAllUserLocationuid:" + newData.vCallUser.uid + "   ---- postion: " +
                    newData.position);
        }
        VcallSetUserTqavUserMessage message = new VcallSetUserTqavUserMessage(hostData, vid, seats, new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
                if (1 == status) {
                    if (newData != null && newData.vCallUser != null && mode != 1) {
                        boolean mute = mode == 2 && countOccupiedSeats() <= 1;
                        SevenSetUserMuteMessage msg = new SevenSetUserMuteMessage(mute, vid, newData.vCallUser.uid, "8", false, new AsyncActionCallback() {
                            @Override
                            public void onResult(int status, Object result) {
                            }
                        });
                        HttpManager.getInstance().send(msg);
                    }
                }
            }
        });
        HttpManager.getInstance().send(message);
        if (show && newData != null && newData.vCallUser != null) {
            InteractSevenSuccessMsgContent contentMessage = new InteractSevenSuccessMsgContent(newData);
            contentMessage.setIsMine(true);
            EventBus.getDefault().post(contentMessage);
        }
    }

    /**
     * With allEnd false it ends one guest: shuts its remote video, clears vcallData (so vcallData
     * must be non-null), posts an end-user event and sends the server an empty stream URL. With
     * allEnd true it shuts and clears every live non-host seat and posts one room-wide end event.
     * Both paths re-upload the layout and report status 3 through callBack.
     */
    private void endUserVcall(final String uid, final SevenVcallData vcallData, boolean allEnd) {
        new StringBuilder("askUserToEnd ::  userId: ").append(uid).append("  vcallData:  ").append(vcallData);
        if (!allEnd) {
            qavControl.shutdownRemoteVideo(uid);
            vcallData.clearUser();
            InteractSevenEndUserMsgContent contentMessage = new InteractSevenEndUserMsgContent(uid);
            contentMessage.setIsMine(true);
            EventBus.getDefault().post(contentMessage);
            SevenSetUserStateMessage message = new SevenSetUserStateMessage(vid, "", uid, recordClient.getSDKtype(), false, new AsyncActionCallback() {
                @Override
                public void onResult(int status, Object result) {

                }
            });
            HttpManager.getInstance().send(message);
        } else {
            for (int i = 0; i < seats.size(); i++) {
                if (seats.get(i).vcalling && seats.get(i).vCallUser != null && i != Beam9DimensUtils.GRID_COLUMNS) {
                    String seatUid = seats.get(i).vCallUser.uid;
                    seats.get(i);
                    qavControl.shutdownRemoteVideo(seatUid);
                    seats.get(i).clearUser();
                }
            }
            InteractSevenEndContent contentMessage = new InteractSevenEndContent(0);
            contentMessage.setIsMine(true);
            EventBus.getDefault().post(contentMessage);
        }
        setAllUserLocation(false, null);
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).vcalling) {
                callBack.onStatusChanged(3);
                return;
            }
        }
        callBack.onStatusChanged(3);
    }

    /**
     * Only the host tile shows this value.
     */
    public final void updateDiamond(String diamond) {
        if (hostData != null && hostData.hostGroupView != null) {
            hostData.hostGroupView.setDiamond(String.valueOf(diamond));
        }
    }

    /**
     * Copies a gift's group diamond and top-three contribution onto the receiver's live seat and
     * redraws it; gifts without a receiver, or for someone not seated, are ignored.
     */
    public final void handleUnionGift(ReciveUnionGiftMsgEvent evt) {
        if (evt == null || evt.giftContent == null) {
            return;
        }

        GiftMsgContent gift = evt.giftContent;
        if (TextUtils.isEmpty(gift.getrUid())) {
            return;
        }

        if (seats != null && !seats.isEmpty()) {
            int index = this.findSeatIndex(gift.getrUid());
            if (index != -1) {
                // 当前座位上有人
                VCallUser user = seats.get(index).vCallUser;
                if (user != null) {
                    // 有变更，马上更新显示
                    user.groupDivideDiamond = gift.group_divide_diamond;
                    user.contributionTop3 = gift.contribution_top3;
                    seats.get(index).informationGroupView.updateUnion(user.groupDivideDiamond,
                            user.contributionTop3, true);
                }
            }
        }
    }

    /**
     * Matches uid, ignoring case, against any assigned seat whether vcalling or not, so it also
     * finds a seat set by onApplyCancel whose video has only just begun.
     */
    private SevenVcallData findActiveSeat(String uid) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).informationGroupView != null && seats.get(i).vCallUser != null && seats.get(i).vCallUser.uid.equalsIgnoreCase(uid)) {
                return seats.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the index of the first seat that is vcalling and held by uid, ignoring case, or -1.
     * Because onApplyUser marks seats vcalling before the video starts, a pending applicant is
     * found too.
     */
    public final int findSeatIndex(String uid) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).informationGroupView != null && seats.get(i).vcalling && seats.get(i).vCallUser != null && seats.get(i).vCallUser.uid.equalsIgnoreCase(uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same test as findSeatIndex, but returns the seat or null.
     */
    private SevenVcallData findOnlineSeat(String uid) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).informationGroupView != null && seats.get(i).vcalling && seats.get(i).vCallUser != null && seats.get(i).vCallUser.uid.equalsIgnoreCase(uid)) {
                return seats.get(i);
            }
        }
        return null;
    }

    /**
     * Round-robin over guest seats, starting just after searchFrom and wrapping, with each index
     * checked once and the host index skipped. With nine seats, the host at 4 and searchFrom 7, it
     * checks 8, 0, 1, 2, 3, 5, 6 and then 7, so a lone remaining speaker is picked again. A
     * searchFrom of -1 starts at 0; the result is null when no guest is live.
     */
    private SevenVcallData findNextSpeaker(int searchFrom) {
        for (int i = 0; i < seats.size(); i++) {
            searchFrom++;
            int realIndex = searchFrom % seats.size();
            if (realIndex != Beam9DimensUtils.GRID_COLUMNS && seats.get(realIndex).informationGroupView != null &&
                    seats.get(realIndex).vcalling && seats.get(realIndex).vCallUser != null) {
                return seats.get(realIndex);
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes and a null seats list report false.
     */
    public final boolean isSeatUsed(int index) {
        if (seats != null && seats.size() > index) {
            return seats.get(index).vcalling;
        }
        return false;
    }

    /**
     * After the base refresh, announces the new join state to the room and as a short toast: one
     * text in the joined-normal state, another otherwise.
     */
    @Override
    protected final void refreshNoUserImages(int position, boolean isHost) {
        super.refreshNoUserImages(position, isHost);
        if (isJoinedNormal() && callBack != null) {
            String msg = ApplicationDelegate.getContext().getResources().getString(R.string.nine_free_audience_apply_msg);
            callBack.sendMessage(new SystemMsgContent(msg));
            CustomToast.showText(ApplicationDelegate.getContext(), msg, 1000);
        } else if (!isJoinedNormal() && callBack != null) {
            String msg = ApplicationDelegate.getContext().getResources().getString(R.string.nine_free_host_switch_normal);
            callBack.sendMessage(new SystemMsgContent(msg));
            CustomToast.showText(ApplicationDelegate.getContext(), msg, 1000);
        }
    }

    /**
     * Asks the server to switch the join state; nothing is sent when switchJoinResult is null. The
     * reply is handled on the main thread: only status 1 with result 1 commits the new state,
     * refreshes the empty-seat images and reports back. Result -1000 and any other result show the
     * same failure toast, and a status other than 1 changes nothing.
     */
    @Override
    public final void setJoinState(final int joinState, final NineVcallBaseControl.SwitchJoinResult switchJoinResult, boolean isPrivate) {
        if (switchJoinResult == null) {
            return;
        }
        SevenSwitchJoinTypeMessage message = new SevenSwitchJoinTypeMessage(vid, joinState, new AsyncActionCallback() {
            @Override
            public void onResult(final int status, final Object result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 1 && result != null) {
                            SevenSwitchJoinTypeMessage.Result failMsg = (SevenSwitchJoinTypeMessage.Result) result;
                            if (failMsg.result == 1) {
                                SevenVcallHostControl.this.joinState = joinState;
                                refreshNoUserImages(SevenVcallHostControl.this.joinState, false);
                                switchJoinResult.onJoinResult(status, SevenVcallHostControl.this.joinState);
                            } else if (failMsg.result == -1000) {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_fail), 0);
                            } else {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_fail), 0);
                            }
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Opens the talk-mode menu and reports type 1.
     */
    public final void onTalkManageClick() {
        showTalkMainDialog();
        reportMode(1);
    }

    /**
     * Creates the mode menu once and reuses it. Choosing mode 1 switches at once unless the room
     * is already in mode 1 or a switch is pending. Modes 2 and 3 close the menu and open their own
     * setup dialogs, whose cancel returns here. Highlighting modes 1, 2 and 3 reports types 2, 3
     * and 4.
     */
    public final void showTalkMainDialog() {
        if (talkMainDialog == null) {
            talkMainDialog = new HostVCallTalkMainControlDialog(context, new HostVCallTalkMainControlDialog.DialogCallback() {
                @Override
                public void onModeSelected(int mode) {
                    if (mode == 1) {
                        boolean needSwitch = SevenVcallHostControl.this.mode != mode;
                        if (needSwitch && !switching) {
                            switching = true;
                            startFreeTalk();
                        }
                    } else if (mode == 2) {
                        showSetTimeDialog();
                        talkMainDialog.dismiss();
                    } else if (mode == 3) {
                        showPushTalkList();
                        talkMainDialog.dismiss();
                    }
                }

                @Override
                public void onModeHighlight(int mode) {
                    if (mode == 1) {
                        reportMode(2);
                    } else if (mode == 2) {
                        reportMode(3);
                    } else if (mode == 3) {
                        reportMode(4);
                    }
                }
            });
            talkMainDialog.show(mode, joinDuration, hostData, seats);
        } else {
            if (!talkMainDialog.isShowing()) {
                talkMainDialog.show(mode, joinDuration, hostData, seats);
            }
        }
    }

    /**
     * Confirming stores the duration in joinDuration as seconds and clears talkingData, so the
     * rotation starts from the first guest, then requests mode 2; cancelling reopens the mode
     * menu.
     */
    public final void showSetTimeDialog() {
        if (setTimeDialog == null) {
            setTimeDialog = new HostVCallTalkSetTimeDialog(context, new HostVCallTalkSetTimeDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    setTimeDialog.dismiss();
                    showTalkMainDialog();
                }

                @Override
                public void onTimeSet(long duration) {
                    joinDuration = duration;
                    talkingData = null;
                    requestOrderTalk(2);
                    setTimeDialog.dismiss();
                    reportMode(5);
                }
            });

            setTimeDialog.show(joinDuration);
        } else {
            if (setTimeDialog.dialog == null || !setTimeDialog.dialog.isShowing()) {
                setTimeDialog.show(joinDuration);
            }
        }
    }

    /**
     * Starts a new countdown of joinDuration seconds with one-second ticks; for example, 60 gives
     * a 60000 ms timer that reports to countDownListener.
     */
    @Override
    protected final void onSessionStart() {
        super.onSessionStart();
        countDownTimer = new MyCountDownTimer(joinDuration * 1000L, 1000L);
        countDownTimer.listener = countDownListener;
        countDownTimer.start();
    }

    @Override
    protected final void reportStats() {
        super.reportStats();
    }

    /**
     * Asks the server to give the floor to the next live guest after talkingData. It ends the
     * rotation instead when joinDuration is negative, mode is not 2, or no guest is live. The map
     * marks every live non-host guest TRUE and the chosen speaker FALSE: with guest a on seat 0
     * talking and guest b on seat 2, b is chosen and the map is {a: TRUE, b: FALSE}.
     */
    public final void requestOrderTalk(int mode) {
        if (joinDuration < 0L || mode != 2) {
            resetTalkState();
            return;
        }
        SevenVcallData currentSpeaker = talkingData == null ? findNextSpeaker(-1) : findNextSpeaker(talkingData.position);
        if (currentSpeaker == null || currentSpeaker.vCallUser == null) {
            resetTalkState();
            return;
        }
        HashMap<String, Boolean> speakerList = new HashMap<>();
        if (seats != null) {
            for (int i = 0; i < seats.size(); i++) {
                SevenVcallData item = seats.get(i);
                if (item != null && item.vcalling && item.vCallUser != null && !getHostUid().equals(item.vCallUser.uid)) {
                    speakerList.put(item.vCallUser.uid, Boolean.TRUE);
                }
            }
        }
        if (currentSpeaker != null && currentSpeaker.vCallUser != null) {
            speakerList.put(currentSpeaker.vCallUser.uid, Boolean.FALSE);
        }
        sendModeSwitch(2, speakerList, currentSpeaker, null, false);
    }

    /**
     * Only the user of a live seat is changed.
     */
    private void setTalkTag(String uid, boolean on) {
        SevenVcallData seatInfo = findOnlineSeat(uid);
        if (seatInfo != null && seatInfo.vCallUser != null) {
            seatInfo.vCallUser.talkControlOn = on;
        }
    }

    /**
     * Clears the mode 2 rotation state: the speaker, the skip button and the countdown on every
     * live seat.
     */
    private void resetTalkState() {
        talkingData = null;
        super.reportStats();
        setSkipViewShow(false);
        // 清空底部时间
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).vcalling && seats.get(i).informationGroupView != null) {
                seats.get(i).informationGroupView.showCountdown(false, 0L);
            }
        }
    }

    /**
     * Shows the per-guest list without the host seat. A tap calls setUserMute with the opposite of
     * the user's talkControlOn in mode 3, and with false in any other mode.
     */
    public final void showPushTalkList() {
        final ArrayList<SevenVcallData> newData = new ArrayList<>();
        newData.addAll(seats);
        newData.remove(hostData);
        if (pushTalkDialog == null) {
            pushTalkDialog = new HostVCallPushTalkListDialog(context, new HostVCallPushTalkListDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    pushTalkDialog.dismiss();
                    showTalkMainDialog();
                }

                @Override
                public void onUserClick(VCallUser data) {
                    boolean mute = !data.talkControlOn;
                    if (mode != 3) {
                        mute = false;
                    }
                    setUserMute(data, mute);
                }
            });
            pushTalkDialog.show(mode, newData);
        } else {
            if (!pushTalkDialog.isShowing()) {
                pushTalkDialog.show(mode, newData);
            }
        }
    }

    /**
     * Rebuilds the list only while it is showing.
     */
    private void refreshPushTalkList() {
        if (pushTalkDialog != null && pushTalkDialog.isShowing()) {
            final ArrayList<SevenVcallData> newData = new ArrayList<>();
            newData.addAll(seats);
            newData.remove(hostData);
            pushTalkDialog.show(mode, newData);
        }
    }

    /**
     * Must run before mode takes the new value, because it compares against the old mode and
     * reports it. It posts the room notice for the new mode and reports how long the old mode
     * lasted: 0 on the first switch, otherwise the time since modeSwitchTime. orderTime is
     * joinDuration only if the old mode was 2; leaving mode 2 after 90 s with joinDuration 60
     * reports 90000 ms and 60.
     */
    private void noticeModeSwitch(int newMode) {
        new StringBuilder("切换模式 : nineTalkMode : ").append(mode);
        if (mode != newMode) {
            if (newMode == 1 && callBack != null) {
                callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources()
                        .getString(R.string.beam_talk_free_notice)));
            } else if (newMode == 2 && callBack != null) {
                callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources()
                        .getString(R.string.beam_talk_order_notice)));
            } else if (newMode == 3 && callBack != null) {
                callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources()
                        .getString(R.string.beam_talk_control_notice)));
            }
            long modeDuration = modeSwitchTime > 0L ? System.currentTimeMillis() - modeSwitchTime : 0L;
            long orderTime = mode == 2 ? joinDuration : 0L;
            modeSwitchTime = System.currentTimeMillis();
            int liveType = nineType == BaseVcallControl.VCALL_NINE_TYPE.NORMAL ? 1 : 2;
            VCallReporter.reportMliveRoomOrder(vid, recordClient.getRoomType(), liveType, 0, orderTime, modeDuration, 0L, countOccupiedSeats(), 0, mode);
        }
    }

    /**
     * Reports an action type with the current mode, the room type, live type 1 for normal rooms or
     * 2 otherwise, and the occupied seat count.
     */
    private void reportMode(int type) {
        long orderTime = mode == 2 ? joinDuration : 0L;
        int liveType = nineType == BaseVcallControl.VCALL_NINE_TYPE.NORMAL ? 1 : 2;
        VCallReporter.reportMliveRoomOrder(vid, recordClient.getRoomType(), liveType, type, orderTime, 0L, 0L, countOccupiedSeats(), 0, mode);
    }

    /**
     * EventBus delivers this on the main thread. In mode 2, a message for this room that names the
     * current speaker moves the floor to the next guest; other uids and rooms are ignored.
     */
    public void onEventMainThread(PassMuteContentMessage message) {
        if (message == null) {
            return;
        }
        if (mode == 2 && !TextUtils.isEmpty(vid) && !TextUtils.isEmpty(message.getUid()) && vid.equals(message.getVid())) {
            if (talkingData != null && talkingData.vCallUser != null && message.getUid().equalsIgnoreCase(talkingData.vCallUser.uid)) {
                requestOrderTalk(2);
            }
        }
    }

    /**
     * Requests mode 1 with every live guest other than the host mapped to FALSE.
     */
    public final void startFreeTalk() {
        HashMap<String, Boolean> muteMap = new HashMap<>();
        if (seats != null) {
            for (int i = 0; i < seats.size(); i++) {
                SevenVcallData data = seats.get(i);
                if (data != null && data.vcalling && data.vCallUser != null && !getHostUid().equals(data.vCallUser.uid)) {
                    muteMap.put(data.vCallUser.uid, Boolean.FALSE);
                }
            }
        }
        sendModeSwitch(1, muteMap, null, null, false);
    }

    /**
     * Requests mode 3 with one entry per live non-host guest. Outside mode 3 every guest starts at
     * TRUE; inside mode 3 each keeps its talkControlOn. The chosen user's entry is then replaced
     * by mute.
     */
    public final void setUserMute(VCallUser user, boolean mute) {
        HashMap<String, Boolean> muteMap = new HashMap<>();
        if (seats != null) {
            for (int i = 0; i < seats.size(); i++) {
                SevenVcallData data = seats.get(i);
                if (data != null && data.vcalling && data.vCallUser != null && !getHostUid().equals(data.vCallUser.uid)) {
                    if (mode != 3) {
                        muteMap.put(data.vCallUser.uid, Boolean.TRUE);
                    } else {
                        muteMap.put(data.vCallUser.uid, data.vCallUser.talkControlOn);
                    }
                }
            }
        }
        if (user != null) {
            muteMap.put(user.uid, mute);
        }
        sendModeSwitch(3, muteMap, null, user, mute);
    }

    /**
     * Sends the mode, joinDuration and map to the server; switching is cleared on any reply. On
     * status 1, applyModeSwitch is posted to the main thread. On failure, a toast is posted and
     * the error is reported with the reply's status code, or 0 when the reply has none.
     */
    private void sendModeSwitch(final int newMode, HashMap<String, Boolean> muteMap, final SevenVcallData speaker, final VCallUser user, final boolean talkOn) {
        SevenHostGetListMuteMessage message = new SevenHostGetListMuteMessage(AccountManager.getInstance().getUserId(), vid, newMode, joinDuration, muteMap,
                new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
                switching = false;
                int liveType;
                if (nineType == BaseVcallControl.VCALL_NINE_TYPE.NORMAL) {
                    liveType = 1;
                } else {
                    liveType = 2;
                }
                if (status == 1) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyModeSwitch(newMode, speaker, user, talkOn);
                        }
                    });
                    if (mode == 3) {
                        VCallReporter.reportMliveRoomOrder(vid, recordClient.getRoomType(), liveType, 6, 0L, 0L, 0L, 0, 0, mode);
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_fail), 0);
                        }
                    });
                    int errorCode = result != null && result instanceof SevenHostGetListMuteMessage.Result
                            ? ((SevenHostGetListMuteMessage.Result) result).status : 0;
                    VCallReporter.reportMliveRoomOrder(vid, recordClient.getRoomType(), liveType, 0, 0L, 0L, 0L, 0, errorCode, mode);
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Falls back to an empty string, so the equals checks in the seat loops never receive null.
     */
    private String getHostUid() {
        if (hostData != null && hostData.vCallUser != null && !TextUtils.isEmpty(hostData.vCallUser.uid)) {
            return hostData.vCallUser.uid;
        }
        return "";
    }

    /**
     * Shows or hides the skip button and starts or stops its signal animation with it.
     */
    private void setSkipViewShow(boolean show) {
        if (show) {
            if (skipView != null) {
                skipView.setVisibility(View.VISIBLE);
            }
            if (signalAnimation != null && !signalAnimation.isRunning()) {
                signalAnimation.start();
            }
        } else {
            if (skipView != null) {
                skipView.setVisibility(View.GONE);
            }
            if (signalAnimation != null) {
                signalAnimation.stop();
            }
        }
    }

    /**
     * Writes every live seat as a JSON object with uid, interview rectangle, camera flag and
     * position. The host is included because attachView marks its seat vcalling. The stream size
     * is always written as 368 by 640, and the result is "[]" when no seat is live.
     */
    public final String getSeatLayoutJson() {
        JSONArray array = new JSONArray();
        if (seats != null && seats.size() > 0) {
            for (int i = 0; i < seats.size(); i++) {
                if (seats.get(i) != null && seats.get(i).vcalling && seats.get(i).vCallUser != null) {
                    SevenVcallData data = seats.get(i);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("uid", data.vCallUser.uid);
                        object.put("interviewx", data.interviewX);
                        object.put("interviewy", data.interviewY);
                        object.put("interviewwidth", data.interviewWidth);
                        object.put("interviewheight", data.interviewHeight);
                        object.put("streamwidth", 368);
                        object.put("streamheight", 640);
                        object.put("cameraopen", data.cameraClosed ? 1 : 0);
                        object.put("index", data.position);
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array.toString();
    }

    /**
     * Replaces any open seat menu with a new one for the given seat, passing type 1, the room type
     * and the current mode to VcallDialog.
     */
    private void showHostDialog(SevenVcallData data) {
        if (vcallDialog != null) {
            vcallDialog.dismissDialog();
        }
        vcallDialog = new VcallDialog(context, data, 1, nineType, mode, new SevenVcallHostControlVcallDialogCallback(this));
        vcallDialog.showDialog();
    }

    /**
     * Builds the contribution list for uid in this room, but shows it and hides the input and
     * panels only when callBack is set; an empty uid does nothing.
     */
    private void showContributionDialog(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, vid, uid,
                    new SevenVcallHostControlContributionDialogListener(this));
            if (callBack != null) {
                if (contributionDialog != null) {
                    contributionDialog.dialog.show();
                }
                callBack.hideInput();
                callBack.hidePanels();
            }
        }
    }

    /**
     * Opens the bottom seat sheet only when no sheet exists and the activity is alive. Its text
     * depends on the seat's active flag, the first button's listener receives the position, and
     * the window spans the full screen width at the bottom.
     */
    private void showPositionDialog(int position) {
        if (positionDialog == null && !((BaseActivity) context).destroyed && !((BaseActivity) context).isDestroyed()
                && !((BaseActivity) context).isFinishing()) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
            ViewGroup group = (FrameLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_nine_vcall_close_position, null);
            builder.setView(group).setViewWithFlag(group);
            positionDialog = builder.create();
            positionDialog.hideTitleBar();
            positionDialog.setCanceledOnTouchOutside(true);
            positionDialog.setOnDismissListener(new SevenVcallHostControlPositionDialogFirstDismissListener(this));
            positionDialog.setCanceledOnTouchOutside(true);
            positionDialog.setOnCancelListener(new SevenVcallHostControlPositionDialogFirstCancelListener(this));
            positionDialog.show();
            Window window = positionDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.bonus_dialog_anim);
            TextView openView = (TextView) group.findViewById(R.id.open_tv);
            TextView cancelView = (TextView) group.findViewById(R.id.cancel_tv);
            openView.setText(seats.get(position).active ? R.string.nine_free_audience_apply_positionopen
                    : R.string.nine_free_audience_apply_positionclose);
            openView.setOnClickListener(new SevenVcallHostControlPositionToggleClickListener(this, position));
            cancelView.setOnClickListener(new SevenVcallHostControlPositionCancelClickListener(this));
            positionDialog.setOnCancelListener(new SevenVcallHostControlPositionDialogCancelListener(this));
            positionDialog.setOnDismissListener(new SevenVcallHostControlPositionDialogDismissListener(this));
            positionDialog.show();
        }
    }

    /**
     * For a live seat, asks the host to confirm ending that guest, naming them in the message;
     * only one such dialog exists at a time. The seat menu is dismissed either way.
     */
    private void showEndUserDialog(String uid) {
        int index = findSeatIndex(uid);
        if (index != -1) {
            SevenVcallData data = seats.get(index);
            if (endDialog == null && context != null && data != null && data.vCallUser != null) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.co_broadcast_finish_by_broadcaster_new, data.vCallUser.nickname));
                builder.setPositiveButton(R.string.yes, new SevenVcallHostControlEndDialogYesClickListener(this, data));
                builder.setNegativeButton(R.string.no, new SevenVcallHostControlEndDialogNoClickListener(this));
                endDialog = builder.create();
                endDialog.setOnDismissListener(new SevenVcallHostControlEndDialogDismissListener(this));
                endDialog.setCanceledOnTouchOutside(true);
                endDialog.show();
            }
            if (vcallDialog != null) {
                vcallDialog.dismissDialog();
            }
        }
    }

    /**
     * The host's own uid is sent with the self flag true. A guest is handled only if it holds a
     * live seat, and its result callback receives that seat's view to update.
     */
    private void muteUser(String uid, boolean mute) {
        if (uid.equals(AccountManager.getInstance().getUserId())) {
            SevenSetUserMuteMessage message = new SevenSetUserMuteMessage(mute, vid, uid, "8", true,
                    new SevenVcallHostControlSelfMuteResultCallback(this, mute));
            HttpManager.getInstance().send(message);
            return;
        }
        int index = findSeatIndex(uid);
        if (index != -1) {
            SevenInformationGroupView view = seats.get(index).informationGroupView;
            SevenSetUserMuteMessage message = new SevenSetUserMuteMessage(mute, vid, seats.get(index).vCallUser.uid, "8",
                    false, new SevenVcallHostControlGuestVoiceResultCallback(this, mute, view));
            HttpManager.getInstance().send(message);
        }
    }

    /**
     * Applies a confirmed mode change on the main thread, calling noticeModeSwitch before mode is
     * overwritten.
     */
    private void applyModeSwitch(int newMode, SevenVcallData speaker, VCallUser user, boolean talkOn) {
        try {
            if (newMode == 1) {
                noticeModeSwitch(1);
                mode = newMode;
                if (talkMainDialog != null && talkMainDialog.isShowing()) {
                    talkMainDialog.updateTalkMode(1);
                }
                // Mode 1 gives every live guest tile voiceClose false and an enabled mute control,
                // then clears any rotation state.
                setSeatsTalking(false);
                callBack.onModeChanged(mode);
                for (int i = 0; i < seats.size(); i++) {
                    if (seats.get(i) != null && seats.get(i).vcalling && seats.get(i).vCallUser != null
                            && i != Beam9DimensUtils.GRID_COLUMNS) {
                        seats.get(i).informationGroupView.setVoiceClose(false);
                        seats.get(i).informationGroupView.setMuteViewEnable(true);
                    }
                }
                resetTalkState();
                return;
            }
            if (newMode == 2) {
                noticeModeSwitch(2);
                mode = newMode;
                // Mode 2 starts the rotation only with a real speaker: it sets talkingData, starts
                // a new countdown, shows the speaker's face on the skip button and shows the
                // countdown only on the speaker's seat. Without a speaker the mode still becomes
                // 2, but nothing starts.
                if (speaker != null && speaker.vCallUser != null) {
                    talkingData = speaker;
                    super.reportStats();
                    onSessionStart();
                    setSeatsTalking(true);
                    callBack.onModeChanged(mode);
                    if (speaker != null && speaker.vCallUser != null) {
                        speaker.vCallUser.talkControlOn = false;
                    }
                    setSkipViewShow(true);
                    if (skipHeadView != null) {
                        skipHeadView.setBorder(DimenUtils.dpToPx(0.5F), 16777215);
                        skipHeadView.displayImage(talkingData.vCallUser.face, R.drawable.default_icon);
                    }
                    for (int i = 0; i < seats.size(); i++) {
                        if (seats.get(i).vcalling) {
                            if (!seats.get(i).vCallUser.uid.equalsIgnoreCase(talkingData.vCallUser.uid)) {
                                seats.get(i).informationGroupView.showCountdown(false, 0L);
                            } else {
                                // The first value shown is joinDuration in milliseconds, for
                                // example 60000 for 60 s, until the timer's ticks take over.
                                seats.get(i).informationGroupView.showCountdown(true, joinDuration * 1000L);
                            }
                        }
                    }
                }
                return;
            }
            if (newMode == 3) {
                resetTalkState();
                // Seats are switched to talking only when entering mode 3 from another mode; user
                // must be non-null because its uid receives talkOn.
                if (mode != 3) {
                    setSeatsTalking(true);
                }
                noticeModeSwitch(3);
                mode = 3;
                setTalkTag(user.uid, talkOn);
                callBack.onModeChanged(mode);
                refreshPushTalkList();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static forwarders to private methods for other classes in this package, like the bridges
     * near the top.
     */
    static void showHostDialogFor(SevenVcallHostControl control, SevenVcallData data) {
        control.showHostDialog(data);
    }

    static void logVcall(String message) {
        KewlLiveLogger.log(BaseVcallControl.TAG, message);
    }

    static void showContributionDialogFor(SevenVcallHostControl control, String uid) {
        control.showContributionDialog(uid);
    }

    static void showPositionDialogFor(SevenVcallHostControl control, int position) {
        control.showPositionDialog(position);
    }

    static void showEndUserDialogFor(SevenVcallHostControl control, String uid) {
        control.showEndUserDialog(uid);
    }

    static void muteUserFor(SevenVcallHostControl control, String uid, boolean mute) {
        control.muteUser(uid, mute);
    }

    static void applyModeSwitchFor(SevenVcallHostControl control, int newMode, SevenVcallData speaker, VCallUser user, boolean talkOn) {
        control.applyModeSwitch(newMode, speaker, user, talkOn);
    }

    static void unusedNoOp() {
    }

    static void previewAgreeNoOp() {
    }

    static void unusedEmptyHook() {
    }

    static void unusedEmptyStep() {
    }

    static void unusedEmptyCall() {
    }

}
