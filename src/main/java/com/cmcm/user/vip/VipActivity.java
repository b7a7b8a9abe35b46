/*
 * Shows the VIP subscription page: it asks the server for the user's VIP state, draws one of four
 * screens from it, and lets the user subscribe through the billing manager or claim a daily coin
 * reward. Request callbacks either send results to VipActivityHandler as messages (what 1 for VIP
 * state, what 2 for the daily coin) or post small tasks to mainHandler. Message 1 replaces
 * vipState, which userVipState() combines with the account's hasDailyCoin flag to pick the screen.
 * A successful purchase re-queries the account and then calls onClose() again, so the page redraws
 * from fresh state.
 */
package com.cmcm.user.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.gpbilling.GPBillingHelper;
import com.cmcm.live.utils.Commons;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.user.personal.event.VipDailyCoinEvent;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.user.vip.dialog.Get1000CoinDialog;
import com.cmcm.user.vip.request.VipCreateOrderMsg;
import com.cmcm.user.vip.request.VipDailyCoinHttpMsg;
import com.cmcm.user.vip.request.VipState;
import com.cmcm.user.vip.request.VipStateHttp;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.ServerFrescoImage;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import com.torrovex.money.GPPayMgrNew;
import com.torrovex.money.util.IabResult;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import com.cmcm.util.UserUtils;

/**
 * Acts as its own click listener for the back, subscribe and daily-coin views, and as the billing
 * manager's UI callback, so init, purchase and error results from payMgr arrive in the overrides
 * below.
 */
public class VipActivity extends BaseActivity implements View.OnClickListener, BasePayMgr.UICallback {

    private RoundImageView faceImage;
    private ImageView bigCoinImage;
    private ImageView smallCoinImage;
    private TextView nicknameText;
    private ImageView userLevelImage; //用户等级
    private TextView hasOpenedText;
    private RelativeLayout dailyGoldLayout;
    private LinearLayout subscribeLayout;
    private TextView subscribeButton;
    private TextView outOfDateText;

    private ImageView backButton;
    /**
     * Made visible but fully transparent in onCreate, then faded in by the scroll listener as the
     * content moves up.
     */
    TextView title;
    private LinearLayout head;
    private MyScrollView scrollView;

    private TextView dailyGoldButton;

    /**
     * Target of the request callbacks; it is created in onCreate before onClose() sends the first
     * request, because that callback sends its message here.
     */
    VipActivityHandler handler;

    private TextView price;

    /**
     * Visibility is driven only by onInitResult: shown when billing setup reports success, gone
     * otherwise.
     */
    private RelativeLayout rechargeProgress;

    /**
     *服务器返回的用户vip信息
     */
    private VipState vipState;
    private VipCreateOrderMsg.Order order;

    /**
     * Built in onCreate with this activity as both context and UI callback, started with
     * onPayStart, and released in onDestroy.
     */
    private BasePayMgr payMgr = null;

	/**
	 * Carries launch timing for billing UI reports: loaded from the launch intent in onCreate and
	 * given launchEnd on each purchase result.
	 */
	private GPBillingReporter.GPBillingUIDataContext uiDataContext;

    /**
     * Refreshed on a background thread on every resume and copied into payMgr.productId after a
     * subscribe click, so it may hold a previous value or null until that task has run.
     */
    private String tmxId;
    private ServerFrescoImage faceModificationImage;
    /**
     * Caches the first entry of the last received state list; an empty or null list leaves the
     * previous value, which starts as the empty instance from onCreate.
     */
    private VipState.VipStateOtherInfo vipStateOtherInfo;


    /**
     * 跳转接口
     * @param context
     * @param pageType 来源类型
     */
    public static void start(Context context, int pageType) {
        if (context == null) {
            return;
        }
        // When the cloud config switch for VIP is off the page is not opened and only a log line
        // is written, so callers cannot assume the page appeared.
        if (!CloudConfigDefine.isVip()) {
            KewlLiveLogger.log("[start VipActivity] do not start because cloudconfig vip closed.");
            return;
        }
        // These extras travel with the intent that onCreate hands to uiDataContext.load; the
        // launch time is taken here, before the activity starts.
        Intent every = new Intent(context, VipActivity.class);
        every.putExtra("srcType", pageType);
        every.putExtra("srcName", (String) null);
        every.putExtra("launchBeginTime", System.currentTimeMillis());

        // FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context and only when
        // requiresNewTaskFlag() returns true; an Activity context opens the page in its own task.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            every.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(every);
    }

    /**
     * Wires the views, starts the VIP state request and the billing manager, and reports a
     * page-show event. The order matters: handler, vipState and the other placeholders must exist
     * before onClose() fires its request, because its callback sends to handler and the handler
     * then reads and replaces vipState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UI data context reads the launch extras. Its launchEnd is stamped later, in
        // onPurchaseResult.
        this.uiDataContext = new GPBillingReporter.GPBillingUIDataContext();
        this.uiDataContext.load(getIntent());

        setContentView(R.layout.act_vip);

        //  标题栏
        this.backButton = (ImageView) findViewById(R.id.vip_title_back);
        this.backButton.setOnClickListener(this);


        //  头部信息区
        this.faceImage = (RoundImageView) findViewById(R.id.vip_face);
        this.bigCoinImage = (ImageView) findViewById(R.id.vip_big_coin);
        this.faceModificationImage = (ServerFrescoImage) findViewById(R.id.vip_face_modification);
        this.nicknameText = (TextView) findViewById(R.id.vip_nickname);
        this.userLevelImage = (ImageView) findViewById(R.id.vip_user_level);
        this.smallCoinImage = (ImageView) findViewById(R.id.vip_vip_small_cion);
        this.hasOpenedText = (TextView) findViewById(R.id.vip_has_been_opend_dsc);
        this.dailyGoldLayout = (RelativeLayout) findViewById(R.id.vip_get_daily_gold_layout);
        this.subscribeLayout = (LinearLayout) findViewById(R.id.vip_suscribe_layout); //  订阅区域layout
        this.outOfDateText = (TextView) findViewById(R.id.vip_out_of_date_desc);
        this.subscribeButton = (TextView) findViewById(R.id.vip_subscribe_button);
        this.subscribeButton.setOnClickListener(this);
        this.price = (TextView) findViewById(R.id.vip_price);

        this.rechargeProgress = (RelativeLayout) findViewById(R.id.vip_recharge_progress);


        //  每日领金币layout
        this.dailyGoldButton = (TextView) findViewById(R.id.vip_get_daily_gold_button);

        // The title is kept visible with alpha 0 so it can fade in through alpha alone, without
        // any change to the layout.
        this.title = (TextView) findViewById(R.id.vip_title);
        this.title.setVisibility(View.VISIBLE);
        this.title.setAlpha(0);
        this.head = (LinearLayout) findViewById(R.id.vip_head);

        // 注册回调, 滚动改变标题的alpha
        this.scrollView = (MyScrollView) findViewById(R.id.vip_scroll_view);
        this.scrollView.setScrollListerner(new MyScrollView.OnScrollListerner() {
			@Override
			public void onScroll(int scrollY) {
                // 滑动距离在0到标题高度之间时alpha在0-1之间变化，超过标题高度alpha=1
                int distance = Math.abs(scrollY);
                // Example: with a 60px title, scrollY 30 gives alpha 0.5, 60 gives 1.0 and 90
                // stays at 1.0; if the title has zero height, any nonzero distance skips the
                // division branch and alpha is simply 1.
                float alpha = 1.0f;
                if (distance == 0) {
                    alpha = 0f;
                } else if (distance <= title.getHeight()){
                    alpha = distance * 1.0f / title.getHeight();
                }
                title.setAlpha(alpha);
			}
		});

        this.handler = new VipActivityHandler(this);

        // Empty placeholders give userVipState(), the click branches and the handler objects to
        // read until the first server reply replaces vipState.
        this.vipState = new VipState();
        this.vipStateOtherInfo = new VipState.VipStateOtherInfo();
        this.order = new VipCreateOrderMsg.Order();

        // The loading indicator stays up until the VIP state request completes.
        // onClose() is the call that requests it.
        showLoading();
        onClose();

        // A new Handler created here in onCreate is bound to the main looper; the meaning of the
        // numeric and boolean arguments belongs to GPPayMgrNew.
        this.payMgr = new GPPayMgrNew(4, this, this, new Handler(), false);
        if (this.payMgr != null) {
            this.payMgr.onPayStart();
        }

        // Reports the page-show event tagged with the current user id and a fixed kid of 1.
        BaseTracer baseTracer = new BaseTracerImpl("kewl_vip_show").putString("userid2", AccountManager.getInstance().getUserId());
        baseTracer.put("kid", 1);
        baseTracer.report();
    }

    /**
     * The session id is read off the main thread each time the page resumes, so tmxId keeps its
     * previous value until that background task finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                tmxId = TmxUtils.getSessionId();
            }
        });
    }

    /**
     * Dispatches the three clickable views by id: subscribe starts or reports a purchase, the
     * daily-coin button requests the reward, and back closes the page.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vip_subscribe_button) {
            // When Play services are unavailable no purchase is started; instead a payment with
            // code 7901 is reported for the first product, with the services status code written
            // into the message text.
            if (!GPBillingHelper.isPlayServicesAvailable(this, true)) {
                BasePayMgr basePayMgr = this.payMgr;
                if (basePayMgr != null) {
                    VipState.VipStateOtherInfo vipStateOtherInfo1 = this.vipState.list.get(0);
                    if (vipStateOtherInfo1 != null) {
                        int a = GPBillingHelper.getPlayServicesStatus(this);
                        basePayMgr.getReporter().beginPayment(vipStateOtherInfo1.productId, null, null, null, 7901, basePayMgr.errorCode, "Google service is unavailable! ECODE(" + a + ") " + getClass().getCanonicalName());
                    }
                }
            } else {
                // The init-failed dialog appears whenever there is no manager or the manager is
                // not currently paying; the purchase block below runs independently of this,
                // whenever a manager and at least one product entry exist.
                if (this.payMgr == null || !this.payMgr.isPaying) {
                    this.cashDialog = new CashDialog(this);
                    this.cashDialog.inflateContent(R.layout.dlg_pay_init_failed);
                    ((TextView) this.cashDialog.findDialogView(R.id.cash_title)).setText(R.string.init_pay_failed_title);
                    View findDialogView = this.cashDialog.findDialogView(R.id.area_reason);
                    TextView textView = (TextView) this.cashDialog.findDialogView(R.id.id_withdraw_reason);
                    findDialogView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.init_pay_failed_explainion);
                    // onDismissed clears the field, so onDestroy and onConfirm only ever act on a
                    // dialog that has not yet been dismissed.
                    this.cashDialog.callBack = new CashDialog.CashDialogCallBack() {
                        @Override
                        public void onConfirm() {
                            if (cashDialog != null && cashDialog.isDialogShowing()) {
                                cashDialog.dismissDialog();
                            }
                        }

                        @Override
                        public void onDismissed() {
                            cashDialog = null;
                        }
                    };
                    this.cashDialog.showDialog();
                }
                // Only the first product in the server list is bought; with a null or empty list
                // the click does nothing further.
                if (this.payMgr != null && this.vipState != null && this.vipState.list != null && this.vipState.list.size() > 0) {
                    VipState.VipStateOtherInfo vipState = this.vipState.list.get(0);
                    new StringBuilder("VipActivity :: onClick() params: mProductId = [").append(vipState.productId).append("]");
                    // onPayResult gets the product id first, and only after that call returns is
                    // the latest session id written into payMgr.productId.
                    this.payMgr.onPayResult(vipState.productId);
                    this.payMgr.productId = this.tmxId;
                }
            }
        } else if (id ==  R.id.vip_get_daily_gold_button) {
            // Loading stays visible until the handler processes message 2 or the failure runnable
            // below hides it.
            showLoading();
            VipDailyCoinHttpMsg.request(new AsyncActionCallback() {
                @Override
                public final void onResult(int resultCode, Object obj) {
                    // Result code 1 forwards the reply object to the handler as message 2; any
                    // other code hides loading and shows the operation-failed toast through
                    // mainHandler.
                    if (resultCode == 1) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = obj;
                        handler.sendMessage(message);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            hideLoading();
                            showToastRes(R.string.operate_failed);
                        }
                    });
                }
            });

        } else if (id == R.id.vip_title_back) {
            finishWithBackwardTransition();
        }
    }


    /**
     * Init-failure dialog from onClick; it is set when created there and reset to null by its own
     * onDismissed callback.
     */
    CashDialog cashDialog;

    /**
     * Requests the current VIP state from the server. Only result code 1 sends message 1 to the
     * handler; any other code hides the loading indicator on the main thread.
     */
    final void onClose() {
        VipStateHttp.request(new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object obj) {
                // The reply is cast to VipState here, so the handler's case 1 can cast message.obj
                // back without checking its type.
                if(resultCode == 1){
                    Message message = new Message();
                    message.what = 1;
                    message.obj = (VipState) obj;
                    handler.sendMessage(message);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            hideLoading();
                        }
                    });
                }
            }
        }, null);

    }

    /**
     * Dismisses a still-visible dialog, lets the billing manager release its resources, then posts
     * a VipDailyCoinEvent on the default EventBus so its subscribers learn this page has closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cashDialog != null && this.cashDialog.isDialogShowing()) {
            this.cashDialog.dismissDialog();
        }
        if (this.payMgr != null) {
            this.payMgr.onDestroy();
        }
        EventBus.getDefault().post(new VipDailyCoinEvent());
    }

    /**
     * Billing error codes are ignored on this page.
     */
    @Override
    public final void onErrorCode(int error) {}

    /**
     * A failed billing setup hides the recharge progress layout; a successful one shows it.
     */
    @Override
    public final void onInitResult(boolean success) {
        this.rechargeProgress.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * The toast appears for both outcomes. On success it shows loading, re-queries the account
     * and, on code 1, calls onClose() so the handler redraws the page from fresh VIP state; it
     * also shows the coin dialog and reports a subscribe event with source 1.
     */
    @Override
    public final void onIabPurchaseResult(boolean success, IabResult iabResult, int google, String message) {
        ToastUtils.show(BloodEyeApplication.getInstance(), success ? getString(R.string.recharge_succ) : getString(R.string.recharge_failed), 0);
        if (success) {
            showLoading();
            AccountActionUtil.queryAccountSdk(new AsyncActionCallback() {
                @Override
                public final void onResult(int resultCode, Object obj) {
                    if (resultCode == 1) {
                        onClose();
                    }
                }
            });

            // A dialog must not be attached to a finishing or destroyed activity, so the coin
            // dialog is skipped in those cases.
            if (!this.isFinishing() && !this.isDestroyed()) {
                Get1000CoinDialog get1000CoinDialog = new Get1000CoinDialog(this);
                get1000CoinDialog.show();
            }

            BaseTracer baseTracer = new BaseTracerImpl("kewl_vip_subscribe").putString("userid2", AccountManager.getInstance().getUserId());
            baseTracer.put("source", 1);
            baseTracer.report();
        }
    }

    /**
     * launchEnd is stamped before either report, so each report carries the start time loaded in
     * onCreate and the time of this result. Success reports zeros and no message; failure reports
     * code 10001 with the billing message.
     */
    @Override
    public final void onPurchaseResult(boolean success, int google, int reportCode, String message) {
        this.uiDataContext.launchEnd = System.currentTimeMillis();
        if (success) {
            this.payMgr.reportUiData(true, this.uiDataContext, 0, 0, 0, null, null);
        } else {
            this.payMgr.reportUiData(false, this.uiDataContext, 10001, 0, 0, message, null);
        }
    }

    /**
     * Left empty: this page takes no action on this callback.
     */
    @Override
    public final void onPurchaseFailed(boolean success, String message) {}

    /**
     * The billing manager sees every result first; the superclass is called only when
     * handleActivityResult returns true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.payMgr.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Applies server replies to the views. It holds the activity through a WeakReference and drops
     * any message arriving after that reference is cleared; as an inner class it also calls the
     * enclosing activity's members, such as hideLoading and vipState, directly.
     */
    final class VipActivityHandler extends Handler {
        private WeakReference activityRef;

        public VipActivityHandler(VipActivity activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            if (activityRef.get() == null) {
                return;
            }
            final VipActivity activity = (VipActivity) activityRef.get();
            switch (message.what) {
                case 1:
                    // Loading is hidden before the null check, so even a null reply clears the
                    // indicator.
                    hideLoading();

                    VipState receiverVipState = (VipState) message.obj;
                    if (receiverVipState == null) {
                        return;
                    }
                    // The whole state object is replaced, so userVipState() below and later
                    // subscribe clicks read the new values.
                    vipState = receiverVipState;

                    // The VIP flag is set on a copy of the current account; any vipState other
                    // than 1, including the expired value 2, sets isVip to 0.
                    AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount().copy();

                    //  同步vip状态到账户信息副本，仅当其账户id与当前登录账户一致时才保存
                    if (vipState.vipState == 1) {
                        accountInfo.isVip = 1;
                    } else {
                        accountInfo.isVip = 0;
                    }
                    if (AccountManager.getInstance().getUserId().equals(accountInfo.userId)) {
                        AccountManager.getInstance().setCurrentAccount(accountInfo);
                    }

                    // Only a non-empty list updates the cached first entry; otherwise the earlier
                    // entry is kept.
                    if (receiverVipState.list != null && receiverVipState.list.size() > 0) {
                        vipStateOtherInfo = receiverVipState.list.get(0);
                    }

                    int userVipState = userVipState(); // 1: 普通用户(从来都没有订阅过), 2:已经订阅, 并且领过每日金币，3:已经订阅但是没领取每日金币  4:过期状态
                    // Never subscribed: no face, overlay or level, the big coin image with the VIP
                    // title text, and the subscribe area with the subscribe label and the first
                    // product's price.
                    if (userVipState == 1) {
                        activity.faceImage.setVisibility(View.GONE);
                        activity.faceModificationImage.setVisibility(View.GONE);

                        activity.bigCoinImage.setVisibility(View.VISIBLE);
                        activity.nicknameText.setText(R.string.vip_live_me_vip);
                        activity.userLevelImage.setVisibility(View.GONE);
                        activity.smallCoinImage.setVisibility(View.GONE);
                        activity.hasOpenedText.setVisibility(View.GONE);
                        activity.dailyGoldLayout.setVisibility(View.GONE);

                        activity.subscribeLayout.setVisibility(View.VISIBLE);
                        activity.subscribeButton.setText(R.string.vip_subscribe);


                        // Without a product entry the price view keeps whatever text it already
                        // had.
                        if (activity.vipState != null && activity.vipState.list != null && activity.vipState.list.size() > 0) {
                            VipState.VipStateOtherInfo otherInfo = activity.vipState.list.get(0);
                            activity.price.setText(otherInfo.moneyDesc);
                        }



                    } else if (userVipState == 2) {

                        // Subscribed and already claimed: the daily-coin button is drawn disabled
                        // and its click listener removed, so a tap cannot send another claim.
                        activity.faceImage.setVisibility(View.VISIBLE);
                        activity.faceImage.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
                        activity.faceModificationImage.setVisibility(View.VISIBLE);
                        activity.nicknameText.setText(AccountManager.getInstance().getCurrentAccount().nickname);

                        activity.userLevelImage.setVisibility(View.VISIBLE);
                        String createTime = String.valueOf(AccountManager.getInstance().getCurrentAccount().createTime);
                        // The creation time goes through String.valueOf and Integer.parseInt, so
                        // it must print as a whole number within int range or parseInt throws
                        // NumberFormatException.
                        int localTime = Integer.parseInt(createTime);
                        activity.userLevelImage.setImageBitmap(UserUtils.getLevelBitmap(localTime));

                        activity.smallCoinImage.setVisibility(View.VISIBLE);
                        activity.smallCoinImage.setImageResource(R.drawable.vip_icon_s);
                        activity.dailyGoldLayout.setVisibility(View.VISIBLE);


                        activity.hasOpenedText.setVisibility(View.VISIBLE);
                        activity.hasOpenedText.setTextColor(Color.parseColor("#99FFFFFF"));
                        activity.hasOpenedText.setText(R.string.vip_has_opend);

                        activity.subscribeLayout.setVisibility(View.GONE);

                        activity.dailyGoldButton.setBackground(activity.getResources().getDrawable(R.drawable.button_a_bg_disabled));
                        activity.dailyGoldButton.setText(R.string.vip_have_received_button);
                        activity.dailyGoldButton.setOnClickListener(null);

                        activity.outOfDateText.setVisibility(View.GONE);

                    } else if (userVipState == 3) {
                        // Subscribed but not yet claimed: the same header as state 2, but the
                        // button gets this activity as its listener, so a tap reaches the
                        // daily-coin branch of onClick.
                        activity.faceImage.setVisibility(View.VISIBLE);
                        activity.faceImage.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
                        activity.faceModificationImage.setVisibility(View.VISIBLE);
                        activity.nicknameText.setText(AccountManager.getInstance().getCurrentAccount().nickname);

                        activity.userLevelImage.setVisibility(View.VISIBLE);
                        String createTime = String.valueOf(AccountManager.getInstance().getCurrentAccount().createTime);
                        int localTime = Integer.parseInt(createTime);
                        activity.userLevelImage.setImageBitmap(UserUtils.getLevelBitmap(localTime));

                        activity.smallCoinImage.setVisibility(View.VISIBLE);
                        activity.smallCoinImage.setImageResource(R.drawable.vip_icon_s);
                        activity.dailyGoldLayout.setVisibility(View.VISIBLE);

                        activity.hasOpenedText.setVisibility(View.VISIBLE);
                        activity.hasOpenedText.setTextColor(Color.parseColor("#99FFFFFF"));
                        activity.hasOpenedText.setText(R.string.vip_has_opend);
                        activity.subscribeLayout.setVisibility(View.GONE);
                        activity.dailyGoldButton.setOnClickListener(activity);
                        activity.outOfDateText.setVisibility(View.GONE);


                    } else if (userVipState == 4) {
                        // Expired: face and level are shown with the dimmed small VIP icon but no
                        // face overlay, the daily-coin area is hidden, and the subscribe area
                        // returns with the renew label and price.
                        activity.faceImage.setVisibility(View.VISIBLE);
                        activity.faceImage.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
                        activity.faceModificationImage.setVisibility(View.GONE);
                        activity.nicknameText.setText(AccountManager.getInstance().getCurrentAccount().nickname);
                        activity.userLevelImage.setVisibility(View.VISIBLE);
                        String createTime = String.valueOf(AccountManager.getInstance().getCurrentAccount().createTime);
                        int localTime = Integer.parseInt(createTime);
                        activity.userLevelImage.setImageBitmap(UserUtils.getLevelBitmap(localTime));
                        activity.smallCoinImage.setVisibility(View.VISIBLE);
                        activity.smallCoinImage.setImageResource(R.drawable.vip_icon_s_not_shine);
                        activity.dailyGoldLayout.setVisibility(View.GONE);
                        activity.hasOpenedText.setVisibility(View.GONE);

                        activity.outOfDateText.setVisibility(View.VISIBLE);
                        activity.outOfDateText.setText(R.string.vip_out_of_date_des);

                        activity.subscribeLayout.setVisibility(View.VISIBLE);
                        activity.subscribeButton.setText(R.string.vip_next_subscribe);

                        if (activity.vipState != null && activity.vipState.list != null && activity.vipState.list.size() > 0) {
                            VipState.VipStateOtherInfo otherInfo = activity.vipState.list.get(0);
                            activity.price.setText(otherInfo.moneyDesc);
                        }

                    }

                    break;
                case 2:
                    hideLoading();
                    VipDailyCoinHttpMsg.DailyCoinInfo dailyCoinInfo = (VipDailyCoinHttpMsg.DailyCoinInfo) message.obj;
                    // Loading was hidden just above, so a null reply ends the claim with no toast
                    // and no change to the page.
                    if (dailyCoinInfo == null) {
                        return;
                    }
                    // Only a reply whose isGet equals VipDailyCoinHttpMsg.defaultType triggers an
                    // account refresh; any other value leaves the page as it was.
                    if (dailyCoinInfo.isGet == VipDailyCoinHttpMsg.defaultType) {
                        showLoading();
                        AccountActionUtil.queryAccountSdk(new AsyncActionCallback() {
                                @Override
                                public final void onResult(final int resultCode, Object obj) {
                                    // The account query result is posted to mainHandler; only code
                                    // 1 redraws the header and switches the button to the claimed,
                                    // disabled state, using the refreshed account.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            hideLoading();
                                            if (resultCode == 1) {
                                                activity.faceImage.setVisibility(View.VISIBLE);
                                                activity.faceImage.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
                                                activity.faceModificationImage.setVisibility(View.VISIBLE);
                                                activity.nicknameText.setText(AccountManager.getInstance().getCurrentAccount().nickname);

                                                activity.userLevelImage.setVisibility(View.VISIBLE);
                                                String createTime = String.valueOf(AccountManager.getInstance().getCurrentAccount().createTime) ;
                                                int localTime = Integer.parseInt(createTime);
                                                activity.userLevelImage.setImageBitmap(UserUtils.getLevelBitmap(localTime));

                                                activity.smallCoinImage.setVisibility(View.VISIBLE);
                                                activity.smallCoinImage.setImageResource(R.drawable.vip_icon_s);
                                                activity.dailyGoldLayout.setVisibility(View.VISIBLE);

                                                activity.hasOpenedText.setVisibility(View.VISIBLE);
                                                activity.hasOpenedText.setTextColor(Color.parseColor("#99FFFFFF"));
                                                activity.hasOpenedText.setText(R.string.vip_has_opend);
                                                activity.subscribeLayout.setVisibility(View.GONE);

                                                activity.dailyGoldButton.setBackground(activity.getResources().getDrawable(R.drawable.button_a_bg_disabled));
                                                activity.dailyGoldButton.setText(R.string.vip_have_received_button);
                                                activity.dailyGoldButton.setOnClickListener(null);

                                                activity.outOfDateText.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            });
                    }
                    break;
            }
        }
    }

    /**
     * Maps the server state and the account's hasDailyCoin flag to a screen number: server 0 gives
     * 1; server 1 gives 3 when hasDailyCoin is 1 and 2 for any other flag; server 2 gives 4; any
     * other value falls back to 1. Example: server 1 with hasDailyCoin 0 gives 2, the claimed
     * screen.
     */
    public final int userVipState() {
        //userVipState: 1: 普通用户(从来都没有订阅过), 2:每日已领金币  3:未领取每日金币  4:订阅过期
        if (vipState.vipState == 0) {  //  未订阅的用户
            return 1;
        }
        if (vipState.vipState == 1 &&
                AccountManager.getInstance().getCurrentAccount().hasDailyCoin == 1) {  //  已订阅，并且今天尚未领取每日金币
            return 3;
        }
        if (vipState.vipState == 1 &&
                AccountManager.getInstance().getCurrentAccount().hasDailyCoin != 1) { // 已订阅的用户，并且今日领取了每日金币
            return 2;
        }
        if (vipState.vipState == 2) { // 已订阅，订阅过期
            return 4;
        }
        return 1;
    }


}
