package com.torrovex.cmvideo.chat.activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.turnplate.TurnplatePresenter;
import com.cmcm.game.turnplate.TurnplateReport;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.guardin.NewGuardManager;
import com.cmcm.user.task.TaskListFragment;
import com.cmcm.user.vip.request.VipStateHttp;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.MarqueeText;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.emoji.MsgInputFragment;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.entry.EntryFactory;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.FlashEnterMgr;
import com.torrovex.cmvideo.chat.util.LiveNewsUtil;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import java.util.ArrayList;

/**
 * Chat fragment for the audience side of a live room. The static helpers below take the instance
 * and wire up its views, child fragments, managers and timed tasks.
 */
public class ChatFraWatchLive extends ChatFraCM implements
    View.OnClickListener,
    PKAudienceControl.IPKGameCallBack,
    CustomFrameLayout.CustomRelativeInterface,
    IKeyboardManager.OnLiveKeyboardListener,
    ScreenRecorder.RecordCallback,
    VcallUnionAudienceControl.VcallUnionAudienceCallBack,
    CaptureShareDialog.ShareCallback,
    PraiseView.PraiseCallBack,
    RecordDialog.DialogRecordCallback {
  protected boolean isInitialized;
  protected RelativeLayout topLayout;
  protected SurfaceView surfaceView;
  protected TextView titleText;
  protected ImageView closeButton;
  protected RelativeLayout contentLayout;
  protected TextView tipText;
  ViewGroup floatContainer;
  protected LiveBottomEntryLayout bottomEntryLayout;
  private View shareButton;
  private TextView shareNumText;
  private TextView shareAniNumText;
  private View shareAniBg;
  RelativeLayout shareLayout;
  View chatLayout;
  TextView chatMsgText;
  private CheckBox danmakuSwitch;
  private View smallChatLayout;
  private String[] announceTexts;
  private ArrayList<LiveNewsUtil.CloudAnnounce> cloudAnnounces;
  private Runnable longWatchTask;
  private TextView sendGiftToast;
  private View giftLayout;
  private LowMemImageView giftIcon;
  private WatchShareFragment shareFragment;
  private FrameLayout shareContainer;
  View recordButton;
  private TextView leaveTipText;
  BasePayMgr payManager;
  FirstRechargeManager firstRechargeManager;
  private ViewGroup vcallButtonContainer;
  ImageView vcallButton;
  private VCallSimpleAlertDialogFragment vcallAlertDialog;
  protected CMVideoPlayerActivity playerActivity;
  protected View rootView;
  protected ViewGroup turnplateContainer;
  protected ChatGiftFragmentV2 giftFragment;
  protected ViewGroup bottomContainer = null;
  ViewGroup lifeShareLayout = null;
  private TextView lifeShareNumText = null;
  private View lifeShareButton = null;
  /**
   * Defaults to true. It selects the entry set built in initBottomViews and whether the vcall and
   * record buttons are looked up in the fold layout or in the bottom entry layout.
   */
  protected boolean useFoldLayout = true;
  /**
   * Final and created once. initPayManager fills it from the activity intent instead of replacing
   * it.
   */
  final GPBillingReporter.GPBillingUIDataContext billingContext =
      new GPBillingReporter.GPBillingUIDataContext();
  protected Handler handler;
  BasePayMgr.UICallback payUiCallback;
  private IGiftFragmentOperation giftOperation;
  private View.OnClickListener inputClickListener;
  LinearLayout closeGuideLayout;
  private ChatGiftFragmentV2.BuyVIPInterface buyVipInterface;
  private String regularGiftIconUrl;
  private String reverseGiftIconUrl;
  private Runnable flipTask;
  private ChatGiftFragmentV2.BuyGoldInterface buyGoldInterface;
  private ChatGiftFragmentV2.PlateOpenInterface plateOpenInterface;
  private PkSupportInterface pkSupportInterface;
  private ChatGiftFragmentV2.GiftFraHideListener giftHideListener;
  private ChatGiftFragmentV2.GuideGiftInterface guideGiftInterface;
  private int shareCount;
  private ChatGiftFragmentV2.OnBonusClickListener bonusClickListener;

  /**
   * Shows or hides the anchor-leave view. It does nothing when that view is null.
   */
  final class AnchorLeaveLoadingRunnable implements Runnable {
    public boolean show = false;

    AnchorLeaveLoadingRunnable(boolean show) {
      this.show = show;
    }

    @Override
    public final void run() {
      String tag = ChatFraWatchLive.TAG;
      new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(show);
      if (getAnchorLeaveView() != null) {
        if (show && playerActivity != null && playerActivity.currentFragment != null) {
          // Copies the current cover into the leave cover only while the leave cover is still
          // empty, so a cover that was already set is kept.
          if (playerActivity.currentFragment.leaveCoverImage.getDrawable() == null
              && playerActivity.currentFragment.coverImage != null) {
            playerActivity.currentFragment.leaveCoverImage.setImageDrawable(
                playerActivity.currentFragment.coverImage.getDrawable());
          }
        }
        getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
      }
    }
  }

  static final class LayoutItem {
    public String text;
    public String subText;
    public int x;
    public int y;
    public int width;
    public int height;
    public int textSize;
    public int textColor;
    public int bgColor;
    int leftMargin;
    int topMargin;
    int rightMargin;
    int bottomMargin;

    private LayoutItem() {}
  }

  /**
   * The constructor takes type first, while the field order puts it after height.
   */
  final class BannerItem {
    String name;
    int width;
    int height;
    int type;
    String iconUrl;
    String linkUrl;
    String extra;

    public BannerItem(int type, String name, int width, int height, String iconUrl, String linkUrl, String extra) {
      this.name = name;
      this.width = width;
      this.height = height;
      this.type = type;
      this.iconUrl = iconUrl;
      this.linkUrl = linkUrl;
      this.extra = extra;
    }
  }

  // Int-valued stages, numbered from 1.
  static final class Stage {
    public static final int STAGE_1;
    public static final int STAGE_2;
    public static final int STAGE_3;
    public static final int STAGE_4;
    public static final int STAGE_5;
    public static final int STAGE_6;
    public static final int STAGE_7;
    public static final int STAGE_8;
    public static final int STAGE_9;
    public static final int STAGE_10;
    private static final int[] ALL;

    static {
      STAGE_1 = 1;
      STAGE_2 = 2;
      STAGE_3 = 3;
      STAGE_4 = 4;
      STAGE_5 = 5;
      STAGE_6 = 6;
      STAGE_7 = 7;
      STAGE_8 = 8;
      STAGE_9 = 9;
      STAGE_10 = 10;
      ALL = new int[]{STAGE_1, STAGE_2, STAGE_3, STAGE_4, STAGE_5, STAGE_6, STAGE_7, STAGE_8, STAGE_9, STAGE_10};
    }

    /**
     * Returns a copy, so callers cannot change the shared ALL array.
     */
    public static int[] values() {
      return (int[]) ALL.clone();
    }

    protected Stage() {}
  }

  interface IntCallback {
    void onValue(int value);
  }

  /**
   * Must run only once per content view. ViewStub.inflate removes the stub from the hierarchy, so
   * a second call would not find stub_right_btn_group. The entry layout binding just below is
   * guarded by a null check, but the rest of the method is not.
   */
  static void initBottomViews(ChatFraWatchLive live) {
    if (live.bottomEntryLayout == null) {
      live.bottomEntryLayout = (LiveBottomEntryLayout) live.contentView.findViewById(R.id.layout_bottom_entry);
      EntryFactory.buildEntries(live.useFoldLayout ? 11 : 10, live.entryManager, live.isMultiBeamLive());
      live.bottomEntryLayout.bindEntryManager(live.entryManager);
      live.entryManager.listener = new EntryClickListener(live);
    }
    // Runs on every call, including when the entries were already built.
    live.entryManager.refresh();
    // Created once. videoId and hostId are copied only when videoInfo exists, otherwise they keep
    // their defaults. The recharge info request is issued only on creation.
    if (live.firstRechargeManager == null) {
      live.firstRechargeManager = new FirstRechargeManager(live.getActivity(), live.entryManager);
      FirstRechargeManager manager = live.firstRechargeManager;
      VideoDataInfo videoInfo = live.videoInfo;
      if (videoInfo != null) {
        manager.videoId = videoInfo.videoId;
        manager.hostId = videoInfo.hostId;
      }
      live.firstRechargeManager.rechargeListener = new FirstRechargeListener(live);
      live.firstRechargeManager.requestRechargeInfo(new FirstRechargeInfoCallback(live), true);
    }
    // Runs on every call, even when the manager already existed.
    live.updateFirstRechargeEntry();
    boolean useFoldLayout = live.useFoldLayout;
    ViewGroup foldLayout = live.bottomEntryLayout.getFoldLayout();
    View view = ((ViewStub) live.contentView.findViewById(R.id.stub_right_btn_group)).inflate();
    live.praiseView = (PraiseView) view.findViewById(R.id.chat_praise_layout);
    live.praiseView.setPraiseCallBack(live);
    // Restricted rooms turn praise off in two places, the view state and the praiseEnabled flag.
    if (live.isRestrictedLive()) {
      live.praiseView.setActive(false);
      live.praiseView.praiseEnabled = false;
    }
    live.giftLayout = live.bottomEntryLayout.findViewById(R.id.layout_gift);
    live.giftIcon = (LowMemImageView) live.bottomEntryLayout.findViewById(R.id.gift_icon);
    Integer.valueOf(2);
    live.regularGiftIconUrl = CloudConfigExtra.getString("giftEntrance", "regularIcon", "");
    // The custom gift icon and its flip are used only when a regular icon URL is configured.
    // Otherwise the layout's own icon stays in place.
    if (!TextUtils.isEmpty(live.regularGiftIconUrl)) {
      live.giftIcon.displayImage(live.regularGiftIconUrl, R.drawable.live_audience_gift_new);
      Integer.valueOf(2);
      live.reverseGiftIconUrl = CloudConfigExtra.getString("giftEntrance", "reverseIcon", "");
      // The flip is scheduled only when a reverse icon exists and differs from the regular one. It
      // is preloaded at 32x32 dp so it is ready when flipTask runs 15000 ms (15 s) later.
      if (!TextUtils.isEmpty(live.reverseGiftIconUrl) && !TextUtils.equals(live.regularGiftIconUrl, live.reverseGiftIconUrl)) {
        // Preload the reverse icon, then swap it in later.
        CommonsSDK.preloadImage(live.reverseGiftIconUrl, DimenUtils.dp2px(32.0F), DimenUtils.dp2px(32.0F), null);
        live.handler.postDelayed(live.flipTask, 15000L);
      }
    }
    live.giftIcon.setOnClickListener(live);
    // With the fold layout, the vcall container is ll_chat inside the fold layout. Without it,
    // both buttons come from the bottom entry layout.
    if (useFoldLayout) {
      live.vcallButtonContainer = (ViewGroup) foldLayout.findViewById(R.id.ll_chat);
      live.vcallButton = (ImageView) foldLayout.findViewById(R.id.vcall_button);
    } else {
      live.vcallButtonContainer = (ViewGroup) live.bottomEntryLayout.findViewById(R.id.vcall_button_container);
      live.vcallButton = (ImageView) live.bottomEntryLayout.findViewById(R.id.vcall_button);
    }
    if (useFoldLayout) {
      live.recordButton = foldLayout.findViewById(R.id.record_btn);
    } else {
      live.recordButton = live.bottomEntryLayout.findViewById(R.id.record_btn);
    }
    live.sendGiftToast = (TextView) view.findViewById(R.id.sendgift_toast);
    live.chatLayout = live.bottomEntryLayout.findViewById(R.id.layout_chat);
    live.chatLayout.setOnClickListener(live);
    live.smallChatLayout = live.bottomEntryLayout.findViewById(R.id.layout_chat_small);
    live.smallChatLayout.setOnClickListener(live);
    live.chatMsgText = (TextView) live.bottomEntryLayout.findViewById(R.id.chat_msg_tv);
    live.danmakuSwitch = (CheckBox) live.bottomEntryLayout.findViewById(R.id.danmaku_switch_checkbox);
    live.danmakuSwitch.setOnClickListener(live);
    live.lifeShareLayout = (ViewGroup) live.bottomEntryLayout.findViewById(R.id.rl_share_life);
    live.lifeShareLayout.setOnClickListener(live);
    live.lifeShareButton = live.bottomEntryLayout.findViewById(R.id.layout_share_life);
    live.lifeShareButton.setOnClickListener(live);
    live.lifeShareNumText = (TextView) live.bottomEntryLayout.findViewById(R.id.share_num_life);
    live.lifeShareLayout.setOnClickListener(live);
    live.screenSwitchButton = (ImageView) live.bottomEntryLayout.findViewById(R.id.screen_switch_btn);
    live.screenSwitchButton.setOnClickListener(live);
    // 0 and 8 are the values of View.VISIBLE and View.GONE.
    live.screenSwitchButton.setVisibility(live.screenSwitchEnabled ? 0 : 8);
    View entryLayout = live.bottomEntryLayout;
    live.shareLayout = (RelativeLayout) entryLayout.findViewById(R.id.rl_share);
    live.shareLayout.setOnClickListener(live);
    live.shareButton = entryLayout.findViewById(R.id.layout_share);
    live.shareButton.setOnClickListener(live);
    live.shareNumText = (TextView) entryLayout.findViewById(R.id.share_num);
    live.shareNumText.setText(ShareUVAnimation.formatNum(live.shareCount));
    live.shareAniNumText = (TextView) entryLayout.findViewById(R.id.share_ani_num);
    // The share animation count and its background start at alpha 0, so they are invisible until
    // something raises their alpha.
    live.shareAniNumText.setAlpha(0.0F);
    live.shareAniBg = entryLayout.findViewById(R.id.share_ani_bg);
    live.shareAniBg.setAlpha(0.0F);
    live.initShareEntry();
    live.updateChatEntry();
    live.initRightButtonGroup(view);
    live.initEntryButtons();
    live.bulletinContainer = (MarqueeText) live.contentView.findViewById(R.id.bulletin_anim_container);
    live.bulletinText = (MarqueeText) live.contentView.findViewById(R.id.bulletin_anim_1);
    live.bulletinLayout = live.contentView.findViewById(R.id.bulletin_layout);
    live.bulletinBackground = (FrescoImageWarpper) live.contentView.findViewById(R.id.bg_bulletin_1);
    live.initBulletinViews(live.contentView, live);
    live.danmakuContainer = (ViewGroup) live.contentView.findViewById(R.id.danmaku_container);
    live.danmakuManager = new DanmakuManager(live.getActivity(), live.danmakuContainer, live.handler);
    live.danmakuManager.listener = live;
    live.danmakuManager.init();
    live.shareContainer = (FrameLayout) live.contentView.findViewById(R.id.share_for_watchlive_container);
    live.leaveTipText = (TextView) live.contentView.findViewById(R.id.leave_tip_tv);
    live.sysMsgText = (TextView) live.contentView.findViewById(R.id.sys_msg_tv);
    live.marqueeItem = live.contentView.findViewById(R.id.marquee_item);
    live.marqueeLayout = live.contentView.findViewById(R.id.marquee_layout);
    live.marqueeIcon = (LowMemImageView) live.contentView.findViewById(R.id.marquee_icon);
    live.jumpText = live.contentView.findViewById(R.id.jump_tv);
    live.hotRankText = (MarqueeText) live.contentView.findViewById(R.id.hot_rank_container);
    live.hotRankFlash = (LowMemImageView) live.contentView.findViewById(R.id.hot_rank_flash);
    live.topProgressBar = (ProgressBar) live.contentView.findViewById(R.id.top_progress_bg);
    live.taskContainer = live.contentView.findViewById(R.id.chat_task_container);
    live.turnplateContainer = (ViewGroup) live.contentView.findViewById(R.id.watchlive_turnplate_container);
    live.level60JoinContainer = (FrameLayout) live.contentView.findViewById(R.id.lv60_join_container);
    live.enterContainer = (FrameLayout) live.contentView.findViewById(R.id.enter_container);
    live.flashEnterMgr = new FlashEnterMgr();
    live.flashEnterMgr.callback = live.flashEnterCallback;
    live.chatMsgLayout = (ChatMsgRelativeLayout) live.contentView.findViewById(R.id.chat_fra_scroll);
    // 1 is the value of View.LAYOUT_DIRECTION_RTL, and it is forced for right-to-left languages.
    if (LanguageUtil.isRtl()) {
      live.chatMsgLayout.setLayoutDirection(1);
    }
    live.chatMsgLayout.setCallBack(new ChatScrollCallback(live));
    live.initChatMsgList();
    live.chatMsgController.bindLayout(live.chatMsgLayout);
    // 8 is the value of View.GONE.
    live.chatMsgController.visibleState = 8;
    live.announceTexts = LiveNewsUtil.getNews();
    live.cloudAnnounces = LiveNewsUtil.getCloudAnnounces();
    // A null array adds nothing. Entries equal to the literal "no news" are skipped, and every
    // other entry is added at once with "0".
    if (live.announceTexts != null) {
      int i = 0;
      while (true) {
        String[] texts = live.announceTexts;
        if (i >= texts.length) {
          break;
        }
        if (!"no news".equals(texts[i])) {
          live.superAddMessage(new AnnounceMsgContent(live.announceTexts[i], "0"));
        }
        i++;
      }
    }
    // Disabled announcements are skipped. Each remaining one is posted delaySeconds * 1000 ms
    // later, so a delay of 5 posts after 5000 ms.
    if (live.cloudAnnounces != null) {
      for (int i = 0; i < live.cloudAnnounces.size(); i++) {
        LiveNewsUtil.CloudAnnounce announce = live.cloudAnnounces.get(i);
        if (!announce.disabled) {
          String content = announce.content;
          live.handler.postDelayed(new DelayedAnnounceTask(live, content), announce.delaySeconds * 1000);
        }
      }
    }
    live.initAnchorInfo(live.contentView, false);
    live.initGuardViews(live.contentView);
    live.initPkViews();
    live.initGameViews(live.contentView);
    live.initVcallViews();
    live.initRedPacketViews();
    live.initFollowGuide();
    // Multi-vcall, union-vcall and voice rooms hide both the gift entry and the share entry.
    if (live.isMultiVcallLive() || live.isUnionVcallLive() || live.isVoiceLive()) {
      live.showGiftEntry(false);
      live.showShareEntry(false);
    }
    // Called last, after every lookup and init above has run.
    live.onBottomViewsReady();
  }

  static void initPayManager(ChatFraWatchLive live) {
    live.billingContext.parseIntent(live.getActivity().getIntent());
    // A source of 0 gets a fixed default source name. Any other source keeps the name parsed from
    // the intent.
    if (live.billingContext.source == 0) {
      live.billingContext.sourceName = "\u76f4\u64ad\u95f4";
    }
    live.payManager = CalvaTraClient.getInstance().payFactory.createPayMgr(live.getActivity(), live.payUiCallback, live.handler);
    BasePayMgr payManager = live.payManager;
    // The factory may return null. In that case init and attachActivity are skipped and payManager
    // stays null.
    if (payManager != null) {
      payManager.init();
      live.payManager.attachActivity(live.getActivity());
    }
  }

  static void initFragments(ChatFraWatchLive live) {
    live.inputFragment = new MsgInputFragment();
    live.inputFragment.chatConfig = live.chatConfig;
    live.inputFragment.init(live, live.msgSender, live.chatRoomId);
    live.inputFragment.inputListener = live;
    live.inputFragment.keyboardListener = live;
    live.inputFragment.clickListener = live.inputClickListener;
    live.inputFragment.inputCallback = live.msgInputCallback;
    // The "weak_chat_guide" config maps to guide mode 2 when true and 0 when false or missing.
    if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("weak_chat_guide", false)) {
      live.chatGuideMode = 2;
    } else {
      live.chatGuideMode = 0;
    }
    live.shareFragment = new WatchShareFragment();
    live.giftFragment = new ChatGiftFragmentV2();
    ChatGiftFragmentV2 gift = live.giftFragment;
    gift.giftOperation = live.giftOperation;
    gift.hostActivity = live.hostActivity;
    live.giftFragment.setVideoId(live.videoId);
    live.giftFragment.roomType = live.videoInfo.roomType;
    SendGiftTargetInfo info = new SendGiftTargetInfo(live.hostUid, live.videoId, live.hostName, live.hostFace, "", live.hostUid, CommonsSDK.GiftType.COMMON);
    // These target fields are filled only when videoInfo exists. isVcall is stored as 1 or 0.
    if (live.videoInfo != null) {
      live.giftFragment.giftPanelType = live.videoInfo.giftPanelType;
      info.level = live.videoInfo.hostLevel;
      info.title = live.videoInfo.title;
      info.countryCode = live.videoInfo.countryCode;
      info.nickname = live.videoInfo.nickname;
      info.avatarUrl = live.videoInfo.avatarUrl;
      info.isVcall = live.isInVcall() ? 1 : 0;
    }
    live.giftFragment.setTargetInfo(info);
    ChatGiftFragmentV2 giftListeners = live.giftFragment;
    giftListeners.guideGiftInterface = live.guideGiftInterface;
    giftListeners.plateOpenInterface = live.plateOpenInterface;
    giftListeners.buyVipInterface = live.buyVipInterface;
    giftListeners.buyGoldInterface = live.buyGoldInterface;
    giftListeners.bonusClickListener = live.bonusClickListener;
    giftListeners.giftPanelCallback = live.giftPanelCallback;
    // With no videoInfo, the host nickname and avatar fall back to empty strings.
    live.giftFragment.hostNickname = live.videoInfo == null ? "" : live.videoInfo.nickname;
    live.giftFragment.hostAvatar = live.videoInfo != null ? live.videoInfo.avatarUrl : "";
    live.giftFragment.guardInfo = live.guardInfo;
    ChatGiftFragmentV2 giftCallbacks = live.giftFragment;
    giftCallbacks.pkSupportInterface = live.pkSupportInterface;
    giftCallbacks.hideListener = live.giftHideListener;
    CMVideoPlayerActivity activity = live.playerActivity;
    // Surface size and live mode are set only when the player activity has a current fragment.
    // Otherwise they are left unset.
    if (activity != null) {
      CMVideoPlayerFragment fragment = activity.currentFragment;
      if (fragment != null) {
        live.giftFragment.surfaceWidth = fragment.getSurfaceWidth();
        live.giftFragment.surfaceHeight = fragment.getSurfaceHeight();
        live.giftFragment.liveMode = live.videoInfo.liveMode;
      }
    }
    live.taskListFragment = TaskListFragment.newInstance(AccountManager.getInstance().getUid(), 2, 0);
    live.vcallAlertDialog = new VCallSimpleAlertDialogFragment();
    // The child fragments are always created but are attached only while the host is still alive,
    // the view is not destroyed and this fragment is added. If that check fails, inputContainer is
    // never looked up. commitAllowingStateLoss lets each commit go through after state has been
    // saved, at the risk of losing it on restore.
    if (!live.hostActivity.isExiting && !live.hostActivity.isFinishing() && !live.hostActivity.isDestroyed() && !live.viewDestroyed && live.isAdded()) {
      live.getChildFragmentManager().beginTransaction().replace(R.id.input_view_container, live.inputFragment)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.share_for_watchlive_container, live.shareFragment)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.chat_gift_container, live.giftFragment)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.vcall_simple_alert_container, live.vcallAlertDialog)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.chat_task_container, live.taskListFragment)
          .commitAllowingStateLoss();
      live.inputContainer = live.contentView.findViewById(R.id.input_view_container);
      // The input container starts as GONE (8).
      live.inputContainer.setVisibility(8);
    }
  }

  static void scheduleDelayedTasks(ChatFraWatchLive live) {
    // Message 16 fires after 120000 ms, which is 2 minutes.
    live.handler.sendEmptyMessageDelayed(16, 120000L);
    Integer.valueOf(2);
    // Message 18 fires after the configured giftEntrance time, with a default of 60000 ms (1
    // minute).
    int giftEntranceDelay = CloudConfigExtra.getInt("giftEntrance", "time", 60000);
    live.handler.sendEmptyMessageDelayed(18, giftEntranceDelay);
    live.longWatchTask = new LongWatchTask(live);
    // The long-watch task runs after 180000 ms, which is 3 minutes.
    live.handler.postDelayed(live.longWatchTask, 180000L);
    // The guide step is reset and the show is reported before the guide is displayed. The same
    // condition is checked again before showing.
    if (live.shouldShowFollowGuide() && !isFollowGuideShown()) {
      live.setGuideStep(0);
      live.reportGuideShow();
    }
    if (live.shouldShowFollowGuide() && !isFollowGuideShown()) {
      String content = live.getFollowGuideContent();
      live.showFollowGuide(live.getFollowGuideTitle(), content);
    }
  }

  static void initGuardManagers(ChatFraWatchLive live) {
    // The guardian manager is created only once, and only when hostUid is non-empty and guardInfo
    // is present. NewGuardManager is replaced and re-requested on every call.
    if (live.guardinManager == null && !TextUtils.isEmpty(live.hostUid) && live.guardInfo != null) {
      live.guardinManager = new GuardinManager(live.hostUid, 2);
      live.guardinManager.callback = live;
    }
    live.newGuardManager = new NewGuardManager();
    live.newGuardManager.listener = live;
    live.newGuardManager.request(live.hostUid, live.videoId, live.getLifecycleTag());
  }

  static void initCaptureShare(ChatFraWatchLive live) {
    live.captureShare = new CaptureShare(live.getActivity());
    live.captureCallback = new CaptureShareCallback(live);
    live.captureShare.setCallback(live.captureCallback);
  }

  /**
   * recordButton must already be set by initBottomViews, or this call fails with a
   * NullPointerException.
   */
  static void initRecordButton(ChatFraWatchLive live) {
    live.recordButton.setOnClickListener(new RecordClickListener(live));
    if (live.entryManager != null) {
      live.entryManager.refresh();
    }
  }

  static void requestVipState(ChatFraWatchLive live) {
    // VIP state is requested only when the cloud config enables VIP.
    if (CloudConfigDefine.isVipEnabled()) {
      VipStateHttp.request(new VipStateCallback(live), live.getLifecycleTag());
    }
  }

  static void initCloseGuide(ChatFraWatchLive live) {
    live.closeGuideLayout = (LinearLayout) live.contentView.findViewById(R.id.live_close_guide);
    live.closeGuideLayout.setOnClickListener(new CloseGuideClickListener(live));
  }

  static void requestEatGameStatus(ChatFraWatchLive live) {
    EatDataController.getInstance();
    EatDataController.requestStatus(new EatGameStatusCallback(live), live.videoId, live.getLifecycleTag());
  }

  static void requestTurnplate(ChatFraWatchLive live) {
    // Turnplate info is requested only for unrestricted, non-multi-beam rooms that have videoInfo
    // with turnplateStatus 0. The start time is stamped just before the request, so it always
    // precedes the callback.
    if (!live.isRestrictedLive() && !live.isMultiBeamLive() && live.videoInfo != null && live.videoInfo.turnplateStatus == 0) {
      TurnplateReport.requestStartTime = System.currentTimeMillis();
      TurnplatePresenter.requestTurnplateInfo(live.videoInfo.videoId, live.videoInfo.hostId, new TurnplateCallback(live), live.getLifecycleTag());
    }
  }
}
