package com.torrovex.cmvideo.chat.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.imageloader.AsyncImageView;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.turnplate.TurnPlateH5Fragment;
import com.cmcm.gpbilling.GPBillingHelper;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.ContentFilter;
import com.cmcm.util.UaHelper;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import com.torrovex.money.util.Commodity;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
        PKAudienceControl.IPKGameCallBack,
        CustomFrameLayout.CustomRelativeInterface,
        IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback,
        VcallUnionAudienceControl.VcallUnionAudienceCallBack,
        CaptureShareDialog.ShareCallback,
        PraiseView.PraiseCallBack,
        RecordDialog.DialogRecordCallback {

    protected boolean isPaused = false;
    public String liveRoomId;

    private FrameLayout rootFrame;
    private TurnPlateH5Fragment turnPlateFragment;

    final GPBillingReporter.GPBillingUIDataContext billingContext = new GPBillingReporter.GPBillingUIDataContext();
    BasePayMgr payManager;
    View rechargeEntryView;
    CashDialog cashDialog;
    FirstRechargeManager firstRechargeManager;


    View guideInviteView;

    protected View rootView;
    private AsyncImageView avatarView;
    private View avatarBackground;
    private ImageView likeIconView;
    private ImageView giftIconView;

    private View.OnClickListener maskClickListener;
    private ImageView cameraMaskImage;
    private ImageView cameraDownButton;

    private View.OnClickListener cameraSwitchClickListener;
    private ImageView cameraSwitchButton;
    private ViewGroup cameraLayout;
    private RotateAnimation loadingAnimation;
    private View backgroundView;
    private MyRippleView rippleView;
    private RoundImageView avatarView2;
    private ViewGroup audienceView;
    private ImageView audienceLevelView;
    private TextView audienceNickView;
    private ViewGroup audienceView2;
    private ImageView audienceLevelView2;
    private TextView audienceNickView2;

    // 礼物控制界面
    protected ChatGiftFragmentV2 giftFragment;


    protected ViewGroup contentContainer;
    ViewGroup vcallContainer;

    /**
     * Shows or hides the anchor-leave view; does nothing when that view is absent.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {

        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(show);
            if (getAnchorLeaveView() != null) {
                // When showing, an empty player cover is filled with the background image's
                // drawable. A cover that already has a drawable is left as is.
                if (show && playerActivity != null) {
                    CMVideoPlayerFragment playerFragment = playerActivity.playerFragment;
                    if (playerFragment != null && playerFragment.coverImage.getDrawable() == null && playerFragment.backgroundImage != null) {
                        playerFragment.coverImage.setImageDrawable(playerFragment.backgroundImage.getDrawable());
                    }
                }
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    interface IndexCallback {
        void onResult5(int index);
    }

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

        private static final int[] ALL_TYPES = {
                OPTION_1,
                OPTION_2,
                TYPE_THREE,
                OPTION_4,
                TYPE_FIVE,
                OPTION_6,
                TYPE_SEVEN,
                TYPE_EIGHT,
                TYPE_NINE,
                TYPE_TEN
        };

        /**
         * Returns a copy, so callers cannot change ALL_TYPES. The order runs from 1 to 10.
         */
        public static int[] getValues() {
            return ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
    }

    /**
     * Constructor arguments are stored in a different order than the fields are declared: nickName
     * goes to label, gender to index, level to index2, and index3 is the first parameter.
     */
    final class UserInfo2 {
        public UserInfo2(int index3, String nickName, int gender, int level, String avatar, String avatar4, String uid22) {
            label = nickName;
            index = gender;
            index2 = level;
            this.index3 = index3;
            url = avatar;
            url2 = avatar4;
            extra = uid22;
        }

        String label;
        int index;
        int index2;
        int index3;
        String url;
        String extra;
        String url2;
    }

    static final class BeamInfo {
        public String title;
        public String subtitle;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public int rotation;
        public int alpha;
        public int duration;
        int offsetX;
        int offsetY;
        int endX;
        int endY;

        private BeamInfo() {
        }
    }

    /**
     * Does nothing when productId is null or empty. If Google billing is unavailable, it reports
     * the error and returns before any dialog or payment. Otherwise it may open the cash dialog
     * and then pays by commodity (payType 1) or by room id (payType 2).
     */
    static void startRecharge(ChatFraWatchLive live, int payType, String productId, int source, String sourceDesc) {
        if (!TextUtils.isEmpty(productId)) {
            int payConfig = CloudConfigDefine.getRechargeDialogType();
            // altPay is true when alt pay is enabled or the cloud recharge dialog type is 1. Its
            // negation is passed to the availability check.
            boolean altPay = RechargeBaseDialogFragment.isAltPayEnabled() || payConfig == 1;
            if (!GPBillingHelper.isAvailable(live.getActivity(), !altPay)) {
                // payType 1 gives 8901. Every other payType, including unknown values, gives 8902.
                int errorCode = payType == 1 ? 8901 : 8902;
                CalvaTraClient.getInstance().payListener.onPayError(live.appContext, productId, errorCode, "Google service is unavailable!", 1);
                if (live.payManager != null) {
                    int gpErrorCode = GPBillingHelper.getErrorCode(live.getActivity());
                    if (payType == 1) {
                        // The pay source is overwritten only when entryCode is <= 0 or >= 902. For
                        // example, entryCode 0 or 950 is replaced, while 500 keeps the source
                        // already set.
                        if (live.billingContext.entryCode <= 0 || live.billingContext.entryCode >= 902) {
                            live.payManager.setPaySource(source, sourceDesc);
                        }
                        live.payManager.getReporter()
                                .reportError(productId, null, null, null, 8901L, live.payManager.channel,
                                "Google service is unavailable! ECODE(" + gpErrorCode + ") " + live.getClass().getCanonicalName());
                        // This return keeps payType 1 from also sending the 8902 report below.
                        return;
                    }
                    // Non-commodity pay types report the room id where payType 1 reports the
                    // productId.
                    live.payManager.getReporter()
                            .reportError(live.liveRoomId, null, null, null, 8902L, live.payManager.channel,
                            "Google service is unavailable! ECODE(" + gpErrorCode + ") " + live.getClass().getCanonicalName());
                }
                return;
            }
            BasePayMgr payManager = live.payManager;
            // The dialog and the payment below are independent. A payment already in progress, a
            // dead fragment or a held dialog lock only skips the dialog; the payment steps still
            // run.
            if ((payManager == null || !payManager.isPaying) && live.isFragmentAlive() && live.tryLockDialog(live.rechargeDialogLock)) {
                live.cashDialog = BasePayMgr.createCashDialog((Context) live.getActivity());
                live.cashDialog.listener = new ChatFraWatchLive$21(live);
                live.cashDialog.showDialog();
            }
            // Without a pay manager nothing is paid, though the cash dialog may already be
            // showing.
            if (live.payManager == null) {
                return;
            }
            // Looked up once and cached for later calls.
            if (live.rechargeEntryView == null) {
                live.rechargeEntryView = live.contentView.findViewById(R.id.layout_recharge_progress);
            }
            if (payType == 1) {
                Commodity commodity = new Commodity();
                commodity.productId = productId;
                if (live.billingContext.entryCode <= 0 || live.billingContext.entryCode >= 902) {
                    live.payManager.setPaySource(source, sourceDesc);
                }
                live.payManager.payCommodity(commodity);
                return;
            }
            // payType 2 pays nothing when liveRoomId is empty. Here the pay source is always set,
            // unlike the entryCode rule for payType 1. Other payType values stop after the dialog
            // step.
            if (payType == 2 && live.payManager != null && !TextUtils.isEmpty(live.liveRoomId)) {
                live.payManager.setPaySource(source, sourceDesc);
                live.payManager.payById(live.liveRoomId);
            }
        }
    }

    /**
     * Clears the account recharge flag and resets the gift panel's recharging state before
     * refreshing it. The first-recharge entry is marked done only when firstRecharge is true, but
     * it is refreshed either way.
     */
    static void onRechargeSuccess(ChatFraWatchLive live, boolean firstRecharge) {
        AccountManager.getInstance().setRechargeFlag(0);
        if (live.uiCallback != null) {
            live.uiCallback.onEvent(113);
        }
        ChatGiftFragmentV2 giftFragment = live.giftFragment;
        if (giftFragment != null) {
            giftFragment.isRecharging = false;
            giftFragment.refresh();
        }
        FirstRechargeManager firstRechargeManager = live.firstRechargeManager;
        if (firstRechargeManager != null) {
            if (firstRecharge) {
                firstRechargeManager.markDone();
            }
            live.firstRechargeManager.refresh();
        }
    }

    /**
     * Ignored once the fragment is no longer alive. commitAllowingStateLoss avoids an exception
     * after state is saved, at the cost of the add being lost on restore. Each call adds another
     * fragment tagged "plate" and replaces the stored reference.
     */
    static void showTurnPlate(ChatFraWatchLive live, String url, String data) {
        if (live.isFragmentAlive()) {
            live.contentContainer.setVisibility(View.VISIBLE);
            live.turnPlateFragment = TurnPlateH5Fragment.newInstance(url, data, new ChatFraWatchLive$25(live));
            live.getChildFragmentManager().beginTransaction().add(R.id.watchlive_turnplate_container, live.turnPlateFragment, "plate")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Checks run in a fixed order: talk ban, then admin ban (which also hides the input), then
     * login. The input text is read only after all three pass.
     */
    static void sendDanmaku(ChatFraWatchLive live) {
        if (live.isTalkForbidden) {
            CustomToast.show(live.appContext, R.string.chat_forbid_me_talk, 1000);
            return;
        }
        if (live.isAdminForbidden) {
            CustomToast.show(live.appContext, R.string.admin_forbid_user, 1000);
            live.hideInputPanel();
            return;
        }
        if (!AccountManager.getInstance().isLogin()) {
            ApplicationDelegate.getDelegate().startLogin(ApplicationDelegate.getContext(), 2, 8);
            return;
        }
        String text = live.keyboardManager.getInputText();
        // strip full-width spaces before deciding whether anything is left to send
        if (GlobalEnv.isFullWidthRegion(GlobalEnv.getRegion())) {
            // This applies only in full-width regions; elsewhere the text is not trimmed here.
            if (TextUtils.isEmpty(text.replaceAll("\u3000", ""))) {
                return;
            }
            text = StringUtil.trimFullWidth(text);
        }
        // Empty text is dropped with no notice.
        if (!TextUtils.isEmpty(text)) {
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.getUserAgent();
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.getDeviceInfo();
            // The send-rate check comes before the repeat-content check. Either failure adds a
            // local notice to the chat and sends nothing.
            if (!ContentFilter.getInstance().canSendNow()) {
                live.callSuperAddMessage(new GlobalForbidMsgContent(0, live.getString(R.string.send_repeat_tip), null, null, null,
                        0));
                return;
            }
            if (!ContentFilter.getInstance().isNewContent(text)) {
                live.callSuperAddMessage(new GlobalForbidMsgContent(0, live.getString(R.string.same_content_tip), null, null, null,
                        0));
                return;
            }
            DanmakuManager danmakuManager = live.danmakuManager;
            // The manager is read into a local now, so the background task uses the instance
            // current at call time.
            BackgroundThread.post(new ChatFraWatchLive$56(live, text, danmakuManager));
        }
    }

    /**
     * The ViewStub is replaced by its layout when inflated. Every lookup below depends on this
     * line running first, and it must run only once.
     */
    static void inflateBottomLayout(ChatFraWatchLive live) {
        ((ViewStub) live.contentView.findViewById(R.id.chat_watch_live_bottom_id)).inflate();
        live.leftGroup = (LinearLayout) live.contentView.findViewById(R.id.live_left_group);
        live.rightGroup = (LinearLayout) live.contentView.findViewById(R.id.live_right_group);
        live.guideInviteView = live.contentView.findViewById(R.id.layout_guide_invite);
        live.rootFrame = (FrameLayout) live.contentView.findViewById(R.id.vcall_simple_alert_container);
        // The vcall views are bound only for live video with vcall enabled. Otherwise these fields
        // stay null, and every use of them needs a null check.
        if (live.videoInfo.isLive() && !live.videoInfo.vcallDisabled) {
            live.vcallContainer = (ViewGroup) live.contentView.findViewById(R.id.vcall_small_mask);
            live.vcallContainer.setOnClickListener(live.maskClickListener);
            live.avatarView = (AsyncImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_img);
            live.avatarBackground = live.vcallContainer.findViewById(R.id.vcall_small_mask_cover);
            live.likeIconView = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_progress);
            live.giftIconView = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_close);
            live.giftIconView.setOnClickListener(live.cameraSwitchClickListener);
            live.cameraLayout = (ViewGroup) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_layout);
            live.cameraLayout.setVisibility(View.GONE);
            live.cameraDownButton = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_down);
            live.cameraDownButton.setOnClickListener(live.maskClickListener);
            live.cameraSwitchButton = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_switch);
            live.cameraSwitchButton.setOnClickListener(live.maskClickListener);
            live.cameraMaskImage = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_open);
            live.cameraMaskImage.setOnClickListener(live.maskClickListener);
            live.cameraMaskImage.setVisibility(View.GONE);
            // Spins a full turn about its own centre every 2000 ms, restarting forever until
            // cancelled.
            live.loadingAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            live.loadingAnimation.setDuration(2000L);
            live.loadingAnimation.setRepeatCount(Animation.INFINITE);
            live.loadingAnimation.setRepeatMode(Animation.RESTART);
            live.loadingAnimation.setInterpolator(new ChatFraWatchLive$12(live));
            live.audienceView = (ViewGroup) live.contentView.findViewById(R.id.vcall_audience);
            live.audienceLevelView = (ImageView) live.audienceView.findViewById(R.id.vcall_audience_level);
            live.audienceNickView = (TextView) live.audienceView.findViewById(R.id.vcall_audience_nick);
            live.audienceView2 = (ViewGroup) live.contentView.findViewById(R.id.vcall_audience2);
            live.audienceLevelView2 = (ImageView) live.audienceView2.findViewById(R.id.vcall_audience_level2);
            live.audienceNickView2 = (TextView) live.audienceView2.findViewById(R.id.vcall_audience_nick2);
            // The listeners are attached now, but both entries start non-clickable below.
            live.audienceView.setOnClickListener(new ChatFraWatchLive$112(live));
            live.audienceView2.setOnClickListener(new ChatFraWatchLive$113(live));
            live.audienceView.setClickable(false);
            live.audienceView2.setClickable(false);
            live.backgroundView = live.contentView.findViewById(R.id.vcall_small_mask_anim_layout);
            live.rippleView = (MyRippleView) live.contentView.findViewById(R.id.anim_view);
            live.avatarView2 = (RoundImageView) live.contentView.findViewById(R.id.vcall_small_mask_head_icon);
            live.avatarView2.displayImage(AccountManager.getInstance().getCurrentUser().avatar, R.drawable.default_icon);
            // INVISIBLE keeps the layout space, unlike GONE.
            live.backgroundView.setVisibility(View.INVISIBLE);
        }
        // Notified only after every view above is bound.
        if (live.bottomController != null) {
            live.bottomController.onBottomLayoutInflated();
        }
    }

    /**
     * True only while the fragment is alive and its user-visible flag is set.
     */
    static boolean isActiveAndVisible(ChatFraWatchLive live) {
        return live.isFragmentAlive() && live.userVisible.get();
    }
}
