/*
 * Shows a coin-chest bonus as a dialog that switches among three panes inside one root view: the
 * bonus card, a record list inflated on demand, and an embedded web page. A caller builds it
 * through one of the two factories, which call show() so onCreate has found the views. It then
 * fills the card with bindTaskStatus for a task still in progress, or with showChestResult for a
 * grab outcome. onClick routes every tap: it opens the record pane and pages records from the
 * server, opens web pages under a page type that picks the title, and dismisses the dialog before
 * handing the send action to a listener or EventBus. Pane changes run as animations on rootView or
 * webRoot, whose end callbacks swap visibility, while fields such as status, isLucky, bonusId and
 * the URLs carry state from the bind methods into later clicks and reports.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.http.check.HostDefine;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.YRotationAnimator;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BonusReceiveTaskDialog extends MemoryDialog implements DialogInterface.OnDismissListener, View.OnClickListener
{
    /**
     * Set true only when a record item's web page has finished sliding in; while it is true, the
     * web back button slides the page out instead of rotating back to the card.
     */
    boolean webPageOpened = false;
    /**
     * 视频主播对应的alias
     */
    public String ownerId;
    /**
     * Sent with record requests and appended as vuid to the progress page URL; bindTaskStatus sets
     * it equal to ownerId.
     */
    public String userId;
    /**
     * Identifies the bonus in record requests, click reports and the vid parameter;
     * showChestResult replaces it with its own argument.
     */
    public String bonusId;

    /**
     * Task counters shown as current over total: for example, currentCount 3 and totalCount 10
     * render as "3" and "/10".
     */
    public int totalCount;
    public int currentCount;
    public int coinTotal;
    public String headUrl;
    public String nickname;
    /**
     * linkUrl is the sponsor page opened by linkText; prizeUrl is opened by the winner links and,
     * with extra parameters added, as the task progress page.
     */
    public String linkUrl;
    public String prizeUrl;
    public String giftImageUrl;
    /**
     * Card state passed to click reports: pendingStatus (1) from bindTaskStatus, or luckyStatus
     * (2) or missedStatus (3) from bindResult.
     */
    public int status = 1;
    /**
     * A value of 1 selects the share variant in applyLtrLayout; any other value shows giftImageUrl
     * and the send-gift label. It is also handed to onSendClick.
     */
    public int shareType;
    public int pendingStatus = 1;
    boolean animating;

    public Context context;

    /**
     * Set by showChestResult; it decides the send button label, whether the send button posts
     * CoinChestEvent, and the report flag (1 when true, 2 when false).
     */
    public boolean isLucky;

    /**
     * Every YRotationAnimator pane change runs on rootView, so the card, record and web panes all
     * share it.
     */
    View rootView;
    View bonusRoot;
    FrameLayout webRoot;
    /**
     * Inflated once, on the first record click; recordView and its children stay null until then.
     */
    private ViewStub recordStub;
    private RecyclerView recordRecycler;
    BonusRecordAdapter recordAdapter;

    private View noRecordView;
    private TextView emptyText;
    public ServerImageView titleImage;
    TextView recordTitle;
    public TextView coinTotalText;
    private TextView luckyCoinText;
	public TextView currentCountText;
	public TextView totalCountText;
    public FrameLayout nameLayout;
    private ViewStub statusStub;

    public TextView linkText;
    private TextView sendBonusButton;
    public TextView winnerOneText;
    public TextView winnerTwoText;
    public TextView anchorNameText;
    public TextView thanksText;
    private TextView sendButton;
    View recordView;
    public AsyncCircleImageView headImage;
    public ImageView recordButton;
    private ImageView closeButton;
    private LowMemImageView giftImage;
    private View recordBackButton;
    private View recordCloseButton;
    private View webBackButton;
    private View webCloseButton;
    private CMWebView webView;

    /**
     * Network results and delayed click work are all posted here before they touch views.
     */
    Handler handler;

    /**
     * Used as the report detail for link clicks when no chestItem is set; showWebPage stores it.
     */
    private String reportName;

    /**
     * Blocks a second record request while one is in flight; fetchRecords' callback clears it in
     * both the success and the error branch.
     */
    private boolean loadingRecords;
    boolean atBottom;

    TextView webTitle;
    /**
     * Next page to request, starting at 1. It advances only when a page returns at least one
     * record, so an empty page is requested again on the next scroll to the end.
     */
    private int recordPage = 1;
    private int statusFlag = 1;
    /**
     * These page types choose the web title: 1 for records, 2 for task progress, 3 for grab
     * history.
     */
    private int recordPageType = 1;
    private int progressPageType = 2;
    private int historyPageType = 3;

    private ChestManager.SnatchResult snatchResult;
    private ChestManager.ChestItemBean chestItem;
    /**
     * Values that bindResult stores in status for a won grab (2) or a missed grab (3).
     */
    private int luckyStatus = 2;
    private int missedStatus = 3;
    private JsInterfaceBase jsInterface;
    public LinearLayout totalCoinLayout;
    public LinearLayout luckyLayout;
    public LinearLayout taskLayout;
    public LinearLayout bottomLayout;

    private IChestResultDialogInterface resultDialogCallback;
    private ChestManager.OnChestResultListener chestResultListener;
    /**
     * Each animator is built on first use and then reused, so its listener is attached only once.
     */
    private YRotationAnimator openAnimator;
    private YRotationAnimator recordCloseAnimator;
    private YRotationAnimator webAnimator;
    private YRotationAnimator webBackAnimator;

    /**
     * Receives the send action after the dialog is dismissed; when it is set, it replaces the
     * CoinChestEvent post.
     */
    public interface OnTaskBonusSendClickListener
    {
        /**
         * 送礼按钮
         * @param isLucky
         * @param shareType
         */
        public void onSendClick(boolean isLucky, int shareType);
    }

    /**
     * Notified from onDismiss, for dialogs built by createWithCallbacks.
     */
    public interface IChestResultDialogInterface
    {
        void onDismissed();
    }

    /**
     * Posted on EventBus by the send button when no send listener is set and isLucky is false; it
     * carries no data.
     */
    public class CoinChestEvent{}

    public OnTaskBonusSendClickListener sendClickListener;
    /**
     * Private, so callers go through a factory; the transparent dialog style and the handler for
     * this context are fixed here.
     */
    private BonusReceiveTaskDialog(Context context)
    {
        super(context, R.style.TransparentBgDialog);
        this.context = context;
        handler = HandlerUtils.getHandler(context);
    }

    /**
     * Creates and shows the dialog with no result listener and no dismiss callback, so onDismiss
     * notifies no one. Once show() returns, onCreate has run and the bind methods may be called.
     */
    public static BonusReceiveTaskDialog bindDialogManager(final Context context)
    {
        final BonusReceiveTaskDialog dialog = new BonusReceiveTaskDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(dialog);
        dialog.show();

        return dialog;
    }

    /**
     * Works like the other factory, but keeps the listener that bindResult notifies after a win
     * and the callback that onDismiss notifies; the dialog is also made cancelable explicitly.
     */
    public static BonusReceiveTaskDialog createWithCallbacks(final Context context, ChestManager.OnChestResultListener resultListener, IChestResultDialogInterface callback) {
        final BonusReceiveTaskDialog dialog = new BonusReceiveTaskDialog(context);
        dialog.resultDialogCallback = callback;
        dialog.chestResultListener = resultListener;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

    /**
     * Stores the grab outcome and fills the card. It needs the views found in onCreate, so call it
     * only after a factory has shown the dialog; snatchResult must not be null, because bindResult
     * reads its grabType.
     */
    public final void showChestResult(ChestManager.SnatchResult snatchResult, ChestManager.ChestItemBean chestItem, boolean isWinner, String bonusId) {
        this.snatchResult = snatchResult;
        this.chestItem = chestItem;
        isLucky = isWinner;
        this.bonusId = bonusId;
        bindResult();
    }

    /**
     * Opens a web page at once, with no pane animation: the card is hidden and the web pane shown.
     * A webRoot built here gets the history title.
     */
    public final void showWebPage(String url, String reportName) {
        this.reportName = reportName;
        if (bonusRoot != null) {
            bonusRoot.setVisibility(View.GONE);
        }
        if (webRoot == null) {
            initThirdView(url, historyPageType);
        }
        loadPage(url);
        webRoot.setVisibility(View.VISIBLE);
        // 隐藏左上角按钮
        webBackButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up here and in initThirdView; a missing id
        // leaves a null view, and the listener calls below would throw.
        setContentView(R.layout.dialog_bonus_task_coming);
        Window window = getWindow();
        // Centers the window and applies the dialog's window animation style.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes(wl);

        rootView = findViewById(R.id.dialog_bonus_task_root);
        bonusRoot = findViewById(R.id.bonus_root);

        recordButton = (ImageView) findViewById(R.id.bonus_record_btn);
        recordButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.bonus_close_btn);
        closeButton.setOnClickListener(this);

        headImage = (AsyncCircleImageView) findViewById(R.id.bonus_img_head);
        anchorNameText = (TextView) findViewById(R.id.bonus_anchor_name);
        totalCoinLayout = (LinearLayout) findViewById(R.id.layout_total_coin);
        coinTotalText = (TextView) findViewById(R.id.bonus_coin_total);
        luckyLayout = (LinearLayout) findViewById(R.id.bonus_lucky_layout);
        luckyCoinText = (TextView) findViewById(R.id.bonus_lucky_coin);
        taskLayout = (LinearLayout) findViewById(R.id.bonus_task_layout);
	    giftImage = (LowMemImageView) findViewById(R.id.bonus_gift_img);
	    currentCountText = (TextView) findViewById(R.id.bonus_current_num);
	    totalCountText = (TextView) findViewById(R.id.bonus_total_num);
        emptyText = (TextView) findViewById(R.id.bonus_empty);
        linkText = (TextView) findViewById(R.id.bonus_link);
        linkText.setOnClickListener(this);
        winnerTwoText = (TextView) findViewById(R.id.bonus_winner2);
        winnerTwoText.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bonus_bottom_layout);
        thanksText = (TextView) findViewById(R.id.bonus_thanks);
        nameLayout = (FrameLayout) findViewById(R.id.bonus_name_layout);
        sendButton = (TextView) findViewById(R.id.bonus_send);
        sendButton.setOnClickListener(this);
        winnerOneText = (TextView) findViewById(R.id.bonus_winner1);
        winnerOneText.setOnClickListener(this);
        titleImage = (ServerImageView) findViewById(R.id.bonus_title_img);

        // Underlines the first winner link so it reads as a text link to the prize or progress
        // page.
        winnerOneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        winnerOneText.getPaint().setAntiAlias(true);
        winnerOneText.setOnClickListener(this);

        // The stubs are only looked up here; the record stub is inflated on the first record
        // click.
        recordStub = (ViewStub) rootView.findViewById(R.id.bonus_record);
        statusStub = (ViewStub) rootView.findViewById(R.id.bonus_completion_status);
    }

    /**
     * Wires the web pane: it finds the pane's views, builds the JavaScript bridge when the context
     * is an Activity, and sets the title for the page type. It also installs a listener that hides
     * the progress bar once a page finishes and limits navigation. Every caller checks webRoot ==
     * null first, so this runs once per dialog, and it ends by loading url.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @JavascriptInterface
    private void initThirdView(String url, int type) {
        webRoot = (FrameLayout) findViewById(R.id.bonus_web_root);
        webBackButton = findViewById(R.id.bonus_web_back);
        webCloseButton = findViewById(R.id.bonus_web_close);
        webTitle = (TextView) findViewById(R.id.bonus_title_txt);
        webBackButton.setOnClickListener(this);
        webCloseButton.setOnClickListener(this);
        webView = (CMWebView) findViewById(R.id.bonus_web);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.bonus_progress);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Without an Activity context, jsInterface stays null, so loadPage never adds the bridge
        // and shouldOverrideUrlLoading lets every URL load.
        if(context instanceof  Activity) {
            jsInterface = CalvaTraClient.getInstance().liveInterface
                    .createJsInterface((Activity) context, webView);
        }
        // Type values outside 1 to 3 leave the title text unchanged here.
        if (type == recordPageType) {
            webTitle.setText(R.string.bonus_name_record_title);
        } else if (type == historyPageType) {
            webTitle.setText(R.string.rank_box_grab_history_dialog_title);
        } else if (type == progressPageType) {
            webTitle.setText(R.string.bonus_new_task_progress);
        }
        webView.setListener(new CMWebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }

            // Returning true stops the WebView from loading the URL itself. view.getUrl() is the
            // current page: from an app page, a link to an outside host is dropped, while from an
            // outside page every link loads.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page with the interface goes to no other host than the app's.
                return jsInterface != null && HostDefine.isAppUrl(view.getUrl()) && !HostDefine.isAppUrl(url);
            }
        });

        loadPage(url);
    }

    /** Loads the page, with the interface ("android") only for a page on one of the app's hosts. */
    private void loadPage(String url) {
        // The bridge is removed before every load, so a bridge added for an earlier app page does
        // not stay on a later outside page.
        webView.removeJavascriptInterface("android");
        if (jsInterface != null && HostDefine.isAppUrl(url)) {
            webView.addJavascriptInterface(jsInterface, "android");
        }
        webView.loadUrl(url);
    }

    /**
     * Fills the card from snatchResult. A grabType of 0, or 3 for too-frequent grabs, shows the
     * missed state and 1 shows the won coins; any other value leaves the card untouched. When
     * chestItem is present, it supplies the owner shown in the header.
     */
    @SuppressWarnings("deprecation")
    private void bindResult() {
        if (snatchResult.grabType == 0 || snatchResult.grabType == 3) {
            // 未抢到金币
            if (chestItem != null) {
                ownerId = chestItem.userId;
                nickname = chestItem.userNickname;
                headUrl = chestItem.userLogoUrl;
            }
            // The missed status is what later link clicks report.
            status = missedStatus;
            String sponsorName = snatchResult.sponsorNickname;
            linkUrl = snatchResult.sponsorLink;
            prizeUrl = snatchResult.link;
            if (TextUtils.isEmpty(headUrl)) {
                nameLayout.setVisibility(View.INVISIBLE);
            } else {
                headImage.loadImage(headUrl, R.drawable.default_icon);
                anchorNameText.setText(nickname);
                nameLayout.setVisibility(View.VISIBLE);
            }
            // When the sponsor name and face are both present, the name row is forced visible even
            // if headUrl is empty.
            if (!TextUtils.isEmpty(snatchResult.sponsorNickname) && !TextUtils.isEmpty(snatchResult.sponsorFace)) {
                nameLayout.setVisibility(View.VISIBLE);
            }

            luckyLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            // grabType 3 replaces the default empty text with the too-frequent message.
            if (snatchResult.grabType == 3) {
                emptyText.setText(R.string.kingdom_rob_packet_frequent);
            }
            // The sponsor link row appears only when a link exists, and its tag keeps the sponsor
            // URL.
            if (!TextUtils.isEmpty(linkUrl)){
                linkText.setText(String.format(context.getResources().getString(R.string.bonus_name_title), sponsorName));
                linkText.setVisibility(View.VISIBLE);
                linkText.setTag(snatchResult.sponsorLink);
            }
            winnerTwoText.setVisibility(View.VISIBLE);
            winnerTwoText.setText(R.string.rank_box_result_dialog_link_btn);
            winnerTwoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            winnerTwoText.getPaint().setAntiAlias(true);
            thanksText.setVisibility(View.GONE);
            taskLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            totalCoinLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            titleImage.setImageResource(R.drawable.leader_board_box_open);
            sendButton.setText(R.string.ok);
        } else if (snatchResult.grabType == 1) {
            if (chestItem != null) {
                ownerId = chestItem.userId;
                nickname = chestItem.userNickname;
                headUrl = chestItem.userLogoUrl;
            }
            status = luckyStatus;
            recordButton.setVisibility(View.GONE);
            String name = snatchResult.sponsorNickname;
            linkUrl = snatchResult.sponsorLink;
            prizeUrl = snatchResult.link;
            if (TextUtils.isEmpty(headUrl)) {
                nameLayout.setVisibility(View.INVISIBLE);
            } else {
                headImage.loadImage(headUrl, R.drawable.default_icon);
                anchorNameText.setText(nickname);
                if (!TextUtils.isEmpty(snatchResult.sponsorNickname) && !TextUtils.isEmpty(snatchResult.sponsorFace)) {
                    nameLayout.setVisibility(View.VISIBLE);
                }
            }
            // Counters come from fields set earlier, for example by bindTaskStatus: coinTotal 500
            // shows "500", and a gold value of 20 shows "+20".
            coinTotalText.setText("" + coinTotal);
            currentCountText.setText("" + currentCount);
            totalCountText.setText("/" + totalCount);
            luckyCoinText.setText("+" + snatchResult.gold);
            // The won layout shows the coins gained instead of the total and hides the task
            // counters.
            totalCoinLayout.setVisibility(View.GONE);
            luckyLayout.setVisibility(View.VISIBLE);
            taskLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(linkUrl)){
                linkText.setText(String.format(context.getResources().getString(R.string.bonus_name_title), name));
                linkText.setVisibility(View.VISIBLE);
                linkText.setTag(snatchResult.sponsorLink);
            }
            winnerTwoText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            thanksText.setVisibility(View.VISIBLE);
            winnerOneText.setVisibility(View.VISIBLE);
            winnerOneText.setText(R.string.rank_box_result_dialog_link_btn);
            // The "lucky" tag routes a click on this link to the prize page in onClick.
            winnerOneText.setTag("lucky");
            titleImage.setImageResource(R.drawable.leader_board_box_open);
            // A winner sees OK; anyone else sees the thanks line and a send-gift button.
            if (isLucky) {
                thanksText.setVisibility(View.GONE);
                sendButton.setText(R.string.ok);
            } else {
                thanksText.setVisibility(View.VISIBLE);
                sendButton.setText(R.string.bonus_task_send_gift);
            }

            // update balance
            AccountManager.getInstance().setBalance(snatchResult.remainGold);

            // Notified only for grabType 1, after the account balance has been set from
            // remainGold.
            if (chestResultListener != null) {
                chestResultListener.onChestResult();
            }
        }
    }

    /**
     * Sets the gift image and send label from shareType, then lets isLucky override the label with
     * the reset text. The null checks make it do nothing before onCreate has found the views; for
     * example, shareType 1 with isLucky true shows the share image and the reset label.
     */
    public final void applyLtrLayout() {
        if (shareType == 1) {
            if (giftImage != null && sendButton != null) {
                giftImage.setImageResource(R.drawable.task_chest_share);
                sendButton.setText(ApplicationDelegate.getApplication().getString(R.string.bonus_new_share));
            }
        } else {
            if (giftImage != null && sendButton != null) {
                giftImage.displayImage(giftImageUrl, 0);
                sendButton.setText(ApplicationDelegate.getApplication().getString(R.string.bonus_task_send_gift));
            }
        }
        if (isLucky) {
            if (sendButton != null) {
                sendButton.setText(ApplicationDelegate.getApplication().getString(R.string.bonus_new_reset));
            }
        }
    }

    /**
     * Routes by identity against the stored views, in order. A view that matches none, such as
     * winnerOneText tagged "goal" or the record pane's send button, falls through to the last
     * branch and opens the progress page.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v)
    {
        if (v == recordButton) {
        	// Inflating only once keeps one adapter and one scroll listener for the life of the
        	// dialog.
        	if (recordStub != null) {
                if (recordView == null) {
                    recordView = recordStub.inflate();
                    recordBackButton = recordView.findViewById(R.id.iv_record_back);
                    recordBackButton.setOnClickListener(this);
                    recordCloseButton = recordView.findViewById(R.id.bonus_close);
                    recordCloseButton.setOnClickListener(this);
                    noRecordView = recordView.findViewById(R.id.rl_no_record);
                    sendBonusButton = (TextView) recordView.findViewById(R.id.tv_record_send_bonus);
                    sendBonusButton.setOnClickListener(this);
                    recordTitle = (TextView) recordView.findViewById(R.id.tv_bonus_title);
                    recordRecycler = (RecyclerView) recordView.findViewById(R.id.record_recycler_view);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setAutoMeasureEnabled(false);
                    recordRecycler.setLayoutManager(layoutManager);
                    recordRecycler.setItemAnimator(null);
                    recordAdapter = new BonusRecordAdapter(context, recordItemListener);
                    recordRecycler.setAdapter(recordAdapter);
                    recordRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
					{
						@Override
						public void onScrollStateChanged(RecyclerView recyclerView, int newState)
						{
							// At rest, if the last visible row is the last item, the next page is
							// requested: with 20 items, position 19 >= 19 loads. With no items,
							// NO_POSITION (-1) >= -1 also loads. The loadingRecords guard drops
							// repeats.
							if (newState == RecyclerView.SCROLL_STATE_IDLE) {
								LinearLayoutManager layoutManager = (LinearLayoutManager) recordRecycler.getLayoutManager();
								if (layoutManager != null) {
									int last = layoutManager.findLastVisibleItemPosition();
									int count = recordAdapter.getItemCount();
									if (last >= count - 1) {
										startLoadingRecords();
									}
								}
							}
						}
					});
                }
                // Each open reloads from page 1, unless a request is still running, in which case
                // the page counter is left as it is.
                if (!loadingRecords) {
                    recordPage = 1;
                    startLoadingRecords();
                }
                // The pane stays hidden until the rotation ends, when the listener shows it.
                recordView.setVisibility(View.GONE);
            }  // end of recordStub
            // start 3D open animation.
            if (openAnimator == null) {
                openAnimator = new YRotationAnimator();
                openAnimator.setDuration(500);
                openAnimator.setInterpolator(new LinearInterpolator());
                openAnimator.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (recordView != null) {
                            recordView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            rootView.startAnimation(openAnimator);
        } else if (v == closeButton || v == recordCloseButton || v == webCloseButton) { // close button
            // Every close button dismisses, which in turn fires onDismiss.
            dismiss();
        } else if (v == sendButton) {
            // The dialog is dismissed before the send action, which runs 50 ms later on the
            // handler. With no listener and isLucky true, the tap only closes the dialog.
            dismiss();
            // handle send task gift.
            if (sendClickListener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendClickListener.onSendClick(isLucky, shareType);
                    }
                }, 50);
            } else {
                if (!isLucky) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new CoinChestEvent());
                        }
                    }, 50);
                }
            }
        } else if (v == recordBackButton) { // record view close button.
            // Rotates rootView again and hides the record pane when the rotation ends.
            if (recordCloseAnimator == null) {
                recordCloseAnimator = new YRotationAnimator();
                recordCloseAnimator.setDuration(500);
                recordCloseAnimator.setInterpolator(new LinearInterpolator());
                recordCloseAnimator.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        recordView.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            rootView.startAnimation(recordCloseAnimator);
        } else if (v == webBackButton && webPageOpened) {
            final View tmpWebRef = webRoot;
            final int viewCenterX = tmpWebRef.getWidth();
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    tmpWebRef.setTranslationX(viewCenterX * value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tmpWebRef.setVisibility(View.GONE);
                    webPageOpened = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else if (v == webBackButton) { // web back button
            if (webBackAnimator == null) {
                webBackAnimator = new YRotationAnimator();
                webBackAnimator.setDuration(500);
                webBackAnimator.setInterpolator(new LinearInterpolator());
                webBackAnimator.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (webRoot != null) {
                            webRoot.setVisibility(View.GONE);
                        }
                        if (bonusRoot != null) {
                            bonusRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            rootView.startAnimation(webBackAnimator);
        } else if (v == linkText) { // sent The Bonus link.
            // Reports the sponsor link click with chest details when a chest item is known,
            // otherwise with reportName and coinTotal, and then opens the sponsor page.
            if (chestItem != null) {
                BonusReport.reportClickDetail(bonusId, isLucky ? 1 : 2, chestItem.bonusId, chestItem.gold,
                        3, 5, status);
            } else {
                BonusReport.reportClickDetail(bonusId, isLucky ? 1 : 2, reportName, coinTotal,
                        3, 5, status);
            }
            openPage(linkUrl, recordPageType);
        } else if (v == winnerOneText && v.getTag() != null && v.getTag().equals("lucky")) { // my lucky.
            openPage(prizeUrl, historyPageType);
        } else if (v == winnerTwoText) { // The empty bonus link.
            openPage(prizeUrl, historyPageType);
        } else { // coming bonus link.
            // 跳转到网页，添加用户ID
            openPage(prizeUrl + "&vuid=" + userId + "&vid=" + bonusId, progressPageType);
        }
    }

    /**
     * Builds the web pane on first use and sets the title by type (any type other than 1 or 2 gets
     * the history title). It then loads url and keeps the pane hidden until the rotation swaps it
     * in.
     */
    private void openPage(String url, int type) {
        if (webRoot == null) {
            initThirdView(url, type);
        }
        if (type == progressPageType) {
            webTitle.setText(R.string.bonus_new_task_progress);
        } else if (type == recordPageType) {
            webTitle.setText(R.string.bonus_name_record_title);
        } else {
            webTitle.setText(R.string.rank_box_grab_history_dialog_title);
        }
        loadPage(url);
        webRoot.setVisibility(View.GONE);

        // Each time the rotation starts, a fresh pair of 250 ms fades runs on webRoot, 1 to 0 and
        // then 0 to 1. The frame where the first fade lands exactly on 0 hides the card and shows
        // the web pane, so the swap happens while the pane is transparent.
        if (webAnimator == null) {
            webAnimator = new YRotationAnimator();
            webAnimator.setDuration(500);
            webAnimator.setInterpolator(new LinearInterpolator());
            webAnimator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(webRoot, View.ALPHA,
                            new float[] {1.0f, 0.0f});
                    animator1.setDuration(250);
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            if (value == 0) {
                                if (bonusRoot != null && webRoot != null) {
                                    bonusRoot.setVisibility(View.GONE);
                                    webRoot.setVisibility(View.VISIBLE);
                                    // 只有在隐藏主界面的情况下才显示标题
                                    webTitle.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(webRoot, View.ALPHA,
                            new float[] {0.0f, 1.0f});
                    animator2.setDuration(250);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(animator1, animator2);
                    animatorSet.start();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        rootView.startAnimation(webAnimator);
    }

    /**
     * This is the single entry point for record requests; fetchRecords' callback clears the flag,
     * not this method.
     */
    final void startLoadingRecords() {
        if (loadingRecords) {
            return;
        }
        loadingRecords = true;

        fetchRecords();
    }

    /**
     * Requests page recordPage for this user and bonus and posts the response handling to handler
     * before any view is touched. A result code of 1 with a Result object counts as success;
     * anything else sets loadState 2. The handling uses the record pane views, so the record stub
     * must already be inflated.
     */
    private void fetchRecords() {
        BonusRecordsMessage recordsMessage = new BonusRecordsMessage(userId, bonusId, recordPage, new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object resultData) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 1 && resultData != null && resultData instanceof BonusRecordsMessage.Result) {
                            ArrayList<BonusRecordsMessage.BonusRecord> records = ((BonusRecordsMessage.Result)resultData).records;
                            if (records != null && records.size() > 0) {//check null
                                // Page 1 replaces the list and later pages append; an empty page
                                // leaves both the list and the page counter unchanged while still
                                // setting loadState 1.
                                if (recordPage == 1) {//reload first page
                                    recordAdapter.clearRecords();
                                }
                                recordAdapter.addRecords(records);
                                recordPage++;
                            }
                            recordAdapter.loadState = 1;
                            recordAdapter.notifyDataSetChanged();
                            loadingRecords = false;
                        } else { // load error
                            recordAdapter.loadState = 2;
                            recordAdapter.notifyDataSetChanged();
                            loadingRecords = false;
                        }
                        // Runs after both outcomes: an empty adapter shows the no-record view
                        // instead of the list.
                        if (recordAdapter.getItemCount() == 0) {
                            noRecordView.setVisibility(View.VISIBLE);
                            recordRecycler.setVisibility(View.INVISIBLE);
                        } else {
                            noRecordView.setVisibility(View.GONE);
                            recordRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        HttpManager.getInstance().send(recordsMessage);
    }

    /**
     * Only records whose coinStatus is 1 open. After 50 ms, the web pane shows the record's page
     * under the history title and slides in from the right, with translationX going from the
     * card's width to 0 over 400 ms. It also posts a BonusMsgContent for the record's sender on
     * EventBus.
     */
    private BonusRecordAdapter.OnRecordItemClickListener recordItemListener = new BonusRecordAdapter.OnRecordItemClickListener() {
        @Override
        public void onRecordClick(final BonusRecordsMessage.BonusRecord record) {
            if (record.coinStatus != 1) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // open webPage
                    if (webRoot == null) {
                        initThirdView(record.redPacketUrl, historyPageType);
                    }
                    webTitle.setText(R.string.rank_box_grab_history_dialog_title);
                    webTitle.setVisibility(View.VISIBLE);
                    loadPage(record.redPacketUrl);
                    final int viewCenterX = bonusRoot.getWidth();
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    animator.setDuration(400);
                    final FrameLayout tempWebRef = webRoot;
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            tempWebRef.setTranslationX(viewCenterX * value);
                            // Visibility is set on every frame, so the pane first appears already
                            // offset rather than at its final spot.
                            tempWebRef.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // From here on, the web back button slides this page out instead of
                            // rotating.
                            webPageOpened = true;
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                    // publish sender info
                    BonusMsgContent content = new BonusMsgContent(record.sender.userId, record.sender.userName,
                            record.sender.avatarUrl, 0, record.redPacketId, 0, record.coinDesc, 0, record.redPacketUrl);
                    content.setIsMine(false);
                    content.setNewChest(true);
                    content.setRedpkt_url(record.redPacketUrl);
                    content.setIsNeedAddMessage(false);
                    EventBus.getDefault().post(content);
                }
            }, 50);
        }
    };

    /**
     * Both factories register the dialog as its own dismiss listener; only a dialog built with
     * callbacks notifies anyone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (resultDialogCallback != null) {
            resultDialogCallback.onDismissed();
        }
    }

    // shows the task progress state from a task status result
    void bindTaskStatus(TaskBonusStatusMessage.Result result) {
        // Marks the card as pending and copies the result into fields that later clicks and
        // reports read; ownerId and userId both take result.uid.
        status = pendingStatus;
        ownerId = result.uid;
        userId = ownerId;
        nickname = result.name;
        headUrl = result.logo;
        shareType = result.taskType;
        totalCount = result.totalNumber;
        currentCount = result.completeNumber;
        giftImageUrl = result.gift;
        coinTotal = result.gold;
        linkUrl = result.sponsorLink;
        prizeUrl = result.link;
        String sponsorName = result.sponsorNickname;
        if (TextUtils.isEmpty(headUrl)) {
            nameLayout.setVisibility(View.INVISIBLE);
        } else {
            headImage.loadImage(headUrl, R.drawable.default_icon);
            headImage.setVirefiedType(result.verified);
            anchorNameText.setText(nickname);
            nameLayout.setVisibility(View.VISIBLE);
        }
        coinTotalText.setText("" + coinTotal);
        currentCountText.setText("" + currentCount);
        totalCountText.setText("/" + totalCount);
        totalCoinLayout.setVisibility(View.VISIBLE);
        luckyLayout.setVisibility(View.GONE);
        taskLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(linkUrl)) {
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(String.format(context.getResources().getString(R.string.bonus_name_title), sponsorName));
        }
        winnerTwoText.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        thanksText.setVisibility(View.GONE);
        winnerOneText.setVisibility(View.VISIBLE);
        winnerOneText.setText(R.string.bonus_new_task_progress);
        // The "goal" tag sends a click on this link to the last onClick branch, which opens the
        // progress page with vuid and vid added.
        winnerOneText.setTag("goal");
        recordButton.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.leader_board_box_close);
        // Runs last, so the gift image and send label follow the shareType just read: taskType 1
        // shows the share variant.
        applyLtrLayout();
    }

}
