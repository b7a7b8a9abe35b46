package com.torrovex.cmvideo.chat.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.UIUtils;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.UnionVCallUserQueryMessage;
import com.cmcm.cmlive.activity.VCallUserQueryMessage;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.CastleOrderNotifyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserGoldChangeMsgContent;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostGetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack,
        CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack,
        CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    private static String TAG = "ChatFraWatchLive";
    protected boolean stateFlag;
    ViewGroup vcallContainer;
    VcallUnionAudienceControl unionAudienceControl;
    Rect clipRect;
    protected long beamStartTime;
    SevenVcallAudienceControl sevenVcallControl;
    FirstRechargeManager firstRechargeManager;
    private VcallInviteManager vcallInviteManager;
    private int keyboardHeight;
    private View backgroundView;
    private MyRippleView rippleView;
    private BeamInfo firstBeamInfo;
    private BeamInfo rightDataHolder;
    private PKAudienceControl pkAudienceControl;
    protected CMVideoPlayerActivity playerActivity;
    protected ChatGiftFragmentV2 giftFragment;
    protected boolean isPaused = false;
    ArrayList<Bitmap> bitmapCache = new ArrayList<>();
    private AtomicBoolean isReportKeyboardOpened;
    private boolean finishedFlag;

    /**
     * name: AnchorLeaveLoadingRunnable
     * decs: 处理主播停止时显示的loading的场景
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            String tag = ChatFraWatchLive.TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(this.show);
            // Without a leave view, neither the image nor any visibility changes.
            if (ChatFraWatchLive.this.getAnchorLeaveView() != null) {
                if (this.show && ChatFraWatchLive.this.playerActivity != null) {
                    CMVideoPlayerFragment cmVideoPlayerFragment = ChatFraWatchLive.this.playerActivity.playerFragment;
                    // The cover is copied into the leave image only when that image is still
                    // empty, so an image already shown is kept. Hiding the view leaves the image
                    // alone.
                    if (cmVideoPlayerFragment != null && cmVideoPlayerFragment.anchorLeaveImage.getDrawable() == null
                            && cmVideoPlayerFragment.coverImage != null) {
                        cmVideoPlayerFragment.anchorLeaveImage.setImageDrawable(cmVideoPlayerFragment.coverImage.getDrawable());
                    }
                }
                ChatFraWatchLive.this.getAnchorLeaveView().setVisibility(this.show ? View.VISIBLE : View.GONE);
            }
        }
    }

    static final class BeamInfo {
        public String uid;
        public String name;
        public int x;
        public int y;
        public int width;
        public int height;
        public int streamWidth;
        public int streamHeight;
        public int level;
        int videoWidth;
        int videoHeight;
        int viewWidth;
        int viewHeight;

        /**
         * Private, so instances are made only inside this class.
         */
        private BeamInfo() {}
    }

    final class VcallSeatInfo {
        String uid;
        int width;
        int height;
        int index;
        String nickname;
        String faceUrl;
        String extra;

        public VcallSeatInfo(int index, String uid, int width, int height, String nickname, String faceUrl, String extra) {
            this.uid = uid;
            this.width = width;
            this.height = height;
            this.index = index;
            this.nickname = nickname;
            this.faceUrl = faceUrl;
            this.extra = extra;
        }
    }

    /**
     * Int-based enumeration of state types; getValues returns all of them.
     */
    static final class LiveStateType {
        public static final int OPTION_1 = 1;
        public static final int OPTION_2 = 2;
        public static final int TYPE_THREE = 3;
        public static final int OPTION_4 = 4;
        public static final int TYPE_FIVE = 5;
        public static final int OPTION_6 = 6;
        public static final int TYPE_SEVEN = 7;
        public static final int TYPE_EIGHT = 8;
        public static final int TYPE_NINE = 9;
        public static final int TYPE_TEN = 10;
        private static final int[] ALL_TYPES = {OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared array.
            return ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
    }

    /**
     * Call states for the audience side. destroyGroupGame always returns to IDLE.
     */
    protected enum VCallState {
        IDLE,
        APPLIED,
        ACCEPTED,
        INVITED,
        ACCEPTED_INVITE
    }

    interface IndexCallback {
        void onIndex(int index);
    }

    private void updateVcallLayout(boolean pip) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vcallContainer.getLayoutParams();
        layoutParams.width = VcallDimensUtils.getPreviewWidth(ApplicationDelegate.getApplication());
        // The container is one pixel taller than the preview height. In pip mode the top margin is
        // also one pixel smaller.
        layoutParams.height = VcallDimensUtils.getScreenPreviewHeight(ApplicationDelegate.getApplication()) + 1;
        layoutParams.setMargins((int) VcallDimensUtils.getBigImageHeight(ApplicationDelegate.getApplication()),
                pip ? (int) (float) VcallDimensUtils.getPipHeight(true, ApplicationDelegate.getApplication()) - 1
                        : (int) (float) VcallDimensUtils.getPipHeight(false, ApplicationDelegate.getApplication()), 0, 0);

        if (pip && this.getAudienceVcallPlayer() != null) {
            this.getAudienceVcallPlayer().updateUserLayout(AccountManager.getInstance().getUserId(), 2);

        } else if (!pip && this.getAudienceVcallPlayer() != null) {
            this.getAudienceVcallPlayer().updateUserLayout(AccountManager.getInstance().getUserId(), 1);
        }

        vcallContainer.setLayoutParams(layoutParams);
        // The listener removes itself on its first call. clipRect therefore takes the container
        // bounds once, after the new params are laid out, and keeps its previous value until then.
        vcallContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ChatFraWatchLive.this.vcallContainer.removeOnLayoutChangeListener(this);
                Rect rect = new Rect(ChatFraWatchLive.this.vcallContainer.getLeft(), ChatFraWatchLive.this.vcallContainer.getTop(), ChatFraWatchLive.this.vcallContainer.getRight(), ChatFraWatchLive.this.vcallContainer.getBottom());
                ChatFraWatchLive.this.clipRect = rect;
            }
        });
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    /**
     * name: applyBlurBackground
     * decs: 每66毫秒截取一帧视图缓存，攒满14帧后停止波纹动画
     */
    private void applyBlurBackground() {
        backgroundView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Stops only when the cache holds exactly 14 frames. Each pass adds one frame and
                // posts the next pass 66 ms later, so about 14 × 66 = 924 ms pass before the
                // ripple stops. A cache already past 14 would never stop.
                if (ChatFraWatchLive.this.bitmapCache.size() == 14) {
                    ChatFraWatchLive.this.rippleView.stop();
                } else {
                    ChatFraWatchLive.this.backgroundView.setDrawingCacheEnabled(true);
                    // A measure spec of (0, 0) is size 0 with mode UNSPECIFIED, so the view
                    // measures to its own wanted size. It is then laid out at the origin with that
                    // size before the cache is built.
                    ChatFraWatchLive.this.backgroundView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                    ChatFraWatchLive.this.backgroundView.layout(0, 0, ChatFraWatchLive.this.backgroundView.getMeasuredWidth(), ChatFraWatchLive.this.backgroundView.getMeasuredHeight());
                    ChatFraWatchLive.this.backgroundView.buildDrawingCache(true);
                    // Copies the drawing cache before caching is turned off on the next line,
                    // because turning it off destroys the cache bitmap.
                    Bitmap createBitmap = Bitmap.createBitmap(ChatFraWatchLive.this.backgroundView.getDrawingCache());
                    ChatFraWatchLive.this.backgroundView.setDrawingCacheEnabled(false);
                    ChatFraWatchLive.this.bitmapCache.add(createBitmap);
                    // Reschedules itself instead of looping, so frames are captured one per posted
                    // callback on the view's thread.
                    ChatFraWatchLive.this.applyBlurBackground();
                }
            }
        }, 66);
    }

    /**
     * name: computeMsgHeight
     * decs: 动态的设置评论在输入键盘高度的改变
     */
    private int computeMsgHeight() {
        // 138 dp is the minimum height. It is also the result when the status bar height is not
        // known (zero or less).
        int nativeHeight = DimenUtils.dpToPx(138.0F);
        int statusHeight = DimenUtils.getStatusBarHeight();
        if (statusHeight <= 0) {
            return nativeHeight;
        }
        if (msgLayout != null && !isLandscape() && keyboardHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
            // Space left above the keyboard. For example, screen 1920 px, keyboard 800, status bar
            // 72, margins 0, and 72 dp = 216 px at density 3 give 1920 - 800 - 72 - 216 = 832.
            // That beats 138 dp = 414, so 832 is used.
            int msgH = DimenUtils.getScreenHeight() - keyboardHeight - statusHeight
                    - layoutParams.bottomMargin
                    - layoutParams.topMargin
                    - DimenUtils.dpToPx(72.0F);
            if (msgH > nativeHeight) {
                nativeHeight = msgH;
            }
        }
        return nativeHeight;
    }

    /**
     * name: onKeyboardHeightChanged
     * decs: 输入键盘的高度的改变
     */
    @Override
    public final void onKeyboardHeightChanged(int gV) {
        // Only the first usable keyboard height is applied. Once the flag is set, later height
        // changes are ignored.
        if (isReportKeyboardOpened.get()) {
            return;
        }
        keyboardHeight = gV;
        applyMsgLayoutHeight();
    }

    /**
     * name: applyMsgLayoutHeight
     * decs: 动态设置评论在输入键盘的应用
     */
    private void applyMsgLayoutHeight() {
        if (!isReportKeyboardOpened.get() && msgLayout != null && isViewAttached() && !isLandscape() && keyboardHeight > 0) {
            // The flag is set only when every condition holds. A zero keyboard height, landscape,
            // or a detached view leaves it clear, so a later height change can still apply.
            isReportKeyboardOpened.set(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.msgLayout.getLayoutParams();
            layoutParams.height = computeMsgHeight();
            msgLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets up the beam layout matching the returned position type.
     */
    @Override
    public final void onBeamPositionResult(int position, GetPositionMessage.Result result) {
        super.onBeamPositionResult(position, result);
        // Only position 1 with a result is handled, and only after the video is loaded and
        // videoInfo is set. Any other call does nothing beyond the superclass.
        if (position == 1 && result != null && isVideoLoaded() && videoInfo != null) {
            KewlLiveLogger.log(TAG, "MultiBeamInit : initBeam:    CMPlayFra:  " + this + "   type: " + result.type);
            switch (result.type) {
                case 1: // 普通观众模式
                    // Any union or seven-seat control is torn down first, so the normal layout
                    // does not overlap it.
                    destroyGroupGame();
                    changeVideoVType(1);
                    if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                        this.getAudienceVcallPlayer().switchMode(0);
                    }
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initNormalBeam:  ");
                    if (result.data instanceof VCallUserQueryMessage.VCallUserInfo) {
                        VCallUserQueryMessage.VCallUserInfo vUser = (VCallUserQueryMessage.VCallUserInfo) result.data;
                        showVCallUnion2(0, vUser.hostInterviewY, vUser.hostInterviewX, vUser.hostInterviewWidth, vUser.hostInterviewHeight,
                                vUser.hostStreamWidth, vUser.hostStreamHeight, vUser.hostUid, vUser.hostNickname, (int) vUser.hostLevel);
                        if (!TextUtils.isEmpty(vUser.guestUid)) {
                            // The guest is shown only when guestUid is non-empty. The guest uses
                            // the host's stream size.
                            showVCallUnion2(0, vUser.guestInterviewY, vUser.guestInterviewX, vUser.guestInterviewWidth, vUser.guestInterviewHeight,
                                    vUser.hostStreamWidth, vUser.hostStreamHeight, vUser.guestUid, vUser.guestNickname, (int) vUser.guestLevel);
                        }
                        // Called after both tiles are placed. This switches the screen into the
                        // multi-call layout.
                        setVcallLayoutState(true, false);
                        if (firstBeamInfo != null) {
                            // Passes the stored video width with a height of 0.
                            super.onVideoSizeChanged(firstBeamInfo.videoWidth, 0);
                        }
                    }
                    return;

                case 4:    // unionCall模式
                    destroyGroupGame();
                    changeVideoVType(4);
                    if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                        this.getAudienceVcallPlayer().switchMode(3);
                    }
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initUNIONBeam:  ");
                    // Creates the union control before the data is read, so updateUserInfo goes to
                    // the new control. initGroupLive can skip creation, which is why the control
                    // is null-checked below.
                    initGroupLive(contentView);
                    if (result.data instanceof UnionVCallUserQueryMessage.UnionVCallUserInfo) {
                        UnionVCallUserQueryMessage.UnionVCallUserInfo vUser = (UnionVCallUserQueryMessage.UnionVCallUserInfo) result.data;
                        KewlLiveLogger.log("queryCurrentVCallAudience: UnionVCallUserInfo ------ result:");
                        if (!TextUtils.isEmpty(vUser.userUid)) {
                            showUnionVcallUser(0, vUser.userInterviewY, vUser.userInterviewX, vUser.userInterviewWidth, vUser.userInterviewHeight,
                                    vUser.streamWidth, vUser.streamHeight, vUser.userUid, vUser.userNickname, (int) vUser.userLevel, vUser.userFaceUrl, true);
                            KewlLiveLogger.log("queryCurrentVCallAudience: UnionVCallUserInfo  user1:" + vUser.userInterviewY + " , "
                                    + vUser.userInterviewX + " , " + vUser.userInterviewWidth + " , " + vUser.userInterviewHeight
                                    + " , " + vUser.streamWidth + " , " + vUser.streamHeight + " , "
                                    + vUser.userUid + " , " + vUser.userNickname + " , " + (int) vUser.userLevel + " , " + vUser.userFaceUrl);
                        }
                        if (!TextUtils.isEmpty(vUser.otherUid)) {
                            showUnionVcallUser(0, vUser.otherInterviewY, vUser.otherInterviewX, vUser.otherInterviewWidth, vUser.otherInterviewHeight,
                                    vUser.streamWidth, vUser.streamHeight, vUser.otherUid, vUser.otherNickname, (int) vUser.otherLevel, vUser.userFaceUrl, true);
                            KewlLiveLogger.log("queryCurrentVCallAudience: UnionVCallUserInfo  user2:" + vUser.otherInterviewY + " , "
                                    + vUser.otherInterviewX + " , " + vUser.otherInterviewWidth + " , " + vUser.otherInterviewHeight
                                    + " , " + vUser.streamWidth + " , " + vUser.streamHeight + " , "
                                    + vUser.otherUid + " , " + vUser.otherNickname + " , " + (int) vUser.otherLevel + " , " + vUser.userFaceUrl);
                        }
                        if (unionAudienceControl != null) {
                            unionAudienceControl.updateUserInfo(vUser);
                        }
                    }
                    setMenuVisible(false);
                    setToolbarVisible(false);
                    setControlsVisible(false);
                    return;

                // Types 8 and 9 share the seven-seat setup.
                case 8:
                case 9:
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initNineBeam:  ");
                    changeVideoVType(8);
                    if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                        getAudienceVcallPlayer().switchMode(8);
                    }

                    vcallInviteManager = new VcallInviteManager(activity, videoInfo, getChildFragmentManager());
                    if (result.data != null && result.data instanceof SevenHostGetPositionMessage.Result) {
                        SevenHostGetPositionMessage.Result nineResult = (SevenHostGetPositionMessage.Result) result.data;
                        CMVideoPlayerFragment currentFragment = ((CMVideoPlayerActivity) this.activity).playerFragment;
                        // The seat index must be in 0 to 8, and the position list must be
                        // non-empty. Otherwise no seat control is built.
                        if (currentFragment != null && nineResult != null && videoInfo.ninePosition >= 0
                                && videoInfo.ninePosition < 9 && nineResult.positions != null && nineResult.positions.size() > 0) {

                            KewlLiveLogger.log(AudienceVcallPlayer.TAG, "InIt Nine Beam :  " + videoInfo.ninePosition + "  NineArrayListSize:  " + nineResult.positions.size()
                                    + " getVcallPlyeyMode: " + videoInfo.vcallPlayMode + "  isJoinRoom:  " + videoInfo.isJoinRoom() + "  exitVcall:  " + videoInfo.isExitVcall()
                                    + "  VcallPlayServer :  " + videoInfo.getVcallPlayServer() + "  IsIJKDecode : " + videoInfo.isIJKDecode());

                            // Read before the field is replaced, so the new control knows whether
                            // one already existed.
                            boolean isNew = (sevenVcallControl == null);
                            sevenVcallControl = new SevenVcallAudienceControl(getContext(), this.vcallContext, videoInfo, this.isPlayerReady(), nineResult, this, isNew);
                            sevenVcallControl.vcallType = isVoiceMode() ? BaseVcallControl.VCALL_NINE_TYPE.VOICE : BaseVcallControl.VCALL_NINE_TYPE.NORMAL;
                            sevenVcallControl.attachTo((ViewGroup) contentView);
                            sevenVcallControl.start();
                            sevenVcallControl.setVid("" + videoId);

                            changeVideoVType(8);

                            currentFragment.resetView();

                            if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                                this.getAudienceVcallPlayer().switchModeWithListener(100, new PlayStateListenerAdapter() {
                                    @Override
                                    public final void onPlayStateChanged(PlayerState previous, PlayerState playerState) {
                                    }
                                });
                            }
                        }
                        // Returns only when the data is a seven-seat result. Either way, nothing
                        // else runs after the switch.
                        return;
                    }
                    break;

                // PK does not tear down union or seven-seat controls first.
                case 6:    // PK游戏
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initPKBeam:  ");
                    if (result.data != null && result.data instanceof PKGamePositionData) {
                        PKGamePositionData pkGamePositionData = (PKGamePositionData) result.data;
                        // The PK cover is set only for pkType 1 when the player is ready.
                        if (this.isPlayerReady() && pkGamePositionData.pkType == 1) {
                            getAudienceVcallPlayer().switchMode(6);
                            Bitmap bm = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.pkgame_bg);
                            getAudienceVcallPlayer().setPlayerCover(bm);
                        }

                        changeVideoVType(1);
                        initPkBeam();
                        if (pkAudienceControl != null) {
                            pkAudienceControl.updateGameInfo(pkGamePositionData, true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected final void initGroupLive(View vie) {
        // A new union control is created only when union is enabled, the video is loaded, and the
        // fragment is not finished. An existing one is destroyed first, so two never run at once.
        if (videoInfo != null && isUnionEnabled() && this.isVideoLoaded() && !this.isFinished) {
            KewlLiveLogger.log(TAG, "initGroupLive:   vtype: " + videoInfo.vtype);
            if (unionAudienceControl != null) {
                unionAudienceControl.destroy();
                unionAudienceControl = null;
            }
            unionAudienceControl = new VcallUnionAudienceControl(videoInfo, getContext(), vie,
                    getChildFragmentManager(), giftTargetCallback, getPlayerHost());
            unionAudienceControl.setCallback(this);
            unionAudienceControl.init();
            changeVideoVType(4);
        }
    }

    private void destroyGroupGame() {
        KewlLiveLogger.log(TAG, "destroyGruopGame:  ");
        if (unionAudienceControl != null) {
            unionAudienceControl.destroy();
            unionAudienceControl = null;
        }
        // Released before being detached from the view stub, and only then cleared.
        if (sevenVcallControl != null) {
            sevenVcallControl.release();
            sevenVcallControl.detachFrom((ViewGroup) contentView.findViewById(R.id.vcall_union_viewstub));
            sevenVcallControl = null;
        }
        if (this.giftFragment != null) {
            this.giftFragment.setTargetInfo((SendGiftTargetInfo) null);
        }
        if (this.playerActivity != null && this.playerActivity.playerFragment != null) {
            this.playerActivity.playerFragment.showCover(true);
        }
        // Runs after the controls are gone. The call state, panels, player and chrome all go back
        // to idle.
        setVCallState(VCallState.IDLE);
        setPanelVisible(false);
        setCallVisibility(false);
        updateLiveState(LiveStateType.OPTION_6, false);

        beamStartTime = 0L;
        resetPlayer();
        resetVcallState();
        // Beam info is cleared last, so any layout reset above still sees the old values.
        firstBeamInfo = null;
        rightDataHolder = null;
    }

    private void resetVcallState() {
        if (statusReporter != null) {
            statusReporter.clearStatus(101);
        }
        CloudConfigDefine.syncConfig();
        if (praiseBar != null) {
            praiseBar.setCoinViewVisible(0);
        }
        setMenuVisible(true);
        setToolbarVisible(true);
        setTopInfoVisible(true);
        setControlsVisible(true);
        hideFanBeamViews();
        setGiftViewLeft(true);
    }

    private void setVcallLayoutState(boolean multiCall, boolean giftViewFoLeft) {
        if (statusReporter != null) {
            statusReporter.removeStatus(108);
            statusReporter.clearStatus(101);
        }
        if (this.bottomView != null) {
            this.bottomView.setVisibility(View.GONE);
        }
        if (praiseBar != null) {
            praiseBar.setCoinAndPraiseViewVisible(8);
        }
        setMenuVisible(false);
        setToolbarVisible(false);
        setTopInfoVisible(false);
        setControlsVisible(false);
        hideFanBeamViews();

        setGiftViewLeft(giftViewFoLeft);

        // The multi-call layout uses the nine-seat right margin. The single layout adds 3 dp to
        // that margin.
        if (multiCall) {
            if (msgLayout != null) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
                layoutParams.rightMargin = UIUtils.getDimensionPixelSize2(R.dimen.live_msg_nine_margin_right);
                msgLayout.setLayoutParams(layoutParams);
            }
        } else {
            if (msgLayout != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
                params.rightMargin = UIUtils.getDimensionPixelSize2(R.dimen.live_msg_nine_margin_right) + DimenUtils.dpToPx(3.0F);
                msgLayout.setLayoutParams(params);
            }
        }
    }

    public void onEventMainThread(CastleOrderNotifyMsgContent content) {
        if (content != null) {
            if (this.firstRechargeManager != null) {
                this.firstRechargeManager.fetchCastleInfo(null, true);
            }
            // Marks a first-recharge refresh as pending. If the screen is paused, the pending flag
            // waits for the next refresh call.
            finishedFlag = true;
            refreshFirstRecharge();
        }
    }

    public void onEventMainThread(UserGoldChangeMsgContent content) {
        // Only castle-type gold changes refresh the castle info and update the stored balance.
        if (content != null && content.getType() == UserGoldChangeMsgContent.TYPE_CASTAL) {
            if (this.firstRechargeManager != null) {
                this.firstRechargeManager.fetchCastleInfo(null, true);
            }
            AccountManager.getInstance().setBalance(content.getGold());
        }
    }

    private void refreshFirstRecharge() {
        // Skips while paused or when nothing is pending.
        if (this.isPaused || !this.finishedFlag) {
            return;
        }
        try {
            this.requestFirstRecharge(FirstRechargeManager.buildListUrl(liveInfo, this.vcallContext));
            this.requestFirstRecharge(FirstRechargeManager.buildIndexUrl(liveInfo, vcallContext));
            // Cleared only after both requests are issued.
            this.finishedFlag = false;
        } catch (Exception e) {
            // The flag stays set so a later call retries. Both requests are sent again even if the
            // first one went out.
            this.finishedFlag = true;
        }
    }

    /**
     * Returns whether the given uid belongs to a user currently in the union or seven-seat vcall.
     */
    @Override
    public final boolean checkInviteCode(String uid) {
        // uid must be non-null, since equalsIgnoreCase is called on it. The match ignores case.
        // Union guests are checked before seven-seat seats.
        if (isUnionEnabled()) {
            if (unionAudienceControl != null && unionAudienceControl.guestUsers.size() > 0) {
                for (VCallUser vCallUser : unionAudienceControl.guestUsers) {
                    if (vCallUser != null && uid.equalsIgnoreCase(vCallUser.uid)) {
                        return true;
                    }
                }
            }
        }
        if (isSevenVcallEnabled()) {
            if (sevenVcallControl != null && sevenVcallControl.getSeatDataList().size() > 0) {
                for (SevenVcallData vCallUser : sevenVcallControl.getSeatDataList()) {
                    // Seats can be empty, so both the seat and its user are null-checked.
                    if (vCallUser != null && vCallUser.vCallUser != null && uid.equalsIgnoreCase(vCallUser.vCallUser.uid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
