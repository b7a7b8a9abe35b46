/*
 * Runs the live-room gift panel. Gift tabs arrive through onGiftListLoaded, where they are copied
 * and pruned. fillGiftTabUi then puts them behind a leading bag tab in a ViewPager of per-tab
 * fragments. A tap goes through selectGift, which sets currentDisplay and selectedGrade, picks the
 * button state and redraws the experience bar. The send buttons then reach tryClickGift, which
 * checks locks and balance, or sendBagGift; both post a SendGiftMessageV2 whose callback updates
 * balances and posts chat events on mainHandler. setPanelHidden animates the panel in and out and
 * requests the gift list again on each open.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.game.pkgame.PkGiftTopbar;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.vip.dialog.Get1000CoinDialog;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LogUtils;
import com.cmcm.util.UaHelper;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.SlideViewPager;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.activity.IGiftFragmentOperation;
import com.torrovex.cmvideo.chat.activity.PkSupportInterface;
import com.torrovex.cmvideo.chat.bonus.SendThansgivingDayPacketMessage;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift.bag.FragmentCompundDialog;
import com.torrovex.cmvideo.chat.gift_v2.ChatGiftReportV2;
import com.torrovex.cmvideo.chat.gift_v2.ComboManagerV2;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;
import com.torrovex.cmvideo.chat.gift_v2.GiftPopupWindowManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.GiftUtils;
import com.torrovex.cmvideo.chat.gift_v2.GiftVersionGuideAnimation;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftActivityInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagItemBeanV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftGrade;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftTabV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.gift_v2.bean.LastVisibilityBean;
import com.torrovex.cmvideo.chat.gift_v2.view.GiftExperienceProgressBar;
import com.torrovex.cmvideo.chat.gift_v2.view.ScrollLineTab;
import com.torrovex.cmvideo.chat.grouplive.view.UnionGiftTopView;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.util.PkgameSendGiftReport;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.tasksystem.TaskManager;
import com.torrovex.tasksystem.TaskRequestManager;
import com.calvatra.immsgmodel.ExpUpdateMsgContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift panel fragment. It is also the GiftsCommingInterface receiver that GiftsListManagerV2 calls
 * back with loaded tabs, and the OnClickListener for the plain send button, the grade send button,
 * the grade picker and the first-recharge banner.
 */
public class ChatGiftFragmentV2 extends BaseFra implements View.OnClickListener,
        GiftsListManagerV2.GiftsCommingInterface {
    public static final String TAG = "com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2";
    /**
     * The public listener fields below are supplied by the host screen. Every use in this class
     * null-checks them, so an unset listener only skips that one action and never blocks the
     * panel.
     */
    public BuyVIPInterface buyVipListener;
    public BuyGoldInterface buyGoldListener;
    public OnBonusClickListener bonusClickListener;
    public SendFreeDanmakuInterface freeDanmakuListener;
    public IGiftFragmentOperation giftOperation;
    BaseVcallControl.GiftVcallHostCallback vcallHostCallback;
    /**
     * Bag type handed to ChatGiftBagFragmentV2.newInstance, to loadGiftBag in refreshBag, and to
     * the union top view's setTargetInfo when the show animation ends.
     */
    public int bagType;
    public GuideGiftInterface guideGiftListener;
    /**
     * Background holder for the panel skin; loadPanelSkin replaces its drawable after every tab
     * rebuild.
     */
    private View giftSkinLayout;
    private View loadingView;
    private View contentRoot;
    /**
     * Room id stored by setLiveId. liveId can be swapped to a PK target's vid by updatePkTopbar
     * and is restored from this value when PK mode ends. onGiftListLoaded also compares the two to
     * decide whether the panel is in its own room.
     */
    private String sessionId;
    /**
     * The selected item, either a GiftV2 from a tab or a GiftBagV2 from the bag, or null when
     * nothing is selected. The report getters, the send buttons and the experience bar all read
     * it.
     */
    GiftDisplayObservable.IGiftDisplay currentDisplay;
    private PkGiftTopbar pkTopbar;
    private ViewGroup viewPagerContainer;
    private SlideViewPager giftViewPager;
    private GiftPagerAdapter pagerAdapter;
    private ScrollLineTab tabBar;
    View rootView;
    private TextView firstRechargeText;
    /**
     * Receiver of sends. setDefaultTarget and setSendTarget assign it, and onUserClick edits its
     * uid, name and head URL in place. Send paths snapshot it with copy() before the request so
     * callbacks see the target as it was at send time.
     */
    SendGiftTargetInfo sendTarget;
    /**
     * Fallback receiver used when setSendTarget gets null. Its uid is what getTargetId returns,
     * which is how the code tells the room's own target from another one.
     */
    private SendGiftTargetInfo defaultTarget;
    private GiftActivityInfo activityInfo;
    private boolean isHost;
    /**
     * Config flag read once in onViewCreated.
     */
    boolean firstSendGiftBag;
    private View versionGuideView;
    private GiftVersionGuideAnimation versionGuideAnimation;
    /**
     * Pulse on the first visible bag gift icon, started by startGiftIconAnimation and cleared by
     * stopAnimations and cancelShakeAnimations.
     */
    AnimatorSet gridAnimator;
    /**
     * Pulse for the send button, built by startSendButtonAnimation. stopAnimations cancels it and
     * sets it to null.
     */
    AnimatorSet sendButtonAnimator;
    /**
     * Non-null only from showVipForbidDialog until that dialog's dismiss listener runs, which also
     * releases the dialog lock.
     */
    private Dialog vipDialog;
    private ChatGiftBagFragmentV2 bagFragment;
    private View matchGiftView;
    private LinearLayout tabLayout;
    private ViewGroup coinLayout;
    private TextView coinText;
    private ViewGroup starLayout;
    private TextView starText;
    private TextView sendButton;
    private View gradeLayout;
    View selectGradeLayout;
    TextView selectGradeText;
    View selectGradeArrow;
    private TextView sendGradeButton;
    private GiftExperienceProgressBar experienceBar;
    private TextView userLevelText;
    private TextView expProgressText;
    private TextView expMultipleText;
    /**
     * Divisor that turns a star gift's gold into a coin equivalent when refreshExperienceBar works
     * out the exp multiplier. It is replaced on every gift-list load.
     */
    private double gradeRatio;
    /**
     * Batch grades from the last gift-list load. selectGift and onGradeSelected both map a
     * display's count n to the entry at index size − n, so count 1 is the last entry.
     */
    List<GiftGrade> gradeList;
    /**
     * Grade that the next send will use. Sending from the plain button clears it first; the grade
     * send button keeps it. getTargetGold, getGiftExpValue and getGradeValueString all multiply or
     * report with it.
     */
    GiftGrade selectedGrade;
    private ComboManagerV2 comboManager;
    private ViewStub comboStub;
    /**
     * Combo state for the gift being tapped, created in onViewCreated and reset each time the
     * panel opens.
     */
    private GiftClickBean clickBean;
    /**
     * Per-gift-id tap count and last tap time, used only for the tap-interval report. It is
     * created or cleared each time the panel opens, so before the first open it is null and no
     * records are kept.
     */
    private HashMap<String, GiftClickRecord> clickRecords;
    private ViewStub firstRechargeStub;
    private View firstRechargeBanner;
    private AnimatorSet badgeAnimator;
    AnimatorSet guideAnimator;
    /**
     * Grade dropdown built on the first tap of the grade picker. first is the window and second
     * holds the x and y offsets passed to showAsDropDown.
     */
    private Pair<PopupWindow, int[]> gradePopup;
    /**
     * Page and cell of the last grid tap; getGridPosition turns them into a 1-based slot for
     * reports.
     */
    private int gridPage;
    private int gridPosition;
    public String liveId;
    public String roomType;
    public AccountInfo guardInfo;
    public int surfaceWidth;
    public int surfaceHeight;
    public boolean plateEnabled;
    private View plateEntry;
    public String tabKey;
    public String sendExtra;
    public boolean activityEnabled;
    public Activity activity;
    boolean isResumed;
    public boolean isFirstRechargeShown;
    public boolean hasTipText;
    /**
     * Lock shared with other exclusive dialogs. Without it tryLockDialog returns false, so the VIP
     * forbid dialog and the coin reward dialog are never shown.
     */
    public ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    /**
     * Gifts with animationType 100 removed from tab type 1 at each list load. showGuideGift uses
     * the first one for guide type 1.
     */
    public List<GiftV2> bagGifts;
    public GiftFraHideListener hideListener;
    public int sceneType;
    public int sourceFlag;
    public String sourceType;
    public PlateOpenInterface plateOpenListener;
    public PkSupportInterface pkSupportListener;
    /**
     * Per-room memory keyed by the target's vid. visibility holds the last tab index and gift
     * holds the last selected display. fillGiftTabUi reads both back to restore the panel.
     * onDestroy clears the map and sets it to null.
     */
    private Map<String, LastVisibilityBean> lastVisibilityMap = new ArrayMap<>();
    /**
     * Working copy of the current area's tabs built in onGiftListLoaded. The pop helpers remove
     * gifts from its lists in place, and fillGiftTabUi copies it again for each rebuild.
     */
    public List<GiftTabV2> tabList = null;
    /**
     * Level from the last exp update, seeded from the account in onViewCreated. A higher level in
     * a later update triggers refreshTabs so level-locked gifts are redrawn.
     */
    private long lastLevel = 0L;
    /**
     * Time of the last buy-gold callback, used to drop repeats within one second.
     */
    private long lastToastTime = 0L;
    private TextView topFansText = null;
    public boolean isEatGameStarted = false;
    /**
     * PK mode flag. While it is set, activity gifts are moved to the front of each tab and the top
     * area shows the PK target bar.
     */
    private boolean pkGameMode = false;
    /**
     * Activity entries collected by addActivityInfo with duplicates dropped by equals.
     * fillActivityInfo and copyWithActivity read them.
     */
    private List<GiftActivityInfo> activityInfoList = new ArrayList<>();
    /**
     * Holds at most one gift of lock type 13 and one of lock type 14, taken out of the tabs at
     * each list load.
     */
    public ArrayList<GiftV2> comboGifts = new ArrayList<>();
    UnionGiftTopView unionTopView = null;
    private final int fansRequestCode;
    /**
     * Value sent as the source field of the send-success report. Hiding the panel sets it back to
     * 1.
     */
    public int reportSource;
    /**
     * Observable that pushes selection changes to every page fragment and the bag fragment. The
     * pager adapter registers them as observers in getItem, and onDestroy deletes the observers
     * and sets the field to null.
     */
    GiftDisplayObservable displayObservable;
    /**
     * Set by cancelShakeAnimations just before it cancels and restarts the send button pulse.
     */
    boolean animationCancelled;
    ChatGiftTabFragmentV2.GiftTabListener tabListener;
    GiftGridView.GiftGridInterface gridListener;
    View.OnClickListener dialogClickListener;
    /**
     * Starts true. Tab-fragment selections are ignored while it is set, and page changes do not
     * overwrite the saved tab.
     */
    public boolean isHidden;
    private int currentPage;
    /**
     * Guide type to play when the panel opens or the tabs are rebuilt. Values 1 to 4 go to
     * showGuideGift; 5, 0 and −1 show the version guide instead. Hiding the panel and the
     * match-gift tap set it back to −1.
     */
    public int pendingTabType;
    GiftBagGridView.GiftGridInterface bagGridListener;
    /**
     * Fallback top line shown when hasTipText is set and no gift tip or lock reason applies.
     */
    public String tipText;
    private String pendingTip;
    private View.OnClickListener coinClickListener;
    private View.OnClickListener rechargeClickListener;
    private View.OnClickListener starClickListener;
    /**
     * When set together with guide type 1 and a non-empty bagGifts, showGuideGift jumps to tab
     * type 1 and selects the free gift. It is cleared after a free gift is sent.
     */
    public boolean isGiftLocked;

    /**
     * Static entry to sendSelectedGift(false), so the selected grade is cleared before the send.
     */
    static void sendSelectedGiftResetGrade(ChatGiftFragmentV2 fragment) {
        fragment.sendSelectedGift(false);
    }

    static boolean isPkGiftForOther(String trans) {
        return isPkGiftOther(trans);
    }

    /**
     * Drops the dialog reference without dismissing the dialog; the return value is always null.
     */
    static Dialog clearVipDialog(ChatGiftFragmentV2 fragment) {
        fragment.vipDialog = null;
        return null;
    }

    /**
     * Static entry to dismissPopups(false): closes the grade and preview popups and resets the
     * combo but keeps the selection.
     */
    static void dismissPopupsKeepSelection(ChatGiftFragmentV2 fragment) {
        fragment.dismissPopups(false);
    }

    /**
     * Builds the listener objects shared by every child page, the VIP dialog buttons and the
     * balance views. The panel starts hidden with page 0 and no pending guide.
     */
    public ChatGiftFragmentV2() {
        fansRequestCode = 50008;
        reportSource = 1;
        displayObservable = new GiftDisplayObservable();
        animationCancelled = false;
        // Selections pushed from a tab fragment. fromClick is false, so selectGift starts a
        // batch-eligible gift at count 1 and does not step to the next grade.
        tabListener = new ChatGiftTabFragmentV2.GiftTabListener() {
            @Override
            public final void onGiftSelected(GiftDisplayObservable.IGiftDisplay display, String tabId) {
                if (ChatGiftFragmentV2.this.isHidden) {
                    return;
                }
                ChatGiftFragmentV2.this.selectGift(display, tabId, false);
            }
        };
        // Callbacks for gift grid pages. They record the tapped cell and answer the three lock
        // checks from buyVipListener.
        gridListener = new GiftGridView.GiftGridInterface() {
            @Override
            public final void onActivityBannerClicked(GiftActivityInfo info) {
                if (info != null && ChatGiftFragmentV2.this.guideGiftListener != null) {
                    if (info.type == 7) {
                        ChatGiftFragmentV2.this.guideGiftListener.openActivityUrl(info.url);
                        return;
                    }
                    if (info.type == 8) {
                        // Builds starlight base + "?vuid=" + target uid + "&vid=" + liveId. For
                        // example a target uid 42 in room v1 gives "…?vuid=42&vid=v1".
                        String url = ServerAddressUtils.getStarlightUrl() + "?vuid=" + ChatGiftFragmentV2.this.sendTarget.uid
                                + "&vid=" + ChatGiftFragmentV2.this.liveId;
                        ChatGiftFragmentV2.this.guideGiftListener.openWebUrl(url);
                        return;
                    }
                    int type = info.type;
                    String title = info.title;
                    Object extra = info.extra;
                    // Banner entries can arrive without title or extra. They are then copied from
                    // the matching entry that addActivityInfo stored.
                    if (TextUtils.isEmpty(title) || extra == null) {
                        ChatGiftFragmentV2.this.fillActivityInfo(info);
                    }
                    ChatGiftFragmentV2.this.guideGiftListener.onGiftSelected(type, info.title, info.extra);
                }
            }

            @Override
            public final void onGiftClicked(int page, GiftGridView.GiftClickedEvent event, String tabId) {
                // A tap on an empty cell carries no gift and changes nothing. Otherwise the page
                // and position are kept for getGridPosition before the gift is selected.
                if (event.gift == null) {
                    return;
                }
                ChatGiftFragmentV2.this.gridPage = page;
                ChatGiftFragmentV2.this.gridPosition = event.position;
                ChatGiftFragmentV2.this.selectGift(event.gift, tabId, true);
            }

            // The three lock answers come straight from buyVipListener's isVipOne, isVipTwo and
            // isVipThree, and each is false without a listener.
            @Override
            public final boolean isLevelLocked() {
                return ChatGiftFragmentV2.this.isVipOne();
            }

            @Override
            public final boolean isFanLocked() {
                return ChatGiftFragmentV2.this.isVipTwo();
            }

            @Override
            public final boolean isVipLocked() {
                return ChatGiftFragmentV2.this.isVipThree();
            }
        };
        // Buttons of the VIP forbid dialog built in showVipForbidDialog.
        dialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // "More" calls onVipMore only while the activity is alive, then dismisses the
                // dialog whether or not the call was made.
                if (id == R.id.more_tv) {
                    if (ChatGiftFragmentV2.this.activity != null && !ChatGiftFragmentV2.this.activity.isDestroyed()
                            && !ChatGiftFragmentV2.this.activity.isFinishing() && ChatGiftFragmentV2.this.buyVipListener != null) {
                        ChatGiftFragmentV2.this.buyVipListener.onVipMore();
                    }
                    if (ChatGiftFragmentV2.this.vipDialog != null) {
                        ChatGiftFragmentV2.this.vipDialog.dismiss();
                        return;
                    }
                } else if (id == R.id.buy_tv) {
                    if (ChatGiftFragmentV2.this.buyVipListener != null) {
                        ChatGiftFragmentV2.this.buyVipListener.onVipBuy();
                        return;
                    }
                    if (ChatGiftFragmentV2.this.vipDialog != null) {
                        ChatGiftFragmentV2.this.vipDialog.dismiss();
                        return;
                    }
                } else if (id == R.id.close_iv && ChatGiftFragmentV2.this.vipDialog != null) {
                    ChatGiftFragmentV2.this.vipDialog.dismiss();
                }
            }
        };
        isHidden = true;
        currentPage = 0;
        pendingTabType = -1;
        // Bag page taps may arrive with a null event. The position then becomes −1 and
        // selectGift(null) returns at once, so only the page number is kept.
        bagGridListener = new GiftBagGridView.GiftGridInterface() {
            @Override
            public final void onGiftClicked(int page, GiftBagGridView.GiftClickedEvent event, String tabId) {
                ChatGiftFragmentV2.this.gridPage = page;
                ChatGiftFragmentV2.this.gridPosition = event == null ? -1 : event.position;
                ChatGiftFragmentV2.this.selectGift(event == null ? null : event.gift, tabId, true);
            }
        };
        tipText = null;
        pendingTip = null;
        // Coin balance tap: buy-gold event 0 with source 100, plus a panel report whose last
        // argument is "1". The recharge buttons below send event 1 and "2".
        coinClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BaseTracerImpl("kewl_70042").report();
                ChatGiftFragmentV2.this.notifyBuyGold((short) 0, 100);
                ChatGiftReportV2.report(ChatGiftFragmentV2.this.liveId, "2", ChatGiftFragmentV2.this.getTabKey(),
                        ChatGiftFragmentV2.this.getSendPanelType(), ChatGiftFragmentV2.this.getGiftId(),
                        ChatGiftFragmentV2.this.getGiftType(), ChatGiftFragmentV2.this.getTabType(),
                        ChatGiftFragmentV2.this.getGradeValue(), "-1", ChatGiftFragmentV2.this.getGiftPrice(), "1");
            }
        };
        rechargeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatGiftFragmentV2.this.notifyBuyGold((short) 1, 100);
                ChatGiftReportV2.report(ChatGiftFragmentV2.this.liveId, "2", ChatGiftFragmentV2.this.getTabKey(),
                        ChatGiftFragmentV2.this.getSendPanelType(), ChatGiftFragmentV2.this.getGiftId(),
                        ChatGiftFragmentV2.this.getGiftType(), ChatGiftFragmentV2.this.getTabType(),
                        ChatGiftFragmentV2.this.getGradeValue(), "-1", ChatGiftFragmentV2.this.getGiftPrice(), "2");
            }
        };
        starClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatGiftFragmentV2.this.notifyStarClick();
            }
        };
        isGiftLocked = false;
    }

    /**
     * Leaving PK mode hides the PK bar, but only once the fragment is added. It also restores
     * liveId from sessionId, undoing updatePkTopbar's switch to the target's vid. Tabs are rebuilt
     * because pkGameMode decides whether activity gifts move to the front.
     */
    public final void setPkMode(boolean pkGame) {
        if (!pkGame) {
            if (isAdded()) {
                pkTopbar.setVisible(false);
            }
            liveId = sessionId;
        }
        this.pkGameMode = pkGame;
        refreshTabs();
        updateTopTip();
    }

    /**
     * Takes the shared dialog lock with this fragment as owner. It returns false when no lock was
     * supplied, and callers then skip their dialog.
     */
    private boolean tryLockDialog() {
        ExclusiveDialogBaseManager.ExclusiveDialogLock lock = this.dialogLock;
        if (lock != null) {
            return lock.tryLock(this);
        }
        return false;
    }

    /**
     * A null target falls back to defaultTarget. A COMMON target reloads the gift list, a PKGAME
     * target updates the PK bar, and other gift types only change the field.
     */
    public final void setSendTarget(SendGiftTargetInfo target) {
        if (target == null) {
            this.sendTarget = defaultTarget;
        } else {
            this.sendTarget = target;
        }
        if (this.sendTarget != null) {
            switch (this.sendTarget.giftType) {
                case COMMON:
                    requestGiftList(false);
                    break;
                case PKGAME:
                    updatePkTopbar();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the PK bar for the current target and routes liveId to the target's vid. The first
     * bind argument is 0 when the target uid matches the default target's uid, ignoring case, and
     * 1 otherwise. The fans line is hidden even when the bar is absent.
     */
    private void updatePkTopbar() {
        PkGiftTopbar topbar = pkTopbar;
        if (topbar != null && sendTarget != null) {
            topbar.setVisible(true);
            liveId = sendTarget.vid;
            String uid = sendTarget.uid;
            pkTopbar.bind(uid != null && uid.equalsIgnoreCase(getTargetId()) ? 0 : 1, sendTarget.headUrl, sendTarget.name);
        }
        TextView fansText = this.topFansText;
        if (fansText != null) {
            fansText.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a VCALL target. It chooses the union top view, the vcall success report and
     * the union text of the first-recharge danmaku.
     */
    public final boolean isVcallTarget() {
        SendGiftTargetInfo target = this.sendTarget;
        return target != null && target.giftType == CommonsSDK.GiftType.VCALL;
    }

    public final void showBagRedDot() {
        ScrollLineTab tab = tabBar;
        if (tab != null) {
            tab.setBagRedDot(true);
        }
    }

    /**
     * Both send buttons send and then log; they differ in the grade. The plain button clears
     * selectedGrade before sending and the grade button keeps it. The grade picker opens the
     * dropdown, and the banner opens the gift operation.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int gradeCount = 1;
        if (id == R.id.gift_send_btn) {
            sendSelectedGift(false);
            GiftDisplayObservable.IGiftDisplay display;
            int price;
            // Report 23 is logged only for a panel gift with a target. Its last flag is 1 when
            // target.flags is 1 and 2 otherwise.
            if (sendTarget != null && (display = currentDisplay) != null && display instanceof GiftV2) {
                GiftV2 gift = (GiftV2) display;
                GiftSendReport.report(23, -1, 1, 2, getCurrentTabTitle(), getGiftTabId(), getGridPosition(), gift.id,
                        String.valueOf(gift.gold), gift.isFinanTypeTarget() ? 2 : 1, gift.img, sendTarget.vid,
                        sendTarget.uid, sendTarget.sendTime, sendTarget.count, sendTarget.expireTime,
                        sendTarget.extraInfo, sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
                // The coin event value is the gift's gold times the color of the grade stored on
                // the gift. For example gold 10 with a grade color of 5 reports 50. Without a
                // selected panel gift it reports 1 × 1.
                price = Integer.parseInt(String.valueOf(gift.gold));
                if (gift.grade != null) {
                    gradeCount = gift.grade.color;
                }
            } else {
                price = 1;
            }
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.reportCoinEvent("send_gift", price * gradeCount);
            // Only the plain send stops the bag-guide pulses; the grade send leaves them running.
            stopAnimations();
            return;
        }
        if (id == R.id.gift_send_btn_grade) {
            sendSelectedGift(true);
            GiftDisplayObservable.IGiftDisplay display;
            int price;
            if (sendTarget != null && (display = currentDisplay) != null && display instanceof GiftV2) {
                GiftV2 gift = (GiftV2) display;
                GiftSendReport.report(24, -1, 1, 2, getCurrentTabTitle(), getGiftTabId(), getGridPosition(), gift.id,
                        String.valueOf(gift.gold), gift.isFinanTypeTarget() ? 2 : 1, gift.img, sendTarget.vid,
                        sendTarget.uid, sendTarget.sendTime, sendTarget.count, sendTarget.expireTime,
                        sendTarget.extraInfo, sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
                price = Integer.parseInt(String.valueOf(gift.gold));
                if (gift.grade != null) {
                    gradeCount = gift.grade.color;
                }
            } else {
                price = 1;
            }
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.reportCoinEvent("send_gift", price * gradeCount);
            return;
        }
        if (id == R.id.gift_select_grade_layout) {
            // The dropdown is built once from the gradeList present at the first tap and is reused
            // afterwards. The picker's own click listener is removed while the popup shows, so a
            // second tap cannot open it again.
            if (this.gradePopup == null) {
                this.gradePopup = GiftUtils.createGradePopup(view, gradeList, getContext(), new ChatGiftFragmentV2GradeClickListener(this));
            }
            Pair<PopupWindow, int[]> popup = this.gradePopup;
            if (popup != null) {
                popup.first.setOnDismissListener(new ChatGiftFragmentV2GradePopupDismissListener(this));
                this.gradePopup.first.showAsDropDown(view, this.gradePopup.second[0], this.gradePopup.second[1]);
                selectGradeArrow.setBackgroundResource(R.drawable.grade_arrow_open);
                selectGradeLayout.setOnClickListener(null);
            }
            return;
        }
        // The first-recharge banner is inflated in setPanelHidden with this fragment as its click
        // listener, and a tap shows the gift operation.
        if (id == R.id.first_recharge_banner) {
            IGiftFragmentOperation operation = giftOperation;
            if (operation != null) {
                operation.show();
            }
        }
    }

    /**
     * 1 when host mode is on and 2 for viewers. This is the last field of every send report.
     */
    final int getSendSource() {
        if (isHost) {
            return 1;
        }
        return 2;
    }

    /**
     * Title of the page in currentPage, or "" when the adapter, its tab list or the index is
     * missing. Any exception also leaves "".
     */
    final String getCurrentTabTitle() {
        String title = "";
        try {
            if (pagerAdapter != null && pagerAdapter.tabs != null && pagerAdapter.tabs.size() > currentPage) {
                title = pagerAdapter.tabs.get(currentPage).title;
            }
        } catch (Exception e) {}
        return title;
    }

    final String getGiftTabId() {
        String tabId = "";
        try {
            if (pagerAdapter != null && pagerAdapter.tabs != null && pagerAdapter.tabs.size() > currentPage) {
                tabId = String.valueOf(pagerAdapter.tabs.get(currentPage).id);
            }
        } catch (Exception e) {}
        return tabId;
    }

    /**
     * Resets the combo only while something is selected, so that selectGift clears the old combo
     * before switching.
     */
    private void stopComboManager() {
        if (currentDisplay != null) {
            ComboManagerV2 manager = this.comboManager;
            if (manager != null) {
                manager.reset();
            }
        }
    }

    /**
     * Does nothing until the bar and both texts are bound. The bar's max is the exp span of the
     * current level and its secondary progress is the exp earned so far. Its primary progress adds
     * the selected gift's exp on top as a preview. For example, start 1000, next 2000, current
     * 1500 and a gift worth 200 give max 1000, secondary 500 and progress 700.
     */
    final void refreshExperienceBar() {
        if (this.experienceBar != null && expMultipleText != null && expProgressText != null) {
            GiftV2 gift = null;
            GiftDisplayObservable.IGiftDisplay display = currentDisplay;
            if (display != null) {
                if (display instanceof GiftV2) {
                    gift = (GiftV2) display;
                } else if (display instanceof GiftBagV2) {
                    gift = ((GiftBagV2) display).gift;
                }
            }
            AccountInfo info = AccountManager.getInstance().getCurrentAccount();
            if (info != null) {
                long max = (int) (info.nextExp - info.levelStartExp);
                long secondary = (int) (info.curExp - info.levelStartExp);
                this.experienceBar.setMax(max);
                if (gift != null) {
                    // The preview adds getGiftExpValue, so a selected grade multiplies the gift's
                    // exp. With no gift the primary progress is 0 and only the earned part shows.
                    long progress = info.curExp - info.levelStartExp + (long) getGiftExpValue(gift);
                    this.experienceBar.setProgress(progress);
                } else {
                    this.experienceBar.setProgress(0L);
                }
                this.experienceBar.setSecondaryProgress(secondary);
            }
            boolean multiplied;
            if (gift != null) {
                double multiple;
                // Star gifts compare exp with the gold converted by gradeRatio. For example,
                // expAdd 30, gold 10 and ratio 2 give 30 / (10 / 2) = 6. A zero ratio or zero gold
                // falls back to 1.
                if (gift.isFinanTypeTarget()) {
                    if (this.gradeRatio != 0.0 && gift.gold != 0) {
                        double exp = gift.expAdd;
                        double gold = gift.gold;
                        multiple = exp / (gold / this.gradeRatio);
                    } else {
                        multiple = 1.0;
                    }
                } else {
                    // Coin gifts use exp per gold with a floor of 1. For example 50 exp at 10 gold
                    // gives 5, while 8 exp at 10 gold gives 0.8 and is raised to 1.
                    double exp = gift.expAdd;
                    int gold = gift.gold;
                    if (gold > 0 && exp > 0.0) {
                        multiple = exp / (double) gold;
                        if (!(multiple > 1.0)) {
                            multiple = 1.0;
                        }
                    } else {
                        multiple = 1.0;
                    }
                }
                String text;
                if (multiple > 1.0) {
                    StringBuilder builder = new StringBuilder("x");
                    // Whole multiples print without decimals, so 5.0 becomes "x5" and 1.5 becomes
                    // "x1.5". String.format rounds to one decimal in the default locale.
                    double rounded = Math.round(multiple);
                    String multipleText = builder.append(rounded - multiple == 0.0 ? String.valueOf((int) multiple)
                            : String.format("%.1f", Double.valueOf(multiple))).toString();
                    expMultipleText.setText(multipleText);
                    // When a multiple applies, the "+" text shows the exp divided by the multiple
                    // and the badge shows the multiple. For example 200 exp at x5 shows "+40" next
                    // to "x5".
                    text = "+" + formatCount((long) (getGiftExpValue(gift) / multiple));
                    multiplied = true;
                } else {
                    text = "+" + formatCount((long) getGiftExpValue(gift));
                    multiplied = false;
                }
                expProgressText.setText(text);
            } else {
                expProgressText.setText("");
                multiplied = false;
            }
            // The badge pops in over 500 ms, scaling 2 → 0.2 → 1.5 → 1 while fading in from 0.2.
            // Without a multiple it is hidden.
            if (multiplied) {
                expMultipleText.setVisibility(View.VISIBLE);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(expMultipleText, View.ALPHA, new float[]{0.2F, 1.0F, 1.0F, 1.0F});
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(expMultipleText, View.SCALE_X, new float[]{2.0F, 0.2F, 1.5F, 1.0F});
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(expMultipleText, View.SCALE_Y, new float[]{2.0F, 0.2F, 1.5F, 1.0F});
                AnimatorSet set = new AnimatorSet();
                set.setDuration(500L);
                set.setInterpolator(new DecelerateInterpolator());
                set.playTogether(scaleX, scaleY, alpha);
                set.start();
            } else {
                expMultipleText.setVisibility(View.GONE);
            }
            GiftExperienceProgressBar bar = this.experienceBar;
            GiftExperienceProgressBar.COLOR color;
            if (multiplied) {
                color = GiftExperienceProgressBar.COLOR.ORANGE;
            } else {
                color = GiftExperienceProgressBar.COLOR.BLUE;
            }
            // The bar is redrawn only when its color actually changes, orange for a multiple and
            // blue otherwise.
            if (bar.color != color) {
                bar.color = color;
                bar.postInvalidate();
            }
            // The packed ARGB value −1 (opaque white) is used with a multiple; another fixed color
            // is used otherwise.
            expProgressText.setTextColor(multiplied ? -1 : -16712193);
        }
    }

    /**
     * Counts below one million print as they are. Millions and billions keep one truncated decimal
     * that is dropped when zero. For example 2,350,000 → "2.3M", 5,000,000 → "5M" and
     * 1,250,000,000 → "1.2B". A negative count reaches the billions branch, so −5 gives "0B".
     */
    private static String formatCount(long count) {
        StringBuffer buffer = new StringBuffer();
        if (count >= 0L && count < 1000000L) {
            return buffer.append(count).toString();
        }
        if (count >= 1000000L && count < 1000000000L) {
            int millions = (int) (count / 1000000L);
            int fraction = (int) (count % 1000000L) / 100000;
            if (fraction == 0) {
                return buffer.append(millions).append("M").toString();
            }
            return buffer.append(millions).append(".").append(fraction).append("M").toString();
        }
        int billions = (int) (count / 1000000000L);
        int fraction = (int) (count % 1000000000L) / 100000000;
        if (fraction == 0) {
            return buffer.append(billions).append("B").toString();
        }
        return buffer.append(billions).append(".").append(fraction).append("B").toString();
    }

    /**
     * With a grade the exp is expAdd times the grade's color, so 20 exp at color 10 gives 200.
     * Without a grade it is plain expAdd, and a null gift gives 0.
     */
    private double getGiftExpValue(GiftV2 gift) {
        if (gift == null) {
            return 0.0;
        }
        GiftGrade grade = this.selectedGrade;
        if (grade != null) {
            double color = grade.color;
            double exp = gift.expAdd;
            return color * exp;
        }
        return gift.expAdd;
    }

    /**
     * Sends the selected item. Panel gifts go through tryClickGift. Bag item type 22 requests the
     * thanksgiving packet and never counts as sent. Other bag items go through sendBagGift. The
     * combo UI appears only for a gift that was sent and passes isFreeGift. The panel report runs
     * even when nothing was sent.
     */
    private void sendSelectedGift(boolean keepGrade) {
        if (currentDisplay == null) {
            return;
        }
        GiftV2 gift = null;
        // The plain send clears the grade before tryClickGift reads it, so price, balance check
        // and grade level all use a single gift.
        if (!keepGrade) {
            selectedGrade = null;
        }
        boolean sent = false;
        GiftDisplayObservable.IGiftDisplay display = currentDisplay;
        if (display instanceof GiftV2) {
            gift = (GiftV2) display;
            sent = tryClickGift(gift);
        } else if (display instanceof GiftBagV2) {
            gift = ((GiftBagV2) display).gift;
            if (((GiftBagV2) currentDisplay).type == 22) {
                sendThanksgivingPacket((GiftBagV2) currentDisplay);
            } else {
                sent = sendBagGift((GiftBagV2) currentDisplay);
            }
        }
        dismissGradePopup();
        if (isFreeGift(gift) && sent) {
            showCombo(currentDisplay);
        }
        ChatGiftReportV2.report(liveId, "2", getTabKey(), getSendPanelType(), getGiftId(), getGiftType(), getTabType(),
                getGradeValue(), "0", getGiftPrice(), "0");
    }

    private void dismissGradePopup() {
        Pair<PopupWindow, int[]> popup = this.gradePopup;
        if (popup != null && popup.first.isShowing()) {
            this.gradePopup.first.dismiss();
        }
    }

    /**
     * Checks run in this order: the first lock flag that matches, then the level, then the tap
     * record, then the balance. Each failed check sends the user to the matching VIP or buy flow
     * and returns false. Passing every check updates the combo and calls sendGift. Any exception
     * is printed and returns false.
     */
    public final boolean tryClickGift(GiftV2 gift) {
        try {
            // The account's createTime field is read as the user's level here, the same value
            // shown as "Lv" in the header.
            long level = AccountManager.getInstance().getCurrentAccount().createTime;
            int gold = AccountManager.getInstance().getCurrentAccount().gold;
            int star = AccountManager.getInstance().getCurrentAccount().star;
            int targetGold = getTargetGold(gift);
            KewlLiveLogger.log("ChatGiftFra:onGiftClick uid: " + AccountManager.getInstance().getUserId() + " uname: "
                    + AccountManager.getInstance().getCurrentAccount().nickname + " vid: " + liveId + level + " currentGold: " + gold
                    + " currentStar: " + star + " targetGold: " + targetGold + " giftStr: " + gift.toString());
            // The lock flags form an else-if chain, so only the first flag that matches is
            // checked. A gift that passes its lock check skips the level check below.
            if (gift.isLocked2()) {
                if (!AccountManager.getInstance().getCurrentAccount().isVip()) {
                    showVipForbidDialog(gift.id);
                    return false;
                }
            } else if (gift.isLocked5()) {
                if (!isVipOne()) {
                    if (buyVipListener != null) {
                        buyVipListener.onVipNotEnough();
                    }
                    return false;
                }
            } else if (gift.isLocked3()) {
                if (!isVipTwo() && !isVipThree()) {
                    if (buyVipListener != null) {
                        buyVipListener.openVipPage(false);
                    }
                    return false;
                }
            } else if (gift.isLocked4()) {
                if (!isVipThree()) {
                    if (buyVipListener != null) {
                        buyVipListener.openVipPage(true);
                    }
                    return false;
                }
            } else if (level < gift.levelRequired || gift.levelRequired == 120) {
                String text = gift.levelRequired == 120
                        ? getResources().getString(level == 120L ? R.string.level_reach_120 : R.string.level_no_reach_120)
                        : getResources().getString(R.string.level_no_reach, Integer.valueOf(gift.levelRequired));
                ToastUtils.show(getActivity(), text, 0);
                return false;
            }
            long currentTimeMillis = System.currentTimeMillis();
            int clickCount;
            // Repeat taps on the same gift since the panel opened raise the count and report the
            // gap in milliseconds, cast to int. Parse failures of the gift id drop only the
            // report.
            if (clickRecords != null && clickRecords.get(gift.id) != null) {
                clickCount = clickRecords.get(gift.id).clickCount + 1;
                long lastTime = clickRecords.get(gift.id).lastTime;
                try {
                    int giftId = Integer.parseInt(gift.id);
                    BaseTracer tracer = new BaseTracerImpl("kewl_70021");
                    tracer.put("kid", giftId);
                    tracer.put("kewld", gold);
                    tracer.put("tag", clickCount);
                    tracer.put("time3", (int) (currentTimeMillis - lastTime));
                    tracer.putString("liveid2", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
                } catch (Exception e) {}
            } else {
                clickCount = 1;
            }
            if (clickRecords != null) {
                GiftClickRecord record = new GiftClickRecord();
                record.clickCount = clickCount;
                record.lastTime = currentTimeMillis;
                clickRecords.put(gift.id, record);
            }
            // Star gifts are checked against the star balance and coin gifts against gold, using
            // getTargetGold. For example grade color 10 on a 99-gold gift needs 990. Hosts also
            // get a short toast, and report 25 is logged for panel gifts.
            if (gift.isFinanTypeTarget()) {
                if (star < targetGold) {
                    notifyStarClick();
                    if (sendTarget != null && currentDisplay != null && currentDisplay instanceof GiftV2) {
                        GiftV2 selected = (GiftV2) currentDisplay;
                        GiftSendReport.report(25, 0, 1, 2, getCurrentTabTitle(), getGiftTabId(), getGridPosition(), selected.id,
                                String.valueOf(selected.gold), 2, selected.img, sendTarget.vid, sendTarget.uid,
                                sendTarget.sendTime, sendTarget.count, sendTarget.expireTime, sendTarget.extraInfo,
                                sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
                    }
                    if (isHost) {
                        CustomToast.showText(getActivity(), getString(R.string.host_gift_send_no_stars), 1000);
                    }
                    return false;
                }
            } else if (gold < targetGold) {
                notifyBuyGold((short) 2, 101);
                if (sendTarget != null && currentDisplay != null && currentDisplay instanceof GiftV2) {
                    GiftV2 selected = (GiftV2) currentDisplay;
                    GiftSendReport.report(25, 0, 1, 2, getCurrentTabTitle(), getGiftTabId(), getGridPosition(), selected.id,
                            String.valueOf(selected.gold), 1, selected.img, sendTarget.vid, sendTarget.uid,
                            sendTarget.sendTime, sendTarget.count, sendTarget.expireTime, sendTarget.extraInfo,
                            sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
                }
                if (isHost) {
                    CustomToast.showText(getActivity(), getString(R.string.chat_gift_send_no_money), 1000);
                }
                return false;
            }
            // The combo is recorded before sendGift, because sendGift reads clickBean.clickCount.
            // The gift's tagImage takes the combo's start-time string.
            recordClick(gift);
            gift.tagImage = clickBean.sendTimeText;
            sendGift((IGiftComBo) gift);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The gift's gold times the selected grade's color, or the plain gold without a grade. It
     * returns 0 for a null gift or a parse failure, and then the balance check in tryClickGift
     * does not block.
     */
    private int getTargetGold(GiftV2 gift) {
        if (gift == null) {
            return 0;
        }
        try {
            if (selectedGrade != null) {
                return selectedGrade.color * Integer.parseInt(String.valueOf(gift.gold));
            }
            return Integer.parseInt(String.valueOf(gift.gold));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private boolean isVipOne() {
        BuyVIPInterface listener = buyVipListener;
        if (listener != null) {
            return listener.isVipOne();
        }
        return false;
    }

    private boolean isVipTwo() {
        BuyVIPInterface listener = buyVipListener;
        if (listener != null) {
            return listener.isVipTwo();
        }
        return false;
    }

    private boolean isVipThree() {
        BuyVIPInterface listener = buyVipListener;
        if (listener != null) {
            return listener.isVipThree();
        }
        return false;
    }

    /**
     * Dismisses the VIP dialog and resyncs the account. A subscription that arrives before the
     * local VIP flag is set marks the account VIP at once. The sync result then refreshes the coin
     * text, but only when it belongs to the same user. For a subscription, tabs are rebuilt, the
     * coin reward dialog follows a second later under the dialog lock, and a subscribe report is
     * logged.
     */
    public final void handleCoinReward(boolean isSubscribed) {
        Dialog dialog = this.vipDialog;
        if (dialog != null && dialog.isShowing()) {
            this.vipDialog.dismiss();
        }
        if (isSubscribed && !AccountManager.getInstance().getCurrentAccount().isVip()) {
            AccountManager.getInstance().getCurrentAccount().isVip = 1;
            AccountActionSdkUtil.syncCurrentAccount(new AsyncActionCallback() {
                @Override
                public final void onResult(int code, Object result) {
                    if (code == 1) {
                        AccountInfo info = (AccountInfo) result;
                        if (info != null && AccountManager.getInstance().getUserId().equals(info.userId)
                                && ChatGiftFragmentV2.this.coinText != null) {
                            ChatGiftFragmentV2.this.coinText.setText("" + info.gold);
                        }
                    }
                }
            }, getDebugTag());
        } else if (AccountManager.getInstance().getCurrentAccount().isVip()) {
            AccountActionSdkUtil.syncCurrentAccount(null, getDebugTag());
        }
        if (isSubscribed) {
            refreshTabs();
            Activity host = this.activity;
            if (host != null && !host.isFinishing()) {
                // The delayed dialog shows only if the lock is free when it runs, and its dismiss
                // listener gives the lock back.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (ChatGiftFragmentV2.this.tryLockDialog()) {
                            Get1000CoinDialog coinDialog = new Get1000CoinDialog(ChatGiftFragmentV2.this.activity);
                            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialogInterface) {
                                    ChatGiftFragmentV2.this.releaseDialogLock();
                                }
                            };
                            if (coinDialog.dialog != null) {
                                coinDialog.dialog.setOnDismissListener(dismissListener);
                            }
                            coinDialog.show();
                        }
                    }
                }, 1000L);
            }
            BaseTracer tracer = new BaseTracerImpl("kewl_vip_subscribe").putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("source", 2);
            tracer.report();
        }
    }

    /**
     * Also forwards the callback to the union top view when that view already exists. Views
     * created later get only the stored field.
     */
    public final void setVcallCallback(BaseVcallControl.GiftVcallHostCallback callback) {
        vcallHostCallback = callback;
        UnionGiftTopView topView = this.unionTopView;
        if (topView != null) {
            topView.setNineBeamCallback(callback);
        }
    }

    /**
     * Host mode changes which gifts are removed at load time, the send-source value, and the
     * no-balance toasts. The union top view is told about it when present.
     */
    public final void enableHostMode() {
        isHost = true;
        UnionGiftTopView topView = this.unionTopView;
        if (topView != null) {
            topView.setHost(true);
        }
    }

    /**
     * Refreshes the union top view when it exists.
     */
    public final void showUnionTop() {
        UnionGiftTopView topView = this.unionTopView;
        if (topView != null) {
            topView.refresh();
        }
    }

    /**
     * Calls the union top view's refreshAudio when it exists.
     */
    public final void hideUnionTop() {
        UnionGiftTopView topView = this.unionTopView;
        if (topView != null) {
            topView.refreshAudio();
        }
    }

    /**
     * Shows the VIP forbid dialog only while the activity is alive, no copy of it is showing and
     * the dialog lock is free. Gravity 17 is Gravity.CENTER, window feature 1 is FEATURE_NO_TITLE,
     * and paint flag 8 underlines the "more" text. The dismiss listener releases the lock and
     * clears the field, so the dialog can show again.
     */
    private void showVipForbidDialog(String giftId) {
        Activity host = this.activity;
        if (host != null && !host.isFinishing()) {
            Dialog dialog = this.vipDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (!tryLockDialog()) {
                    return;
                }
                BuyGoldInterface goldListener = buyGoldListener;
                if (goldListener != null) {
                    goldListener.onBuyGoldRequested();
                }
                this.vipDialog = new MemoryDialog(this.activity, R.style.anchorDialog);
                Window window = this.vipDialog.getWindow();
                window.setGravity(17);
                window.setWindowAnimations(R.style.anchor_dialog_anim);
                this.vipDialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams attributes = window.getAttributes();
                this.vipDialog.onWindowAttributesChanged(attributes);
                this.vipDialog.requestWindowFeature(1);
                this.vipDialog.setContentView(R.layout.dialog_vip_forbid);
                this.vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        ChatGiftFragmentV2.this.releaseDialogLock();
                        ChatGiftFragmentV2.this.vipDialog = null;
                    }
                });
                RelativeLayout layout = (RelativeLayout) this.vipDialog.findViewById(R.id.vip_forbid_layout);
                TextView priceView = (TextView) layout.findViewById(R.id.vip_price);
                BuyVIPInterface vipListener = buyVipListener;
                if (vipListener != null) {
                    priceView.setText(vipListener.getVipPrice());
                }
                TextView moreView = (TextView) layout.findViewById(R.id.more_tv);
                moreView.getPaint().setFlags(8);
                moreView.getPaint().setAntiAlias(true);
                moreView.setOnClickListener(dialogClickListener);
                ((TextView) layout.findViewById(R.id.buy_tv)).setOnClickListener(dialogClickListener);
                ((ImageView) layout.findViewById(R.id.close_iv)).setOnClickListener(dialogClickListener);
                this.vipDialog.show();
                BaseTracer tracer = new BaseTracerImpl("kewl_vip_show").putString("userid2", AccountManager.getInstance().getUserId());
                tracer.put("kid", 2);
                tracer.report();
                new BaseTracerImpl("kewl_vipgift_show").putString("userid2", AccountManager.getInstance().getUserId())
                        .putString("giftid", giftId).report();
            }
        }
    }

    /**
     * Sets both the room id and the current liveId. Call it before the view is created, because
     * the bag fragment receives liveId then.
     */
    public final void setLiveId(String vid) {
        sessionId = vid;
        liveId = vid;
    }

    /**
     * Uid of the default target, not of the current one, or "" when none is set. Comparisons
     * against it tell whether a send goes to the room's own target.
     */
    public final String getTargetId() {
        SendGiftTargetInfo target = this.defaultTarget;
        if (target != null) {
            return target.uid;
        }
        return "";
    }

    /**
     * Makes the target both the fallback and the current receiver.
     */
    public final void setDefaultTarget(SendGiftTargetInfo target) {
        this.defaultTarget = target;
        sendTarget = this.defaultTarget;
    }

    /**
     * The EventBus registration made here lets onEventMainThread receive exp updates; onDestroy
     * removes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return View.inflate(getActivity(), R.layout.chat_gift_viewpager_fragment_v2, null);
    }

    /**
     * Binds all views and listeners, then requests the gift list and schedules fillUi. The root
     * gets an empty click listener so that taps on the panel background are consumed there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        loadingView = view.findViewById(R.id.gift_loading);
        contentRoot = view.findViewById(R.id.content_root);
        // Tapping the PK bar hands the current target to pkSupportListener.
        pkTopbar = new PkGiftTopbar(view.findViewById(R.id.pkLayout), new Function1() {
            @Override
            public final Object invoke(Object o) {
                if (ChatGiftFragmentV2.this.sendTarget != null && ChatGiftFragmentV2.this.pkSupportListener != null) {
                    ChatGiftFragmentV2.this.pkSupportListener.onGiftTargetSelected(ChatGiftFragmentV2.this.sendTarget);
                }
                return Unit.INSTANCE;
            }
        });
        pkTopbar.setVisible(false);
        firstRechargeStub = (ViewStub) view.findViewById(R.id.first_recharge_banner_stub);
        viewPagerContainer = (ViewGroup) view.findViewById(R.id.gift_vp_container);
        giftViewPager = (SlideViewPager) view.findViewById(R.id.gift_view_pager);
        // Page changes update currentPage always, but the per-room saved tab only while the panel
        // is visible.
        giftViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                ChatGiftFragmentV2.this.currentPage = position;
                if (!ChatGiftFragmentV2.this.isHidden) {
                    ChatGiftFragmentV2.this.saveLastTab(position);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {}

            @Override
            public final void onPageScrolled(int position, float offset, int offsetPixels) {}
        });
        // The single bag fragment is built here with the liveId and bagType present at this
        // moment. The pager adapter returns this same instance for the bag tab.
        bagFragment = ChatGiftBagFragmentV2.newInstance(bagGridListener, liveId, bagType);
        bagFragment.giftChangeListener = new ChatGiftBagFragmentV2.OnGiftChangeListener() {
            @Override
            public final void onGiftsLoaded() {
                // Bag loading ends the loading indicator, posted so the work runs on mainHandler.
                ChatGiftFragmentV2.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (ChatGiftFragmentV2.this.loadingView != null) {
                            ChatGiftFragmentV2.this.loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public final GiftDisplayObservable.IGiftDisplay getCurrentDisplay() {
                return ChatGiftFragmentV2.this.currentDisplay;
            }

            // If the selected bag item is among the expired ones, the selection is cleared and the
            // buttons, tip and experience bar reset.
            @Override
            public final void onGiftsExpired(List<GiftDisplayObservable.IGiftDisplay> list) {
                if (ChatGiftFragmentV2.this.currentDisplay != null && list != null
                        && list.contains(ChatGiftFragmentV2.this.currentDisplay)) {
                    ChatGiftFragmentV2.this.clearSelection();
                }
            }

            @Override
            public final void onPinnedGiftChanged(int count) {
                if (ChatGiftFragmentV2.this.buyGoldListener != null) {
                    ChatGiftFragmentV2.this.buyGoldListener.onBuyGoldCount(count);
                }
            }
        };
        // The adapter starts with no tabs, so the pager is empty until fillGiftTabUi hands it a
        // list.
        pagerAdapter = new GiftPagerAdapter(getChildFragmentManager());
        giftViewPager.setAdapter(pagerAdapter);
        tabBar = (ScrollLineTab) view.findViewById(R.id.gift_tabs);
        tabBar.setViewPager(giftViewPager);
        tabBar.setTabs(tabList, 0);
        tabBar.setOnTabClickListener(new ScrollLineTab.OnTabClickListener() {
            @Override
            public final void onTabClick(int position) {
                ChatGiftFragmentV2.this.scrollToTab(position);
            }
        });
        tabLayout = (LinearLayout) view.findViewById(R.id.ll_tab);
        coinLayout = (ViewGroup) view.findViewById(R.id.coin_layout);
        coinLayout.setOnClickListener(coinClickListener);
        view.findViewById(R.id.recharge_btn).setOnClickListener(rechargeClickListener);
        view.findViewById(R.id.recharge_btn_arrow).setOnClickListener(rechargeClickListener);
        coinText = (TextView) coinLayout.findViewById(R.id.coin_info_tv);
        coinText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
        starLayout = (ViewGroup) view.findViewById(R.id.star_layout);
        starLayout.setOnClickListener(starClickListener);
        starText = (TextView) starLayout.findViewById(R.id.star_info_tv);
        starText.setText("" + AccountManager.getInstance().getCurrentAccount().star);
        sendButton = (TextView) view.findViewById(R.id.gift_send_btn);
        sendButton.setOnClickListener(this);
        gradeLayout = view.findViewById(R.id.gift_grade_layout);
        selectGradeLayout = view.findViewById(R.id.gift_select_grade_layout);
        selectGradeLayout.setOnClickListener(this);
        selectGradeText = (TextView) view.findViewById(R.id.gift_select_grade_tv);
        selectGradeArrow = view.findViewById(R.id.gift_select_grade_arrow);
        sendGradeButton = (TextView) view.findViewById(R.id.gift_send_btn_grade);
        sendGradeButton.setOnClickListener(this);
        experienceBar = (GiftExperienceProgressBar) view.findViewById(R.id.gift_progress_bar);
        userLevelText = (TextView) view.findViewById(R.id.gift_user_level);
        updateLevelText();
        expProgressText = (TextView) view.findViewById(R.id.gift_exp_progress);
        expMultipleText = (TextView) view.findViewById(R.id.gift_exp_progress_multiple);
        refreshExperienceBar();
        topFansText = (TextView) view.findViewById(R.id.gift_top_fans);
        topFansText.setMovementMethod(new ScrollingMovementMethod());
        updateTopTip();
        // The list response arrives in onGiftListLoaded, which ends with fillUi.
        requestGiftList(false);
        firstSendGiftBag = ConfigManager.getInstance().getBoolean("first_send_gift_bag", false);
        clickBean = new GiftClickBean();
        // fillUi also runs half a second after creation, for the case where the tab list is
        // already present.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChatGiftFragmentV2.this.fillUi();
            }
        }, 500L);
        Animation animation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_show);
        rootView.startAnimation(animation);
        unionTopView = (UnionGiftTopView) view.findViewById(R.id.union_gift_top);
        unionTopView.setOnModelClickListener(new UnionGiftTopView.OnModelClickListener() {
            @Override
            public final void onTargetClick(SendGiftTargetInfo target) {
                if (ChatGiftFragmentV2.this.hideListener != null && target != null) {
                    HeadIcon icon = new HeadIcon(target.uid, target.name, target.headUrl, null, 2, 0);
                    boolean isSelf = TextUtils.equals(target.uid, AccountManager.getInstance().getUserId());
                    ChatGiftFragmentV2.this.hideListener.onHeadClick(icon, isSelf);
                    InfocUtil.reportHeadClick(target.uid, 2, 2, 4);
                }
            }

            // Switching the call target edits the shared sendTarget in place. The popups and combo
            // are closed but the selection stays.
            @Override
            public final void onUserClick(VCallUser user) {
                ChatGiftFragmentV2.this.sendTarget.uid = user.uid;
                ChatGiftFragmentV2.this.sendTarget.name = user.nickname;
                ChatGiftFragmentV2.this.sendTarget.headUrl = user.face;
                ChatGiftFragmentV2.this.dismissPopups(false);
                if (ChatGiftFragmentV2.this.vcallHostCallback != null) {
                    ChatGiftFragmentV2.this.vcallHostCallback.onTargetSwitched(user.uid);
                }
            }
        });
        unionTopView.setHost(isHost);
        matchGiftView = view.findViewById(R.id.match_gift_view);
        comboStub = (ViewStub) view.findViewById(R.id.gift_combo_new_root);
        // Seeds lastLevel so that only a later rise in level triggers a tab rebuild.
        AccountInfo info = AccountManager.getInstance().getCurrentAccount();
        if (info != null) {
            lastLevel = info.createTime;
        }
        giftSkinLayout = view.findViewById(R.id.gift_skin_layout);
        // Null stands for "no new configuration"; GiftUtils.adjustLayout decides the layout from
        // it.
        adjustLayoutForOrientation((Configuration) null);
        updatePlateEntry();
    }

    /**
     * Shows the panel's turnplate entry while plateEnabled is set; a tap on it goes to
     * plateOpenListener. Before the view exists only the flag is kept.
     */
    public final void updatePlateEntry() {
        // Nothing happens before the root view exists, and the flag set by the caller stays
        // stored.
        if (rootView == null) {
            return;
        }
        // The entry is looked up and its listener set only once. A layout without the entry
        // returns without changing anything.
        if (plateEntry == null) {
            plateEntry = rootView.findViewById(R.id.gift_plate_entry);
            if (plateEntry == null) {
                return;
            }
            plateEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatGiftFragmentV2.this.plateOpenListener != null) {
                        ChatGiftFragmentV2.this.plateOpenListener.onPlateOpen();
                    }
                }
            });
        }
        plateEntry.setVisibility(plateEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Disables the send button, then once per user pulses the first visible bag gift and the send
     * button 800 ms later. The per-user flag is saved by startSendButtonAnimation, so later calls
     * only disable the button.
     */
    public final void onBagGuideShow() {
        setButtonState(ButtonState.STATE_SEND_DISABLED);
        if (ServiceConfigManager.getInstance(activity)
                .getBoolean("has_show_bag_gift_anim_".concat(String.valueOf(AccountManager.getInstance().getUserId())), false)) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The pulse needs a live activity, an added fragment and the bag fragment. Any
                // missing step in the lookup below leaves image null and skips both pulses.
                if (ChatGiftFragmentV2.this.isActivityAlive() && ChatGiftFragmentV2.this.isAdded()
                        && ChatGiftFragmentV2.this.bagFragment != null) {
                    ChatGiftBagFragmentV2 bag = ChatGiftFragmentV2.this.bagFragment;
                    FrescoImageWarpper image;
                    if (bag.recyclerView != null) {
                        // Looks up the first visible bag page, then inside its grid the first
                        // visible item, and takes that item's image when its holder is a gift
                        // cell.
                        int firstPage = bag.layoutManager.findFirstVisibleItemPosition();
                        View pageView = bag.recyclerView.getChildAt(firstPage);
                        if (pageView != null && bag.recyclerView.getChildViewHolder(pageView) != null) {
                            ChatGiftBagFragmentV2.GiftBagViewHolder pageHolder =
                                    (ChatGiftBagFragmentV2.GiftBagViewHolder) bag.recyclerView.getChildViewHolder(pageView);
                            GridLayoutManager gridManager = pageHolder.gridView.getLayoutManage();
                            if (gridManager != null) {
                                int firstItem = gridManager.findFirstVisibleItemPosition();
                                View itemView = pageHolder.gridView.getChildAt(firstItem);
                                RecyclerView.ViewHolder itemHolder;
                                if (itemView != null && pageHolder.gridView.getChildViewHolder(itemView) != null
                                        && (itemHolder = pageHolder.gridView.getChildViewHolder(itemView)) instanceof GiftBagGridView.GiftViewHolder) {
                                    image = ((GiftBagGridView.GiftViewHolder) itemHolder).giftImage;
                                } else {
                                    image = null;
                                }
                            } else {
                                image = null;
                            }
                        } else {
                            image = null;
                        }
                    } else {
                        image = null;
                    }
                    if (image != null) {
                        ChatGiftFragmentV2.this.startSendButtonAnimation();
                        ChatGiftFragmentV2.this.startGiftIconAnimation(image);
                    }
                }
            }
        }, 800L);
    }

    /**
     * Cancels the icon pulse. The button set is cancelled and then started again with
     * animationCancelled set, which the SendPulseEndListener is expected to read.
     */
    private void cancelShakeAnimations() {
        // The icon pulse is cancelled and set to null, while the send button set is kept.
        AnimatorSet iconAnimator = this.gridAnimator;
        if (iconAnimator != null) {
            iconAnimator.cancel();
            this.gridAnimator = null;
        }
        AnimatorSet buttonAnimator = this.sendButtonAnimator;
        if (buttonAnimator != null) {
            animationCancelled = true;
            buttonAnimator.cancel();
            this.sendButtonAnimator.start();
        }
    }

    /**
     * Cancels both pulses and sets both fields to null. Unlike cancelShakeAnimations, it never
     * restarts the send button set.
     */
    private void stopAnimations() {
        AnimatorSet iconAnimator = this.gridAnimator;
        if (iconAnimator != null) {
            iconAnimator.cancel();
            this.gridAnimator = null;
        }
        AnimatorSet buttonAnimator = this.sendButtonAnimator;
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
            this.sendButtonAnimator = null;
        }
    }

    /**
     * The combo view lives in a ViewStub that can only be inflated once, so the manager is created
     * on the first combo and reused. onComboShow hides the send buttons, and onComboReset restores
     * them from currentDisplay along with the experience bar. onComboClick logs report 26 for
     * panel gifts.
     */
    private void showCombo(GiftDisplayObservable.IGiftDisplay display) {
        if (display == null) {
            return;
        }
        if (comboManager == null) {
            comboManager = new ComboManagerV2(comboStub.inflate(), new ComboManagerV2.OnOperationListener() {
                @Override
                public final void onComboShow() {
                    ChatGiftFragmentV2.this.setButtonState(ButtonState.STATE_HIDDEN);
                }

                @Override
                public final void onComboReset() {
                    ChatGiftFragmentV2 fragment = ChatGiftFragmentV2.this;
                    fragment.updateSendButtons((GiftDisplayObservable.IGiftDisplay) fragment.currentDisplay);
                    ChatGiftFragmentV2.this.refreshExperienceBar();
                }

                @Override
                public final void onComboClick(int count) {
                    if (count > 0 && ChatGiftFragmentV2.this.sendTarget != null && ChatGiftFragmentV2.this.currentDisplay != null
                            && ChatGiftFragmentV2.this.currentDisplay instanceof GiftV2) {
                        GiftV2 gift = (GiftV2) ChatGiftFragmentV2.this.currentDisplay;
                        SendGiftTargetInfo target = ChatGiftFragmentV2.this.sendTarget;
                        GiftSendReport.report(26, -1, 1, 2, ChatGiftFragmentV2.this.getCurrentTabTitle(),
                                ChatGiftFragmentV2.this.getGiftTabId(), ChatGiftFragmentV2.this.getGridPosition(), gift.id,
                                String.valueOf(gift.gold), gift.isFinanTypeTarget() ? 2 : 1, gift.img, target.vid,
                                target.uid, target.sendTime, target.count, target.expireTime, target.extraInfo,
                                target.label, target.flags == 1 ? 1 : 2, ChatGiftFragmentV2.this.getSendSource());
                    }
                }
            }, this);
        }
        comboManager.showCombo(display);
    }

    /**
     * Refreshes the bag's pages in place without reloading its contents.
     */
    public final void refreshBagPages() {
        ChatGiftBagFragmentV2 bag = this.bagFragment;
        if (bag != null) {
            bag.refreshPages();
        }
    }

    /** Reloads the bag contents, e.g. after a bag gift is used up. */
    public final void refreshBag() {
        // The reload is skipped while the bag fragment is not added.
        ChatGiftBagFragmentV2 bag = this.bagFragment;
        if (bag != null && bag.isAdded()) {
            bag.loadGiftBag(bagType);
        }
    }

    /**
     * Rebuilds the pages only once tabs have loaded and the pager views exist.
     */
    public final void refreshTabs() {
        if (tabList != null && giftViewPager != null && pagerAdapter != null) {
            fillGiftTabUi();
        }
    }

    /**
     * isFirst is true when the panel opens and false for target changes and view creation. The
     * result returns through onGiftListLoaded.
     */
    public final void requestGiftList(boolean isFirst) {
        GiftsListManagerV2.getInstance().fetchAreaGiftList(liveId, tabKey, this, isFirst);
    }

    /**
     * Maps guide types to a tab type. Types 2 and 4 go to tab type 1. Type 1 goes there only while
     * isGiftLocked is set and bagGifts is non-empty. Type 3 goes to tab type 2. Every other case
     * returns. Types 2 and 4 only switch the tab; types 1 and 3 also select a gift.
     */
    private void showGuideGift(int guideType) {
        if (guideType > 0 && guideType <= 5) {
            List<GiftV2> freeGifts;
            int tabType;
            if ((!isGiftLocked || guideType != 1 || (freeGifts = this.bagGifts) == null || freeGifts.isEmpty())
                    && (guideType != 2 && guideType != 4)) {
                if (guideType == 3) {
                    tabType = 2;
                } else {
                    tabType = -1;
                }
            } else {
                tabType = 1;
            }
            if (tabType == -1) {
                return;
            }
            GiftPagerAdapter adapter = pagerAdapter;
            String tabId;
            // Scrolls to the first tab of the wanted type and keeps its id for selectGift. tabId
            // stays null when no such tab exists or the adapter is empty.
            findTab: {
                if (adapter != null && adapter.getCount() > 0) {
                    List<GiftTabV2> tabs = pagerAdapter.tabs;
                    for (int i = 0; i < tabs.size(); i++) {
                        GiftTabV2 tab = tabs.get(i);
                        if (tab != null && tab.type == tabType) {
                            scrollToTab(i);
                            tabId = String.valueOf(tab.id);
                            break findTab;
                        }
                    }
                }
                tabId = null;
            }
            GiftV2 gift;
            findGift: {
                // Type 1 selects the first free gift that was taken out of tab type 1.
                if (guideType == 1) {
                    List<GiftV2> gifts = this.bagGifts;
                    if (gifts != null && gifts.size() > 0) {
                        gift = this.bagGifts.get(0);
                    } else {
                        gift = null;
                    }
                } else if (guideType == 3) {
                    // Type 3 picks the first gift with levelRequired 3 from the first tab of type
                    // 2. It stays null when that tab or gift is missing.
                    List<GiftTabV2> tabs = this.tabList;
                    List<GiftV2> tabGifts = null;
                    if (tabs != null && tabs.size() > 0 && isActivityAlive()) {
                        for (GiftTabV2 tab : this.tabList) {
                            if (tab != null && tab.type == 2) {
                                tabGifts = tab.gifts;
                                break;
                            }
                        }
                    }
                    ArrayList<GiftV2> list = (ArrayList<GiftV2>) tabGifts;
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            gift = list.get(i);
                            if (gift != null && gift.levelRequired == 3) {
                                break findGift;
                            }
                        }
                        gift = null;
                    } else {
                        gift = null;
                    }
                } else {
                    gift = null;
                }
            }
            if (guideType == 1 || guideType == 3) {
                // selectGift ignores null, so a guide without a gift only moves the tab. The
                // guided gift is flagged hidden after selection.
                selectGift(gift, tabId, true);
                if (gift != null) {
                    gift.hidden = true;
                }
                if (guideType == 1) {
                    if (isActivityAlive()) {
                        // Adds a 50 dp ring at the panel's bottom-end corner (gravity 8388693 is
                        // Gravity.BOTTOM | Gravity.END) with −10 dp bottom and 8 dp end margins.
                        // It scales 1 → 2 while fading to 0 over one second and plays twice. A
                        // previous ring animation is cancelled first, and the end listener
                        // receives the added view.
                        ImageView strokeView = new ImageView(getContext());
                        strokeView.setBackgroundResource(R.drawable.guide_gift_white_stroke);
                        ((ViewGroup) rootView).addView(strokeView);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) strokeView.getLayoutParams();
                        layoutParams.width = DimenUtils.dpToPx(50.0F);
                        layoutParams.height = DimenUtils.dpToPx(50.0F);
                        layoutParams.gravity = 8388693;
                        layoutParams.bottomMargin = DimenUtils.dpToPx(-10.0F);
                        layoutParams.setMarginEnd(DimenUtils.dpToPx(8.0F));
                        strokeView.setLayoutParams(layoutParams);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(strokeView, View.ALPHA,
                                new float[]{0.8F, 1.0F, 1.0F, 0.8F, 0.0F});
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(strokeView, View.SCALE_X,
                                new float[]{1.0F, 1.25F, 1.5F, 1.75F, 2.0F});
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(strokeView, View.SCALE_Y,
                                new float[]{1.0F, 1.25F, 1.5F, 1.75F, 2.0F});
                        alpha.setRepeatCount(1);
                        scaleX.setRepeatCount(1);
                        scaleY.setRepeatCount(1);
                        AnimatorSet previous = this.badgeAnimator;
                        if (previous != null) {
                            previous.cancel();
                            this.badgeAnimator = null;
                        }
                        this.badgeAnimator = new AnimatorSet();
                        this.badgeAnimator.setDuration(1000L);
                        this.badgeAnimator.addListener(new ChatGiftFragmentV2BadgeViewRemoveListener(this, strokeView));
                        this.badgeAnimator.playTogether(alpha, scaleX, scaleY);
                        this.badgeAnimator.start();
                    }
                    // The match overlay sends the guided gift with the grade cleared, hides
                    // itself, stops both guide animations and clears the pending guide.
                    matchGiftView.setVisibility(View.VISIBLE);
                    matchGiftView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatGiftFragmentV2.this.sendSelectedGift(false);
                            if (ChatGiftFragmentV2.this.matchGiftView != null) {
                                ChatGiftFragmentV2.this.matchGiftView.setVisibility(View.GONE);
                            }
                            if (ChatGiftFragmentV2.this.badgeAnimator != null) {
                                ChatGiftFragmentV2.this.badgeAnimator.cancel();
                            }
                            if (ChatGiftFragmentV2.this.guideAnimator != null) {
                                ChatGiftFragmentV2.this.guideAnimator.cancel();
                            }
                            ChatGiftFragmentV2.this.pendingTabType = -1;
                        }
                    });
                }
            }
        }
    }

    /** Selects a gift handed in from outside the panel, as if tapped on the current tab. */
    public final void selectGift(IGiftComBo combo) {
        // Non-display combos are ignored. The tab id is taken from the page in currentPage.
        if (combo instanceof GiftDisplayObservable.IGiftDisplay) {
            selectGift((GiftDisplayObservable.IGiftDisplay) combo, getGiftTabId(), true);
        }
    }

    /**
     * Bag items of gift or lucky type go to the free danmaku listener, type 18 opens the compound
     * dialog, animationType 3000 goes to the bonus listener, and isLocked10 gifts dismiss the gift
     * operation. None of these change the selection. Picking the current display again skips these
     * routes and steps the grade.
     */
    private void selectGift(GiftDisplayObservable.IGiftDisplay display, String tabId, boolean fromClick) {
        if (display == null) {
            return;
        }
        GiftDisplayObservable.IGiftDisplay previous = currentDisplay;
        GiftGrade grade = null;
        GiftV2 gift;
        boolean sameGift;
        if (display == previous) {
            if (display instanceof GiftBagV2) {
                gift = ((GiftBagV2) display).gift;
            } else if (display instanceof GiftV2) {
                gift = (GiftV2) display;
            } else {
                gift = null;
            }
            sameGift = true;
        } else {
            if (display instanceof GiftBagV2) {
                GiftBagV2 bagGift = (GiftBagV2) display;
                if (BagProduct.isGiftType(bagGift.type)) {
                    SendFreeDanmakuInterface danmakuListener = freeDanmakuListener;
                    if (danmakuListener != null) {
                        danmakuListener.sendFreeDanmaku(bagGift.bagItem);
                    }
                    return;
                }
                if (BagProduct.isLuckyType(bagGift.type)) {
                    SendFreeDanmakuInterface danmakuListener = freeDanmakuListener;
                    if (danmakuListener != null) {
                        danmakuListener.sendFreeDanmaku(bagGift);
                    }
                    return;
                }
                if (bagGift.type == 18) {
                    showCompoundDialog(bagGift);
                    return;
                }
                gift = bagGift.gift;
            } else if (display instanceof GiftV2) {
                gift = (GiftV2) display;
                if (gift.animationType == 3000) {
                    OnBonusClickListener listener = bonusClickListener;
                    if (listener != null) {
                        listener.onBonusClick();
                    }
                    return;
                }
                if (gift.isLocked10()) {
                    IGiftFragmentOperation operation = giftOperation;
                    if (operation != null) {
                        operation.dismiss();
                    }
                    return;
                }
            } else {
                gift = null;
            }
            sameGift = false;
        }
        // The report runs before currentDisplay changes, so the gift, price and grade it logs are
        // those of the previous selection.
        ChatGiftReportV2.report(liveId, "2", getTabKey(), getSendPanelType(), getGiftId(), getGiftType(), getTabType(),
                getGradeValue(), "-1", getGiftPrice(), "0");
        try {
            stopComboManager();
            currentDisplay = display;
            if (!sameGift) {
                updateTopTip();
            }
            // A display without a gift becomes current but leaves the buttons, grade and bar
            // untouched.
            if (gift == null) {
                return;
            }
            GiftPopupWindowManager.getInstance().updateGift(gift.id, gift);
            if (displayObservable != null) {
                displayObservable.show(display, tabId, sameGift);
            }
            // Grades cycle downward through the list. With four grades, repeat taps give counts 1,
            // 2, 3, 4, 1… and grades at indices 3, 2, 1, 0, 3. A new selection or a non-click
            // selection starts at count 1 with the last grade. Gifts that are not batch-eligible
            // get count 0 and no grade.
            if (gradeList != null && !gradeList.isEmpty() && GiftUtils.isBatchEligible(gift)) {
                int size = gradeList.size();
                if (fromClick && display.getCount() != 0) {
                    int count = (display.getCount() + 1) % size;
                    if (count == 0) {
                        display.setCount(size);
                        grade = gradeList.get(0);
                    } else {
                        display.setCount(count);
                        grade = gradeList.get(size - count);
                    }
                } else {
                    display.setCount(1);
                    grade = gradeList.get(size - 1);
                }
            } else {
                display.setCount(0);
            }
            display.setGrade(grade);
            selectedGrade = grade;
            if (displayObservable != null) {
                displayObservable.updateDisplay(display);
            }
            updateSendButtons(currentDisplay);
            refreshExperienceBar();
            if (!sameGift) {
                // Animation resources are fetched only when the selection changes, not on repeat
                // taps.
                preloadGiftResource(gift);
            }
            if (sendTarget != null) {
                GiftSendReport.report(21, -1, 1, 2, getCurrentTabTitle(), getGiftTabId(), getGridPosition(), gift.id,
                        String.valueOf(gift.gold), gift.isFinanTypeTarget() ? 2 : 1, gift.img, sendTarget.vid,
                        sendTarget.uid, sendTarget.sendTime, sendTarget.count, sendTarget.expireTime,
                        sendTarget.extraInfo, sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
                // Remembers the display per room so that the next tab rebuild for this vid can
                // mark it as selected.
                if (!lastVisibilityMap.containsKey(sendTarget.vid)) {
                    lastVisibilityMap.put(sendTarget.vid, new LastVisibilityBean(-1, display));
                }
                lastVisibilityMap.get(sendTarget.vid).gift = display;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a gift was handled or an exception was caught; the early returns
        // above skip it.
        cancelShakeAnimations();
    }

    /**
     * Starts a silent, unzipped, priority-1 download keyed by the gift id. Engine, frame and
     * sticker animation types each pick a resource type, and stickers also skip the MD5 check and
     * resuming. Other animation types, type 0 and an empty URL download nothing.
     */
    private static void preloadGiftResource(GiftV2 gift) {
        if (gift != null && gift.animationType != 0 && !TextUtils.isEmpty(gift.resourceUrl)) {
            DownloadInfo.Builder builder = new DownloadInfo.Builder(gift.resourceUrl);
            builder.id = gift.id;
            builder.showNotification = false;
            builder.unzip = true;
            builder.priority = 1;
            DownloadInfo info = builder.build();
            switch (gift.animationType) {
                case 4101:
                case 1000:
                case 1001:
                case 1005:
                    info.type = "engineSrc";
                    info.showNotification = false;
                    break;
                case 1002:
                case 1003:
                case 1004:
                case 6500:
                case 6600:
                case 6700:
                    info.type = "frameSrc";
                    info.showNotification = false;
                    break;
                case 5000:
                    info.type = "stickerSrc";
                    info.showNotification = false;
                    info.checkMd5 = false;
                    info.resumable = false;
                    break;
                default:
                    return;
            }
            DownloadUtil.getInstance();
            DownloadUtil.enqueue(info);
        }
    }

    /**
     * Clears the selection and tells all pages through the observable. The buttons go back to
     * disabled and the tip and bar are redrawn.
     */
    final void clearSelection() {
        currentDisplay = null;
        GiftDisplayObservable observable = this.displayObservable;
        if (observable != null) {
            observable.clear();
        }
        updateSendButtons((GiftDisplayObservable.IGiftDisplay) null);
        updateTopTip();
        refreshExperienceBar();
    }

    /**
     * No gift disables the send button and clears the grade. A batch-eligible gift with a selected
     * grade and loaded grades shows the grade controls with the grade's color. Anything else
     * clears the grade and enables the plain send.
     */
    private void updateSendButtons(GiftDisplayObservable.IGiftDisplay display) {
        GiftV2 gift;
        if (display instanceof GiftBagV2) {
            gift = ((GiftBagV2) display).gift;
        } else if (display instanceof GiftV2) {
            gift = (GiftV2) display;
        } else {
            gift = null;
        }
        if (gift == null) {
            selectedGrade = null;
            setButtonState(ButtonState.STATE_SEND_DISABLED);
            return;
        }
        List<GiftGrade> grades = this.gradeList;
        if (grades != null && !grades.isEmpty() && GiftUtils.isBatchEligible(gift) && selectedGrade != null) {
            setButtonState(ButtonState.STATE_GRADE);
            selectGradeText.setText(String.valueOf(selectedGrade.color));
            selectGradeArrow.setBackgroundResource(R.drawable.grade_arrow_close);
            return;
        }
        selectedGrade = null;
        setButtonState(ButtonState.STATE_SEND_ENABLED);
    }

    /**
     * Accepts ButtonState values 1 to 4: 1 hides both controls, 2 shows a disabled send, 3 an
     * enabled send, and 4 the grade controls only. Other values and unbound views change nothing.
     */
    private void setButtonState(int state) {
        if (sendButton != null && gradeLayout != null) {
            switch (state) {
                case 1:
                    sendButton.setVisibility(View.GONE);
                    gradeLayout.setVisibility(View.GONE);
                    return;
                case 2:
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(false);
                    gradeLayout.setVisibility(View.GONE);
                    return;
                case 3:
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(true);
                    gradeLayout.setVisibility(View.GONE);
                    return;
                case 4:
                    sendButton.setVisibility(View.GONE);
                    gradeLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A successful merge in the compound dialog opens the turnplate through plateOpenListener.
     */
    private void showCompoundDialog(GiftBagV2 bagGift) {
        new FragmentCompundDialog(activity, bagGift, mainHandler, new FragmentCompundDialog.OnGiftMergeCallBack() {
            @Override
            public final void onGiftMerged() {
                if (ChatGiftFragmentV2.this.plateOpenListener != null) {
                    ChatGiftFragmentV2.this.plateOpenListener.onPlateOpen();
                }
            }
        }).show();
    }

    /**
     * The top line is chosen in this order: the first-recharge banner, then the union top view for
     * call targets, then the PK bar in PK mode, then the selected gift's lock reason or tip, then
     * the eat-game hint, then tipText. When none applies the line is hidden. Nothing changes
     * unless the fans text exists and the activity and fragment are alive.
     */
    public final void updateTopTip() {
        if (topFansText != null) {
            Activity host = this.activity;
            if (host != null && !host.isFinishing() && !this.activity.isDestroyed() && isAdded()) {
                if (isFirstRechargeShown) {
                    topFansText.setVisibility(View.GONE);
                    View banner = this.firstRechargeBanner;
                    if (banner != null) {
                        banner.setVisibility(View.VISIBLE);
                    }
                    TextView bannerText = this.firstRechargeText;
                    if (bannerText != null) {
                        FirstRechargeManager.setPriceHighlight(bannerText);
                    }
                    return;
                }
                topFansText.setVisibility(View.VISIBLE);
                View banner = this.firstRechargeBanner;
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
                if (isVcallTarget()) {
                    UnionGiftTopView topView = this.unionTopView;
                    if (topView != null) {
                        topView.setVisibility(View.VISIBLE);
                        topFansText.setVisibility(View.GONE);
                    }
                    return;
                }
                if (pkGameMode) {
                    updatePkTopbar();
                    return;
                }
                GiftDisplayObservable.IGiftDisplay display = currentDisplay;
                if (display == null) {
                    topFansText.setVisibility(View.VISIBLE);
                    if (pkGameMode) {
                        topFansText.setText(R.string.pkgame_live_gift_top);
                        return;
                    }
                    if (isEatGameStarted) {
                        topFansText.setText(R.string.eatgame_sendgift_hint);
                        return;
                    }
                    if (hasTipText && !TextUtils.isEmpty(tipText)) {
                        topFansText.setText(tipText);
                        return;
                    }
                    topFansText.setVisibility(View.GONE);
                    return;
                }
                if (!(display instanceof GiftV2) && !(display instanceof GiftBagV2)) {
                    topFansText.setVisibility(View.GONE);
                    return;
                }
                topFansText.setVisibility(View.VISIBLE);
                GiftDisplayObservable.IGiftDisplay selected = currentDisplay;
                String tip = null;
                GiftV2 gift;
                if (selected instanceof GiftV2) {
                    gift = (GiftV2) selected;
                } else if (selected instanceof GiftBagV2) {
                    gift = ((GiftBagV2) selected).gift;
                } else {
                    gift = null;
                }
                String lockReason;
                if (gift != null) {
                    tip = gift.tipContent;
                    lockReason = GiftUtils.getLockReason(gift, isVipOne(), isVipTwo(), isVipThree(),
                            AccountManager.getInstance().getCurrentAccount().createTime);
                } else {
                    lockReason = null;
                }
                if (TextUtils.isEmpty(tip) && TextUtils.isEmpty(lockReason)) {
                    if (isEatGameStarted) {
                        topFansText.setText(R.string.eatgame_sendgift_hint);
                        return;
                    }
                    if (hasTipText && !TextUtils.isEmpty(tipText)) {
                        topFansText.setText(tipText);
                        return;
                    }
                    topFansText.setVisibility(View.GONE);
                    return;
                }
                // A lock reason takes the place of the gift's own tip.
                String text = TextUtils.isEmpty(lockReason) ? tip : lockReason;
                topFansText.setText(text);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation(newConfig);
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which centers the tab row (gravity
     * 17). Any other value centers it only vertically (gravity 16).
     */
    private void adjustLayoutForOrientation(Configuration configuration) {
        ViewGroup container = viewPagerContainer;
        if (container != null && giftViewPager != null) {
            GiftUtils.adjustLayout(configuration, container, new GiftUtils.OnResetLayoutParams() {
                @Override
                public final void onResetLayout(int orientation) {
                    if (orientation == 2) {
                        if (ChatGiftFragmentV2.this.tabLayout != null) {
                            ChatGiftFragmentV2.this.tabLayout.setGravity(17);
                            return;
                        }
                    } else if (ChatGiftFragmentV2.this.tabLayout != null) {
                        ChatGiftFragmentV2.this.tabLayout.setGravity(16);
                    }
                }
            });
        }
    }

    /**
     * Replaces the activity that the next tab rebuild should select. setPanelHidden rebuilds tabs
     * when it is set and clears it at the end of every call, so it must be set before the panel
     * opens.
     */
    public final void setActivityInfo(int type, String title, String subTitle, Object extra) {
        this.activityInfo = new GiftActivityInfo();
        GiftActivityInfo info = this.activityInfo;
        info.type = type;
        info.title = title;
        info.subTitle = subTitle;
        info.extra = extra;
    }

    /**
     * Appends the entry unless an equal one is already stored.
     */
    public final void addActivityInfo(int type, String title, String subTitle, Object extra) {
        if (activityInfoList == null) {
            return;
        }
        GiftActivityInfo info = new GiftActivityInfo();
        info.type = type;
        info.title = title;
        info.subTitle = subTitle;
        info.extra = extra;
        for (GiftActivityInfo existing : activityInfoList) {
            if (info.equals(existing)) {
                return;
            }
        }
        activityInfoList.add(info);
    }

    /**
     * −1000 is the bag tab's type, saved as index 0. Other types are saved at their position, and
     * a type that is not found saves −1, which getLastTabIndex treats as no saved tab. The panel
     * then opens.
     */
    public final void selectTab(int tabType) {
        if (tabType == -1000) {
            saveLastTab(0);
        } else {
            saveLastTab(findTabPosition(tabType));
        }
        setPanelHidden(false);
    }

    private int findTabPosition(int tabType) {
        List<GiftTabV2> tabs = pagerAdapter.tabs;
        for (int i = 0; i < tabs.size(); i++) {
            GiftTabV2 tab = tabs.get(i);
            if (tab != null && tab.type == tabType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Nothing happens before onViewCreated. Opening sizes the bar, refreshes balances, tabs and
     * guides, resets tap records, requests the list and logs. Closing passes the combo's last gift
     * to hideListener, clears the guide overlay and popups, and clears the selection. Both paths
     * animate the root, clear activityInfo, let popups show only while visible and stop the
     * pulses.
     */
    public final void setPanelHidden(boolean hidden) {
        View root = rootView;
        boolean noRoot = root == null;
        KewlLiveLogger.log("GiftPanel", "=== hide start === ".concat(String.valueOf(noRoot)));
        if (noRoot) {
            return;
        }
        isHidden = hidden;
        Animation animation;
        if (!hidden) {
            rootView.setVisibility(View.VISIBLE);
            contentRoot.setBackgroundColor(-1291845632);
            // The bar width is 75% of the screen height in landscape and 60% of the screen width
            // otherwise, so a 1080 px wide portrait screen gets 648 px.
            if (GiftUtils.isLandscape()) {
                setProgressBarWidth((int) (DimenUtils.getScreenHeight() * 0.75F));
            } else {
                setProgressBarWidth((int) (DimenUtils.getScreenWidth() * 0.6F));
            }
            refreshBagPages();
            if (!pkGameMode) {
                try {
                    pkTopbar.setVisible(false);
                } catch (Exception e) {
                    KewlLiveLogger.log("GiftPanel", "=== hide exception ===" + e.toString());
                }
            }
            // Eat game, PK mode and a pending activity all change the tab set or the selected tab,
            // so only these force a rebuild before the list reload.
            if (isEatGameStarted || pkGameMode || activityInfo != null) {
                refreshTabs();
            }
            // Guide types 1 to 4 play now; otherwise the one-time version guide is tried.
            int pending = pendingTabType;
            if (pending > 0 && pending != 5) {
                showGuideGift(pending);
            } else {
                showVersionGuide();
            }
            BaseTracer tracer = new BaseTracerImpl("kewl_freecoins");
            tracer.put("action", 1);
            tracer.putString("vid", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
            animation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation anim) {
                    // At the end of the show animation the union top view is set up for call
                    // targets and cleared of target info for all others.
                    ChatGiftFragmentV2.this.rootView.setVisibility(View.VISIBLE);
                    if (ChatGiftFragmentV2.this.isVcallTarget()) {
                        ChatGiftFragmentV2.this.unionTopView.setVisibility(View.VISIBLE);
                        ChatGiftFragmentV2.this.unionTopView.setTargetInfo(ChatGiftFragmentV2.this.sendTarget,
                                ChatGiftFragmentV2.this.bagType);
                        ChatGiftFragmentV2.this.topFansText.setVisibility(View.GONE);
                    } else {
                        ChatGiftFragmentV2.this.unionTopView.setVisibility(View.GONE);
                        ChatGiftFragmentV2.this.unionTopView.setTargetInfo(null, ChatGiftFragmentV2.this.bagType);
                    }
                    ChatGiftFragmentV2.this.rootView.requestFocus();
                }

                @Override
                public final void onAnimationRepeat(Animation anim) {}

                @Override
                public final void onAnimationStart(Animation anim) {}
            });
            // Tap records start fresh on every open, so the interval report never spans two
            // openings.
            HashMap<String, GiftClickRecord> records = this.clickRecords;
            if (records == null) {
                this.clickRecords = new HashMap<>();
            } else {
                records.clear();
            }
            TextView coin = this.coinText;
            if (coin != null) {
                coin.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
            }
            TextView star = this.starText;
            if (star != null) {
                star.setText("" + AccountManager.getInstance().getCurrentAccount().star);
            }
            new BaseTracerImpl("kewl_70041").report();
            requestGiftList(true);
            GiftClickBean bean = this.clickBean;
            if (bean != null) {
                bean.reset();
            }
            GiftFraHideListener listener = this.hideListener;
            if (listener != null) {
                listener.onPanelHide();
            }
            IGiftFragmentOperation operation = giftOperation;
            // The first-recharge banner stub is inflated on the first onShow and reused later.
            // Both callbacks only flip isFirstRechargeShown and redraw the top line.
            FirstRechargeManager.updateGiftBannerVisibility(operation != null ? operation.isShowing() : false,
                    new FirstRechargeManager.GiftBannerInterface() {
                @Override
                public final void onShow() {
                    if (ChatGiftFragmentV2.this.firstRechargeBanner == null) {
                        ChatGiftFragmentV2 fragment = ChatGiftFragmentV2.this;
                        fragment.firstRechargeBanner = fragment.firstRechargeStub.inflate();
                        fragment.firstRechargeText = (TextView) fragment.firstRechargeBanner.findViewById(R.id.first_recharge_tv);
                        fragment.firstRechargeBanner.setOnClickListener(ChatGiftFragmentV2.this);
                    }
                    ChatGiftFragmentV2.this.isFirstRechargeShown = true;
                    ChatGiftFragmentV2.this.updateTopTip();
                }

                @Override
                public final void onHide() {
                    ChatGiftFragmentV2.this.isFirstRechargeShown = false;
                    ChatGiftFragmentV2.this.updateTopTip();
                }
            });
            ChatGiftReportV2.report(liveId, "2", getTabKey(), getSendPanelType(), getGiftId(), getGiftType(), getTabType(),
                    getGradeValue(), "-1", getGiftPrice(), "0");
            if (sendTarget != null) {
                GiftSendReport.report(2, -1, 1, 2, "", "", -1, "", "-1", -1, "", sendTarget.vid, sendTarget.uid,
                        sendTarget.sendTime, sendTarget.count, sendTarget.expireTime, sendTarget.extraInfo,
                        sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
            }
        } else {
            // Hiding resets the success-report source to 1.
            reportSource = 1;
            animation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation anim) {
                    ChatGiftFragmentV2.this.rootView.setVisibility(View.GONE);
                    ChatGiftFragmentV2.this.contentRoot.setBackground(null);
                    ChatGiftFragmentV2.this.clearSelection();
                }

                @Override
                public final void onAnimationRepeat(Animation anim) {}

                @Override
                public final void onAnimationStart(Animation anim) {}
            });
            GiftFraHideListener listener = this.hideListener;
            if (listener != null) {
                GiftClickBean bean = this.clickBean;
                // Only the last gift of a panel combo is passed. sendBagGift clears it, so bag
                // sends pass null.
                listener.onPanelHideWithGift(bean == null ? null : bean.lastGift);
            }
            matchGiftView.setVisibility(View.GONE);
            matchGiftView.setOnClickListener(null);
            pendingTabType = -1;
            // The selection is cleared now, and again when the hide animation ends.
            dismissPopups(true);
        }
        rootView.startAnimation(animation);
        activityInfo = null;
        // Preview popups are allowed only while the panel is visible.
        GiftPopupWindowManager.getInstance().canShow = !hidden;
        KewlLiveLogger.log("GiftPanel", "=== hide end ===");
        stopAnimations();
    }

    private void setProgressBarWidth(int width) {
        GiftExperienceProgressBar bar = this.experienceBar;
        if (bar != null) {
            ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
            layoutParams.width = width;
            this.experienceBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Closes the grade dropdown and the preview. It clears the selection only when asked, and
     * always resets the combo.
     */
    private void dismissPopups(boolean clearSelection) {
        dismissGradePopup();
        GiftPopupWindowManager.getInstance().dismissPreview();
        if (clearSelection) {
            clearSelection();
        }
        resetCombo();
    }

    /**
     * Id of the page in the pager's current item, or "nil" for the bag tab (type −1000), for a
     * missing page or after an exception.
     */
    public final String getTabKey() {
        String key = "nil";
        try {
            if (giftViewPager != null && pagerAdapter != null) {
                int currentItem = giftViewPager.getCurrentItem();
                List<GiftTabV2> tabs = pagerAdapter.tabs;
                if (tabs != null && currentItem < tabs.size()) {
                    if (tabs.get(currentItem).type == -1000) {
                        return "nil";
                    }
                    key = String.valueOf(tabs.get(currentItem).id);
                }
            }
        } catch (Exception e) {}
        return key;
    }

    /**
     * "1" for a star gift, "2" for any other gift, whether from the panel or the bag, and "0" when
     * nothing is selected.
     */
    public final String getSendPanelType() {
        try {
            if (currentDisplay == null) {
                return "0";
            }
            if (currentDisplay instanceof GiftV2) {
                if (((GiftV2) currentDisplay).isFinanTypeTarget()) {
                    return "1";
                }
                return "2";
            }
            if (currentDisplay instanceof GiftBagV2) {
                GiftV2 gift = ((GiftBagV2) currentDisplay).gift;
                if (gift != null && gift.isFinanTypeTarget()) {
                    return "1";
                }
                return "2";
            }
        } catch (Exception e) {}
        return "0";
    }

    /**
     * Id of the selected gift, including the gift inside a bag item, or "nil".
     */
    public final String getGiftId() {
        String id = "nil";
        try {
            if (currentDisplay == null) {
                return "nil";
            }
            if (currentDisplay instanceof GiftV2) {
                return ((GiftV2) currentDisplay).id;
            }
            if (currentDisplay instanceof GiftBagV2) {
                GiftV2 gift = ((GiftBagV2) currentDisplay).gift;
                if (gift == null) {
                    return "nil";
                }
                id = gift.id;
            }
        } catch (Exception e) {}
        return id;
    }

    /**
     * Returns the selected gift's img field, or "nil".
     */
    public final String getGiftType() {
        String img = "nil";
        try {
            if (currentDisplay == null) {
                return "nil";
            }
            if (currentDisplay instanceof GiftV2) {
                return ((GiftV2) currentDisplay).img;
            }
            if (currentDisplay instanceof GiftBagV2) {
                GiftV2 gift = ((GiftBagV2) currentDisplay).gift;
                if (gift == null) {
                    return "nil";
                }
                img = gift.img;
            }
        } catch (Exception e) {}
        return img;
    }

    /**
     * Title of the current page, "nil" for the bag tab or a missing page.
     */
    public final String getTabType() {
        String title = "nil";
        try {
            if (giftViewPager != null && pagerAdapter != null) {
                int currentItem = giftViewPager.getCurrentItem();
                List<GiftTabV2> tabs = pagerAdapter.tabs;
                if (tabs != null && currentItem < tabs.size()) {
                    if (tabs.get(currentItem).type == -1000) {
                        return "nil";
                    }
                    title = String.valueOf(tabs.get(currentItem).title);
                }
            }
        } catch (Exception e) {}
        return title;
    }

    /**
     * Level of the selected grade as text, "nil" without one.
     */
    public final String getGradeValue() {
        String value = "nil";
        try {
            if (selectedGrade == null) {
                return "nil";
            }
            value = String.valueOf(selectedGrade.level);
        } catch (Exception e) {}
        return value;
    }

    /**
     * Gold of the selected gift as text, "0" when none.
     */
    public final String getGiftPrice() {
        String price = "0";
        try {
            if (currentDisplay == null) {
                return "0";
            }
            if (currentDisplay instanceof GiftV2) {
                return String.valueOf(((GiftV2) currentDisplay).gold);
            }
            if (currentDisplay instanceof GiftBagV2) {
                GiftV2 gift = ((GiftBagV2) currentDisplay).gift;
                if (gift == null) {
                    return "0";
                }
                price = String.valueOf(gift.gold);
            }
        } catch (Exception e) {}
        return price;
    }

    /**
     * Resets the combo UI, which in turn brings back the send buttons through onComboReset.
     */
    final void resetCombo() {
        ComboManagerV2 manager = this.comboManager;
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * Acts only while an eat game is running, turning it off through setEatGameStarted.
     */
    public final void hideEatGameTab() {
        if (!isEatGameStarted) {
            return;
        }
        isEatGameStarted = false;
        new StringBuilder("hideEatGameTab   eatGameIsStart:").append(isEatGameStarted);
        setEatGameStarted(false);
    }

    /**
     * Changing the eat-game state clears the selection and rebuilds the tabs, because type 4 tabs
     * are shown only during the game.
     */
    public final void setEatGameStarted(boolean started) {
        this.isEatGameStarted = started;
        clearSelection();
        refreshTabs();
        updateTopTip();
    }

    /**
     * Runs the rebuild through CommonsSDK.runOnHandler on mainHandler. It stops when no tabs have
     * loaded or the activity or fragment is gone.
     */
    private void fillUi() {
        CommonsSDK.runOnHandler(mainHandler, new Runnable() {
            @Override
            public final void run() {
                KewlLiveLogger.log("GiftPanel", "=== fillUi start ===");
                new StringBuilder("ChatGiftFragmentV2::fillUi tabSize=")
                        .append(ChatGiftFragmentV2.this.tabList == null ? "-1"
                        : (Object) Integer.valueOf(ChatGiftFragmentV2.this.tabList.size()));
                if (ChatGiftFragmentV2.this.tabList == null) {
                    return;
                }
                if (ChatGiftFragmentV2.this.activity != null && !ChatGiftFragmentV2.this.activity.isFinishing()
                        && !ChatGiftFragmentV2.this.activity.isDestroyed() && ChatGiftFragmentV2.this.isAdded()) {
                    if (!ChatGiftFragmentV2.this.isEatGameStarted) {
                        ChatGiftFragmentV2.this.hideEatGameTab();
                    }
                    ChatGiftFragmentV2.this.fillGiftTabUi();
                }
            }
        });
    }

    /**
     * Builds a new page list every time. Index 0 is a bag tab of type −1000, followed by copies of
     * every tab that has gifts, with type 4 kept only during an eat game. One page is then marked
     * as selected and given the room's last display.
     */
    private void fillGiftTabUi() {
        KewlLiveLogger.log("GiftPanel", "=== fillGiftTabUI start ===");
        List<GiftTabV2> allTabs = this.tabList;
        if (allTabs != null && allTabs.size() > 0 && isActivityAlive()) {
            dismissGradePopup();
            List<GiftTabV2> tabs = new ArrayList<>();
            GiftTabV2 bagTab = new GiftTabV2();
            int selectedIndex = 0;
            bagTab.selected = false;
            bagTab.type = -1000;
            tabs.add(bagTab);
            ChatGiftBagFragmentV2 bag = this.bagFragment;
            if (bag != null && bag.isAdded()) {
                this.bagFragment.refreshPages();
            }
            for (int i = 0; i < this.tabList.size(); i++) {
                GiftTabV2 tab = this.tabList.get(i);
                if (tab != null && tab.gifts != null && !tab.gifts.isEmpty() && (tab.type != 4 || isEatGameStarted)) {
                    GiftTabV2 copy = tab.copyWithActivity(activityEnabled, activityInfo, activityInfoList);
                    if (pkGameMode) {
                        moveActivityGiftsToFront(copy.gifts);
                    }
                    copy.selected = false;
                    copy.selectedDisplay = null;
                    tabs.add(copy);
                }
            }
            int fallbackIndex;
            // The fallback is the first gift tab when one exists, otherwise the bag tab.
            if (tabs.size() > 1) {
                fallbackIndex = 1;
            } else {
                fallbackIndex = 0;
            }
            GiftDisplayObservable.IGiftDisplay lastDisplay = getLastDisplay();
            pickTab: {
                if (activityInfo != null) {
                    // A pending activity selects the first page whose activity info equals it. If
                    // none matches, the fallback is used.
                    for (; selectedIndex < tabs.size(); selectedIndex++) {
                        GiftTabV2 tab = tabs.get(selectedIndex);
                        if (activityInfo.equals(tab.activityInfo)) {
                            tab.selectedDisplay = lastDisplay;
                            tab.selected = true;
                            break pickTab;
                        }
                    }
                    selectedIndex = fallbackIndex;
                } else if (isEatGameStarted) {
                    for (; selectedIndex < tabs.size(); selectedIndex++) {
                        GiftTabV2 tab = tabs.get(selectedIndex);
                        if (tab != null && tab.type == 4) {
                            tab.selectedDisplay = lastDisplay;
                            tab.selected = true;
                            break pickTab;
                        }
                    }
                    selectedIndex = fallbackIndex;
                } else {
                    // Otherwise the room's saved index wins, then the default tab, then the
                    // fallback. The saved value is a position, not a tab id. An index beyond the
                    // new list marks nothing, and the scroll below skips it.
                    selectedIndex = getLastTabIndex();
                    int defaultIndex = findDefaultTabIndex(tabs);
                    if (selectedIndex >= 0) {
                        if (tabs.size() > selectedIndex) {
                            tabs.get(selectedIndex).selectedDisplay = lastDisplay;
                            tabs.get(selectedIndex).selected = true;
                        }
                    } else if (defaultIndex > 0) {
                        if (tabs.size() > defaultIndex) {
                            tabs.get(defaultIndex).selectedDisplay = lastDisplay;
                            tabs.get(defaultIndex).selected = true;
                        }
                        selectedIndex = defaultIndex;
                    } else {
                        if (fallbackIndex > 0 && 1 < tabs.size()) {
                            tabs.get(1).selectedDisplay = lastDisplay;
                            tabs.get(1).selected = true;
                        }
                        selectedIndex = fallbackIndex;
                    }
                }
            }
            pagerAdapter.setTabs(tabs);
            // Keeps every page alive, so five pages give a limit of 4 and none is destroyed while
            // swiping.
            giftViewPager.setOffscreenPageLimit(tabs.size() - 1);
            tabBar.setTabs(tabs, selectedIndex);
            if (selectedIndex >= 0 && tabs.size() > 0 && selectedIndex < tabs.size()) {
                scrollToTab(selectedIndex);
            }
            resetCombo();
            int pending = pendingTabType;
            // The same guide rule as in setPanelHidden runs after each rebuild.
            if (pending != 5 && pending > 0) {
                showGuideGift(pending);
            } else {
                showVersionGuide();
            }
            loadPanelSkin();
            KewlLiveLogger.log("GiftPanel", "=== fillGiftTabUI end === size : " + tabs.size());
            return;
        }
        KewlLiveLogger.log("GiftPanel", "=== fillGiftTabUI return ===");
    }

    /**
     * Stores the tab index for the current room, creating its entry when needed. Without a target
     * nothing is stored.
     */
    private void saveLastTab(int tabIndex) {
        SendGiftTargetInfo target = this.sendTarget;
        if (target != null) {
            if (!lastVisibilityMap.containsKey(target.vid)) {
                lastVisibilityMap.put(this.sendTarget.vid, new LastVisibilityBean(tabIndex, null));
            }
            lastVisibilityMap.get(this.sendTarget.vid).visibility = tabIndex;
        }
    }

    /**
     * The room's saved tab, or −1 when the room, its entry or a non-negative index is missing.
     */
    private int getLastTabIndex() {
        SendGiftTargetInfo target = this.sendTarget;
        if (target != null && lastVisibilityMap.containsKey(target.vid)) {
            LastVisibilityBean bean = lastVisibilityMap.get(this.sendTarget.vid);
            int index;
            if (bean == null) {
                index = -1;
            } else {
                index = bean.visibility;
            }
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * First tab flagged as default, or −1.
     */
    private static int findDefaultTabIndex(List<GiftTabV2> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            GiftTabV2 tab = tabs.get(i);
            if (tab != null && tab.isDefault) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Last display chosen in this room. It can be an object from an earlier list load.
     */
    private GiftDisplayObservable.IGiftDisplay getLastDisplay() {
        SendGiftTargetInfo target = this.sendTarget;
        if (target != null && lastVisibilityMap.containsKey(target.vid)) {
            return lastVisibilityMap.get(this.sendTarget.vid).gift;
        }
        return null;
    }

    /**
     * Landscape and an empty skin URL both get an empty BitmapDrawable. Otherwise the image loads
     * asynchronously and is applied only if the fragment is still alive and the bitmap is usable.
     * A failed load leaves the current background.
     */
    private void loadPanelSkin() {
        if (giftSkinLayout != null) {
            if (GiftUtils.isLandscape()) {
                giftSkinLayout.setBackground(new BitmapDrawable());
                return;
            }
            String skinUrl = GiftsListManagerV2.getInstance().panelImage;
            if (TextUtils.isEmpty(skinUrl)) {
                giftSkinLayout.setBackground(new BitmapDrawable());
                return;
            }
            CommonsSDK.loadImage(skinUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public final void onLoaded(String url, View view, Bitmap bitmap) {
                    if (ChatGiftFragmentV2.this.isActivityAlive() && ChatGiftFragmentV2.this.isAdded()
                            && ChatGiftFragmentV2.this.giftSkinLayout != null && bitmap != null && !bitmap.isRecycled()) {
                        ChatGiftFragmentV2.this.giftSkinLayout.setBackground(new BitmapDrawable(bitmap));
                    }
                }

                @Override
                public final void onLoadFailed(String url, View view, FailReason reason) {}
            });
        }
    }

    /**
     * Ignores indices that the adapter does not have. The tab bar follows 200 ms after the pager,
     * and a panel report is logged.
     */
    private void scrollToTab(final int index) {
        if (giftViewPager != null) {
            GiftPagerAdapter adapter = pagerAdapter;
            if (adapter != null && adapter.getCount() > index) {
                giftViewPager.setCurrentItem(index);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (ChatGiftFragmentV2.this.tabBar != null) {
                            ChatGiftFragmentV2.this.tabBar.setCurrentItem(index);
                        }
                    }
                }, 200L);
                ChatGiftReportV2.report(liveId, "2", getTabKey(), getSendPanelType(), getGiftId(), getGiftType(),
                        getTabType(), getGradeValue(), "-1", getGiftPrice(), "0");
            }
        }
    }

    /**
     * Moves gifts with animationType 7700 and placeholders to the front, keeping their relative
     * order. For example [A, P1, B, X7700] becomes [P1, X7700, A, B].
     */
    private static void moveActivityGiftsToFront(List<GiftV2> gifts) {
        List<GiftV2> front = new ArrayList<>();
        if (gifts != null && gifts.size() > 0) {
            Iterator<GiftV2> iterator = gifts.iterator();
            while (iterator.hasNext()) {
                GiftV2 gift = iterator.next();
                if (gift.animationType != 7700 && !gift.placeholder) {
                    continue;
                }
                front.add(gift);
                iterator.remove();
            }
            gifts.addAll(0, front);
        }
    }

    /**
     * Sends a panel gift as SendGiftMessageV2 and handles the reply on mainHandler. A coin gift
     * with animationType 100 is sent only on the first tap of a combo, so repeat taps inside the
     * window send nothing.
     */
    public final void sendGift(IGiftComBo combo) {
        if (isAdded() && combo != null && combo instanceof GiftV2) {
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onAllAnchorsInteracted();
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onSingleAnchorInteracted();
            final GiftV2 gift = (GiftV2) combo;
            // The target is copied before anything below can change sendTarget. The chat event
            // built in the callback therefore names the receiver chosen at send time.
            final SendGiftTargetInfo targetCopy = sendTarget.copy();
            if (!gift.isFinanTypeTarget() && gift.animationType == 100 && clickBean.clickCount > 1) {
                return;
            }
            AsyncActionCallback callback = gift.isFinanTypeTarget() ? new AsyncActionCallback() {
                @Override
                public final void onResult(final int code, final Object data) {
                    ChatGiftFragmentV2.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ChatGiftFragmentV2 fragment = ChatGiftFragmentV2.this;
                            if (fragment != null && fragment.getActivity() != null) {
                                // Star gift reply: status 1 updates the star balance and posts the
                                // chat event, status 0 opens the star flow, and any other status
                                // shows a failure toast. Every status other than 1 logs report 28.
                                if (code == 1) {
                                    if (data != null && data instanceof SendGiftMessageV2.Result) {
                                        SendGiftMessageV2.Result result = (SendGiftMessageV2.Result) data;
                                        fragment.logSendResult("sendStarReal", gift.toString(), code, result.status, result.comboCount);
                                        if (result.status == 1) {
                                            AccountManager.getInstance().updateStar(result.remainValue);
                                            postStarMessage(gift, result, targetCopy);
                                            if (isPkGiftOther(result.trans)) {
                                                fragment.sendPkSupportMessage(gift, result);
                                            }
                                            if (fragment.isVcallTarget()) {
                                                fragment.reportVcallGiftSuccess(gift, true);
                                            }
                                            if (fragment.starText != null) {
                                                fragment.starText.setText("" + result.remainValue);
                                            }
                                            if (fragment.sendTarget != null && fragment.currentDisplay != null
                                                    && fragment.currentDisplay instanceof GiftV2) {
                                                GiftV2 selected = (GiftV2) fragment.currentDisplay;
                                                SendGiftTargetInfo target = fragment.sendTarget;
                                                GiftSendReport.report(27, -1, 1, 2, fragment.getCurrentTabTitle(),
                                                        fragment.getGiftTabId(), fragment.getGridPosition(), selected.id,
                                                        String.valueOf(selected.gold), 2, selected.img, target.vid,
                                                        target.uid, target.sendTime, target.count, target.expireTime,
                                                        target.extraInfo, target.label, target.flags == 1 ? 1 : 2,
                                                        fragment.getSendSource());
                                            }
                                            if (fragment.buyGoldListener != null) {
                                                fragment.buyGoldListener.onGiftSent();
                                            }
                                        } else if (result.status == 0) {
                                            CustomToast.showText(fragment.getActivity(),
                                                    fragment.getString(R.string.chat_gift_send_no_star), 1000);
                                            fragment.notifyStarClick();
                                            fragment.resetCombo();
                                        } else {
                                            CustomToast.showText(fragment.getActivity(),
                                                    fragment.getString(R.string.chat_gift_send_failure), 1000);
                                            fragment.resetCombo();
                                        }
                                        if (result.status != 1 && fragment.sendTarget != null
                                                && fragment.currentDisplay != null
                                                && fragment.currentDisplay instanceof GiftV2) {
                                            GiftV2 selected = (GiftV2) fragment.currentDisplay;
                                            SendGiftTargetInfo target = fragment.sendTarget;
                                            GiftSendReport.report(28, result.status, 1, 2, fragment.getCurrentTabTitle(),
                                                    fragment.getGiftTabId(), fragment.getGridPosition(), selected.id,
                                                    String.valueOf(selected.gold), 2, selected.img, target.vid,
                                                    target.uid, target.sendTime, target.count, target.expireTime,
                                                    target.extraInfo, target.label, target.flags == 1 ? 1 : 2,
                                                    fragment.getSendSource());
                                        }
                                        return;
                                    }
                                }
                                // A request that failed, or a reply without a Result, is logged
                                // with status −1 and treated as a send failure.
                                fragment.logSendResult("sendStarReal", gift.toString(), code, -1, 0);
                                CustomToast.showText(fragment.getActivity(),
                                        fragment.getString(R.string.chat_gift_send_failure), 1000);
                                fragment.resetCombo();
                                if (fragment.sendTarget != null && fragment.currentDisplay != null
                                        && fragment.currentDisplay instanceof GiftV2) {
                                    GiftV2 selected = (GiftV2) fragment.currentDisplay;
                                    SendGiftTargetInfo target = fragment.sendTarget;
                                    GiftSendReport.report(28, code, 1, 2, fragment.getCurrentTabTitle(),
                                            fragment.getGiftTabId(), fragment.getGridPosition(), selected.id,
                                            String.valueOf(selected.gold), 2, selected.img, target.vid,
                                            target.uid, target.sendTime, target.count, target.expireTime,
                                            target.extraInfo, target.label, target.flags == 1 ? 1 : 2,
                                            fragment.getSendSource());
                                }
                            }
                        }
                    });
                }
            } : new AsyncActionCallback() {
                @Override
                public final void onResult(final int code, final Object data) {
                    ChatGiftFragmentV2.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ChatGiftFragmentV2 fragment = ChatGiftFragmentV2.this;
                            if (fragment != null && fragment.getActivity() != null) {
                                // Free gifts notify the guide, clear the selection and remove the
                                // free gift from the tabs before the result code is looked at, so
                                // this happens on failure too.
                                if (gift.animationType == 100 && fragment.guideGiftListener != null) {
                                    fragment.guideGiftListener.onFreeGiftSent();
                                    fragment.clearSelection();
                                    fragment.refreshAfterFreeGift();
                                }
                                if (code == 1) {
                                    SendGiftMessageV2.Result result = (SendGiftMessageV2.Result) data;
                                    fragment.logSendResult("sendGiftReal", gift.toString(), code, result.status, result.comboCount);
                                    if (result.status == 1) {
                                        // The coin text follows the server only downward. For
                                        // example a local 500 with remain 450 becomes 450, while a
                                        // local 400 stays 400.
                                        if (AccountManager.getInstance().getCurrentAccount().gold >= result.remainValue) {
                                            AccountManager.getInstance().updateGold(result.remainValue);
                                            fragment.coinText.setText("" + result.remainValue);
                                        }
                                        postGiftMessage(gift, result, targetCopy);
                                        if (isPkGiftOther(result.trans)) {
                                            fragment.sendPkSupportMessage(gift, result);
                                        }
                                        if (fragment.isVcallTarget()) {
                                            fragment.reportVcallGiftSuccess(gift, false);
                                        }
                                        fragment.reportSendGiftSuccess(gift.id, String.valueOf(String.valueOf(gift.gold)));
                                        TaskManager.getInstance();
                                        // Reports task 5 to the task service only while its
                                        // broadcast is enabled.
                                        if (TaskManager.isBroadcastEnabled(5)) {
                                            TaskRequestManager.getInstance()
                                                    .consumeTask(AccountManager.getInstance().getUserId(), "5",
                                                    fragment.getActivity().hashCode(), null);
                                        }
                                        if (gift.animationType == 7500) {
                                            new BaseTracerImpl("kewl_cdyq_gifts")
                                                    .putString("userid2", AccountManager.getInstance().getUserId())
                                                    .putString("userid3", fragment.getTargetId())
                                                    .putString("liveid2", fragment.liveId).putString("giftid", gift.id)
                                                    .putString("money", String.valueOf(gift.gold))
                                                    .putString("issuccess", "1").report();
                                        }
                                        if (fragment.sendTarget != null && fragment.currentDisplay != null
                                                && fragment.currentDisplay instanceof GiftV2) {
                                            GiftV2 selected = (GiftV2) fragment.currentDisplay;
                                            SendGiftTargetInfo target = fragment.sendTarget;
                                            GiftSendReport.report(27, -1, 1, 2, fragment.getCurrentTabTitle(),
                                                    fragment.getGiftTabId(), fragment.getGridPosition(), selected.id,
                                                    String.valueOf(selected.gold), 1, selected.img, target.vid,
                                                    target.uid, target.sendTime, target.count, target.expireTime,
                                                    target.extraInfo, target.label, target.flags == 1 ? 1 : 2,
                                                    fragment.getSendSource());
                                        }
                                        if (fragment.buyGoldListener != null) {
                                            fragment.buyGoldListener.onGiftSent();
                                        }
                                    } else if (result.status == 0) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.chat_gift_send_no_money), 1000);
                                        fragment.notifyBuyGold((short) 0, 101);
                                        fragment.resetCombo();
                                    } else if (result.status == 50000) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.low_level), 1000);
                                    } else if (result.status == 50004) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.vip_required), 1000);
                                        fragment.showVipForbidDialog(gift.id);
                                        fragment.resetCombo();
                                    } else if (result.status == 50009 || result.status == 50011) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.guanrdian_sendgift_faild), 1000);
                                        fragment.resetCombo();
                                    } else if (result.status == 50010) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.fans_sendgift_faild), 1000);
                                        fragment.resetCombo();
                                    } else if (result.status == 50008 || result.status == 50013) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.eatgame_sendgift_faild), 1000);
                                        fragment.resetCombo();
                                        if (gift.animationType == 7500) {
                                            new BaseTracerImpl("kewl_cdyq_gifts")
                                                    .putString("userid2", AccountManager.getInstance().getUserId())
                                                    .putString("userid3", fragment.getTargetId())
                                                    .putString("liveid2", fragment.liveId).putString("giftid", gift.id)
                                                    .putString("money", String.valueOf(gift.gold))
                                                    .putString("issuccess", "2").report();
                                        }
                                    } else if (result.status == 50014) {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.family_sendgift_failed), 1000);
                                        fragment.resetCombo();
                                    } else {
                                        CustomToast.showText(fragment.getActivity(),
                                                fragment.getString(R.string.chat_gift_send_failure), 1000);
                                        fragment.resetCombo();
                                    }
                                    if (result.status != 1 && fragment.sendTarget != null
                                            && fragment.currentDisplay != null
                                            && fragment.currentDisplay instanceof GiftV2) {
                                        GiftV2 selected = (GiftV2) fragment.currentDisplay;
                                        SendGiftTargetInfo target = fragment.sendTarget;
                                        GiftSendReport.report(28, result.status, 1, 2, fragment.getCurrentTabTitle(),
                                                fragment.getGiftTabId(), fragment.getGridPosition(), selected.id,
                                                String.valueOf(selected.gold), 1, selected.img, target.vid,
                                                target.uid, target.sendTime, target.count, target.expireTime,
                                                target.extraInfo, target.label, target.flags == 1 ? 1 : 2,
                                                fragment.getSendSource());
                                    }
                                    return;
                                }
                                fragment.logSendResult("sendGiftReal", gift.toString(), code, -1, 0);
                                CustomToast.showText(fragment.getActivity(),
                                        fragment.getString(R.string.chat_gift_send_failure), 1000);
                                fragment.resetCombo();
                                if (fragment.sendTarget != null && fragment.currentDisplay != null
                                        && fragment.currentDisplay instanceof GiftV2) {
                                    GiftV2 selected = (GiftV2) fragment.currentDisplay;
                                    SendGiftTargetInfo target = fragment.sendTarget;
                                    GiftSendReport.report(28, code, 1, 2, fragment.getCurrentTabTitle(),
                                            fragment.getGiftTabId(), fragment.getGridPosition(), selected.id,
                                            String.valueOf(selected.gold), 1, selected.img, target.vid,
                                            target.uid, target.sendTime, target.count, target.expireTime,
                                            target.extraInfo, target.label, target.flags == 1 ? 1 : 2,
                                            fragment.getSendSource());
                                }
                            }
                        }
                    });
                }
            };
            // A PK gift sent to the host of the own room counts as a common gift
            if (sendTarget.giftType == CommonsSDK.GiftType.PKGAME && sendTarget.uid.equalsIgnoreCase(sendTarget.hostId)) {
                // This changes the shared sendTarget, so the target stays COMMON for later sends.
                // targetCopy was taken earlier and keeps the PK type.
                sendTarget.giftType = CommonsSDK.GiftType.COMMON;
            }
            // "201" marks a panel send where sendBagGift uses "202", and "102" marks a star gift
            // against "101" for coins. The grade level is "0" when no grade is selected.
            SendGiftMessageV2 message = new SendGiftMessageV2(gift.id, sendTarget.uid, "1", "201",
                    gift.isFinanTypeTarget() ? "102" : "101", sendTarget.vid, getGradeValueString(),
                    sendTarget.giftType.payload, callback, sendExtra);
            HttpManager.getInstance();
            HttpManager.send(message);
            reportPkGameGift(gift);
        }
    }

    /**
     * 1-based slot across pages. For example with 4 columns, page 2 and position 1 it gives 2 × 4
     * + 2 = 10. A bag event without a position (−1) gives page × columns.
     */
    final int getGridPosition() {
        int columns = GiftUtils.getColumnCount();
        return gridPage * columns + (gridPosition + 1);
    }

    /**
     * Only in PK mode with a target and a PK listener. Ids or gold that do not parse as numbers
     * drop the report.
     */
    private void reportPkGameGift(GiftV2 gift) {
        if (pkGameMode && sendTarget != null) {
            try {
                int giftId = Integer.parseInt(gift.id);
                int gold = Integer.parseInt(String.valueOf(gift.gold));
                if (pkSupportListener != null) {
                    PkgameSendGiftReport.report(sendTarget.vid, sendTarget.vid, pkSupportListener.getPkRoomId(),
                            sendTarget.extra, sendTarget.uid.equalsIgnoreCase(getTargetId()), giftId, gold);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Reads the boolean pkGiftOther from the reply's trans JSON. Malformed JSON or a missing key
     * gives false.
     */
    private static boolean isPkGiftOther(String trans) {
        try {
            return new JSONObject(trans).getBoolean("pkGiftOther");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Bag gifts skip the lock and balance checks. They update the tap records and combo, then send
     * with the bag marker "202". The combo count is taken now for the callback, and clearing
     * lastGift keeps the hide listener from seeing a bag gift. The method returns true whenever
     * the bag item holds a gift.
     */
    public final boolean sendBagGift(GiftBagV2 bagGift) {
        int gold = AccountManager.getInstance().getCurrentAccount().gold;
        GiftV2 gift = bagGift.gift;
        if (gift == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        HashMap<String, GiftClickRecord> records = this.clickRecords;
        int clickCount;
        if (records != null && records.get(gift.id) != null) {
            clickCount = this.clickRecords.get(gift.id).clickCount + 1;
            long lastTime = this.clickRecords.get(gift.id).lastTime;
            try {
                int giftId = Integer.parseInt(gift.id);
                BaseTracer tracer = new BaseTracerImpl("kewl_70021");
                tracer.put("kid", giftId);
                tracer.put("kewld", gold);
                tracer.put("tag", clickCount);
                tracer.put("time3", (int) (currentTimeMillis - lastTime));
                tracer.putString("liveid2", liveId).putString("userid2", AccountManager.getInstance().getUserId()).report();
            } catch (Exception e) {}
        } else {
            clickCount = 1;
        }
        if (this.clickRecords != null) {
            GiftClickRecord record = new GiftClickRecord();
            record.clickCount = clickCount;
            record.lastTime = currentTimeMillis;
            this.clickRecords.put(gift.id, record);
        }
        recordClick(gift);
        int comboCount = clickBean.clickCount;
        gift.tagImage = clickBean.sendTimeText;
        clickBean.lastGift = null;
        GiftV2 sentGift = bagGift.gift;
        SendGiftTargetInfo targetCopy = sendTarget.copy();
        if (sentGift != null) {
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onAllAnchorsInteracted();
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onSingleAnchorInteracted();
            // The callback receives the bag item, the combo count at send time, the gift, the
            // target copy and the local bag tab id.
            ChatGiftFragmentV2BagGiftSendCallback callback = new ChatGiftFragmentV2BagGiftSendCallback(this, bagGift, comboCount, sentGift,
                    targetCopy, "bag_tab_id_local");
            if (sendTarget.giftType == CommonsSDK.GiftType.PKGAME && sendTarget.uid.equalsIgnoreCase(sendTarget.hostId)) {
                sendTarget.giftType = CommonsSDK.GiftType.COMMON;
            }
            SendGiftMessageV2 message = new SendGiftMessageV2(sentGift.id, sendTarget.uid, "1", "202",
                    sentGift.isFinanTypeTarget() ? "102" : "101", sendTarget.vid, getGradeValueString(),
                    sendTarget.giftType.payload, callback, sendExtra);
            HttpManager.getInstance();
            HttpManager.send(message);
            reportPkGameGift(sentGift);
        }
        return true;
    }

    /**
     * Level of the selected grade as text, "0" when none. It is sent in every gift message.
     */
    private String getGradeValueString() {
        GiftGrade grade = this.selectedGrade;
        if (grade == null) {
            return "0";
        }
        return String.valueOf(grade.level);
    }

    /**
     * A different gift starts a new combo. A tap within five seconds of the previous one adds to
     * the count, and the window slides with each tap. For example taps at 0 s, 3 s and 7 s make a
     * combo of 3, while a tap at 13 s starts over at 1 with a new send-time text.
     */
    private void recordClick(GiftV2 gift) {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.clickBean == null || !gift.id.equals(this.clickBean.giftId)) {
            this.clickBean.reset();
            this.clickBean.giftId = gift.id;
        }
        // Clicks within five seconds count as one combo
        if (currentTimeMillis - this.clickBean.lastClickTime < 5000L) {
            this.clickBean.clickCount++;
            this.clickBean.lastClickTime = currentTimeMillis;
            return;
        }
        GiftClickBean bean = this.clickBean;
        bean.clickCount = 1;
        bean.sendTimeText = Long.toString(currentTimeMillis);
        bean.lastClickTime = currentTimeMillis;
        bean.lastGift = gift;
    }

    /**
     * isResumed gates notifyBuyGold, so no buy flow opens while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Balances and level may have changed while paused, so they are redrawn from the account on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        TextView coin = this.coinText;
        if (coin != null) {
            coin.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
        }
        TextView star = this.starText;
        if (star != null) {
            star.setText("" + AccountManager.getInstance().getCurrentAccount().star);
        }
        updateLevelText();
    }

    /**
     * Shows the account's createTime as the "Lv" number. Errors leave the text unchanged.
     */
    private void updateLevelText() {
        try {
            if (userLevelText != null) {
                userLevelText.setText("Lv" + AccountManager.getInstance().getCurrentAccount().createTime);
            }
        } catch (Exception e) {}
    }

    /**
     * Ignored while paused, and at most one call per second. For example a second call 600 ms
     * after the first is dropped, and the timestamp moves only when the listener is actually
     * called.
     */
    private void notifyBuyGold(short eventType, int source) {
        if (!this.isResumed) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastToastTime > 1000L) {
            BuyGoldInterface listener = buyGoldListener;
            if (listener != null) {
                listener.onBuyGoldClick(eventType, source, null);
            }
            lastToastTime = currentTimeMillis;
        }
    }

    /**
     * The star buttons and star shortages call onBuyGoldDismiss on the buy-gold listener.
     */
    private void notifyStarClick() {
        BuyGoldInterface listener = buyGoldListener;
        if (listener != null) {
            listener.onBuyGoldDismiss();
        }
    }

    /**
     * Takes the tabs for the normalized area, copies them and adds placeholders to activity tabs.
     * It then removes gifts that the viewer or host may not see, picks out special gifts and
     * rebuilds the UI through fillUi. Grades and ratio are stored even when no tabs result.
     */
    @Override
    public final void onGiftListLoaded(Map<String, List<GiftTabV2>> map, List<GiftGrade> grades, double ratio) {
        String areaKey = GiftsListManagerV2.normalizeArea(tabKey);
        this.gradeList = grades;
        this.gradeRatio = ratio;
        List<GiftTabV2> oldTabs = this.tabList;
        if (oldTabs == null || oldTabs.size() <= 0) {
            // On the first load the default tab's images are prefetched on a background thread.
            // The task reads tabList when it runs, not when it was posted. A gift id that does not
            // parse as a number ends the whole loop.
            BackgroundThread.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (ChatGiftFragmentV2.this.tabList != null && ChatGiftFragmentV2.this.tabList.size() > 0) {
                            for (GiftTabV2 tab : ChatGiftFragmentV2.this.tabList) {
                                if (tab != null && tab.gifts != null && !tab.gifts.isEmpty()) {
                                    List<GiftV2> gifts = tab.gifts;
                                    if (gifts != null && !gifts.isEmpty() && tab.isDefault) {
                                        for (GiftV2 gift : gifts) {
                                            if (Long.parseLong(gift.id) != 0L && gift.img != null) {
                                                CommonsSDK.loadImage(gift.img, (ImageUtils.LoadImageCallback) null);
                                            }
                                        }
                                        continue;
                                    }
                                    continue;
                                }
                            }
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            });
        }
        List<GiftTabV2> newTabs = null;
        if (map != null && map.size() > 0 && map.containsKey(areaKey)) {
            List<GiftTabV2> copies = new ArrayList<>();
            // Each tab is copied into a new gift list, so later removals do not touch the
            // manager's lists; the gift objects themselves are shared. Title and extra carry over
            // when the tab's activity equals the one currently pending.
            for (GiftTabV2 tab : map.get(areaKey)) {
                GiftActivityInfo currentActivity = this.activityInfo;
                GiftTabV2 copy = new GiftTabV2();
                copy.id = tab.id;
                copy.type = tab.type;
                copy.title = tab.title;
                copy.isDefault = tab.isDefault;
                copy.activityType = tab.activityType;
                copy.activityId = tab.activityId;
                copy.activitySubTitle = tab.activitySubTitle;
                copy.activityUrl = tab.activityUrl;
                copy.activityInfo = new GiftActivityInfo();
                copy.activityInfo.activityId = tab.activityId;
                copy.activityInfo.type = tab.activityType;
                copy.activityInfo.subTitle = tab.activitySubTitle;
                copy.activityInfo.url = tab.activityUrl;
                if (currentActivity != null && currentActivity.equals(copy.activityInfo)) {
                    copy.activityInfo.title = currentActivity.title;
                    copy.activityInfo.extra = currentActivity.extra;
                }
                copy.gifts = new ArrayList<>();
                copy.gifts.addAll(tab.gifts);
                copy.key = tab.key;
                // Activity tabs start with two placeholder slots
                if (GiftActivityInfo.isValidType(tab.activityType)) {
                    // For example [A, B, C] becomes [P, P, A, B, C], while a list already starting
                    // with a placeholder is left unchanged on reload. Lists with one gift or none
                    // always get both placeholders.
                    if (copy.gifts.size() > 1) {
                        GiftV2 first = copy.gifts.get(0);
                        GiftV2 second = copy.gifts.get(1);
                        if (!first.placeholder && !second.placeholder) {
                            GiftV2 placeholderA = new GiftV2();
                            placeholderA.placeholder = true;
                            GiftV2 placeholderB = new GiftV2();
                            placeholderB.placeholder = true;
                            copy.gifts.add(0, placeholderB);
                            copy.gifts.add(0, placeholderA);
                        }
                    } else {
                        GiftV2 placeholderA = new GiftV2();
                        placeholderA.placeholder = true;
                        GiftV2 placeholderB = new GiftV2();
                        placeholderB.placeholder = true;
                        copy.gifts.add(0, placeholderB);
                        copy.gifts.add(0, placeholderA);
                    }
                }
                copies.add(copy);
            }
            if (copies.size() > 0) {
                newTabs = copies;
            }
        }
        // An area that is missing or empty sets tabList to null and returns early, leaving the
        // loading view visible.
        this.tabList = newTabs;
        StringBuilder builder = new StringBuilder("ChatGiftFragmentV2::onGiftsCome ");
        List<GiftTabV2> loadedTabs = this.tabList;
        builder.append(loadedTabs == null ? "-1" : (Object) Integer.valueOf(loadedTabs.size()));
        if (this.tabList == null) {
            return;
        }
        View loading = loadingView;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        // Free guide gifts (animationType 100 in tab type 1) are taken out of the tabs and kept in
        // bagGifts.
        bagGifts = popGiftsByAnimType(100, 1);
        GuideGiftInterface guideListener = guideGiftListener;
        if (guideListener != null) {
            guideListener.onGiftsLoaded();
        }
        removeVipGifts();
        // Own room means liveId was not switched away from sessionId and the target is the default
        // one or unset. Outside it, lock types 3, 4, 5 and 10 and animationType 3000 gifts in tabs
        // 1 and 3 are removed.
        boolean ownRoom = TextUtils.equals(sessionId, liveId)
                && (sendTarget == null || TextUtils.equals(sendTarget.uid, getTargetId()));
        if (!ownRoom) {
            popGiftsByType(3);
            popGiftsByType(4);
            popGiftsByType(5);
            popGiftsByType(10);
            popGiftsByAnimType(3000, 1);
            popGiftsByAnimType(3000, 3);
        }
        // Hosts lose the same gifts, and also lock type 2 gifts when the account is not VIP.
        if (isHost) {
            popGiftsByType(10);
            popGiftsByAnimType(3000, 1);
            popGiftsByAnimType(3000, 3);
            popGiftsByType(3);
            popGiftsByType(4);
            popGiftsByType(5);
            if (!AccountManager.getInstance().getCurrentAccount().isVip()) {
                popGiftsByType(2);
            }
        }
        // The first lock type 9 gift goes to the gift operation. The rest of that type are removed
        // from the tabs too.
        ArrayList<? extends GiftV2> operationGifts = popGiftsByType(9);
        if (operationGifts != null && !operationGifts.isEmpty()) {
            IGiftFragmentOperation operation = giftOperation;
            if (operation != null) {
                operation.onGiftSelected((IGiftComBo) operationGifts.get(0));
            }
        }
        comboGifts.clear();
        ArrayList<? extends GiftV2> typeThirteen = popGiftsByType(13);
        if (typeThirteen != null && !typeThirteen.isEmpty()) {
            comboGifts.add(typeThirteen.get(0));
        }
        ArrayList<? extends GiftV2> typeFourteen = popGiftsByType(14);
        if (typeFourteen != null && !typeFourteen.isEmpty()) {
            comboGifts.add(typeFourteen.get(0));
        }
        fillUi();
    }

    /**
     * Closes the VIP dialog, leaves EventBus, deselects and ungrades the current display, and
     * drops the grade popup, observers and preview window. It also recycles the bar's six bitmaps,
     * clears the room memory, and cancels and releases every version-guide animation before
     * stopping the pulses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Dialog dialog = this.vipDialog;
        if (dialog != null && dialog.isShowing()) {
            this.vipDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GiftDisplayObservable.IGiftDisplay display = currentDisplay;
        if (display != null) {
            display.setSelected(false);
            currentDisplay.setGrade(null);
            currentDisplay = null;
        }
        dismissGradePopup();
        gradePopup = null;
        GiftDisplayObservable observable = this.displayObservable;
        if (observable != null) {
            observable.deleteObservers();
            this.displayObservable = null;
        }
        GiftPopupWindowManager manager = GiftPopupWindowManager.getInstance();
        if (manager.previewWindow != null) {
            if (manager.previewWindow.isShowing()) {
                manager.previewWindow.dismissSafely();
            }
            manager.previewWindow = null;
        }
        GiftExperienceProgressBar bar = this.experienceBar;
        if (bar != null) {
            GiftExperienceProgressBar.recycleBitmap(bar.blueBgBitmap);
            GiftExperienceProgressBar.recycleBitmap(bar.blueTopBitmap);
            GiftExperienceProgressBar.recycleBitmap(bar.orangeBgBitmap);
            GiftExperienceProgressBar.recycleBitmap(bar.orangeTopBitmap);
            GiftExperienceProgressBar.recycleBitmap(bar.blueProgressBitmap);
            GiftExperienceProgressBar.recycleBitmap(bar.orangeProgressBitmap);
            this.experienceBar = null;
        }
        Map<String, LastVisibilityBean> map = lastVisibilityMap;
        if (map != null) {
            map.clear();
            lastVisibilityMap = null;
        }
        GiftVersionGuideAnimation guide = this.versionGuideAnimation;
        if (guide != null) {
            if (guide.guide1FadeAnim != null) {
                guide.guide1FadeAnim.cancel();
                guide.guide1FadeAnim.setAnimationListener(null);
                guide.guide1FadeAnim = null;
            }
            if (guide.guide1ArrowAnim != null) {
                guide.guide1ArrowAnim.cancel();
                guide.guide1ArrowAnim.setAnimationListener(null);
                guide.guide1ArrowAnim = null;
            }
            if (guide.guide1TextAnim != null) {
                guide.guide1TextAnim.cancel();
                guide.guide1TextAnim.setAnimationListener(null);
                guide.guide1TextAnim = null;
            }
            if (guide.guide2BtnAnim != null) {
                guide.guide2BtnAnim.cancel();
                guide.guide2BtnAnim.setAnimationListener(null);
                guide.guide2BtnAnim = null;
            }
            if (guide.guide2PopupAnim != null) {
                guide.guide2PopupAnim.cancel();
                guide.guide2PopupAnim.setAnimationListener(null);
                guide.guide2PopupAnim = null;
            }
            if (guide.guide2ArrowAnim != null) {
                guide.guide2ArrowAnim.cancel();
                guide.guide2ArrowAnim.setAnimationListener(null);
                guide.guide2ArrowAnim = null;
            }
            if (guide.guide2TextAnim != null) {
                guide.guide2TextAnim.cancel();
                guide.guide2TextAnim.setAnimationListener(null);
                guide.guide2TextAnim = null;
            }
            this.versionGuideAnimation = null;
        }
        stopAnimations();
    }

    /**
     * Dismisses the VIP dialog only while it shows; its dismiss listener then releases the lock.
     */
    public final void dismissVipDialog() {
        Dialog dialog = this.vipDialog;
        if (dialog != null && dialog.isShowing()) {
            this.vipDialog.dismiss();
        }
    }

    /**
     * When the cloud config reports no VIP, every lock type 1 gift is removed from all tabs.
     */
    private void removeVipGifts() {
        if (!CloudConfigDefine.isVip()) {
            List<GiftTabV2> tabs = this.tabList;
            if (tabs != null && !tabs.isEmpty()) {
                for (GiftTabV2 tab : this.tabList) {
                    if (tab != null && tab.gifts != null) {
                        Iterator<GiftV2> iterator = tab.gifts.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().lockType == 1) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    public final void refreshCoinText() {
        setCoinText(AccountManager.getInstance().getCurrentAccount().gold);
    }

    /**
     * Posted to mainHandler and applied only while the coin view and activity are alive, so it can
     * be called from any thread.
     */
    private void setCoinText(final int coinCount) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (ChatGiftFragmentV2.this.coinText != null && ChatGiftFragmentV2.this.getActivity() != null
                        && !ChatGiftFragmentV2.this.getActivity().isFinishing()
                        && !ChatGiftFragmentV2.this.getActivity().isDestroyed()) {
                    ChatGiftFragmentV2.this.coinText.setText(String.valueOf(coinCount));
                }
            }
        });
    }

    /**
     * Removes every gift with this lockType from all tabs and returns them. The list is filled by
     * the runnable handed to CommonsSDK.runOnHandler. It returns null when no tabs are loaded.
     */
    private ArrayList<? extends GiftV2> popGiftsByType(final int lockType) {
        List<GiftTabV2> tabs = this.tabList;
        if (tabs != null && !tabs.isEmpty()) {
            final ArrayList<GiftV2> popped = new ArrayList<>();
            CommonsSDK.runOnHandler(mainHandler, new Runnable() {
                @Override
                public final void run() {
                    if (ChatGiftFragmentV2.this.tabList != null && !ChatGiftFragmentV2.this.tabList.isEmpty()) {
                        for (GiftTabV2 tab : ChatGiftFragmentV2.this.tabList) {
                            if (tab.gifts != null && !tab.gifts.isEmpty()) {
                                Iterator<GiftV2> iterator = tab.gifts.iterator();
                                while (iterator.hasNext()) {
                                    GiftV2 gift = iterator.next();
                                    if (gift.lockType == lockType) {
                                        popped.add(gift);
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                    new StringBuilder("popGiftsByGiftType ").append(lockType).append("   ")
                            .append(describeGifts(popped));
                }
            });
            return popped;
        }
        return null;
    }

    /**
     * Like popGiftsByType, but it matches animationType and looks only at tabs of the given tab
     * type.
     */
    private List<GiftV2> popGiftsByAnimType(final int animationType, final int tabType) {
        List<GiftTabV2> tabs = this.tabList;
        if (tabs != null && !tabs.isEmpty()) {
            final List<GiftV2> popped = new ArrayList<>();
            CommonsSDK.runOnHandler(mainHandler, new Runnable() {
                @Override
                public final void run() {
                    if (ChatGiftFragmentV2.this.tabList != null && !ChatGiftFragmentV2.this.tabList.isEmpty()) {
                        for (GiftTabV2 tab : ChatGiftFragmentV2.this.tabList) {
                            if (tab != null && tab.gifts != null && tab.type == tabType) {
                                Iterator<GiftV2> iterator = tab.gifts.iterator();
                                while (iterator.hasNext()) {
                                    GiftV2 gift = iterator.next();
                                    if (gift.animationType == animationType) {
                                        popped.add(gift);
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            });
            return popped;
        }
        return null;
    }

    /**
     * EventBus delivers exp updates here on the main thread. A level above lastLevel rebuilds the
     * tabs. The account takes the new values only if its level is not above the event's and its
     * exp grows. For example exp 500 → 520 at the same level is applied, while 480 is ignored.
     */
    public void onEventMainThread(ExpUpdateMsgContent content) {
        if (content != null) {
            int curLevel = content.getCurLevel();
            long nextExp = content.getNextExp();
            long levelStartExp = content.getLevelStartExp();
            long curExp = content.getCurExp();
            new StringBuilder("onReceiveExpUpdateMsg[userLevel:").append(curLevel).append(", userExp:").append(curExp)
                    .append(", startExpForCurrentLevel:").append(levelStartExp).append(", userExpForNextLevel:")
                    .append(nextExp).append("]");
            LogUtils.log();
            long previousLevel = lastLevel;
            long level = curLevel;
            if (previousLevel < level) {
                refreshTabs();
            }
            AccountManager manager = AccountManager.getInstance();
            if (manager.currentAccount != null && manager.currentAccount.createTime <= level && manager.currentAccount.curExp < curExp) {
                AccountInfo info = manager.getCurrentAccount();
                info.createTime = level;
                info.curExp = curExp;
                info.nextExp = nextExp;
                info.levelStartExp = levelStartExp;
                manager.setCurrentAccount(info);
            }
            lastLevel = level;
            refreshExperienceBar();
            updateLevelText();
        }
    }

    /**
     * Shows the version guide once per install. It is skipped when logged out, in landscape, while
     * hidden, or while another guide runs, which also hides a visible version guide. The flag is
     * saved before inflating, so a failed inflate still counts as shown.
     */
    private void showVersionGuide() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        GuideGiftInterface guideListener = guideGiftListener;
        if (guideListener != null && guideListener.isGuiding()) {
            View guideView = this.versionGuideView;
            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                this.versionGuideView.setVisibility(View.GONE);
            }
            return;
        }
        if (GiftUtils.isLandscape()) {
            return;
        }
        if (isHidden) {
            return;
        }
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("new_gift_version_guide_show", false)) {
            return;
        }
        if (giftViewPager != null) {
            GiftPagerAdapter adapter = pagerAdapter;
            if (adapter != null && adapter.tabs != null) {
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("new_gift_version_guide_show", true);
                try {
                    ViewStub stub = (ViewStub) rootView.findViewById(R.id.gift_version_guide);
                    if (stub != null) {
                        this.versionGuideView = stub.inflate();
                        this.versionGuideView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ChatGiftFragmentV2.this.versionGuideView != null) {
                                    ChatGiftFragmentV2.this.versionGuideView.setVisibility(View.GONE);
                                }
                            }
                        });
                        versionGuideAnimation = new GiftVersionGuideAnimation(this.versionGuideView);
                        versionGuideAnimation.startGiftAnim();
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Requests the packet for the current room, or "" without a target. On success the bag item
     * takes the returned count and is shown again. A count of zero or less refreshes the bag
     * pages, resets the combo and clears the selection.
     */
    private void sendThanksgivingPacket(final GiftBagV2 bagGift) {
        SendGiftTargetInfo target = this.sendTarget;
        String vid = target == null ? "" : target.vid;
        SendThansgivingDayPacketMessage message = new SendThansgivingDayPacketMessage(vid, new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object data) {
                ChatGiftFragmentV2.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!ChatGiftFragmentV2.this.isActivityAlive()) {
                            return;
                        }
                        if (code == 1) {
                            if (data != null && data instanceof SendThansgivingDayPacketMessage.Result) {
                                SendThansgivingDayPacketMessage.Result result = (SendThansgivingDayPacketMessage.Result) data;
                                if (result.status == 1) {
                                    bagGift.count = result.count;
                                    if (ChatGiftFragmentV2.this.displayObservable != null) {
                                        ChatGiftFragmentV2.this.displayObservable.showBagGift(bagGift, "bag_tab_id_local");
                                    }
                                    if (result.count <= 0) {
                                        ChatGiftFragmentV2.this.refreshBagPages();
                                        ChatGiftFragmentV2.this.resetCombo();
                                        ChatGiftFragmentV2.this.clearSelection();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Gifts with animationType 0, 1000 or 1001; sendSelectedGift shows the combo only for these.
     */
    private static boolean isFreeGift(GiftV2 gift) {
        return gift != null && (gift.animationType == 0 || gift.animationType == 1000 || gift.animationType == 1001);
    }

    /**
     * Copies title and extra from every stored entry equal to info, so the last match wins.
     */
    private void fillActivityInfo(GiftActivityInfo info) {
        List<GiftActivityInfo> infos = this.activityInfoList;
        if (infos != null && !infos.isEmpty()) {
            for (GiftActivityInfo stored : this.activityInfoList) {
                if (stored.equals(info)) {
                    info.title = stored.title;
                    info.extra = stored.extra;
                }
            }
        }
    }

    static void applyActivityInfo(ChatGiftFragmentV2 fragment, GiftActivityInfo info) {
        fragment.fillActivityInfo(info);
    }

    /**
     * Gives the shared dialog lock back, with this fragment as owner.
     */
    private void releaseDialogLock() {
        ExclusiveDialogBaseManager.ExclusiveDialogLock lock = this.dialogLock;
        if (lock != null) {
            lock.unlock(this);
        }
    }

    static void releaseDialogLockOf(ChatGiftFragmentV2 fragment) {
        fragment.releaseDialogLock();
    }

    /**
     * Saves the per-user flag that stops onBagGuideShow from repeating. It builds a 1 → 1.1 → 1
     * scale pulse of 500 ms that plays three times in all, but does not start it here.
     */
    private void startSendButtonAnimation() {
        if (sendButton != null) {
            ServiceConfigManager.getInstance(activity)
                    .saveBoolean("has_show_bag_gift_anim_".concat(String.valueOf(AccountManager.getInstance().getUserId())), true);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(sendButton, View.SCALE_X, new float[]{1.0F, 1.1F, 1.0F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(sendButton, View.SCALE_Y, new float[]{1.0F, 1.1F, 1.0F});
            scaleX.setInterpolator(new LinearInterpolator());
            scaleY.setInterpolator(new LinearInterpolator());
            scaleX.setRepeatCount(2);
            scaleY.setRepeatCount(2);
            sendButtonAnimator = new AnimatorSet();
            sendButtonAnimator.setDuration(500L);
            sendButtonAnimator.playTogether(scaleX, scaleY);
            sendButtonAnimator.addListener(new ChatGiftFragmentV2SendPulseEndListener(this));
        }
    }

    static void prepareSendButtonAnimation(ChatGiftFragmentV2 fragment) {
        fragment.startSendButtonAnimation();
    }

    /**
     * Scales the view 1 → 1.3 → 1 for 500 ms, three times in all, and starts at once.
     */
    private void startGiftIconAnimation(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{1.0F, 1.3F, 1.0F});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{1.0F, 1.3F, 1.0F});
        scaleX.setInterpolator(new LinearInterpolator());
        scaleY.setInterpolator(new LinearInterpolator());
        scaleX.setRepeatCount(2);
        scaleY.setRepeatCount(2);
        gridAnimator = new AnimatorSet();
        gridAnimator.setDuration(500L);
        gridAnimator.playTogether(scaleX, scaleY);
        gridAnimator.addListener(new ChatGiftFragmentV2GridPulseEndListener(this));
        gridAnimator.start();
    }

    static void animateGiftIcon(ChatGiftFragmentV2 fragment, View view) {
        fragment.startGiftIconAnimation(view);
    }

    /**
     * Adds a 50 dp finger at the bottom-end corner with a −15 dp bottom margin. It shrinks to 0.7
     * and back while fading, three times over one second each, after cancelling any earlier guide
     * animation. The end listener receives the view.
     */
    private void showFingerGuide() {
        if (isActivityAlive()) {
            ImageView fingerView = new ImageView(getContext());
            fingerView.setBackgroundResource(R.drawable.guide_gift_finger);
            ((ViewGroup) rootView).addView(fingerView);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fingerView.getLayoutParams();
            layoutParams.width = DimenUtils.dpToPx(50.0F);
            layoutParams.height = DimenUtils.dpToPx(50.0F);
            layoutParams.bottomMargin = DimenUtils.dpToPx(-15.0F);
            layoutParams.gravity = 8388693;
            fingerView.setLayoutParams(layoutParams);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(fingerView, View.ALPHA,
                    new float[]{0.8F, 1.0F, 1.0F, 0.8F, 0.5F});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(fingerView, View.SCALE_X,
                    new float[]{1.0F, 0.85F, 0.7F, 0.85F, 1.0F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(fingerView, View.SCALE_Y,
                    new float[]{1.0F, 0.85F, 0.7F, 0.85F, 1.0F});
            alpha.setRepeatCount(2);
            scaleX.setRepeatCount(2);
            scaleY.setRepeatCount(2);
            AnimatorSet previous = guideAnimator;
            if (previous != null) {
                previous.cancel();
                guideAnimator = null;
            }
            guideAnimator = new AnimatorSet();
            guideAnimator.setDuration(1000L);
            guideAnimator.addListener(new ChatGiftFragmentV2FingerGuideRemoveListener(this, fingerView));
            guideAnimator.playTogether(alpha, scaleX, scaleY);
            guideAnimator.start();
        }
    }

    static void showFingerGuideOf(ChatGiftFragmentV2 fragment) {
        fragment.showFingerGuide();
    }

    /**
     * Uses the inverse of selectGift's mapping, count = size − index. For example picking index 1
     * of 4 grades sets count 3. It also refreshes the bar and pages and logs report 22 for a panel
     * gift.
     */
    private void onGradeSelected(GiftGrade grade) {
        if (grade != null) {
            selectedGrade = grade;
            selectGradeText.setText(String.valueOf(grade.color));
            selectGradeArrow.setBackgroundResource(R.drawable.grade_arrow_close);
            refreshExperienceBar();
            GiftDisplayObservable.IGiftDisplay display = currentDisplay;
            if (display != null) {
                display.setGrade(grade);
                List<GiftGrade> grades = gradeList;
                if (grades != null) {
                    int size = grades.size();
                    int indexOf = gradeList.indexOf(grade);
                    if (indexOf >= 0) {
                        currentDisplay.setCount(size - indexOf);
                    }
                }
            }
            GiftDisplayObservable observable = displayObservable;
            if (observable != null) {
                observable.updateDisplay(currentDisplay);
            }
            if (sendTarget != null) {
                GiftDisplayObservable.IGiftDisplay selected = currentDisplay;
                if (selected != null && selected instanceof GiftV2 && selectedGrade != null) {
                    GiftV2 gift = (GiftV2) selected;
                    GiftSendReport.report(22, -1, 1, 2, getCurrentTabTitle(), getGiftTabId(), getGridPosition(), gift.id,
                            String.valueOf(gift.gold), gift.isFinanTypeTarget() ? 2 : 1, gift.img, sendTarget.vid,
                            sendTarget.uid, sendTarget.sendTime, sendTarget.count, sendTarget.expireTime,
                            sendTarget.extraInfo, sendTarget.label, sendTarget.flags == 1 ? 1 : 2, getSendSource());
                }
            }
        }
    }

    static void applyGradeSelection(ChatGiftFragmentV2 fragment, GiftGrade grade) {
        fragment.onGradeSelected(grade);
    }

    /**
     * Writes one log line per send result with user, room, result code, status and combo count.
     */
    private void logSendResult(String action, String giftInfo, int requestResult, int requestStatus, int count) {
        KewlLiveLogger.log("ChatGiftFra:" + action + ":onResult uid: " + AccountManager.getInstance().getUserId() + " uname: "
                + AccountManager.getInstance().getCurrentAccount().nickname + " vid: " + liveId + " requestResult: "
                + requestResult + " requestStatus: " + requestStatus + " count: " + count + " giftInfo: " + giftInfo);
    }

    static void logGiftSendResult(ChatGiftFragmentV2 fragment, String action, String giftInfo, int requestResult,
                             int requestStatus, int count) {
        fragment.logSendResult(action, giftInfo, requestResult, requestStatus, count);
    }

    /**
     * Builds the chat event for a star gift. The sender comes from the current account and the
     * receiver from the target snapshot. The family badge is included only from family level 2.
     * The event is posted on EventBus.
     */
    private static void postStarMessage(GiftV2 gift, SendGiftMessageV2.Result result, SendGiftTargetInfo target) {
        if (gift != null && !TextUtils.isEmpty(gift.id) && result != null) {
            String uid = AccountManager.getInstance().getCurrentAccount().userId;
            String avatar = AccountManager.getInstance().getCurrentAccount().face;
            String nickName = AccountManager.getInstance().getCurrentAccount().nickname;
            String img = gift.img;
            String name = gift.name;
            String giftSeq = String.valueOf(result.msgValue);
            int animationType = gift.animationType;
            StarMsgContent content = new StarMsgContent(nickName, avatar, uid, img, name, gift.giftImage, result.orderId,
                    result.comboCount, gift.resourceUrl, animationType, giftSeq, "", 0);
            content.setIsMine(true);
            content.setTrans(result.trans);
            content.setrLogo(target != null ? target.headUrl : "");
            content.setrName(target != null ? target.name : "");
            content.setrUid(target != null ? target.uid : "");
            content.setGiftType(target != null ? target.giftType : null);
            content.setPanelStyle(result.panelStyle);
            content.setComboStyle(result.comboStyle);
            content.setGradeID(result.gradeId);
            content.setGradeCount(result.gradeCount);
            content.setLockType(gift.lockType);
            content.setFamilyBadgeUrl(AccountManager.getInstance().getCurrentAccount().primeFamilyLevel >= 2
                    ? AccountManager.getInstance().getCurrentAccount().primeFamilyIcon : "");
            content.setShowContent(result.showContent);
            content.setShowLogo(result.showLogo);
            content.setShowContentBg(result.showContentBg);
            content.setShowTxtColor(result.showTxtColor);
            content.setShowHeadBg(result.showHeadBg);
            new StringBuilder("====== star ").append(name).append(" timeStamp ").append(result.orderId).append(" count ")
                    .append(result.comboCount).append(" panelStyle ").append(result.panelStyle).append(" comboStyle ")
                    .append(result.comboStyle).append(" gradeCount ").append(result.gradeCount);
            EventBus.getDefault().post(content);
        }
    }

    static void postStarGiftMessage(GiftV2 gift, SendGiftMessageV2.Result result, SendGiftTargetInfo target) {
        postStarMessage(gift, result, target);
    }

    /**
     * The PK room message counts the grade when the reply has a non-"0" grade id and a positive
     * grade count, and 1 otherwise.
     */
    private void sendPkSupportMessage(GiftV2 gift, SendGiftMessageV2.Result result) {
        if (pkSupportListener != null && sendTarget != null && gift != null && result != null) {
            int count = !"0".equals(result.gradeId) && result.gradeCount > 0 ? result.gradeCount : 1;
            pkSupportListener.onPkRoomChanged(getString(R.string.pk_support_send_gift,
                    AccountManager.getInstance().getCurrentAccount().nickname, gift.name, sendTarget.name, Integer.valueOf(count)));
        }
    }

    static void notifyPkSupport(ChatGiftFragmentV2 fragment, GiftV2 gift, SendGiftMessageV2.Result result) {
        fragment.sendPkSupportMessage(gift, result);
    }

    /**
     * Call-target success report: kid is 1 for the default target and 2 otherwise, and gold is 0
     * for star gifts. Parse failures drop the report.
     */
    private void reportVcallGiftSuccess(GiftV2 gift, boolean isStarGift) {
        IGiftFragmentOperation operation = giftOperation;
        int starGold = 0;
        int officialId = operation != null ? operation.getOfficialId() : 0;
        try {
            BaseTracer tracer = new BaseTracerImpl("kewl_sendgift_success_t")
                    .putString("userid2", AccountManager.getInstance().getUserId()).putString("f_userid2", sendTarget.uid);
            tracer.put("kid", TextUtils.equals(sendTarget.uid, getTargetId()) ? 1 : 2);
            BaseTracer giftTracer = tracer.putString("liveid2", liveId).putString("giftid", gift.id);
            giftTracer.put("gold", !isStarGift ? Integer.parseInt(String.valueOf(gift.gold)) : starGold);
            giftTracer.put("officialid", officialId);
            giftTracer.report();
        } catch (Exception e) {}
    }

    static void reportVcallSendSuccess(ChatGiftFragmentV2 fragment, GiftV2 gift, boolean isStarGift) {
        fragment.reportVcallGiftSuccess(gift, isStarGift);
    }

    /**
     * After a free gift is sent, the remaining free gifts are removed from tab type 1, the tabs
     * are rebuilt and the lock flag is cleared.
     */
    private void refreshAfterFreeGift() {
        popGiftsByAnimType(100, 1);
        refreshTabs();
        isGiftLocked = false;
    }

    static void unlockAfterFreeGift(ChatGiftFragmentV2 fragment) {
        fragment.refreshAfterFreeGift();
    }

    /**
     * Builds the chat event for a coin gift. For grade gifts the exp and origin price are
     * multiplied by the grade count, for example 20 exp × 10 = 200, with the exp cast to int. The
     * event is posted on EventBus.
     */
    private static void postGiftMessage(GiftV2 gift, SendGiftMessageV2.Result result, SendGiftTargetInfo target) {
        if (gift != null && !TextUtils.isEmpty(gift.id) && result != null) {
            String uid = AccountManager.getInstance().getCurrentAccount().userId;
            String avatar = AccountManager.getInstance().getCurrentAccount().face;
            String nickName = AccountManager.getInstance().getCurrentAccount().nickname;
            String img = gift.img;
            String name = gift.name;
            String giftSeq = String.valueOf(result.msgValue);
            int animationType = gift.animationType;
            GiftMsgContent content = new GiftMsgContent(nickName, avatar, uid, img, name, gift.giftImage, 1, giftSeq, "", 0,
                    AccountManager.getInstance().getCurrentAccount().isVerified, 0, animationType, "", gift.resourceUrl, -1, 0);
            content.setGiftId(gift.id);
            content.setIsMine(true);
            content.setTrans(result.trans);
            content.setOrderStamp(result.orderId);
            content.setPanelStyle(result.panelStyle);
            content.setComboStyle(result.comboStyle);
            content.setGiftCount(result.comboCount);
            content.setGradeCount(result.gradeCount);
            content.setGradeID(result.gradeId);
            content.setCurLife(-1);
            content.setrLogo(target != null ? target.headUrl : "");
            content.setrName(target != null ? target.name : "");
            content.setrUid(target != null ? target.uid : "");
            content.setGiftType(target != null ? target.giftType : null);
            boolean gradeGift = content.isGradeGift();
            double expAdd;
            if (gradeGift) {
                double exp = gift.expAdd;
                double gradeCount = content.getGradeCount();
                expAdd = exp * gradeCount;
            } else {
                expAdd = gift.expAdd;
            }
            content.setExpAdd((int) expAdd);
            content.setOriginPrice(gradeGift ? gift.originPrice * content.getGradeCount() : gift.originPrice);
            content.setLockType(gift.lockType);
            content.setFamilyBadgeUrl(AccountManager.getInstance().getCurrentAccount().primeFamilyLevel >= 2
                    ? AccountManager.getInstance().getCurrentAccount().primeFamilyIcon : "");
            content.setShowContent(result.showContent);
            content.setShowLogo(result.showLogo);
            content.setShowContentBg(result.showContentBg);
            content.setShowTxtColor(result.showTxtColor);
            content.setShowHeadBg(result.showHeadBg);
            new StringBuilder("====== ").append(name).append(" timeStamp ").append(result.orderId).append(" count ")
                    .append(result.comboCount).append(" panelStyle ").append(result.panelStyle).append(" comboStyle ")
                    .append(result.comboStyle).append(" gradeCount ").append(result.gradeCount);
            EventBus.getDefault().post(content);
        }
    }

    static void postSentGiftMessage(GiftV2 gift, SendGiftMessageV2.Result result, SendGiftTargetInfo target) {
        postGiftMessage(gift, result, target);
    }

    /**
     * Skipped for call targets, which use reportVcallGiftSuccess instead. An id or gold that does
     * not parse drops the report.
     */
    private void reportSendGiftSuccess(String giftId, String gold) {
        try {
            int id = Integer.parseInt(giftId);
            int goldValue = Integer.parseInt(gold);
            int officialId = 0;
            if (giftOperation != null) {
                officialId = giftOperation.getOfficialId();
            }
            if (!isVcallTarget()) {
                BaseTracer tracer = DualTracerImpl.create("kewl_sendgift_success");
                tracer.put("kid", id);
                tracer.put("gold", goldValue);
                BaseTracer userTracer = tracer.putString("senduid", AccountManager.getInstance().getUserId())
                        .putString("secvuid", getTargetId()).putString("liveid2", liveId);
                userTracer.put("offficialid", officialId);
                userTracer.put("source", reportSource);
                userTracer.report();
            }
        } catch (Exception e) {}
    }

    static void reportGiftSendSuccess(ChatGiftFragmentV2 fragment, String giftId, String gold) {
        fragment.reportSendGiftSuccess(giftId, gold);
    }

    /**
     * Builds the danmaku text from the user's nickname, plus the target's name for call targets.
     * It posts the text as the user's own message with danmakuGold from the list manager.
     */
    private void postFirstRechargeDanmaku() {
        String text = isVcallTarget()
                ? getString(R.string.first_recharge_union_danmaku, AccountManager.getInstance().getCurrentAccount().nickname, sendTarget.name)
                : getString(R.string.first_recharge_system_danmaku, AccountManager.getInstance().getCurrentAccount().nickname);
        DanmakuMsgContent content = new DanmakuMsgContent(text, AccountManager.getInstance().getUserId(), "Example assistant",
                HostDefine.replaceHost("http://static.example") + "/small/app/21ff1063ac380e05ce1509ca22920e54_icon.jpeg",
                GiftsListManagerV2.getInstance().danmakuGold, 2);
        content.setIsMine(true);
        EventBus.getDefault().post(content);
    }

    /**
     * Static entry to postFirstRechargeDanmaku.
     */
    static void access$14700(ChatGiftFragmentV2 fragment) {
        fragment.postFirstRechargeDanmaku();
    }

    /**
     * Text of each gift's name and animation type, "" for an empty or null list.
     */
    private static String describeGifts(ArrayList list) {
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder(" :size " + list.size() + ": ");
            for (GiftV2 gift : (ArrayList<GiftV2>) list) {
                builder.append("{");
                builder.append(gift.name);
                builder.append(" , ");
                builder.append(gift.animationType);
                builder.append(" } ");
            }
            return builder.toString();
        }
        return "";
    }

    static String describeGiftList(ArrayList list) {
        return describeGifts(list);
    }

    @Override
    public final boolean shouldCancelHttpOnDestroy() {
        return true;
    }

    /**
     * Pager adapter over the list from fillGiftTabUi. Position 0, the bag tab, always returns the
     * one bag fragment. Other positions create tab fragments, and every item returned is
     * registered with the display observable.
     */
    final class GiftPagerAdapter extends FragmentStatePagerAdapter {
        List<GiftTabV2> tabs = null;

        public GiftPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public final void setTabs(List<GiftTabV2> newTabs) {
            tabs = newTabs;
            notifyDataSetChanged();
        }

        @Override
        public final Fragment getItem(int position) {
            // Asking beyond the list returns null.
            if (position >= tabs.size()) {
                return null;
            }
            if (tabs.get(position).type == -1000) {
                if (ChatGiftFragmentV2.this.displayObservable != null) {
                    ChatGiftFragmentV2.this.displayObservable.addObserver(ChatGiftFragmentV2.this.bagFragment);
                }
                return ChatGiftFragmentV2.this.bagFragment;
            }
            ChatGiftTabFragmentV2 fragment = ChatGiftTabFragmentV2.newInstance(tabs.get(position),
                    ChatGiftFragmentV2.this.gridListener, ChatGiftFragmentV2.this.tabListener);
            // The position is kept on the fragment so getItemPosition can match it to the new list
            // after setTabs.
            fragment.selectedPosition = position;
            if (ChatGiftFragmentV2.this.displayObservable != null) {
                ChatGiftFragmentV2.this.displayObservable.addObserver(fragment);
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            List<GiftTabV2> current = tabs;
            if (current == null) {
                return 0;
            }
            return current.size();
        }

        /**
         * Existing tab fragments take the new tab's selection, activity info and gifts in place
         * and refill their pages. Out-of-range positions return −2, PagerAdapter.POSITION_NONE, so
         * the pager drops them. Everything else falls back to the default answer.
         */
        @Override
        public final int getItemPosition(Object object) {
            if (object instanceof ChatGiftTabFragmentV2) {
                ChatGiftTabFragmentV2 fragment = (ChatGiftTabFragmentV2) object;
                int position = fragment.selectedPosition;
                List<GiftTabV2> current = tabs;
                if (current == null || current.size() <= position || position < 0) {
                    return -2;
                }
                GiftTabV2 tab = tabs.get(position);
                boolean selected = tab.selected;
                if (fragment.tab != null) {
                    fragment.tab.selected = selected;
                }
                GiftDisplayObservable.IGiftDisplay selectedDisplay = tab.selectedDisplay;
                if (fragment.tab != null) {
                    fragment.tab.selectedDisplay = selectedDisplay;
                }
                GiftActivityInfo info = tab.activityInfo;
                if (fragment.tab != null) {
                    fragment.tab.activityInfo = info;
                }
                List<GiftV2> gifts = tab.gifts;
                fragment.gifts = gifts;
                new StringBuilder(" ChatGiftTabFragmentV2::updateUI mGiftList ")
                        .append(gifts == null ? "null" : (Object) Integer.valueOf(gifts.size()));
                if (gifts != null) {
                    fragment.populatePages();
                }
            }
            return super.getItemPosition(object);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
    }

    /**
     * Tap count and last tap time for one gift id, used only for the interval report.
     */
    final class GiftClickRecord {
        int clickCount;
        long lastTime;
    }

    /**
     * Combo state for one gift: the tap count, the time of the last tap, the combo's start time as
     * text and the gift that started the combo. reset() sets the strings to "", not null.
     */
    public static class GiftClickBean {
        public String giftId;
        public String sendTimeText;
        public GiftV2 lastGift;
        public int clickCount = 0;
        public long lastClickTime = 0L;

        public final void reset() {
            giftId = "";
            clickCount = 0;
            sendTimeText = "";
            lastClickTime = 0L;
            lastGift = null;
        }
    }

    /**
     * Guide callbacks: list loaded, activity banner and URL opening, free gift sent, and whether a
     * guide is running.
     */
    public interface GuideGiftInterface {
        void onGiftsLoaded();

        void onGiftSelected(int type, String title, Object extra);

        void openActivityUrl(String url);

        void onFreeGiftSent();

        void openWebUrl(String url);

        boolean isGuiding();
    }

    public interface SendFreeDanmakuInterface {
        void sendFreeDanmaku(GiftBagItemBeanV2 item);

        void sendFreeDanmaku(GiftBagV2 bagGift);
    }

    public interface OnBonusClickListener {
        void onBonusClick();
    }

    /**
     * Buy-gold callbacks for dialogs, bag pin counts, buy requests with event type and source, the
     * star flow and successful sends.
     */
    public interface BuyGoldInterface {
        void onBuyGoldRequested();

        void onBuyGoldCount(int count);

        void onBuyGoldClick(short eventType, int source, String extra);

        void onBuyGoldDismiss();

        void onGiftSent();
    }

    /**
     * VIP callbacks: the price text, the three VIP level checks and the purchase flows.
     */
    public interface BuyVIPInterface {
        String getVipPrice();

        void openVipPage(boolean highLevel);

        boolean isVipOne();

        boolean isVipTwo();

        boolean isVipThree();

        void onVipNotEnough();

        void onVipBuy();

        void onVipMore();
    }

    public interface PlateOpenInterface {
        void onPlateOpen();
    }

    /**
     * onPanelHide is called on the show path; onPanelHideWithGift and onHeadClick are called when
     * the panel hides and when a union head is tapped.
     */
    public interface GiftFraHideListener {
        void onPanelHide();

        void onPanelHideWithGift(IGiftComBo gift);

        void onHeadClick(HeadIcon icon, boolean isSelf);
    }

    /**
     * Button states accepted by setButtonState; each constant matches one of its cases.
     */
    static final class ButtonState {
        public static final int STATE_HIDDEN;
        public static final int STATE_SEND_DISABLED;
        public static final int STATE_SEND_ENABLED;
        public static final int STATE_GRADE;
        private static final int[] STATE_VALUES;

        static {
            STATE_HIDDEN = 1;
            STATE_SEND_DISABLED = 2;
            STATE_SEND_ENABLED = 3;
            STATE_GRADE = 4;
            STATE_VALUES = new int[]{STATE_HIDDEN, STATE_SEND_DISABLED, STATE_SEND_ENABLED, STATE_GRADE};
        }

        /**
         * Returns a clone, so callers cannot change the shared array.
         */
        public static int[] all() {
            return (int[]) STATE_VALUES.clone();
        }

        protected ButtonState() {
        }
    }
}
