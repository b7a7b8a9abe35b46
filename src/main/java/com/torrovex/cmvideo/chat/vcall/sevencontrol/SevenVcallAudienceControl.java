/*
 * Drives the audience's side of a multi-seat call room: it lays out one view per seat plus a
 * separate host view, tracks who sits where, and answers server messages about mutes, talk modes,
 * gifts, joins and leaves. The constructor fixes each seat's rectangle. attachView then builds the
 * views, the skip badge, the apply view and the apply-list dialog, and ends by calling
 * setJoinState, which sends a cancel request and repaints the empty seats. Most incoming events
 * find their seat through getUserIndex, so they only reach seats whose view exists and that are
 * marked vcalling. Apply and cancel requests go one at a time through requestApplyOrCancel, and
 * their results are handled on the main-thread handler. The static Beam9DimensUtils.GRID_COLUMNS,
 * set in the constructor, is read as the host's seat index by most methods, so it must stay fixed
 * while this control lives.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.common.util.UIUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListMessage;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyOrCancelMessage;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.grouplive.view.GroupLiveApplyView;
import com.torrovex.cmvideo.chat.grouplive.view.GroupLiveApplyViewApplyListCallback;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.VcallDialog;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineMultiMuteContentMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostGetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenTalkModePassMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.calvatra.immsgmodel.GiftMsgContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Audience-side controller for the seven-seat co-broadcast grid. The seat list comes from the
 * position result, and the host occupies the slot whose index equals Beam9DimensUtils.GRID_COLUMNS.
 * Every other slot is an audience seat.
 */
public class SevenVcallAudienceControl extends NineVcallBaseControl {
    /**
     * Parent of the apply view, found under group_live_apply_fra in attachView;
     * refreshNoUserImages hides or shows it by join type, and detachView empties, hides and nulls
     * it.
     */
    private ViewGroup applyContainer;

    /**
     * Sound id that SoundPool.load returns for the join sound in initHostState; it stays 0 when
     * the asset cannot be opened or loaded.
     */
    public int joinSoundId;
    /**
     * Layout rectangle per seat, in the same index order as seats; filled in the constructor and
     * rebuilt from the screen grid in onVcallStop when the line and play-mode test there passes.
     */
    private List<Rect> seatRects = new ArrayList<>();
    /**
     * Copies of the rectangles as they arrived in the position result, taken before the
     * constructor may swap in screen-grid rectangles.
     */
    private List<Rect> originalSeatRects = new ArrayList<>();
    /**
     * When true the constructor ignores the incoming rectangles and uses screen-grid ones for
     * every seat; it also seeds the static VCallUser.needRefresh.
     */
    private boolean fromSavedState = false;
    /**
     * Badge inflated in attachView and shown by setSkipViewSwitch only while the current user
     * holds the speaking turn in onSessionStart.
     */
    private FrameLayout skipView = null;
    private RoundImageView skipHeadView = null;
    /**
     * Frame animation taken from the signal icon's background; started and stopped together with
     * the skip view's visibility.
     */
    private AnimationDrawable signalAnimation = null;
    /**
     * Local apply flag: the first empty-seat tap sets it and starts an apply; later taps while it
     * is set open the apply list instead, unless the join type is normal.
     */
    boolean isApplying = false;
    /**
     * Constructor flag that gates every chat notice posted by showTalkModeNotice.
     */
    private boolean noticeEnabled = true;
    /**
     * Built once in initHostState and released and nulled in release, so a later initHostState on
     * this object would build a new pool.
     */
    public SoundPool soundPool;
    /**
     * Snapshot of each seat's active flag keyed by seat index, host slot included, taken in
     * attachView and written back after setJoinState when the join type is normal.
     */
    Map<Integer, Boolean> seatClosedStates = new HashMap<>();
    /**
     * Gift target read by getGiftTargetInfo; initHostState and resetCurrentUser point it at the
     * host, and a tap on another seated user or on the host view repoints it.
     */
    private VCallUser currentUser = null;
    /**
     * Set when the current user takes a seat in showSelfSeat; onVcallStop reports the time since
     * then and resets it.
     */
    private long vcallStartTime = 0;
    /**
     * The single open seat dialog; a new self-head tap dismisses the previous one first, and mode
     * changes and leaves dismiss it.
     */
    VcallDialog vcallDialog;
    private SevenInformationHostGroupView hostView = null;
    /**
     * Main-looper handler; request results are posted here so the view and dialog updates run on
     * the UI thread, and release clears anything still queued.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seat the current user takes in showSelfSeat; while it is -1 or lower that method does
     * nothing.
     */
    public int selfIndex = -1;
    /**
     * Built in attachView after the apply view; release dismisses and nulls it, so later handlers
     * check it for null.
     */
    protected SevenGroupLiveApplyListDialog applyListDialog = null;
    protected GroupLiveApplyView applyView = null;
    /**
     * Handed to the gift panel; its audio queries answer false, the switch and hang-up actions do
     * nothing, and the panel sees the live seats list itself, not a copy.
     */
    private BaseVcallControl.GiftVcallHostCallback giftCallback = new BaseVcallControl.GiftVcallHostCallback() {
        @Override
        public final boolean canSwitchAudio(String str) {
            return false;
        }

        @Override
        public final boolean isAudioOn(String str) {
            return false;
        }

        @Override
        public final boolean isHangupDisabled() {
            return false;
        }

        @Override
        public final void switchAudio(String str, boolean z) {
        }

        @Override
        public final void onTargetSwitched(String str) {
        }

        @Override
        public final void hangup(String str) {
        }

        @Override
        public final List<SevenVcallData> getVcallDataList() {
            return SevenVcallAudienceControl.this.seats;
        }
    };
    private VCallUser hostUser = new VCallUser();
    /**
     * Click handler attached to each non-host seat view in attachView and showUnionUser; every
     * callback takes the seat index and reads seats directly, so that index must be in range.
     */
    private SevenInformationGroupView.OnModelClickListener modelClickListener = new SevenInformationGroupView.OnModelClickListener() {
        @Override
        public final void onEmptySlotClick(int i) {
            // With a union callback present, the tap is dropped when dismissDialogs returns false;
            // with no callback the tap always goes on.
            if (SevenVcallAudienceControl.this.unionCallBack != null ? !SevenVcallAudienceControl.this.unionCallBack.dismissDialogs() : false) {
                return;
            }
            // A user who is already seated in normal join mode gets a toast; otherwise an apply
            // can only begin on a seat that is not locked and while this user's own call has not
            // started.
            if (SevenVcallAudienceControl.this.isJoinedNormal() && SevenVcallAudienceControl.this.started) {
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_audience_apply_other), 0);
            } else if (!SevenVcallAudienceControl.this.isSeatLocked(i) && !SevenVcallAudienceControl.this.started) {
                // Remembered so that a later setApplyState sends this seat index with the request.
                SevenVcallAudienceControl.this.applySeatIndex = i;
                // Example: first tap, isApplying false, so the apply starts; a second tap with
                // isApplying true opens the list dialog, but in normal join mode the first branch
                // runs again and re-reports.
                if (!SevenVcallAudienceControl.this.isApplying || SevenVcallAudienceControl.this.isJoinedNormal()) {
                    KewlLiveLogger.log(BaseVcallControl.TAG, "doApply");
                    SevenVcallAudienceControl.this.isApplying = true;
                    ((CMVideoPlayerActivity) SevenVcallAudienceControl.this.context).currentFragment.setApplyState(false);
                    VcallUnionAudienceControl.VcallUnionAudienceCallBack vcallUnionAudienceCallBack = SevenVcallAudienceControl.this.unionCallBack;
                    if (vcallUnionAudienceCallBack != null) {
                        vcallUnionAudienceCallBack.onApplyStartClick();
                    }
                    SevenVcallAudienceControl.logVcallReport(SevenVcallAudienceControl.this.liveId, false, 13, SevenVcallAudienceControl.this.getNineJoinType(), SevenVcallAudienceControl.this.isJoinedNormal());
                } else {
                    SevenVcallAudienceControl.this.applyListDialog.show();
                }
                // This report is sent on both branches above, after the branch-specific one.
                SevenVcallAudienceControl.logVcallReport(SevenVcallAudienceControl.this.liveId, false, 35, SevenVcallAudienceControl.this.getNineJoinType(), SevenVcallAudienceControl.this.isJoinedNormal());
                if (SevenVcallAudienceControl.this.isJoinedNormal()) {
                    LiveCommonReport.reportSingleClick(33, 1, SevenVcallAudienceControl.this.liveId, 1);
                }
            }
        }

        @Override
        public final void onNameClick(int i) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onNameClick: ");
            // Names on empty or half-filled seats do nothing; the flag tells the callback whether
            // the tapped user is the current account.
            if (SevenVcallAudienceControl.this.seats.get(i).vcalling && SevenVcallAudienceControl.this.seats.get(i).vCallUser != null) {
                HeadIcon headIcon = new HeadIcon(SevenVcallAudienceControl.this.seats.get(i).vCallUser.uid, SevenVcallAudienceControl.this.seats.get(i).vCallUser.nickname, SevenVcallAudienceControl.this.seats.get(i).vCallUser.face, null, 2, 0);
                boolean equals = TextUtils.equals(SevenVcallAudienceControl.this.seats.get(i).vCallUser.uid, AccountManager.getInstance().getUserId());
                if (SevenVcallAudienceControl.this.unionCallBack != null) {
                    SevenVcallAudienceControl.this.unionCallBack.onApplyUserClick(headIcon, equals);
                }
            }
        }

        @Override
        public final boolean onTouchIntercept(MotionEvent motionEvent) {
            if (SevenVcallAudienceControl.this.unionCallBack == null) {
                return false;
            }
            return SevenVcallAudienceControl.this.unionCallBack.interceptTouchEvent(motionEvent);
        }

        @Override
        public final void onSelfHeadClick(int i) {
            // A new dialog replaces any open one, so at most one seat dialog is showing; it is
            // built with the seat's data, type 3, the call type and the current talk mode.
            SevenVcallData data = SevenVcallAudienceControl.this.seats.get(i);
            if (data.vCallUser != null) {
                SevenVcallAudienceControl sevenVcallAudienceControl = SevenVcallAudienceControl.this;
                SevenVcallData sevenVcallData = sevenVcallAudienceControl.seats.get(i);
                if (sevenVcallAudienceControl.vcallDialog != null) {
                    sevenVcallAudienceControl.vcallDialog.dismissDialog();
                }
                sevenVcallAudienceControl.vcallDialog = new VcallDialog(sevenVcallAudienceControl.context, sevenVcallData, 3, sevenVcallAudienceControl.nineType, sevenVcallAudienceControl.mode, new SevenVcallAudienceControlVcallDialogCallback(sevenVcallAudienceControl));
                sevenVcallAudienceControl.vcallDialog.showDialog();
            }
        }

        @Override
        public final void onDiamondClick(int i) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onDiamondClick: ");
            // Needs an occupied seat and a union callback; the card is shown by the seat user's
            // uid.
            if (SevenVcallAudienceControl.this.seats.get(i).vcalling && SevenVcallAudienceControl.this.seats.get(i).vCallUser != null && SevenVcallAudienceControl.this.unionCallBack != null) {
                SevenVcallAudienceControl.this.unionCallBack.showUserCard(SevenVcallAudienceControl.this.seats.get(i).vCallUser.uid);
            }
        }

        @Override
        public final void onOtherHeadClick(int i) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onContributionClick: ");
            // The tapped user must also be findable through getUserIndex and must not be the
            // current account; only then does the gift target switch to that user before the panel
            // opens.
            if (SevenVcallAudienceControl.this.seats.get(i).vCallUser != null && SevenVcallAudienceControl.this.getUserIndex(SevenVcallAudienceControl.this.seats.get(i).vCallUser.uid) != -1 && !AccountManager.getInstance().getUserId().equalsIgnoreCase(SevenVcallAudienceControl.this.seats.get(i).vCallUser.uid)) {
                SevenVcallAudienceControl.this.currentUser = SevenVcallAudienceControl.this.seats.get(i).vCallUser;
                if (SevenVcallAudienceControl.this.unionCallBack != null) {
                    SevenVcallAudienceControl.this.unionCallBack.showGiftPanel(SevenVcallAudienceControl.this.giftCallback);
                }
            }
        }
    };
    /**
     * Seat chosen by the last empty-seat tap; -1 until the first tap, and release always sends -1.
     */
    private int applySeatIndex = -1;
    /**
     * Lets only one apply or cancel request be in flight; the result runnable clears it first
     * thing, and release clears it so its own cancel can go out.
     */
    public AtomicBoolean requestInFlight = new AtomicBoolean(false);
    /**
     * Seat whose speaking turn is running, chosen in onTalkModeChanged when a turn begins;
     * resetTalkState nulls it, which makes any remaining ticks draw nothing.
     */
    SevenVcallData talkingData = null;
    /**
     * Listener for the turn countdown; both callbacks draw only while talkingData is set and still
     * in the call, and onFinish draws 0 instead of hiding the countdown.
     */
    MyCountDownTimer.CountDownLitener countDownListener = new MyCountDownTimer.CountDownLitener() {
        @Override
        public final void onTick(long j) {
            "InOrder   millisUntilFinished:   ".concat(String.valueOf(j));
            if (SevenVcallAudienceControl.this.talkingData != null && SevenVcallAudienceControl.this.talkingData.vcalling) {
                SevenVcallAudienceControl.this.talkingData.informationGroupView.showCountdown(true, j);
            }
        }

        @Override
        public final void onFinish() {
            if (SevenVcallAudienceControl.this.talkingData != null && SevenVcallAudienceControl.this.talkingData.vcalling) {
                SevenVcallAudienceControl.this.talkingData.informationGroupView.showCountdown(true, 0L);
            }
        }
    };
    private VideoDataInfo videoInfo;
    /**
     * Server result the seat list came from; attachView reads its talk mode and join type from it.
     */
    private SevenHostGetPositionMessage.Result positionResult;
    VcallUnionAudienceControl.VcallUnionAudienceCallBack unionCallBack;
    String liveId;

    /**
     * z marks a restore from saved state, z2 enables talk-mode notices; result.positions becomes
     * the seats list itself, so later seat edits change the result's list too.
     */
    public SevenVcallAudienceControl(Context context, String str, VideoDataInfo videoInfo2, boolean z, SevenHostGetPositionMessage.Result result, VcallUnionAudienceControl.VcallUnionAudienceCallBack vcallUnionAudienceCallBack, boolean z2) {
        this.context = context;
        this.noticeEnabled = z2;
        this.liveId = str;
        this.fromSavedState = z;
        this.videoInfo = videoInfo2;
        this.positionResult = result;
        this.seats = result.positions;
        this.unionCallBack = vcallUnionAudienceCallBack;
        // The stream index picks the host's slot; only values 0 to 8 are accepted, e.g. 4 puts the
        // host at seat 4, while -1 or 9 falls back to DEFAULT_STREAM_INDEX. The value is static,
        // so it affects every other reader of Beam9DimensUtils.
        if (this.videoInfo != null && this.videoInfo.streamIndex >= 0 && this.videoInfo.streamIndex <= 8) {
            Beam9DimensUtils.GRID_COLUMNS = this.videoInfo.streamIndex;
        } else {
            Beam9DimensUtils.GRID_COLUMNS = Beam9DimensUtils.DEFAULT_STREAM_INDEX;
        }
        // On a restore every seat gets a screen-grid rectangle; otherwise only seats that arrived
        // without one do. Either way seatRects receives the rectangle the seat ends up with,
        // keeping it index-aligned with seats.
        for (int i = 0; i < this.seats.size(); i++) {
            Rect rect = this.seats.get(i).rect;
            this.originalSeatRects.add(i, new Rect(rect));
            if (z) {
                rect = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
                this.seats.get(i).setRect(rect);
            } else if (rect == null) {
                rect = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
                this.seats.get(i).setRect(rect);
            }
            this.seatRects.add(i, rect);
        }
        // Static flag; while it is true showSelfSeat and onVcallStop skip the union callback's
        // start and leave notifications.
        VCallUser.needRefresh = z;
        TAG = "SevenVcallAudienceControl";
        KewlLiveLogger.log(BaseVcallControl.TAG, "SevenVcallAudienceControl init : " + this.seats);
    }

    /**
     * Unlike setViewVisible, this checks for the container, so it can be called before attachView.
     */
    public final void setUnionViewVisible(boolean z) {
        if (this.container != null) {
            this.container.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds all views from the position result; the view group must hold the vcall_union_viewstub
     * and group_live_apply_fra children, and the context must be an Activity and a BaseActivity.
     */
    @Override
    public final void attachView(ViewGroup viewGroup) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "initView");
        if (this.positionResult != null) {
            // Children are removed first so a second attach does not stack duplicate seat views.
            this.container = (FrameLayout) viewGroup.findViewById(R.id.vcall_union_viewstub);
            this.container.removeAllViews();
            // Counts only the non-host seats added, to pick background images; e.g. with the host
            // at 4, seats 0 to 3 use bgResIds[0..3] and seat 5 uses bgResIds[4].
            int i = 0;
            for (int i2 = 0; i2 < this.seats.size(); i2++) {
                SevenVcallData sevenVcallData = this.seats.get(i2);
                if (sevenVcallData != null) {
                    Context context2 = this.context;
                    boolean z = this.nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE;
                    // Every non-null seat gets a fresh view, the host slot included, even though
                    // that slot's view is never added to the container.
                    sevenVcallData.informationGroupView = new SevenInformationGroupView(context2);
                    if (sevenVcallData.informationGroupView != null) {
                        sevenVcallData.informationGroupView.setPostion(sevenVcallData.position);
                        sevenVcallData.informationGroupView.setVoiceMode(z);
                    }
                    if (i2 == Beam9DimensUtils.GRID_COLUMNS) {
                        // The host seat is drawn by hostView, so it only takes the host's identity here
                        if (sevenVcallData.vCallUser != null) {
                            // The host seat's user takes the host's uid, name and face from
                            // videoInfo, which must be non-null here.
                            sevenVcallData.vCallUser.uid = this.videoInfo.userId;
                            sevenVcallData.vCallUser.nickname = this.videoInfo.uname;
                            sevenVcallData.vCallUser.face = this.videoInfo.uface;
                        }
                        sevenVcallData.setRect(this.seatRects.get(Beam9DimensUtils.GRID_COLUMNS));
                    } else {
                        Rect rect = this.seatRects.get(i2);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
                        // A rectangle that starts off-screen is pinned to the start edge and
                        // narrowed instead; e.g. left -20 and width 200 give margin 0 and width
                        // 180. A negative top leaves the top margin at 0.
                        if (rect.left >= 0) {
                            layoutParams.setMarginStart(rect.left);
                        } else {
                            layoutParams.setMarginStart(0);
                            layoutParams.width = rect.width() + rect.left;
                        }
                        if (rect.top >= 0) {
                            layoutParams.topMargin = rect.top;
                        }
                        sevenVcallData.informationGroupView.setLayoutParams(layoutParams);
                        sevenVcallData.informationGroupView.setIsHost(false);
                        sevenVcallData.informationGroupView.setVisibility(View.VISIBLE);
                        sevenVcallData.informationGroupView.setImageNoUserRes(bgResIds[i]);
                        sevenVcallData.informationGroupView.setOnModelClickListener(this.modelClickListener);
                        new StringBuilder("SevenVCallUserQueryMessage:  index:  ").append(this.selfIndex);
                        // Labels skip the host slot: with the host at 4, seats 0 to 3 show 1 to 4
                        // and seats 5 to 8 show 5 to 8.
                        if (i2 < Beam9DimensUtils.GRID_COLUMNS) {
                            sevenVcallData.informationGroupView.setNum(i2 + 1);
                        } else {
                            sevenVcallData.informationGroupView.setNum(i2);
                        }
                        i++;
                        // A seat marked vcalling must carry a user, since its talkControlOn flag
                        // and uid are read without a null check.
                        if (sevenVcallData.vcalling) {
                            if (sevenVcallData.vCallUser.talkControlOn) {
                                sevenVcallData.informationGroupView.setAudioShow(true);
                            } else {
                                sevenVcallData.informationGroupView.setAudioShow(false);
                            }
                            sevenVcallData.showUser();
                            if (this.unionCallBack != null) {
                                this.unionCallBack.bindCardUser(sevenVcallData.position, sevenVcallData.vCallUser.uid);
                            }
                            KewlLiveLogger.log(BaseVcallControl.TAG, "show user : isvcall  index : " + sevenVcallData.position + " uid : " + sevenVcallData.vCallUser.uid);
                        } else {
                            sevenVcallData.clearUser();
                        }
                        this.container.addView(sevenVcallData.informationGroupView);
                    }
                    // Captured before setJoinState runs below, so the flags can be restored
                    // afterwards.
                    this.seatClosedStates.put(i2, sevenVcallData.active);
                }
            }
            // The host gets its own view type laid out on the host slot's rectangle; unlike seats,
            // a negative left is not clamped here.
            this.hostView = new SevenInformationHostGroupView(this.context);
            this.hostView.setIsHost(false);
            this.hostView.setVoiceMode(this.nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE);
            this.hostView.setOnModelClickListener(new SevenInformationHostGroupView.OnModelClickListener() {
                @Override
                public final void onNameClick() {
                    HeadIcon headIcon = new HeadIcon(SevenVcallAudienceControl.this.hostUser.uid, SevenVcallAudienceControl.this.hostUser.nickname, SevenVcallAudienceControl.this.hostUser.face, null, 2, 0);
                    if (SevenVcallAudienceControl.this.unionCallBack != null) {
                        SevenVcallAudienceControl.this.unionCallBack.onApplyUserClick(headIcon, false);
                    }
                }

                @Override
                public final void onRootClick() {
                    if (SevenVcallAudienceControl.this.unionCallBack != null && SevenVcallAudienceControl.this.hostUser != null) {
                        SevenVcallAudienceControl.this.currentUser = SevenVcallAudienceControl.this.hostUser;
                        SevenVcallAudienceControl.this.unionCallBack.showGiftPanel(SevenVcallAudienceControl.this.giftCallback);
                    }
                }

                @Override
                public final boolean onTouchIntercept(MotionEvent motionEvent) {
                    return false;
                }
            });
            Rect rect2 = this.seatRects.get(Beam9DimensUtils.GRID_COLUMNS);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(rect2.width(), rect2.height());
            layoutParams2.setMarginStart(rect2.left);
            layoutParams2.topMargin = rect2.top;
            this.hostView.setLayoutParams(layoutParams2);
            this.hostView.setVisibility(View.VISIBLE);
            this.hostView.loadHeadIcon(this.videoInfo.uface);
            // The name shown is what infoProxy.access_uname returns, prefixed with an empty string
            // so a null becomes the text "null".
            this.hostView.setUserName("" + this.videoInfo.infoProxy.access_uname("", 1));
            this.container.addView(this.hostView);
            // The badge is 80 by 30 dp and starts 90 dp before the screen's right edge, leaving 10
            // dp; e.g. at 3 px per dp on a 1080 px screen it spans 810 to 1050. Its top is the
            // navigation bar height minus 132 dp.
            this.skipView = (FrameLayout) ((Activity) this.context).getLayoutInflater().inflate(R.layout.vcall_inorder_skip_view, null);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(DimenUtils.dpToPx(80.0f), DimenUtils.dpToPx(30.0f));
            layoutParams3.leftMargin = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(90.0f);
            layoutParams3.topMargin = DimenUtils.getNavigationBarHeight() - DimenUtils.dpToPx(132.0f);
            layoutParams3.gravity = 0;
            this.skipView.setLayoutParams(layoutParams3);
            this.skipHeadView = (RoundImageView) this.skipView.findViewById(R.id.vcall_skip_head);
            this.signalAnimation = (AnimationDrawable) ((ImageView) this.skipView.findViewById(R.id.iv_voice_signal)).getBackground();
            this.skipView.setVisibility(View.GONE);
            this.skipView.setOnClickListener(new SevenVcallAudienceControlSkipClickListener(this));
            this.container.addView(this.skipView);
            // The talk mode must be set before initHostState, which reads it to resume a countdown
            // and to pick the notice.
            this.mode = this.positionResult.talkmode;
            // Must come after hostView is built, since initHostState sets the host's audio
            // indicator on it.
            initHostState();
            this.applyView = new GroupLiveApplyView(this.context);
            this.applyView.setIsSevenVcall(true);
            this.applyContainer = (ViewGroup) viewGroup.findViewById(R.id.group_live_apply_fra);
            this.applyContainer.setVisibility(View.VISIBLE);
            this.applyContainer.addView(this.applyView);
            this.applyView.setIsBoZhu(false);
            // Built before setJoinState below, whose refresh dismisses this dialog.
            this.applyListDialog = new SevenGroupLiveApplyListDialog((BaseActivity) this.context, this.liveId, this, new SevenVcallAudienceControlApplyDialogListener(this));
            this.applyView.setClickCallBack(new SevenVcallAudienceControlApplyClickCallback(this));
            GroupLiveApplyView groupLiveApplyView = this.applyView;
            // The apply view fills itself from this list request through its own callback.
            ApplyListMessage applyListMessage = new ApplyListMessage("8", this.liveId, "0", new GroupLiveApplyViewApplyListCallback(groupLiveApplyView));
            HttpManager.getInstance();
            HttpManager.send(applyListMessage);
            // first is true here, so the join-type switch posts its chat message without the
            // toast.
            setJoinState(this.positionResult.jointype, null, true);
            // In normal join mode each seat gets back its captured active flag and the matching
            // image: closed when active, empty otherwise.
            if (isJoinedNormal()) {
                for (int i3 = 0; i3 < this.seats.size(); i3++) {
                    this.seats.get(i3).active = this.seatClosedStates.get(i3).booleanValue();
                    this.seats.get(i3).informationGroupView.setImageNoUserRes(this.seats.get(i3).active ? R.drawable.nine_free_closeuser : R.drawable.nine_free_nouser);
                }
            }
            // The listener removes itself on its first layout pass, so the bottom is reported
            // once; a zero or negative bottom falls back to seat 8's rectangle bottom plus the
            // status bar plus 20 px, e.g. top 900, height 300 and bar 75 give 1295.
            final View lastSeatView = getLastSeatView();
            if (lastSeatView != null) {
                lastSeatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        if (lastSeatView != null) {
                            lastSeatView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int i = UIUtils.getRectInRoot(lastSeatView).top + lastSeatView.getHeight();
                            if (i <= 0) {
                                i = SevenVcallAudienceControl.this.seatRects.get(8).top + SevenVcallAudienceControl.this.seatRects.get(8).height() + DimenUtils.getStatusBarHeight() + 20;
                            }
                            LogHelper.d("onVcallCome", "initView lastView onGlobalLayout");
                            if (SevenVcallAudienceControl.this.unionCallBack != null) {
                                SevenVcallAudienceControl.this.unionCallBack.onUnionBottomChanged(i);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Report type for logVcallReport: 4 in voice mode, 3 otherwise.
     */
    final int getNineJoinType() {
        return this.nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE ? 4 : 3;
    }

    /**
     * A seat matches only if its view exists, it is in the call, and its uid equals the given one
     * ignoring case; the first match wins and -1 means none, so seats are unreachable here before
     * attachView.
     */
    public final int getUserIndex(String str) {
        for (int i = 0; i < this.seats.size(); i++) {
            if (!(this.seats.get(i).informationGroupView == null || !this.seats.get(i).vcalling || this.seats.get(i).vCallUser == null || !this.seats.get(i).vCallUser.uid.equalsIgnoreCase(str))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves a seated user to the seat at index; nothing when the user is not seated, is already
     * there, or the index is out of range.
     */
    public final void updateUser(String uid, int index) {
        // Only the vCallUser reference moves; this method does not set vcalling on the target seat
        // itself. Any user already on the target seat is overwritten.
        int from = getUserIndex(uid);
        if (from == -1 || from == index || index < 0 || index >= this.seats.size()) {
            return;
        }
        VCallUser user = this.seats.get(from).vCallUser;
        this.seats.get(from).clearUser();
        this.seats.get(index).vCallUser = user;
        this.seats.get(index).showUser();
    }

    /**
     * Out-of-range and empty seats count as unlocked; otherwise the seated user's isVcallIng flag
     * decides.
     */
    public final boolean isSeatLocked(int i) {
        if (this.seats == null || this.seats.size() <= i || this.seats.get(i).vCallUser == null) {
            return false;
        }
        return this.seats.get(i).vCallUser.isVcallIng;
    }

    /**
     * Type 1 shows the audio indicator and type 0 hides it; in mode 3 the talk-control tag is the
     * opposite. For the current user isself then picks the rest: 0 sets whether the mute button is
     * enabled, and 1 toggles the voice-close state.
     */
    public final void setMuteState(SevenUserMuteMsgContent sevenUserMuteMsgContent) {
        String str = "setMuteState:  msg: " + sevenUserMuteMsgContent;
        KewlLiveLogger.log(BaseVcallControl.TAG, str);
        // For the current user, userIndex is used below without a -1 check. The message is
        // expected to name a uid that is seated.
        int userIndex = getUserIndex(sevenUserMuteMsgContent.getUid());
        if (AccountManager.getInstance().getUserId().equalsIgnoreCase(sevenUserMuteMsgContent.getUid())) {
            if (sevenUserMuteMsgContent.getType() == 1) {
                this.seats.get(userIndex).informationGroupView.setAudioShow(true);
                if (this.unionCallBack != null) {
                    this.unionCallBack.onShowChecked(true);
                }
                if (this.mode == 3) {
                    this.seats.get(userIndex).informationGroupView.setTalkControlTag(false);
                }
            } else {
                this.seats.get(userIndex).informationGroupView.setAudioShow(false);
                if (this.unionCallBack != null) {
                    this.unionCallBack.onShowChecked(false);
                }
                if (this.mode == 3) {
                    this.seats.get(userIndex).informationGroupView.setTalkControlTag(true);
                }
            }
            if (sevenUserMuteMsgContent.getIsself() == 0 && sevenUserMuteMsgContent.getType() == 1 && sevenUserMuteMsgContent.getUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                this.seats.get(userIndex).informationGroupView.setMuteViewEnable(false);
                if (this.mode == 1) {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.seven_host_mute, 0);
                }
            } else if (sevenUserMuteMsgContent.getIsself() == 0 && sevenUserMuteMsgContent.getType() == 0 && sevenUserMuteMsgContent.getUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                this.seats.get(userIndex).informationGroupView.setMuteViewEnable(true);
                if (this.mode == 1) {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.seven_host_unmute, 0);
                }
            } else if (sevenUserMuteMsgContent.getIsself() == 1 && sevenUserMuteMsgContent.getType() == 0 && sevenUserMuteMsgContent.getUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                this.seats.get(userIndex).informationGroupView.toggleVoiceClose();
            } else if (sevenUserMuteMsgContent.getIsself() == 1 && sevenUserMuteMsgContent.getType() == 1 && sevenUserMuteMsgContent.getUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                this.seats.get(userIndex).informationGroupView.toggleVoiceClose();
            }
            // Outside mode 1 the voice-close state is forced off, overriding the toggle above.
            if (this.mode != 1) {
                this.seats.get(userIndex).informationGroupView.setVoiceClose(false);
            }
            // An open dialog for this same uid follows the message: isself 0 sets its mute state
            // from type, isself 1 toggles it.
            VcallDialog dialog = this.vcallDialog;
            if (dialog != null && dialog.peerId.equals(sevenUserMuteMsgContent.getUid()) && this.vcallDialog.isShowing()) {
                if (sevenUserMuteMsgContent.getIsself() == 0) {
                    this.vcallDialog.setMuteByMessage(sevenUserMuteMsgContent.getType() == 1, this.mode);
                } else {
                    this.vcallDialog.toggleMute(this.mode);
                }
            }
        } else if (userIndex == -1) {
            // A user without a seat in call has no seat view to update.
        } else if (sevenUserMuteMsgContent.getType() == 1) {
            this.seats.get(userIndex).informationGroupView.setAudioShow(true);
            if (this.mode == 3) {
                this.seats.get(userIndex).informationGroupView.setTalkControlTag(false);
            }
        } else {
            this.seats.get(userIndex).informationGroupView.setAudioShow(false);
            if (this.mode == 3) {
                this.seats.get(userIndex).informationGroupView.setTalkControlTag(true);
            }
        }
        // Checked for every message, including ones that also updated a seat; hostUser's uid comes
        // from initHostState.
        if (sevenUserMuteMsgContent.getUid().equals(this.hostUser.uid)) {
            boolean z2 = true;
            if (sevenUserMuteMsgContent.getType() != 1) {
                z2 = false;
            }
            this.hostView.setAudioShow(z2);
        }
    }

    /** Opens the apply list once attachView has created it. */
    public final void showApplyList() {
        if (this.applyListDialog != null) {
            this.applyListDialog.show();
        }
    }

    /**
     * Later requests, reports and gift targets use this id.
     */
    public final void setVid(String vid) {
        this.liveId = vid;
    }

    public final SevenGroupLiveApplyListDialog getApplyListDialog() {
        return this.applyListDialog;
    }

    /**
     * Runs only once attachView has built the dialog and only outside normal join mode; type 1
     * adds an applicant, anything else removes one.
     */
    public final void handleApplyCancel(SevenLiveApplyCancelMsgContent sevenLiveApplyCancelMsgContent) {
        if (this.applyListDialog != null && !isJoinedNormal()) {
            SevenGroupLiveApplyListDialog sevenGroupLiveApplyListDialog = this.applyListDialog;
            if (!(sevenLiveApplyCancelMsgContent == null || sevenLiveApplyCancelMsgContent.getGroupLiveApplyOrCancelData() == null)) {
                GroupLiveApplyOrCancelData groupLiveApplyOrCancelData = sevenLiveApplyCancelMsgContent.getGroupLiveApplyOrCancelData();
                if (groupLiveApplyOrCancelData.type == 1) {
                    GroupLiveApplyOrCancelData.ApplyUserInfo applyUserInfo2 = new GroupLiveApplyOrCancelData.ApplyUserInfo();
                    applyUserInfo2.uid = groupLiveApplyOrCancelData.uid;
                    applyUserInfo2.uname = groupLiveApplyOrCancelData.uname;
                    applyUserInfo2.isVerify = groupLiveApplyOrCancelData.isVerify;
                    applyUserInfo2.logo = groupLiveApplyOrCancelData.logo;
                    applyUserInfo2.anchorLevel = groupLiveApplyOrCancelData.level;
                    // The current user's own entry drives the dialog's applyState: 1 after an
                    // apply, 0 after a cancel.
                    if (TextUtils.equals(applyUserInfo2.uid, AccountManager.getInstance().getUserId())) {
                        sevenGroupLiveApplyListDialog.applyState = 1;
                    }
                    // Duplicates by uid are not added, so a repeated apply message keeps one
                    // entry.
                    if (sevenGroupLiveApplyListDialog.applyUsers != null) {
                        boolean z = false;
                        Iterator<GroupLiveApplyOrCancelData.ApplyUserInfo> it2 = sevenGroupLiveApplyListDialog.applyUsers.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            if (TextUtils.equals(it2.next().uid, applyUserInfo2.uid)) {
                                z = true;
                                break;
                            }
                        }
                        if (!z) {
                            sevenGroupLiveApplyListDialog.applyUsers.add(applyUserInfo2);
                            sevenGroupLiveApplyListDialog.applyTotal = sevenGroupLiveApplyListDialog.applyUsers.size();
                        }
                    }
                } else {
                    String str = groupLiveApplyOrCancelData.uid;
                    if (TextUtils.equals(str, AccountManager.getInstance().getUserId())) {
                        sevenGroupLiveApplyListDialog.applyState = 0;
                    }
                    if (sevenGroupLiveApplyListDialog.applyUsers != null) {
                        Iterator<GroupLiveApplyOrCancelData.ApplyUserInfo> it3 = sevenGroupLiveApplyListDialog.applyUsers.iterator();
                        while (it3.hasNext()) {
                            GroupLiveApplyOrCancelData.ApplyUserInfo applyUserInfo = it3.next();
                            if (TextUtils.equals(applyUserInfo.uid, str)) {
                                // The loop breaks right after removing, so the iterator is never
                                // advanced past the list change.
                                sevenGroupLiveApplyListDialog.applyUsers.remove(applyUserInfo);
                                break;
                            }
                        }
                    }
                    // A pending connect naming the departed uid is reset in the dialog.
                    if (sevenGroupLiveApplyListDialog.connecting && TextUtils.equals(sevenGroupLiveApplyListDialog.applyTip, str)) {
                        sevenGroupLiveApplyListDialog.resetState();
                    }
                }
                // The server's amount overwrites the local count, e.g. 3 entries listed but amount
                // 5 shows 5.
                sevenGroupLiveApplyListDialog.applyTotal = groupLiveApplyOrCancelData.amount;
                sevenGroupLiveApplyListDialog.refreshView(true);
            }
            // The apply view is refreshed even when the message or its data was null.
            this.applyView.bindSevenContent(sevenLiveApplyCancelMsgContent);
        }
    }

    /**
     * A null argument is shown as the text "null".
     */
    public final void updateDiamond(String str) {
        SevenInformationHostGroupView sevenInformationHostGroupView = this.hostView;
        if (sevenInformationHostGroupView != null) {
            sevenInformationHostGroupView.setDiamond(String.valueOf(str));
        }
    }

    /**
     * Fills hostUser from videoInfo, makes the host the gift target, loads the join sound once,
     * and restores indicators for the current talk mode.
     */
    private void initHostState() {
        if (this.hostUser == null) {
            this.hostUser = new VCallUser();
        }
        this.hostUser.uid = this.videoInfo.userId;
        this.hostUser.nickname = this.videoInfo.uname;
        this.hostUser.face = this.videoInfo.uface;
        this.currentUser = this.hostUser;
        if (this.soundPool == null) {
            // From API 21 the pool is built with AudioAttributes and legacy stream type 3 (the
            // music stream); older devices use the constructor with the same stream count and
            // type.
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(3);
                AudioAttributes.Builder builder2 = new AudioAttributes.Builder();
                builder2.setLegacyStreamType(3);
                builder.setAudioAttributes(builder2.build());
                this.soundPool = builder.build();
            } else {
                this.soundPool = new SoundPool(3, 3, 0);
            }
            try {
                // The descriptor is closed in finally whether loading returned or threw; any
                // failure is only printed and leaves joinSoundId at 0.
                AssetFileDescriptor joinFd = ApplicationDelegate.getContext().getAssets().openFd("audio/nineVcallJoin.mp3");
                try {
                    this.joinSoundId = this.soundPool.load(joinFd, 1);
                } finally {
                    joinFd.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The host slot's seat must carry a user, or this throws.
        this.hostView.setAudioShow(this.seats.get(Beam9DimensUtils.GRID_COLUMNS).vCallUser.talkControlOn);
        if (this.mode == 2) {
            // Resume the ordered-talk countdown for the first seat that still has time left
            SevenVcallData sevenVcallData = null;
            long j = 0;
            int i = 0;
            while (true) {
                if (i < this.seats.size()) {
                    if (this.seats.get(i).vcalling && this.seats.get(i).vCallUser != null && this.seats.get(i).vCallUser.voiceRemainingTime > 0) {
                        sevenVcallData = this.seats.get(i);
                        j = this.seats.get(i).vCallUser.voiceRemainingTime;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (sevenVcallData != null) {
                // A one-entry list marking that seat's uid unmuted makes onTalkModeChanged treat
                // it as the current turn, as a mute message would.
                ArrayList<NineMultiMuteContentMessage.MuteInfo> arrayList = new ArrayList<>();
                NineMultiMuteContentMessage.MuteInfo muteInfo = new NineMultiMuteContentMessage.MuteInfo();
                muteInfo.mute = 0;
                muteInfo.uid = sevenVcallData.vCallUser.uid;
                arrayList.add(muteInfo);
                onTalkModeChanged(2, j, arrayList, null);
            }
        }
        updateTalkControlTags(this.mode);
        // onTalkModeChanged above posts a notice only when the mode changes, and it was already
        // equal, so this is the one notice for the restored mode.
        showTalkModeNotice(this.mode);
    }

    /**
     * A gift to the host only stores the new totals on hostUser; a gift to a seated user also
     * redraws that seat. Gifts to unseated users are ignored.
     */
    public final void handleUnionGift(ReciveUnionGiftMsgEvent reciveUnionGiftMsgEvent) {
        if (reciveUnionGiftMsgEvent != null && reciveUnionGiftMsgEvent.giftContent != null) {
            GiftMsgContent giftMsgContent = reciveUnionGiftMsgEvent.giftContent;
            if (!TextUtils.isEmpty(giftMsgContent.getrUid())) {
                if (this.hostUser != null && TextUtils.equals(giftMsgContent.getrUid(), this.hostUser.uid)) {
                    this.hostUser.groupDivideDiamond = giftMsgContent.group_divide_diamond;
                    this.hostUser.contributionTop3 = giftMsgContent.contribution_top3;
                } else if (this.seats != null && !this.seats.isEmpty()) {
                    int userIndex = getUserIndex(giftMsgContent.getrUid());
                    if (userIndex != -1) {
                        VCallUser vCallUser = this.seats.get(userIndex).vCallUser;
                        vCallUser.groupDivideDiamond = giftMsgContent.group_divide_diamond;
                        vCallUser.contributionTop3 = giftMsgContent.contribution_top3;
                        this.seats.get(userIndex).informationGroupView.updateUnion(vCallUser.groupDivideDiamond, vCallUser.contributionTop3, true);
                    }
                }
            }
        }
    }

    /**
     * Returns null until a gift target is set. anchorLevel goes into sendTime, verifyType is
     * parsed into count and level into expireTime; a value that fails to parse leaves that field
     * at its default.
     */
    public final SendGiftTargetInfo getGiftTargetInfo() {
        if (this.currentUser != null) {
            SendGiftTargetInfo sendGiftTargetInfo = new SendGiftTargetInfo();
            sendGiftTargetInfo.headUrl = this.currentUser.face;
            sendGiftTargetInfo.name = this.currentUser.nickname;
            sendGiftTargetInfo.uid = this.currentUser.uid;
            sendGiftTargetInfo.vid = this.liveId;
            sendGiftTargetInfo.giftType = CommonsSDK.GiftType.VCALL;
            sendGiftTargetInfo.sendTime = this.currentUser.anchorLevel;
            try {
                sendGiftTargetInfo.count = Integer.parseInt(this.currentUser.verifyType);
            } catch (Exception e) {
            }
            try {
                sendGiftTargetInfo.expireTime = Long.parseLong(this.currentUser.level);
            } catch (Exception e) {
            }
            return sendGiftTargetInfo;
        }
        return null;
    }

    public final void resetCurrentUser() {
        this.currentUser = this.hostUser;
    }

    @Override
    public final void start() {
        super.start();
    }

    /**
     * The flag is cleared before the cancel so the in-flight guard lets it through; the cancel
     * carries seat -1. Nulling unionCallBack afterwards makes later handlers skip their callbacks.
     */
    @Override
    public final void release() {
        super.release();
        setSkipViewSwitch(false);
        if (this.applyListDialog != null) {
            this.applyListDialog.dismiss();
            this.applyListDialog = null;
        }
        this.requestInFlight.set(false);
        requestApplyOrCancel(false, this.joinState, -1);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.unionCallBack != null) {
            this.unionCallBack = null;
        }
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    /**
     * Clears the leaving user's seat and closes their dialog; in mode 2 the turn is reset once no
     * seat is occupied. The rest runs only when the current user was seated and left.
     */
    public final void onVcallStop(String str) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "vcallStop  XXX走了userId:  { " + str + " }");
        int userIndex = getUserIndex(str);
        if (userIndex != -1) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "vcallStop  XXX确实走了data:  { " + this.seats.get(userIndex) + " }");
            this.seats.get(userIndex).clearUser();
        }
        if (this.mode == 2 && countOccupiedSeats() <= 0) {
            resetTalkState();
        }
        VcallDialog dialog = this.vcallDialog;
        if (dialog != null && dialog.peerId.equals(str)) {
            this.vcallDialog.dismissDialog();
        }
        if (AccountManager.getInstance().getUserId().equalsIgnoreCase(str) && userIndex != -1) {
            VideoDataInfo videoDataInfo = this.videoInfo;
            // Tracer form value: 2 in voice mode, 1 otherwise.
            int i = this.nineType == BaseVcallControl.VCALL_NINE_TYPE.VOICE ? 2 : 1;
            // Only on line type 4 with either play-mode bit set are the stored rectangles replaced
            // by screen-grid ones; otherwise the existing rectangles are reapplied.
            if (videoDataInfo != null && videoDataInfo.isTcLine == 4 && (this.videoInfo.isPlayModeBit1() || this.videoInfo.isPlayModeBit2())) {
                for (int i2 = 0; i2 < this.seatRects.size(); i2++) {
                    this.seatRects.set(i2, Beam9DimensUtils.getGridRectWithScreen(i2, ApplicationDelegate.getContext()));
                }
            }
            this.started = false;
            this.applyView.setVcalling(false);
            this.applyView.updateView();
            Rect rect = this.seatRects.get(Beam9DimensUtils.GRID_COLUMNS);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
            layoutParams.setMarginStart(rect.left);
            layoutParams.topMargin = rect.top;
            this.hostView.setLayoutParams(layoutParams);
            this.isApplying = false;
            for (int i3 = 0; i3 < this.seats.size(); i3++) {
                if (i3 == Beam9DimensUtils.GRID_COLUMNS) {
                    this.seats.get(i3).setRect(this.seatRects.get(Beam9DimensUtils.GRID_COLUMNS));
                } else {
                    Rect rect2 = this.seatRects.get(i3);
                    if (rect2 != null) {
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(rect2.width(), rect2.height());
                        if (rect2.left >= 0) {
                            layoutParams2.setMarginStart(rect2.left);
                        } else {
                            layoutParams2.setMarginStart(0);
                            layoutParams2.width = rect2.width() + rect2.left;
                        }
                        if (rect2.top >= 0) {
                            layoutParams2.topMargin = rect2.top;
                        }
                        this.seats.get(i3).informationGroupView.setLayoutParams(layoutParams2);
                        this.seats.get(i3).setRect(rect2);
                        // Seats without a seated user are cleared again so they redraw as empty in
                        // their new layout.
                        if (!this.seats.get(i3).vcalling || this.seats.get(i3).vCallUser == null) {
                            this.seats.get(i3).clearUser();
                        }
                    }
                }
            }
            // Same fallback as in attachView: seat 8's rectangle bottom plus status bar plus 20
            // px.
            int lastSeatBottom = getLastSeatBottom();
            if (lastSeatBottom <= 0) {
                lastSeatBottom = this.seatRects.get(8).top + this.seatRects.get(8).height() + DimenUtils.getStatusBarHeight() + 20;
            }
            LogHelper.d("onVcallCome", "stopVCall");
            if (this.unionCallBack != null) {
                this.unionCallBack.onUnionBottomChanged(lastSeatBottom);
            }
            // Example: seated at 1000000 ms and leaving at 1090000 ms reports times 90000; the
            // start is then reset to now.
            long currentTimeMillis = System.currentTimeMillis() - this.vcallStartTime;
            this.vcallStartTime = System.currentTimeMillis();
            // The level field carries the account's createTime cast to int.
            BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_70001").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", this.liveId).put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
            tracer.put("types", 3);
            tracer.put("kid", 2);
            tracer.put("form", i);
            tracer.putLong("times", currentTimeMillis).report();
            if (!VCallUser.needRefresh && this.unionCallBack != null) {
                this.unionCallBack.onLeaveVcall();
            }
            setSkipViewSwitch(false);
        }
    }

    @Override
    public final VideoDataInfo getVideoInfo() {
        return this.videoInfo;
    }

    /**
     * Empties each seat that is in the call and has a user; no callbacks or layout changes follow.
     */
    public final void resetAllSeats() {
        for (int i = 0; i < this.seats.size(); i++) {
            if (this.seats.get(i).vcalling && this.seats.get(i).vCallUser != null) {
                this.seats.get(i).clearUser();
            }
        }
    }

    /**
     * Removes every child of the given group, not only the seat container, and hides the apply
     * area.
     */
    @Override
    public final void detachView(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        if (this.applyContainer != null) {
            this.applyContainer.removeAllViews();
            this.applyContainer.setVisibility(View.GONE);
            this.applyContainer = null;
        }
    }

    /**
     * Needs attachView to have set the container, or this throws.
     */
    public final void setViewVisible(boolean z) {
        this.container.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    /**
     * true sends an apply and false a cancel, both for the last tapped seat (-1 if none) and the
     * current join state.
     */
    public final void setApplyState(boolean z) {
        if (z) {
            requestApplyOrCancel(true, this.joinState, this.applySeatIndex);
        } else {
            requestApplyOrCancel(false, this.joinState, this.applySeatIndex);
        }
    }

    /**
     * Does nothing while another request is in flight. The body "1" means apply and "0" cancel,
     * with the join state and seat index passed through.
     */
    private void requestApplyOrCancel(final boolean z, int i, final int i2) {
        if (!this.requestInFlight.get()) {
            this.requestInFlight.compareAndSet(false, true);
            ApplyOrCancelMessage applyOrCancelMessage = new ApplyOrCancelMessage("8", this.liveId, "", z ? "1" : "0", i, i2, new AsyncActionCallback() {
                @Override
                public final void onResult(int code, final Object obj) {
                    SevenVcallAudienceControl.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // The flag is cleared first, so any answer reopens the guard even when
                            // it carries no usable result.
                            SevenVcallAudienceControl.this.requestInFlight.compareAndSet(true, false);
                            if (obj != null && (obj instanceof ApplyOrCancelMessage.Result)) {
                                ApplyOrCancelMessage.Result result = (ApplyOrCancelMessage.Result) obj;
                                // A successful apply (result 1) sets applyState 1 and returns
                                // early, skipping the reset to 0 at the end; the toast depends on
                                // whether the join type is normal.
                                if (result.status == 200 && z) {
                                    if (result.result == 1) {
                                        if (z) {
                                            if (SevenVcallAudienceControl.this.applyListDialog != null) {
                                                SevenVcallAudienceControl.this.applyListDialog.applyState = 1;
                                                SevenVcallAudienceControl.this.applyListDialog.refreshView(true);
                                            }
                                            if (SevenVcallAudienceControl.this.isJoinedNormal()) {
                                                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_audience_con), 0);
                                                return;
                                            }
                                            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_success), 0);
                                            return;
                                        }
                                    } else {
                                        // Any other result of an accepted apply counts as a cancel
                                        // for the callback, and the code picks the toast.
                                        if (SevenVcallAudienceControl.this.unionCallBack != null) {
                                            SevenVcallAudienceControl.this.unionCallBack.onApplyCancelClick();
                                        }
                                        if (result.result == -1000) {
                                            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_audience_apply_havepeo), 0);
                                        } else if (result.result == -1001) {
                                            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_audience_apply_modelwrong), 0);
                                        } else if (result.result == -1002) {
                                            // The requested seat changed state on the server; refresh its closed marker
                                            if (SevenVcallAudienceControl.this.seats != null && i2 >= 0 && SevenVcallAudienceControl.this.seats.size() > i2 && SevenVcallAudienceControl.this.isJoinedNormal()) {
                                                boolean closed = result.curPosition == 1;
                                                SevenVcallAudienceControl.this.seats.get(i2).active = closed;
                                                SevenVcallAudienceControl.this.seats.get(i2).informationGroupView.setImageNoUserRes(closed ? R.drawable.nine_free_closeuser : R.drawable.nine_free_nouser);
                                            }
                                            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_audience_apply_positionwrong), 0);
                                        } else {
                                            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_fail), 0);
                                        }
                                    }
                                } else if (result.status == 1008 && z) {
                                    if (SevenVcallAudienceControl.this.unionCallBack != null) {
                                        SevenVcallAudienceControl.this.unionCallBack.onApplyCancelClick();
                                    }
                                    ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.vcall_forbid_live), 0);
                                } else if (z) {
                                    if (SevenVcallAudienceControl.this.unionCallBack != null) {
                                        SevenVcallAudienceControl.this.unionCallBack.onApplyCancelClick();
                                    }
                                    ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.message_for_request_failed), 0);
                                }
                                if (SevenVcallAudienceControl.this.applyListDialog != null) {
                                    SevenVcallAudienceControl.this.applyListDialog.applyState = 0;
                                    SevenVcallAudienceControl.this.applyListDialog.refreshView(true);
                                }
                            }
                        }
                    });
                }
            });
            HttpManager.getInstance();
            HttpManager.send(applyOrCancelMessage);
        }
    }

    /**
     * The live seats list, not a copy; callers see later seat changes.
     */
    public final List<SevenVcallData> getSeatDataList() {
        return this.seats;
    }

    /**
     * Moves every seat to its screen-grid rectangle: the host slot only takes the rectangle, empty
     * seats also show the empty image, occupied seats redraw their user. Then the current user is
     * placed at selfIndex and the call is marked started.
     */
    public final void showSelfSeat() {
        if (this.selfIndex >= 0) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "showSelfData index : " + this.selfIndex);
            for (int i = 0; i < this.seats.size(); i++) {
                if (i == Beam9DimensUtils.GRID_COLUMNS) {
                    this.seats.get(Beam9DimensUtils.GRID_COLUMNS).setRect(Beam9DimensUtils.getGridRectWithScreen(Beam9DimensUtils.GRID_COLUMNS, ApplicationDelegate.getContext()));
                } else if (!this.seats.get(i).vcalling || this.seats.get(i).vCallUser == null) {
                    Rect gridRectWithScreen = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
                    new StringBuilder("rect").append(i).append(":  width:").append(gridRectWithScreen.width()).append(" height: ").append(gridRectWithScreen.height()).append(" left: ").append(gridRectWithScreen.left).append("  top: ").append(gridRectWithScreen.top);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(gridRectWithScreen.width(), gridRectWithScreen.height());
                    layoutParams.setMarginStart(gridRectWithScreen.left);
                    layoutParams.topMargin = gridRectWithScreen.top;
                    this.seats.get(i).informationGroupView.setLayoutParams(layoutParams);
                    this.seats.get(i).informationGroupView.setImageNoUserVis(true);
                    this.seats.get(i).setRect(gridRectWithScreen);
                } else {
                    Rect gridRectWithScreen2 = Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext());
                    new StringBuilder("rect").append(i).append(":  width:").append(gridRectWithScreen2.width()).append(" height: ").append(gridRectWithScreen2.height()).append(" left: ").append(gridRectWithScreen2.left).append("  top: ").append(gridRectWithScreen2.top);
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(gridRectWithScreen2.width(), gridRectWithScreen2.height());
                    layoutParams2.setMarginStart(gridRectWithScreen2.left);
                    layoutParams2.topMargin = gridRectWithScreen2.top;
                    this.seats.get(i).informationGroupView.setLayoutParams(layoutParams2);
                    this.seats.get(i).showUser();
                    this.seats.get(i).setRect(gridRectWithScreen2);
                }
            }
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(Beam9DimensUtils.getGridRectWithScreen(Beam9DimensUtils.GRID_COLUMNS, ApplicationDelegate.getContext()).width(), Beam9DimensUtils.getGridRectWithScreen(Beam9DimensUtils.GRID_COLUMNS, ApplicationDelegate.getContext()).height());
            layoutParams3.setMarginStart(Beam9DimensUtils.getGridRectWithScreen(Beam9DimensUtils.GRID_COLUMNS, ApplicationDelegate.getContext()).left);
            layoutParams3.topMargin = Beam9DimensUtils.getGridRectWithScreen(Beam9DimensUtils.GRID_COLUMNS, ApplicationDelegate.getContext()).top;
            this.hostView.setLayoutParams(layoutParams3);
            // Same bottom fallback as elsewhere, here from seat 8's screen-grid rectangle.
            int lastSeatBottom = getLastSeatBottom();
            if (lastSeatBottom <= 0) {
                lastSeatBottom = Beam9DimensUtils.getGridRectWithScreen(8, ApplicationDelegate.getContext()).top + Beam9DimensUtils.getGridRectWithScreen(8, ApplicationDelegate.getContext()).height() + DimenUtils.getStatusBarHeight() + 20;
            }
            LogHelper.d("onVcallCome", "showSelfData");
            if (this.unionCallBack != null) {
                this.unionCallBack.onUnionBottomChanged(lastSeatBottom);
            }
            VCallUser vCallUser = new VCallUser();
            vCallUser.uid = AccountManager.getInstance().getUserId();
            // The account's createTime is stored as level, which getGiftTargetInfo later parses
            // into expireTime.
            vCallUser.level = "" + AccountManager.getInstance().getCurrentAccount().createTime;
            vCallUser.face = AccountManager.getInstance().getCurrentAccount().face;
            vCallUser.anchorLevel = AccountManager.getInstance().getCurrentAccount().anchorLevel;
            vCallUser.nickname = AccountManager.getInstance().getCurrentAccount().nickname;
            SevenVcallData sevenVcallData = this.seats.get(this.selfIndex);
            sevenVcallData.vCallUser = vCallUser;
            sevenVcallData.vcalling = true;
            this.seats.get(this.selfIndex).showUser();
            // The checked state is off in mode 1 and on in the other modes.
            if (this.unionCallBack != null) {
                if (this.mode != 1) {
                    this.unionCallBack.onShowChecked(true);
                } else {
                    this.unionCallBack.onShowChecked(false);
                }
            }
            BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_70002").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", this.liveId).put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
            tracer.put("types", 3);
            tracer.put("kid", 2);
            tracer.put("form", 1);
            tracer.report();
            this.started = true;
            this.applyView.setVcalling(true);
            this.vcallStartTime = System.currentTimeMillis();
            if (!VCallUser.needRefresh && this.unionCallBack != null) {
                this.unionCallBack.onStartVcallClick();
            }
        }
    }

    /**
     * Seats another user at index i; the current user's own uid is ignored here because
     * showSelfSeat places it. The level number is kept as text.
     */
    public final void showUnionUser(int i, String str, String str2, int i2, String str3) {
        String str4 = str;
        String str5 = str2;
        if (!AccountManager.getInstance().getUserId().equalsIgnoreCase(str)) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "showVCallUnion:  index: " + i + "   nick: " + str5 + "  uid: " + str4);
            VCallUser vCallUser = new VCallUser();
            vCallUser.nickname = str2;
            vCallUser.face = str3;
            vCallUser.level = String.valueOf(i2);
            vCallUser.uid = str4;
            this.seats.get(i).informationGroupView.setIsHost(false);
            this.seats.get(i).vCallUser = vCallUser;
            this.seats.get(i).informationGroupView.setOnModelClickListener(this.modelClickListener);
            this.seats.get(i).showUser();
            // Once this user's call has started the seat uses the screen grid; before that it uses
            // the stored rectangle.
            if (this.started) {
                this.seats.get(i).setRect(Beam9DimensUtils.getGridRectWithScreen(i, ApplicationDelegate.getContext()));
            } else {
                this.seats.get(i).setRect(this.seatRects.get(i));
            }
            new StringBuilder("观众端收到用户进来更新消息 user").append(vCallUser.toString());
        }
    }

    /**
     * Example: a voice-mode user in normal join mode reporting code 13 with z false sends types 4,
     * kid 2, logs 13, pattern 2.
     */
    public static void logVcallReport(String str, boolean z, int i, int i2, boolean z2) {
        BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", str).put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer.put("types", i2);
        tracer.put("kid", z ? 1 : 2);
        tracer.put("logs", i);
        tracer.put("pattern", z2 ? 2 : 1);
        tracer.report();
    }

    /**
     * Always closes the seat dialog and apply list and resets the apply view; the rest runs only
     * when there is no union callback or it dismissed its dialogs.
     */
    @Override
    protected final void refreshNoUserImages(int i, boolean z) {
        super.refreshNoUserImages(i, z);
        KewlLiveLogger.log(BaseVcallControl.TAG, "switchJoinTypeView:  nineJoinType: " + i + "   first: " + z);
        boolean z2 = this.unionCallBack == null || this.unionCallBack.dismissDialogs();
        if (this.vcallDialog != null) {
            this.vcallDialog.dismissDialog();
            this.vcallDialog = null;
        }
        if (this.applyListDialog != null) {
            this.applyListDialog.dismiss();
        }
        if (this.applyView != null) {
            this.applyView.reset();
        }
        if (z2) {
            this.isApplying = false;
            // Join type 1 hides the apply area and posts one notice; any other type shows it and
            // posts another. first suppresses only the toast, not the chat message.
            if (i == 1) {
                if (this.applyContainer != null) {
                    this.applyContainer.setVisibility(View.GONE);
                }
                if (this.unionCallBack != null) {
                    String string = ApplicationDelegate.getContext().getResources().getString(R.string.nine_free_audience_apply_msg);
                    this.unionCallBack.sendMessage(new SystemMsgContent(string));
                    if (!z) {
                        CustomToast.showText(ApplicationDelegate.getContext(), string, 1000);
                    }
                }
            } else {
                if (this.applyContainer != null) {
                    this.applyContainer.setVisibility(View.VISIBLE);
                }
                if (this.unionCallBack != null) {
                    String string2 = ApplicationDelegate.getContext().getResources().getString(R.string.nine_free_host_switch_normal);
                    this.unionCallBack.sendMessage(new SystemMsgContent(string2));
                    if (!z) {
                        CustomToast.showText(ApplicationDelegate.getContext(), string2, 1000);
                    }
                }
            }
        }
    }

    @Override
    public final void setJoinState(int i, NineVcallBaseControl.SwitchJoinResult switchJoinResult, boolean z) {
        super.setJoinState(i, switchJoinResult, z);
        // Any join-state change sends a cancel for seat 0, dropped if another request is in
        // flight; the repaint runs regardless.
        requestApplyOrCancel(false, i, 0);
        refreshNoUserImages(i, z);
    }

    /**
     * Applies only in normal join mode and when i2 is 1; z true draws the seat closed, false
     * empty. Indices past the list end are ignored.
     */
    public final void updateSeatClosedState(int i, boolean z, int i2) {
        if (isJoinedNormal() && i2 == 1 && this.seats != null && this.seats.size() > i && this.seats.get(i) != null) {
            this.seats.get(i).active = z;
            this.seats.get(i).informationGroupView.setImageNoUserRes(z ? R.drawable.nine_free_closeuser : R.drawable.nine_free_nouser);
        }
    }

    @Override
    protected final void onSessionStart() {
        super.onSessionStart();
        // joinDuration is in seconds and the timer ticks every 1000 ms, e.g. 30 gives a 30000 ms
        // countdown.
        this.countDownTimer = new MyCountDownTimer(this.joinDuration * 1000L, 1000L);
        this.countDownTimer.listener = this.countDownListener;
        this.countDownTimer.start();
        // The skip badge and the current account's face appear only when the turn belongs to the
        // current user.
        if (this.talkingData != null && this.talkingData.vCallUser != null && !TextUtils.isEmpty(this.talkingData.vCallUser.uid) && this.talkingData.vCallUser.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
            setSkipViewSwitch(true);
            if (!(this.skipHeadView == null || AccountManager.getInstance().getCurrentAccount() == null)) {
                this.skipHeadView.setBorder(DimenUtils.dpToPx(0.5f), 16777215);
                this.skipHeadView.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
            }
        }
    }

    /**
     * Passes the message's mode, remaining time, mute list and per-uid map straight to
     * onTalkModeChanged.
     */
    public void onEventMainThread(NineMultiMuteContentMessage nineMultiMuteContentMessage) {
        onTalkModeChanged(nineMultiMuteContentMessage.getTalkmode(), nineMultiMuteContentMessage.getLasttime(), nineMultiMuteContentMessage.getMuteinfo(), nineMultiMuteContentMessage.getHashMuteInfo());
    }

    /**
     * A notice is posted only when the mode actually changes. Every change first clears the
     * running turn and closes the seat dialog; outside mode 1 the current user's voice-close state
     * is cleared.
     */
    private void onTalkModeChanged(int i, long j, ArrayList<NineMultiMuteContentMessage.MuteInfo> arrayList, HashMap<String, Boolean> hashMap) {
        if (i != this.mode) {
            showTalkModeNotice(i);
        }
        this.mode = i;
        resetTalkState();
        if (this.vcallDialog != null) {
            this.vcallDialog.dismissDialog();
        }
        if (this.mode != 1) {
            int i2 = 0;
            while (true) {
                if (i2 >= this.seats.size()) {
                    break;
                }
                SevenVcallData sevenVcallData = this.seats.get(i2);
                if (sevenVcallData != null && sevenVcallData.vcalling && sevenVcallData.vCallUser != null && sevenVcallData.vCallUser.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                    sevenVcallData.informationGroupView.setVoiceClose(false);
                    break;
                }
                i2++;
            }
        }
        switch (this.mode) {
            case 1:
                if (this.unionCallBack != null && this.started) {
                    this.unionCallBack.onShowChecked(false);
                }
                // Mode 1 turns off every seat's talking state and, once started, unchecks the
                // current user.
                setSeatsTalking(false);
                break;
            case 2:
                // Tags are refreshed before the turn is chosen because this case returns and never
                // reaches the refresh after the switch.
                updateTalkControlTags(this.mode);
                this.joinDuration = j;
                if (this.unionCallBack != null) {
                    this.unionCallBack.onShowChecked(true);
                }
                NineMultiMuteContentMessage.MuteInfo muteInfo = null;
                this.talkingData = null;
                if (arrayList != null && !arrayList.isEmpty()) {
                    // The first unmuted user is the one whose turn it is
                    for (int i3 = 0; i3 < arrayList.size(); i3++) {
                        if (arrayList.get(i3).mute == 0) {
                            muteInfo = arrayList.get(i3);
                            break;
                        }
                    }
                    if (muteInfo != null) {
                        // The loop does not stop at a match, so if two seats shared the uid the
                        // later seat would win.
                        for (int i4 = 0; i4 < this.seats.size(); i4++) {
                            if (this.seats.get(i4) != null && this.seats.get(i4).vcalling && this.seats.get(i4).vCallUser != null && this.seats.get(i4).vCallUser.uid.equalsIgnoreCase(muteInfo.uid)) {
                                this.talkingData = this.seats.get(i4);
                            }
                        }
                    }
                    if (muteInfo != null && this.talkingData != null) {
                        // The current user unchecks when the turn is theirs; either way the
                        // countdown starts for the chosen seat.
                        if (this.talkingData.vCallUser.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId()) && this.started && this.unionCallBack != null) {
                            this.unionCallBack.onShowChecked(false);
                        }
                        onSessionStart();
                    }
                }
                return;
            case 3:
                if (this.unionCallBack != null) {
                    this.unionCallBack.onShowChecked(true);
                }
                // Mode 3 sets each listed seated user's talk control from the map, and the current
                // user's checked state follows their own entry once started.
                if (hashMap != null) {
                    for (int i5 = 0; i5 < this.seats.size(); i5++) {
                        if (this.seats.get(i5) != null && this.seats.get(i5).vcalling && this.seats.get(i5).vCallUser != null && hashMap.containsKey(this.seats.get(i5).vCallUser.uid)) {
                            boolean booleanValue = hashMap.get(this.seats.get(i5).vCallUser.uid).booleanValue();
                            this.seats.get(i5).vCallUser.talkControlOn = booleanValue;
                        }
                    }
                    String e = AccountManager.getInstance().getUserId();
                    if (hashMap.containsKey(e) && this.started) {
                        if (this.unionCallBack != null) {
                            this.unionCallBack.onShowChecked(hashMap.get(e).booleanValue());
                        }
                    }
                }
                break;
            // Unknown modes return without refreshing tags.
            default:
                return;
        }
        updateTalkControlTags(this.mode);
    }

    /**
     * Ends any turn: hides the skip badge, drops talkingData so countdown ticks stop drawing,
     * reports stats, unchecks the current user if started, and hides the countdown on every seat
     * in the call.
     */
    final void resetTalkState() {
        setSkipViewSwitch(false);
        this.talkingData = null;
        reportStats();
        if (this.unionCallBack != null && this.started) {
            this.unionCallBack.onShowChecked(false);
        }
        for (int i = 0; i < this.seats.size(); i++) {
            SevenVcallData sevenVcallData = this.seats.get(i);
            if (sevenVcallData.vcalling && sevenVcallData.informationGroupView != null) {
                sevenVcallData.informationGroupView.showCountdown(false, 0L);
            }
        }
    }

    /**
     * Each of modes 1, 2 and 3 posts its own chat notice; other values, a missing callback or
     * disabled notices post nothing.
     */
    private void showTalkModeNotice(int i) {
        if (!this.noticeEnabled) {
            return;
        }
        if (i == 1) {
            if (this.unionCallBack != null) {
                this.unionCallBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources().getString(R.string.beam_talk_free_notice)));
                return;
            }
        }
        if (i == 2) {
            if (this.unionCallBack != null) {
                this.unionCallBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources().getString(R.string.beam_talk_order_notice)));
                return;
            }
        }
        if (i == 3) {
            if (this.unionCallBack != null) {
                this.unionCallBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources().getString(R.string.beam_talk_control_notice)));
            }
        }
    }

    /**
     * Showing starts the animation only if it is not already running; hiding stops it
     * unconditionally.
     */
    private void setSkipViewSwitch(boolean z) {
        if (z) {
            if (this.skipView != null) {
                this.skipView.setVisibility(View.VISIBLE);
            }
            if (this.signalAnimation != null && !this.signalAnimation.isRunning()) {
                this.signalAnimation.start();
                return;
            }
            return;
        }
        if (this.skipView != null) {
            this.skipView.setVisibility(View.GONE);
        }
        if (this.signalAnimation != null) {
            this.signalAnimation.stop();
        }
    }

    public final void onRemoteVolume(String str, int i) {
        // lastSeatIndex steps up only: from 0, any volume above 0 gives 1 and 5 or more gives 2;
        // from 1, 5 or more gives 2. Nothing here lowers it again.
        if (this.lastSeatIndex == 0 && i >= 5) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onRemoteAudioVolume 2");
            this.lastSeatIndex = 2;
        } else if (this.lastSeatIndex == 0 && i > 0) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onRemoteAudioVolume 1");
            this.lastSeatIndex = 1;
        } else if (this.lastSeatIndex == 1 && i >= 5) {
            KewlLiveLogger.log(BaseVcallControl.TAG, "onRemoteAudioVolume 2");
            this.lastSeatIndex = 2;
        }
        if (str.equals(this.videoInfo.userId)) {
            // The host's talking indicator is refreshed only every tenth volume callback
            this.selfSeatIndex++;
            // A loud callback (5 or more) off the tenth step sets the flag and jumps the counter
            // to 9, so the very next callback redraws; e.g. counter 3 and volume 7 give 9, then 10
            // calls setTalking(true). Quiet callbacks redraw false on every tenth step.
            if (this.selfSeatIndex % 10 == 0) {
                this.hostView.setTalking(this.muted);
                this.muted = false;
            } else if (i >= 5) {
                this.muted = true;
                this.selfSeatIndex = 9;
            }
        } else {
            // Other speakers update their own seat on each callback; speakers without a seat are
            // ignored.
            int userIndex = getUserIndex(str);
            if (userIndex != -1) {
                this.seats.get(userIndex).updateTalking(i);
            }
        }
    }

    /**
     * Sets the local apply state and tells the room the apply started, as a tap on an empty seat
     * does. No server request is sent here.
     */
    static void markApplyStarted(SevenVcallAudienceControl control) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "doApply");
        // Unlike the empty-seat tap, applySeatIndex, the fragment's apply state and the reports
        // are left untouched.
        control.isApplying = true;
        VcallUnionAudienceControl.VcallUnionAudienceCallBack callBack = control.unionCallBack;
        if (callBack != null) {
            callBack.onApplyStartClick();
        }
    }

    /**
     * Local counterpart of markApplyStarted: clears the flag and tells the callback, with no
     * server request.
     */
    static void markApplyCancelled(SevenVcallAudienceControl control) {
        KewlLiveLogger.log(BaseVcallControl.TAG, "cancelApply");
        control.isApplying = false;
        VcallUnionAudienceControl.VcallUnionAudienceCallBack callBack = control.unionCallBack;
        if (callBack != null) {
            callBack.onApplyCancelClick();
        }
    }

    /**
     * Sends the current user's id and the room id; unlike apply and cancel, this request is not
     * held back by requestInFlight.
     */
    static void sendTalkModePass(SevenVcallAudienceControl control) {
        SevenTalkModePassMessage message = new SevenTalkModePassMessage(AccountManager.getInstance().getUserId(), control.liveId,
                new SevenVcallAudienceControlTalkPassCallback(control));
        HttpManager.getInstance();
        HttpManager.send(message);
    }
}
