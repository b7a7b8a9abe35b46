/*
 * A bottom-anchored dialog where the user sets up a coin bonus (dialogType 0) or, for dialogType
 * 1, a chest task whose reward is either a gift or a share count. onCreate binds the form views
 * and their text watchers. onClick routes taps and slides side panels (records, gift grid, web
 * description) over the main form, with currentPanel tracking which one is shown and
 * updateTitleBar redrawing the header to match. sendBonus checks the balance, then validateInput
 * fills the amount, count and description fields, and only then posts a BonusSendMessage. Records
 * load page by page under the recordsLoading guard, and tips slide in from the top and hide on a
 * timer.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.UIUtil;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BonusSettingDialog extends MemoryDialog implements View.OnClickListener {
    /**
     * Fallback slide offset for tips: when a tip view has not been measured yet, its height is 0,
     * so showTipView and hideTipView move it by this amount instead.
     */
    private static final int slideDistancePx = DimenUtils.dpToPx(38.0F);
    /**
     * Input text colours: checkCoinAmount and validateInput switch a field to textErrorColor on a
     * failed check, and checkCoinAmount sets the gold field back to textNormalColor once the
     * amount is valid.
     */
    static final int textNormalColor = Color.parseColor("#333333");
    static final int textErrorColor = Color.parseColor("#F85443");
    private ImageView giftArrowView;
    EditText shareNumInput;
    private View goldLayout;
    private EditText goldNumInput;
    private View bonusNumLayout;
    EditText bonusNumInput;
    private EditText bonusDescInput;
    private TextView sendBonusButton;
    private ImageView aboutButton;
    private ViewStub recordStub;
    View recordView;
    private View noRecordView;
    private TextView recordSendBonusButton;
    private RecyclerView recordRecyclerView;
    private CMWebView descWebView;
    private ProgressBar descProgressBar;
    private RelativeLayout descLayout;
    private GridView giftGridView;
    private View previousFocus;
    private String giftId;
    private String giftIconUrl;
    private int rewardType;
    private String goldAmount;
    private String peopleCount;
    private String giftNum;
    private String shareNum;
    private String bonusDesc;
    /**
     * True while a records request is in flight. loadRecordsIfIdle sets it, and the request
     * callback or clearRecordsLoading clears it, so overlapping page requests are dropped.
     */
    private boolean recordsLoading;
    BonusRecordAdapter recordAdapter;
    boolean isPending;
    /**
     * Source list for the gift grid adapter. It is read each time the gift selector is tapped and
     * is set from outside this class.
     */
    ArrayList<IGiftComBo> giftList;
    private JsInterfaceBase jsInterface;
    public TextView titleText;
    public TextView namedLinkText;
    public View chestTaskSwitch;
    public View giftLayout;
    public View shareLayout;
    public String ownerId;
    public String roomId;
    public String bonusId;
    public BonusNamedMessages.BonusNamedList namedList;
    /**
     * Receives action 110 when the recharge tip is tapped and 109 when the balance row is tapped.
     */
    public OnBonusSettingListener listener;
    private TextView remainCoinText;
    private View rechargeTipLayout;
    private TextView normalTipsText;
    private View remainCoinLayout;
    private RelativeLayout rootLayout;
    private LinearLayout firstRoot;
    private ImageView recordButton;
    private TextView giftTab;
    private TextView shareTab;
    EditText giftNumInput;
    private View selectGiftLayout;
    private LowMemImageView giftIconView;
    /**
     * Next page number to request. It starts at 1, goes back to 1 when the records panel is opened
     * while no load is running, and goes up only after a page that returns records.
     */
    private int recordPage = 1;
    /**
     * Cleared when a slide-out starts and set again when it ends, so a second back tap during the
     * 400 ms slide is ignored.
     */
    boolean animationReady = true;
    protected boolean animationRunning = false;
    private boolean pendingDismiss = false;
    // 0 home, 1 records, 2 gift choose, 3 about, 4 desc back, 5 named records
    int currentPanel = 0;
    /**
     * Fixed in the constructor to the same numbers listed for currentPanel; the comparisons in
     * this class use the literal values.
     */
    private final int panelHome;
    private final int panelGiftChoose;
    private final int panelRecords;
    private final int panelAbout;
    private final int panelDescBack;
    private final int panelNamedRecords;
    /**
     * How long, in ms, a self-hiding tip stays visible before hideTipView runs. The constructor
     * sets it to 3000.
     */
    private int hideDelayMs;
    /**
     * Main-looper handler used only for tip auto-hide timers. showTipView clears every pending
     * callback on it before posting a new one, so only the newest tip's timer survives.
     */
    private Handler uiHandler;
    private AsyncActionCallback sendCallback;
    private BonusRecordAdapter.OnRecordItemClickListener recordClickListener;
    Context context;
    public int dialogType;
    private boolean isHost;
    /**
     * The network callbacks in this class post their work through this handler before touching
     * views or the account.
     */
    Handler mainHandler;

    /**
     * Package-level static bridges that let other classes in this package reach private members of
     * a given dialog instance.
     */
    static void showLimitTip(BonusSettingDialog dialog, int textRes) {
        dialog.showTipText(textRes);
    }

    static boolean access$5400(BonusSettingDialog dialog, String amount) {
        return dialog.checkCoinAmount(amount);
    }

    static void reportBonusSent(BonusSettingDialog dialog) {
        dialog.reportBonusEvent(6);
    }

    /**
     * Clears the loading guard so the next loadRecordsIfIdle call can send a request. It returns
     * the literal false.
     */
    static boolean clearRecordsLoading(BonusSettingDialog dialog) {
        dialog.recordsLoading = false;
        return false;
    }

    /**
     * Builds the absolute URL of the description page by appending a fixed path to the portal base
     * URL. The about button loads this URL into the description web view.
     */
    public static String applyLtrLayout() {
        return ServerAddressUtils.getPortalBaseUrl() + "/app/superRiseBoard/description.html";
    }

    /**
     * Private constructor; callers use createAndShow. It fixes the panel constants and the tip
     * delay, creates the tip handler, and builds the send and record-click callbacks, which
     * capture this dialog.
     */
    private BonusSettingDialog(Context context, int dialogType, boolean isHost) {
        super(context, R.style.hostBonusDialog);
        this.panelHome = 0;
        this.panelGiftChoose = 2;
        this.panelRecords = 1;
        this.panelAbout = 3;
        this.panelDescBack = 4;
        this.panelNamedRecords = 5;
        this.hideDelayMs = 3000;
        this.uiHandler = new Handler(Looper.getMainLooper());
        // Result of a send request. Code 2 is the failure branch: a Result payload there means
        // insufficient funds and shows the no-money toast, and any other payload shows a generic
        // send error. Every other code is treated as success: data is cast to Result, the account
        // gold is set to result.remainGold, and action 6 is reported. The toasts use the stored
        // context because the dialog is already dismissed by then.
        this.sendCallback = new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object data) {
                BonusSettingDialog.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (code == 2) {
                            if (data != null && data instanceof BonusSendMessage.Result) {
                                CustomToast.showText(BonusSettingDialog.this.context, ApplicationDelegate.getContext().getString(R.string.chat_gift_send_no_money), 1000);
                                return;
                            }
                            CustomToast.showText(BonusSettingDialog.this.context, ApplicationDelegate.getContext().getString(R.string.send_error), 1000);
                            return;
                        }
                        BonusSendMessage.Result result = (BonusSendMessage.Result) data;
                        AccountManager.getInstance().updateGold(result.remainGold);
                        BonusSettingDialog.this.reportBonusEvent(6);
                    }
                });
            }
        };
        // Only records with coinStatus 1 react to a tap. The dialog is dismissed first, and 50 ms
        // later a BonusMsgContent built from the record's sender and packet data is posted on the
        // EventBus. It is marked as not the user's own and as not to be added as a chat message.
        this.recordClickListener = new BonusRecordAdapter.OnRecordItemClickListener() {
            @Override
            public final void onRecordClick(final BonusRecordsMessage.BonusRecord record) {
                if (record.coinStatus == 1) {
                    BonusSettingDialog.this.dismiss();
                    BonusSettingDialog.this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            BonusMsgContent content = new BonusMsgContent(record.sender.userId, record.sender.userName, record.sender.avatarUrl, 0, record.redPacketId, 0, record.coinDesc, 0, record.redPacketUrl);
                            content.setIsMine(false);
                            content.setRedpkt_url(record.redPacketUrl);
                            content.setIsNeedAddMessage(false);
                            EventBus.getDefault().post(content);
                        }
                    }, 50L);
                }

            }
        };
        this.context = context;
        this.dialogType = dialogType;
        this.isHost = isHost;
        this.mainHandler = HandlerUtils.getHandler(this.context);
    }

    /**
     * requestWindowFeature(1) is Window.FEATURE_NO_TITLE, and it must come before show(), because
     * show() runs onCreate and setContentView. Tapping outside the dialog closes it.
     */
    public static BonusSettingDialog createAndShow(Context context, int dialogType, boolean isHost) {
        BonusSettingDialog dialog = new BonusSettingDialog(context, dialogType, isHost);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(1);
        dialog.show();
        return dialog;
    }

    @Override
    public void show() {
        super.show();
        // Reports action 1 each time the dialog is shown.
        this.reportBonusEvent(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_bonus_setting);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Gravity 80 is Gravity.BOTTOM, ColorDrawable(0) gives a transparent window background,
        // and width -1 is MATCH_PARENT. The plain bonus (type 0) uses a 390dp window; any other
        // type gets 460dp for the chest-task controls.
        attributes.gravity = 80;
        window.setBackgroundDrawable(new ColorDrawable(0));
        attributes.width = -1;
        if (this.dialogType == 0) {
            attributes.height = DimenUtils.dpToPx(390.0F);
        } else {
            attributes.height = DimenUtils.dpToPx(460.0F);
        }

        window.setWindowAnimations(R.style.bonus_dialog_anim);
        window.setAttributes(attributes);
        this.rootLayout = (RelativeLayout)this.findViewById(R.id.dialog_bonus_setting_root);
        this.remainCoinLayout = this.findViewById(R.id.remain_coin_layout);
        this.remainCoinLayout.setOnClickListener(this);
        this.remainCoinText = (TextView)this.findViewById(R.id.remain_coin);
        // Shows the current account's gold when the dialog is created. onWindowFocusChanged
        // refreshes it later.
        this.remainCoinText.setText(AccountManager.getInstance().getCurrentAccount().gold + "");
        this.normalTipsText = (TextView)this.findViewById(R.id.normal_tips_tv);
        this.rechargeTipLayout = this.findViewById(R.id.recharge_tip_layout);
        this.rechargeTipLayout.setOnClickListener(this);
        this.firstRoot = (LinearLayout)this.findViewById(R.id.first_root);
        this.recordButton = (ImageView)this.findViewById(R.id.tv_record);
        this.recordButton.setOnClickListener(this);
        this.titleText = (TextView)this.findViewById(R.id.tv_bonus_title);
        this.namedLinkText = (TextView)this.findViewById(R.id.bonus_named_link);
        this.namedLinkText.setOnClickListener(this);
        this.chestTaskSwitch = this.findViewById(R.id.chest_task_switch);
        this.giftTab = (TextView)this.findViewById(R.id.tv_gift);
        this.giftTab.setOnClickListener(this);
        this.shareTab = (TextView)this.findViewById(R.id.tv_share);
        this.shareTab.setOnClickListener(this);
        this.giftLayout = this.findViewById(R.id.rl_gift);
        this.giftNumInput = (EditText)this.findViewById(R.id.tv_gift_num);
        // Each numeric input gets its own watcher, so checks run while the user types as well as
        // on send.
        this.giftNumInput.addTextChangedListener(new BonusSettingDialogGiftNumWatcher(this));
        this.selectGiftLayout = this.findViewById(R.id.ll_select_gift);
        this.selectGiftLayout.setOnClickListener(this);
        this.giftIconView = (LowMemImageView)this.findViewById(R.id.iv_gift_icon);
        this.giftArrowView = (ImageView)this.findViewById(R.id.iv_gift_arrow);
        this.shareLayout = this.findViewById(R.id.rl_share);
        this.shareNumInput = (EditText)this.findViewById(R.id.et_share_num);
        this.shareNumInput.addTextChangedListener(new BonusSettingDialogShareNumWatcher(this));
        this.goldLayout = this.findViewById(R.id.rl_gold);
        this.goldNumInput = (EditText)this.findViewById(R.id.et_gold_num);
        this.goldNumInput.addTextChangedListener(new BonusSettingDialogClosure14(this));
        this.bonusNumLayout = this.findViewById(R.id.rl_bonus_num);
        this.bonusNumInput = (EditText)this.findViewById(R.id.et_bonus_num);
        this.bonusNumInput.addTextChangedListener(new BonusSettingDialogPeopleNumWatcher(this));
        this.bonusDescInput = (EditText)this.findViewById(R.id.et_bonus_desc);
        this.bonusDescInput.addTextChangedListener(new BonusSettingDialogMessageLengthWatcher(this));
        this.bonusDescInput.setOnEditorActionListener(new BonusSettingDialogSendEditorActionListener(this));
        // Turning off horizontal scrolling and removing the line cap lets a long description wrap
        // onto more lines instead of scrolling sideways.
        this.bonusDescInput.setHorizontallyScrolling(false);
        this.bonusDescInput.setMaxLines(Integer.MAX_VALUE);
        this.sendBonusButton = (TextView)this.findViewById(R.id.tv_send_bonus);
        this.sendBonusButton.setOnClickListener(this);
        this.aboutButton = (ImageView)this.findViewById(R.id.tv_about);
        this.aboutButton.setOnClickListener(this);
        // The records panel is a ViewStub. It is inflated on the first records tap, and recordView
        // stays null until then.
        this.recordStub = (ViewStub)this.rootLayout.findViewById(R.id.bonus_record);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the balance each time the window regains focus, so a gold change made while
        // the dialog was covered shows up.
        if (hasFocus) {
            if (this.remainCoinText != null) {
                this.remainCoinText.setText(AccountManager.getInstance().getCurrentAccount().gold + "");
            }
        }

    }

    /**
     * Returns false and blocks sending when the amount is over the balance, or over 1,000,000
     * while within the balance. The upper limit is only checked once the balance check passes. For
     * example, with gold 5000: "6000" shows the recharge tip, reports action 2 and disables send;
     * "2000" restores the normal colour, enables send, hides a visible recharge tip and returns
     * true. Text that is not a number is caught and returns true with no UI change.
     */
    private boolean checkCoinAmount(String amountText) {
        boolean result = true;

        try {
            int amount = Integer.parseInt(amountText);
            if (amount <= AccountManager.getInstance().getCurrentAccount().gold) {
                if (amount > 1000000) {
                    this.showTipText(R.string.dialog_bonus_task_tip_max_limit_coin);
                    if (this.goldNumInput != null) {
                        this.goldNumInput.setTextColor(textErrorColor);
                    }

                    if (this.sendBonusButton != null) {
                        this.sendBonusButton.setEnabled(false);
                    }

                    return false;
                }

                if (this.isContextAlive() && this.rechargeTipLayout != null && this.rechargeTipLayout.getVisibility() == View.VISIBLE) {
                    this.hideTipView(this.rechargeTipLayout);
                }

                if (this.goldNumInput != null) {
                    this.goldNumInput.setTextColor(textNormalColor);
                }

                if (this.sendBonusButton != null) {
                    this.sendBonusButton.setEnabled(true);
                }
            } else {
                if (this.isContextAlive() && this.rechargeTipLayout != null) {
                    this.showTipView(this.rechargeTipLayout);
                    this.reportBonusEvent(2);
                }

                if (this.goldNumInput != null) {
                    this.goldNumInput.setTextColor(textErrorColor);
                }

                if (this.sendBonusButton != null) {
                    this.sendBonusButton.setEnabled(false);
                }

                result = false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * descLayout and descWebView stay null until this runs, and the about button, the named link
     * and the back paths for panels 3, 4 and 5 all use them, so the owner must call it before
     * those taps. The layout starts hidden.
     */
    public final void initDescWebView() {
        this.descLayout = (RelativeLayout)this.findViewById(R.id.desc_layout);
        this.descLayout.setVisibility(View.GONE);
        this.descProgressBar = (ProgressBar)this.descLayout.findViewById(R.id.bonus_progress);
        this.descWebView = (CMWebView)this.descLayout.findViewById(R.id.bonus_web);
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
        this.descWebView.setLayerType(1, null);
        if (this.context instanceof Activity) {
            // The JavaScript bridge is only created when the context is an Activity, and it is
            // exposed to page scripts under the name "android".
            this.jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface((Activity)this.context, this.descWebView);
            this.descWebView.addJavascriptInterface(this.jsInterface, "android");
        }

        // Of these callbacks, only onPageFinished adds behaviour: it hides the loading spinner
        // once the page has loaded.
        this.descWebView.setListener(new CMWebViewListener() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (BonusSettingDialog.this.descProgressBar != null) {
                    BonusSettingDialog.this.descProgressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * The record button works as both the records entry and the back arrow, depending on
     * currentPanel. It slides out whichever panel is shown, or opens records from the home panel.
     * The recharge tip and the balance row forward an action code to the listener, and all other
     * views are matched one by one.
     */
    @Override
    public void onClick(final View view) {
        int action;
        if (view == this.recordButton) {
            if (this.currentPanel == 2) {
                this.slideOutPanel(this.giftGridView);
            } else if (this.currentPanel == 3) {
                this.slideOutPanel(this.descLayout);
            } else {
                // Leaving records hides the title before the slide, and the slide-out then resets
                // currentPanel to 0 and redraws the header.
                if (this.currentPanel == 1) {
                    this.titleText.setVisibility(View.GONE);
                    this.slideOutPanel(this.recordView);
                    return;
                }

                // Panel 4 is handled here directly, with the same 400 ms 0-to-1 animator as
                // slideOutPanel, but with listeners from BonusSettingDialogSlideUpdateListener/7. It only
                // runs when animationReady is true.
                if (this.currentPanel == 4) {
                    View panel = this.descLayout;
                    int width = panel.getWidth();
                    if (this.animationReady) {
                        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
                        animator.setDuration(400L);
                        animator.addUpdateListener(new BonusSettingDialogSlideUpdateListener(this, panel, width));
                        animator.addListener(new BonusSettingDialogRecordPanelAnimListener(this));
                        animator.start();
                    }
                } else if (this.currentPanel == 5) {
                    this.slideOutPanel(this.descLayout);
                } else {
                    // The first tap inflates the stub and wires the list, the load-more scroll
                    // listener and the adapter. Later taps reuse them, and a fresh page-1 load is
                    // only requested when no load is in flight.
                    if (this.recordStub != null) {
                        if (this.recordView == null) {
                            this.recordView = this.recordStub.inflate();
                            this.noRecordView = this.recordView.findViewById(R.id.rl_no_record);
                            this.recordSendBonusButton = (TextView)this.recordView.findViewById(R.id.tv_record_send_bonus);
                            this.recordSendBonusButton.setOnClickListener(this);
                            ((RelativeLayout)this.recordView.findViewById(R.id.ll_title)).setVisibility(View.GONE);
                            this.recordRecyclerView = (RecyclerView)this.recordView.findViewById(R.id.record_recycler_view);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
                            layoutManager.setAutoMeasureEnabled(false);
                            this.recordRecyclerView.setLayoutManager(layoutManager);
                            this.recordRecyclerView.setItemAnimator(null);
                            this.recordAdapter = new BonusRecordAdapter(this.context, this.recordClickListener);
                            this.recordRecyclerView.setAdapter(this.recordAdapter);
                            this.recordRecyclerView.addOnScrollListener(new BonusSettingDialogRecordPagingScrollListener(this));
                        }

                        if (!this.recordsLoading) {
                            this.recordPage = 1;
                            this.loadRecordsIfIdle();
                        }

                        // Hidden here because slideInPanel makes it visible again when its
                        // animation starts, already offset to the right. The current focus is
                        // saved just before the panel opens.
                        this.recordView.setVisibility(View.GONE);
                        this.previousFocus = this.getCurrentFocus();
                    }

                    this.slideInPanel(this.recordView, 1);
                }
            }

        } else if (view != this.rechargeTipLayout && view != this.remainCoinLayout) {
            if (view == this.giftTab) {
                this.selectGiftTab();
            } else if (view == this.shareTab) {
                // Reward type 1 selects the share reward. The tab styling is selectGiftTab's with
                // the two tabs swapped, and only the share input row is shown.
                this.rewardType = 1;
                this.shareTab.setTextColor(-13421773);
                Drawable indicator = this.context.getResources().getDrawable(R.drawable.bg_chest_title_indicator);
                this.shareTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicator);
                this.giftTab.setTextColor(-6710887);
                Drawable transparent = this.context.getResources().getDrawable(R.drawable.bg_chest_title_trans);
                this.giftTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transparent);
                this.shareLayout.setVisibility(View.VISIBLE);
                this.giftLayout.setVisibility(View.GONE);
            } else if (view == this.sendBonusButton) {
                this.sendBonus();
            } else if (view == this.recordSendBonusButton) {
                this.titleText.setVisibility(View.GONE);
                this.slideOutPanel(this.recordView);
            } else if (view == this.selectGiftLayout) {
                // The grid is looked up again and given a new 4-column adapter over giftList on
                // every tap. The item click listener is set after the slide has started.
                this.giftGridView = (GridView)this.findViewById(R.id.bonus_gift_layout);
                this.giftGridView.setNumColumns(4);
                this.giftGridView.setAdapter(new GiftGridAdapter(this.context, this.giftList));
                this.slideInPanel(this.giftGridView, 2);
                this.giftGridView.setOnItemClickListener(new BonusSettingDialogGiftItemClickListener(this));
            } else if (view == this.aboutButton) {
                this.slideInPanel(this.descLayout, 3);
                // The about panel (3) and the named-record panel (5) share the description web
                // layout; only the loaded URL and the title differ.
                this.descWebView.loadUrl(applyLtrLayout());
            } else if (view == this.namedLinkText && this.namedLinkText.getVisibility() == View.VISIBLE) {
                this.slideInPanel(this.descLayout, 5);
                // The link's tag holds the page URL and must be set by whoever shows the link,
                // since this line calls toString on it. The link only reacts while it is visible.
                this.descWebView.loadUrl(this.namedLinkText.getTag().toString());
            }

        } else {
            // Action 110 goes with the recharge tip (event 3) and 109 with the balance row (event
            // 4). The listener is called even when it is the only thing that reacts.
            if (view != null) {
                action = 0;
                if (view == this.rechargeTipLayout) {
                    action = 110;
                    this.reportBonusEvent(3);
                } else if (view == this.remainCoinLayout) {
                    action = 109;
                    this.reportBonusEvent(4);
                }

                if (this.listener != null) {
                    this.listener.onBonusAction(action);
                }
            }

        }
    }

    /**
     * Animates progress from 1 to 0 over 400 ms using firstRoot's width. The panel moves from
     * fully right to 0 and fades in while firstRoot slides left by the same amount. For example,
     * with width 1080 at progress 0.5, the panel sits at 540 with alpha 0.5 and firstRoot at -540.
     * currentPanel and the header change at animation start. Unlike slideOutPanel, this does not
     * check animationReady.
     */
    private void slideInPanel(final View panel, final int panelState) {
        final int width = this.firstRoot.getWidth();
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator updated) {
                float progress = (Float)updated.getAnimatedValue();
                panel.setTranslationX((float)width * progress);
                panel.setAlpha(1.0F - progress);
                BonusSettingDialog.this.firstRoot.setTranslationX((float)(-width) * (1.0F - progress));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                panel.setVisibility(View.VISIBLE);
                BonusSettingDialog.this.currentPanel = panelState;
                BonusSettingDialog.this.updateTitleBar();
            }
        });
        animator.start();
    }

    /**
     * The reverse of slideInPanel: progress goes from 0 to 1, the panel slides right and fades
     * out, and firstRoot returns to 0. The width is taken from the panel itself. Setting
     * currentPanel to 0 at start makes the header show the home state during the slide. firstRoot
     * is laid out again at the end.
     */
    private void slideOutPanel(final View panel) {
        final int width = panel.getWidth();
        if (!this.animationReady) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator updated) {
                float progress = (Float)updated.getAnimatedValue();
                panel.setTranslationX((float)width * progress);
                panel.setAlpha(1.0F - progress);
                BonusSettingDialog.this.firstRoot.setTranslationX((float)(-width) * (1.0F - progress));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
                BonusSettingDialog.this.currentPanel = 0;
                BonusSettingDialog.this.animationReady = false;
                BonusSettingDialog.this.updateTitleBar();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                BonusSettingDialog.this.animationRunning = false;
                BonusSettingDialog.this.animationReady = true;
                BonusSettingDialog.this.firstRoot.requestLayout();
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Redraws the header for currentPanel. Home shows the title for type 0 and the chest task
     * switch for other types. Side panels show their own title and turn the record icon into a
     * back arrow. Panel 4 only swaps the icon and hides the about button, so the title and switch
     * keep their previous state.
     */
    public final void updateTitleBar() {
        if (this.currentPanel == 0) {
            if (this.dialogType == 0) {
                this.chestTaskSwitch.setVisibility(View.GONE);
                this.titleText.setVisibility(View.VISIBLE);
                this.titleText.setText(R.string.bonus_new_luck_coin_drop);
            } else {
                this.chestTaskSwitch.setVisibility(View.VISIBLE);
                this.titleText.setVisibility(View.GONE);
            }

            this.recordButton.setImageResource(R.drawable.ic_bonus_gray_recode);
            this.aboutButton.setVisibility(View.VISIBLE);
        } else if (this.currentPanel == 3) {
            this.chestTaskSwitch.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.bonus_new_about_coin_drop);
            this.recordButton.setImageResource(R.drawable.ic_gray_arrow);
            this.aboutButton.setVisibility(View.GONE);
        } else if (this.currentPanel == 2) {
            this.chestTaskSwitch.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.bonus_new_choose_gift);
            this.recordButton.setImageResource(R.drawable.ic_gray_arrow);
            this.aboutButton.setVisibility(View.VISIBLE);
        } else if (this.currentPanel == 1) {
            this.chestTaskSwitch.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.bonus_new_records);
            this.recordButton.setImageResource(R.drawable.ic_gray_arrow);
            this.aboutButton.setVisibility(View.GONE);
        } else if (this.currentPanel == 4) {
            this.recordButton.setImageResource(R.drawable.ic_gray_arrow);
            this.aboutButton.setVisibility(View.GONE);
        } else if (this.currentPanel == 5) {
            this.chestTaskSwitch.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.bonus_name_record_title);
            this.recordButton.setImageResource(R.drawable.ic_gray_arrow);
            this.aboutButton.setVisibility(View.GONE);
        }

    }

    /**
     * Empty fields fall back to their hint text, so an untouched form validates its defaults.
     * Checks run in order: gold at least 300, people 10 to 1000, people not above gold, then the
     * type-specific rules. For example, gold "500" with people "600" passes both minimums but
     * fails with the people-less-than-coin tip. Text that is not a number parses to -1 and fails
     * the first minimum.
     */
    private boolean validateInput() {
        this.goldAmount = this.goldNumInput.getText().toString().trim();
        this.peopleCount = this.bonusNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(this.goldAmount)) {
            this.goldAmount = this.goldNumInput.getHint().toString().trim();
        }

        if (TextUtils.isEmpty(this.peopleCount)) {
            this.peopleCount = this.bonusNumInput.getHint().toString().trim();
        }

        if (parseIntOrNegative(this.goldAmount) < 300) {
            this.showTipText(R.string.dialog_bonus_task_tip_min_limit_coin);
            this.goldNumInput.setTextColor(textErrorColor);
            return false;
        } else if (parseIntOrNegative(this.peopleCount) < 10) {
            this.showTipText(R.string.dialog_bonus_task_tip_min_limit_people);
            this.bonusNumInput.setTextColor(textErrorColor);
            return false;
        } else if (parseIntOrNegative(this.peopleCount) > 1000) {
            this.showTipText(R.string.dialog_bonus_task_tip_max_limit_people);
            this.bonusNumInput.setTextColor(textErrorColor);
            return false;
        } else if (parseIntOrNegative(this.peopleCount) > parseIntOrNegative(this.goldAmount)) {
            this.showTipText(R.string.dialog_bonus_task_tip_people_less_than_coin);
            return false;
        } else if (this.dialogType == 0) {
            return !this.containsViolatingWord();
        } else if (this.dialogType == 1 && this.rewardType == 0) {
            this.giftNum = this.giftNumInput.getText().toString().trim();
            if (TextUtils.isEmpty(this.giftNum)) {
                this.giftNum = this.giftNumInput.getHint().toString().trim();
            }

            if (parseIntOrNegative(this.giftNum) <= 0) {
                this.showTipText(R.string.dialog_bonus_task_tip_min_limit_gift);
                this.giftNumInput.setTextColor(textErrorColor);
                return false;
            } else if (parseIntOrNegative(this.giftNum) > 500) {
                this.showTipText(R.string.dialog_bonus_task_tip_max_limit_gift);
                this.giftNumInput.setTextColor(textErrorColor);
                return false;
            } else if (TextUtils.isEmpty(this.giftId)) {
                CustomToast.showText(this.context, ApplicationDelegate.getContext().getString(R.string.bonus_new_choose_gift), 1000);
                return false;
            } else {
                return !this.containsViolatingWord();
            }
        } else if (this.dialogType == 1 && this.rewardType == 1) {
            this.shareNum = this.shareNumInput.getText().toString().trim();
            if (TextUtils.isEmpty(this.shareNum)) {
                this.shareNum = this.shareNumInput.getHint().toString().trim();
            }

            if (parseIntOrNegative(this.shareNum) <= 0) {
                this.showTipText(R.string.dialog_bonus_task_tip_min_limit_share);
                this.shareNumInput.setTextColor(textErrorColor);
                return false;
            } else if (parseIntOrNegative(this.shareNum) > 500) {
                this.showTipText(R.string.dialog_bonus_task_tip_max_limit_share);
                this.shareNumInput.setTextColor(textErrorColor);
                return false;
            } else {
                return !this.containsViolatingWord();
            }
        } else {
            return true;
        }
    }

    /**
     * Returns -1 for text that cannot be parsed, including empty text and values outside the int
     * range. Every minimum check treats -1 as too small.
     */
    private static int parseIntOrNegative(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns true when the description, or its hint if empty, is flagged by WordChecker, and
     * shows a toast in that case. It also stores the text in bonusDesc, which sendBonus puts into
     * the message.
     */
    private boolean containsViolatingWord() {
        this.bonusDesc = this.bonusDescInput.getText().toString().trim();
        if (TextUtils.isEmpty(this.bonusDesc)) {
            this.bonusDesc = this.bonusDescInput.getHint().toString().trim();
        }

        boolean violating = WordChecker.getInstance().checkText(this.bonusDesc, "");
        if (violating) {
            CustomToast.showText(this.context, ApplicationDelegate.getContext().getString(R.string.bonus_new_violating), 1000);
        }

        return violating;
    }

    /**
     * Reports action 5 before any check runs, so failed attempts are counted too. The balance
     * check uses the hint when the gold field is empty. The keyboard is hidden while the focused
     * view still exists, and then the dialog is dismissed without waiting for the result;
     * sendCallback reports the outcome. The share request puts shareNum where the gift request
     * puts giftNum.
     */
    final void sendBonus() {
        this.reportBonusEvent(5);
        if (this.goldNumInput != null) {
            String amount = this.goldNumInput.getText().toString().trim();
            if (!this.checkCoinAmount(TextUtils.isEmpty(amount) ? this.goldNumInput.getHint().toString().trim() : amount)) {
                return;
            }
        }

        if (this.validateInput()) {
            this.hideKeyboard(this.getCurrentFocus());
            BonusSendMessage message;
            if (this.dialogType == 0) {
                message = new BonusSendMessage(this.ownerId, this.roomId, this.dialogType, this.goldAmount, this.peopleCount, this.bonusDesc, this.sendCallback);
                HttpManager.getInstance();
                HttpManager.send(message);
                this.dismiss();
            } else if (this.dialogType == 1 && this.rewardType == 0) {
                message = new BonusSendMessage(this.ownerId, this.roomId, this.dialogType, this.goldAmount, this.peopleCount, this.bonusDesc, this.rewardType, this.giftId, this.giftNum, this.sendCallback);
                HttpManager.getInstance();
                HttpManager.send(message);
                this.dismiss();
            } else if (this.dialogType == 1 && this.rewardType == 1) {
                message = new BonusSendMessage(this.ownerId, this.roomId, this.dialogType, this.goldAmount, this.peopleCount, this.bonusDesc, this.rewardType, this.giftId, this.shareNum, this.sendCallback);
                HttpManager.getInstance();
                HttpManager.send(message);
                this.dismiss();
            }

        }
    }

    /**
     * hostType is 1 for the host and 2 otherwise. bonusType is 1 for the plain bonus, 2 for a gift
     * chest, where the parsed gift id and count are included, and 3 for any other case. Call sites
     * in this class pass 1 on show, 2 when the recharge tip appears, 3 and 4 for the recharge and
     * balance taps, 5 on send tap and 6 on send success.
     */
    private void reportBonusEvent(int action) {
        int giftNumValue = 0;
        int hostType = this.isHost ? 1 : 2;
        int giftIdValue = 0;
        int bonusType;
        if (this.dialogType == 0) {
            bonusType = 1;
        } else if (this.dialogType == 1 && this.rewardType == 0) {
            giftIdValue = UIUtil.Digital.parseInt(this.giftId);
            giftNumValue = UIUtil.Digital.parseInt(this.giftNum);
            bonusType = 2;
        } else {
            bonusType = 3;
        }

        BonusReport.reportSuccess(this.roomId, hostType, bonusType, giftIdValue, giftNumValue, action);
    }

    /**
     * Reward type 0 selects the gift reward. This method is public, so the owner can also set the
     * starting tab.
     */
    public final void selectGiftTab() {
        this.rewardType = 0;
        this.giftTab.setTextColor(-13421773);
        Drawable indicator = this.context.getResources().getDrawable(R.drawable.bg_chest_title_indicator);
        this.giftTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, indicator);
        Drawable transparent = this.context.getResources().getDrawable(R.drawable.bg_chest_title_trans);
        this.shareTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, transparent);
        this.shareTab.setTextColor(-6710887);
        this.giftLayout.setVisibility(View.VISIBLE);
        this.shareLayout.setVisibility(View.GONE);
    }

    private boolean hideKeyboard(View focused) {
        if (focused == null) {
            return false;
        } else {
            // "input_method" is Context.INPUT_METHOD_SERVICE. The method returns false when
            // nothing has focus or the service is missing.
            InputMethodManager inputManager = (InputMethodManager)this.context.getSystemService("input_method");
            if (inputManager == null) {
                return false;
            } else {
                return inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    /**
     * Stores the chosen gift and shows its icon. The gift grid slides out only if it has been
     * opened before.
     */
    public final void setSelectedGift(String giftId, String iconUrl) {
        this.giftId = giftId;
        this.giftIconUrl = iconUrl;
        this.giftIconView.displayImage(iconUrl, 0);
        if (this.giftGridView != null) {
            this.slideOutPanel(this.giftGridView);
        }

    }

    /**
     * Drops the call while a request is in flight. Otherwise it sets the guard and requests the
     * page in recordPage.
     */
    final void loadRecordsIfIdle() {
        if (this.recordsLoading) {
            return;
        }

        this.recordsLoading = true;
        this.requestRecords();
    }

    /**
     * Success means code 1 with a Result payload. A non-empty page replaces the list when it is
     * page 1, appends otherwise, and advances recordPage. An empty page keeps the page number and
     * still sets loadState 1. Failure sets loadState 2. Either way the guard is released and the
     * empty-state view is toggled by item count. For example, page 1 with 20 records leaves 20
     * items and page 2 next; a later empty page leaves page 2 unchanged.
     */
    private void requestRecords() {
        BonusRecordsMessage message = new BonusRecordsMessage(this.ownerId, this.roomId, this.recordPage, new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object data) {
                BonusSettingDialog.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (code != 1 || data == null || !(data instanceof BonusRecordsMessage.Result)) {
                            BonusSettingDialog.this.recordAdapter.loadState = 2;
                            BonusSettingDialog.this.recordAdapter.notifyDataSetChanged();
                            BonusSettingDialog.this.recordsLoading = false;
                        } else {
                            ArrayList<BonusRecordsMessage.BonusRecord> records = ((BonusRecordsMessage.Result)data).records;
                            if (records != null && records.size() > 0) {
                                if (BonusSettingDialog.this.recordPage == 1) {
                                    BonusSettingDialog.this.recordAdapter.clearRecords();
                                }

                                BonusSettingDialog.this.recordAdapter.addRecords(records);
                                ++BonusSettingDialog.this.recordPage;
                            }

                            BonusSettingDialog.this.recordAdapter.loadState = 1;
                            BonusSettingDialog.this.recordAdapter.notifyDataSetChanged();
                            BonusSettingDialog.this.recordsLoading = false;
                        }

                        if (BonusSettingDialog.this.recordAdapter.getItemCount() == 0) {
                            BonusSettingDialog.this.noRecordView.setVisibility(View.VISIBLE);
                            BonusSettingDialog.this.recordRecyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            BonusSettingDialog.this.noRecordView.setVisibility(View.GONE);
                            BonusSettingDialog.this.recordRecyclerView.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * False for a null context, for an Activity that is finishing or destroyed, or when the dialog
     * is not showing. A non-Activity context depends only on isShowing.
     */
    private boolean isContextAlive() {
        if (this.context == null) {
            return false;
        } else {
            if (this.context instanceof Activity) {
                Activity activity = (Activity)this.context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                }
            }

            return this.isShowing();
        }
    }

    /**
     * Puts the message into the shared tip text view and slides it in. That view then hides itself
     * after hideDelayMs.
     */
    private void showTipText(@StringRes int textRes) {
        if (this.isContextAlive()) {
            if (this.normalTipsText != null) {
                this.normalTipsText.setText(textRes);
                this.showTipView(this.normalTipsText);
            }

        }
    }

    /**
     * Slides the tip down from its own negative height to 0 over 300 ms. A view 120 px tall starts
     * at -120, and an unmeasured one starts at -slideDistancePx.
     */
    private void showTipView(final View tipView) {
        if (this.isContextAlive()) {
            if (tipView != null) {
                int height = -tipView.getHeight();
                int startY = height;
                if (height == 0) {
                    startY = -slideDistancePx;
                }

                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, (float)startY, 0.0F);
                animation.setDuration(300L);
                boolean isRechargeTip;
                if (tipView == this.rechargeTipLayout) {
                    isRechargeTip = true;
                } else {
                    isRechargeTip = false;
                }

                // the recharge tip stays until the amount becomes valid; other tips hide themselves
                if (!isRechargeTip) {
                    // Cancels every pending hide before posting a new one, so repeated tips
                    // restart the delay instead of an earlier timer hiding the new text.
                    this.uiHandler.removeCallbacksAndMessages(null);
                    this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            BonusSettingDialog.this.hideTipView(tipView);
                        }
                    }, (long)this.hideDelayMs);
                }

                // Clears any running slide before restarting, so a hide animation in progress
                // cannot finish and set the view GONE after it has been shown.
                tipView.clearAnimation();
                tipView.setVisibility(View.VISIBLE);
                tipView.setAnimation(animation);
                animation.startNow();
            }

        }
    }

    /**
     * Slides the tip up by its height (or slideDistancePx if unmeasured) over 300 ms and sets it
     * GONE at the end. When the context is no longer alive it does nothing, and the tip stays as
     * it was.
     */
    private void hideTipView(final View tipView) {
        if (this.isContextAlive()) {
            if (tipView != null) {
                tipView.clearAnimation();
                int height = -tipView.getHeight();
                int endY = height;
                if (height == 0) {
                    endY = -slideDistancePx;
                }

                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)endY);
                animation.setDuration(300L);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation started) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation repeated) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation ended) {
                        if (tipView != null) {
                            tipView.setVisibility(View.GONE);
                        }

                    }
                });
                tipView.setAnimation(animation);
                animation.startNow();
            }

        }
    }

    /**
     * Called from onClick with 110 for the recharge tip and 109 for the balance row.
     */
    public interface OnBonusSettingListener {
        void onBonusAction(int action);
    }
}
