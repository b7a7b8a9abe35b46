/*
 * Shows the signed-in user's trivia profile page: name, avatar, lives, balance, rank, reminder
 * bell, timeline and invite code. Config and timeline are requested from TriviaConfigureController
 * through a weakly referenced callback, which posts each result to uiHandler so the views are
 * updated on the handler's thread. A config result runs handleStartTiming and then
 * bindConfigViews. Clicks open a WebViewFragment overlay, the share dialog, the buy dialogs, a
 * clipboard copy or the calendar permission flow, and closing the overlay queries the config
 * again. Life counts also change through EventBus invite events.
 */
package com.cmcm.game.trivia.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;
import com.cmcm.game.trivia.calendar.CalendarConfig;
import com.cmcm.game.trivia.calendar.CalendarPresenter;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.controller.TriviaDataReport;
import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.data.TriviaTimeLineData;
import com.cmcm.game.trivia.data.TriviaTopWinnersBo;
import com.cmcm.game.trivia.message.TriviaGameUserInviteCodeMessage;
import com.cmcm.game.trivia.message.TriviaUserInviteContent;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.PermissionUtil;
import com.cmcm.view.LowMemImageView;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.util.UserUtils;

/**
 * Implements OnTriviaBuyCallback so the buy dialogs opened here report item choice, purchase
 * result, failure and cancel back through onItemSelected and the onBuy methods below.
 */
public class PersonlTriviaActivity extends BaseActivity implements View.OnClickListener, TriviaConfigureController.OnTriviaBuyCallback {
    /**
     * These four sp sizes are picked by setBalanceText from the balance text length, so longer
     * balances get smaller text.
     */
    private static final int highlightFontSize = 32;
    private static final int minimum10Digits = 24;
    private static final int minimum11Digits = 20;
    private static final int normalFontSize = 16;
    private FrameLayout layoutShowH5;
    private View mInvitationCodeView = null;
    private ImageView backBtn;
    private ImageView questionBtn;
    private TextView nameTxt;
    private LowMemImageView lifeAddImg;
    private TextView lifeAddTxt;
    private LinearLayout balanceLayout;
    private TextView balanceTxt;
    private TextView balanceTitleTxt;
    private LowMemImageView moneyIcon;
    private LinearLayout rankLayout;
    private TextView rankTxt;
    private RoundImageView coverImg;
    private TriviaGuideFramelayout guideLayout;
    private LinearLayout moreBtnLayout;
    private TextView bottomTipText;
    private View topWinnersView;
    private View lifeRelView;
    private TextView lifeTxt;
    private ImageView alarmImg;
    private LinearLayout timelineLayout;
    private TextView timelineEmptyTxt;
    private WebViewFragment webFragment = null;
    private View otherMoneyView;
    private LowMemImageView otherMoneyIcon;
    private TextView moneyTxt;
    private TextView withdrawalTxt;
    private TextView buyLifeTxt;
    private TextView shareButton;
    private TextView shareCodeTxt;
    /**
     * Most recent config delivered through msgConfigLoaded. It stays null until the first result
     * arrives, and many click paths return early or fall back to defaults while it is null.
     */
    TriviaConfigureBo configBo = null;
    private List<TriviaTopWinnersBo> topWinners = null;
    private ShareDialogFragment shareDialog;
    private CalendarPresenter calendarPresenter;

    /**
     * Set to true only by handleStartTiming when the next game has already begun and a video id is
     * known. It makes enterLiveOrShare open the player instead of the share dialog.
     */
    private boolean hasStarted = false;
    /**
     * True while the web overlay is shown, so onBackPressed closes the overlay instead of leaving
     * the page.
     */
    private boolean webShowing = false;
    /**
     * Message codes for uiHandler. The timeline list arrives under msgOpenLiveAfterStart, and both
     * msgStartReminder and msgLiveStartTimeout trigger a fresh config query.
     */
    private final int msgConfigLoaded = 1;
    private final int msgTimelineLoaded = 2;
    private final int msgStartReminder = 3;
    private final int msgLiveStartTimeout = 4;
    private final int msgOpenLiveAfterStart = 5;
    /**
     * Start of the visible interval that onStop reports when pageFrom is 1. onResume resets it.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * True from onFirstLoad until onConfigLoaded runs. handleStartTiming returns early while it is
     * set.
     */
    boolean loading = false;
    /**
     * Starts as true so the exit prompt stays off until bindConfigViews reads the stored flag for
     * the current game.
     */
    private boolean alarmSet = true;
    /**
     * Next game start in seconds. It is multiplied by 1000 for the calendar event, compared with
     * currentTimeMillis()/1000, and used to build the stored alarm key.
     */
    private long liveStartTime = 0;
    /**
     * Filled from configBo.formatNextMoney() in bindConfigViews and passed to
     * CalendarConfig.create with the start time.
     */
    private String timeZone = "";

    /**
     * Runs every query result on the thread that created the activity. onDestroy removes every
     * pending message and runnable here.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case msgConfigLoaded:
                    // A null result still replaces configBo, so later clicks take their null
                    // branches. The views keep their old values because binding is skipped.
                    configBo = (TriviaConfigureBo) msg.obj;
                    if (configBo != null) {
                        handleStartTiming();
                        bindConfigViews();
                    }
                    break;
                case msgTimelineLoaded:
                    topWinners = (List<TriviaTopWinnersBo>) msg.obj;
                    break;
                case msgStartReminder:
                    // Timed re-query scheduled by handleStartTiming. Its result goes through this
                    // handler again and can schedule the next step.
                    onFirstLoad();
                    break;
                case msgLiveStartTimeout:
                    onFirstLoad();
                    break;
                case msgOpenLiveAfterStart:
                    // onTimeLineLoaded posts the timeline list under this code.
                    fillTimeLine((List<TriviaTimeLineData>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the application instance for the string so it needs no activity reference. For example,
     * a count of 3 is passed as "3" into the format resource.
     */
    private static final String formatLifeText(int lifeCount) {
        BloodEyeApplication instance = BloodEyeApplication.getInstance();
        return instance.getString(R.string.trivia_cos_my_life_chance, String.valueOf(lifeCount));
    }

    MyAlertDialog alertDialog;
    /**
     * The controller only gets a WeakReference to this callback, so this field is what keeps it
     * reachable while the activity lives. onDestroy sets it to null.
     */
    private TriviaConfigureController.OnQueryDataCallBack queryCallback = new TriviaConfigureController.OnQueryDataCallBack() {

        @Override
        public final void onConfigLoaded(TriviaConfigureBo obj) {
            Message msg = uiHandler.obtainMessage(msgConfigLoaded);
            msg.obj = obj;
            uiHandler.sendMessage(msg);
            // The message is queued before loading is cleared. When this callback runs on the
            // handler's thread, loading is already false by the time handleMessage calls
            // handleStartTiming.
            loading = false;
        }

        @Override
        public final void onTimeLineLoaded(List<TriviaTimeLineData> obj) {
            Message msg = uiHandler.obtainMessage(msgOpenLiveAfterStart);
            msg.obj = obj;
            uiHandler.sendMessage(msg);
        }
    };

    MemoryDialog invitationDialog = null;

    /**
     * Clears the activity's alertDialog field so a later game-start check can build a new dialog.
     * The return value is always null.
     */
    static MyAlertDialog clearAlertDialog(PersonlTriviaActivity activity) {
        activity.alertDialog = null;
        return null;
    }

    /**
     * Clears invitationDialog. The invite-code click only builds a dialog while this field is
     * null, so clearing it lets the next tap open a new one.
     */
    static MemoryDialog clearInvitationDialog(PersonlTriviaActivity activity) {
        activity.invitationDialog = null;
        return null;
    }

    /**
     * Does nothing for a null context. The source code is narrowed to a byte when stored in the
     * intent, and the value 5 also adds the pending-transition extra set to false.
     */
    public static void start(Context context, int from) {
        if (context == null) {
            return;
        }
        Intent intent = createIntentWithPageFrom(context, PersonlTriviaActivity.class, (byte) from);
        if(from == 5){
            intent.putExtra("extra_override_pending_transition_oncreate",false);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personl_trivia);
        // Reads pageFrom, which gates the search reports in onCreate, onResume and onStop.
        loadPageFrom();

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        questionBtn = (ImageView) findViewById(R.id.question_btn);
        questionBtn.setOnClickListener(this);
        nameTxt = (TextView) findViewById(R.id.personal_name_tv);
        lifeAddImg = (LowMemImageView) findViewById(R.id.life_add_img);
        lifeAddImg.setOnClickListener(this);
        lifeAddTxt = (TextView) findViewById(R.id.life_add_tv);
        lifeAddTxt.setOnClickListener(this);
        balanceLayout = (LinearLayout) findViewById(R.id.banlance_ly);
        balanceTxt = (TextView) findViewById(R.id.personal_banlance_tv);
        balanceTxt.setOnClickListener(this);
        balanceTitleTxt = (TextView) findViewById(R.id.tv_balance_title);
        moneyIcon = (LowMemImageView) findViewById(R.id.iv_money_icon);
        rankLayout = (LinearLayout) findViewById(R.id.rank_ly);
        rankTxt = (TextView) findViewById(R.id.personal_rank_tv);
        rankTxt.setOnClickListener(this);
        coverImg = (RoundImageView) findViewById(R.id.personal_cover_img);
        moreBtnLayout = (LinearLayout) findViewById(R.id.get_more_btn);
        moreBtnLayout.setOnClickListener(this);
        layoutShowH5 = (FrameLayout) findViewById(R.id.layout_show_h5);
        bottomTipText = (TextView) findViewById(R.id.bottom_tip_btn);
        bottomTipText.setOnClickListener(this);
        guideLayout = (TriviaGuideFramelayout) findViewById(R.id.guide_trivia_layout);
        topWinnersView = findViewById(R.id.question_topwiners);
        topWinnersView.setOnClickListener(this);
        lifeRelView = findViewById(R.id.trivia_life_rel);
        lifeRelView.setOnClickListener(this);
        lifeTxt = (TextView) findViewById(R.id.trivia_life_txt);
        alarmImg = (ImageView) findViewById(R.id.img_alarm);
        alarmImg.setOnClickListener(this);
        mInvitationCodeView = findViewById(R.id.invitation_code_ll);
        mInvitationCodeView.setOnClickListener(this);
        timelineLayout = (LinearLayout)findViewById(R.id.layout_timeline);
        timelineEmptyTxt = (TextView)findViewById(R.id.txt_timeline_empty);

        otherMoneyView = findViewById(R.id.rl_other_money);
        otherMoneyIcon = (LowMemImageView) findViewById(R.id.iv_ohter_money_icon);
        moneyTxt = (TextView) findViewById(R.id.trivia_fra_money);
        withdrawalTxt = (TextView) findViewById(R.id.tv_withdrawal);
        withdrawalTxt.setOnClickListener(this);
        buyLifeTxt = (TextView) findViewById(R.id.tv_buy_life);
        buyLifeTxt.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.tv_share_button);
        shareButton.setOnClickListener(this);
        shareCodeTxt = (TextView) findViewById(R.id.tv_share_code);

        // The check avoids a second registration when onCreate runs again on the same object.
        // onDestroy unregisters, and the registration is what delivers onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The config and timeline queries run independently, and each result arrives through its
        // own handler message.
        onFirstLoad();
        TriviaConfigureController.queryTimeLine(new WeakReference<TriviaConfigureController.OnQueryDataCallBack>(queryCallback));
        // Reads the current account directly, so this line requires a signed-in account.
        nameTxt.setText(AccountManager.getInstance().getCurrentAccount().nickname);
        coverImg.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);

        calendarPresenter = new CalendarPresenter();

        trackEvent(1, 0);//展现

        if (pageFrom == 1) {
            SearchDataReporter.reportSearchSource(1,"7","","");
        }
    }

    /**
     * Video id used in reports. It falls back to "0" when no config is loaded or the id is empty.
     */
    private String onReplay2() {
        if (null != configBo && !TextUtils.isEmpty(configBo.videoId)) {
            return configBo.videoId;
        } else {
            return "0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Trivia展现-退出 上报点
                trackEvent(2, 6);
                // The exit prompt appears only when no reminder is set and the last prompt is more
                // than 86,400,000 ms (24 h) old. showAlarmExitDialog stores the current time, so a
                // second back press within a day just finishes the page.
                long configAlarmTime = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getTimeTriviaAlarm(AccountManager.getInstance().getUserId());
                if (!alarmSet && (System.currentTimeMillis() - configAlarmTime) > 24 * 60 * 60 * 1000) {
                    showAlarmExitDialog();//不允许日历权限时提示用户是否退出，已退出则不再提示
                    return;
                }
                finish();
                break;
            case R.id.personal_rank_tv:
            case R.id.question_topwiners:
            case R.id.to_rank_list_img:
                final String w;
                if (configBo != null) {
                    // The money unit goes into the rank URL as text, for example 0 becomes "0".
                    // Without a config it is also "0".
                    w = configBo.moneyUnit + "";
                } else {
                    w = "0";
                }
                // The rank page receives the user id, session token, device id and money unit as
                // query parameters, followed by the shared common parameters.
                final String url = ServerAddressUtils.getAnswerListUrl() +
                        String.format("?uid=%s&token=%s&deviceid=%s&moneyUnit=%s", AccountManager.getInstance().getUserId(), SessionManager.getInstance().getToken(),
                                CommonsSDK.getSecureAndroidId(BloodEyeApplication.getInstance()), w) + "&" + UserUtils.getCommonParams();
                openWebPage(url);
                //上报点击 Trivia展现-排名
                trackEvent(2, 2);
                // onReplay() is true when moneyUnit is 0, so the type argument is "2" for unit 0
                // and "1" otherwise.
                TriviaDataReport.reportLiveShow(onReplay2(), "2", "0", onReplay() ? "2" : "1", "0");
                break;
            case R.id.question_btn:
                openWebPage(ServerAddressUtils.getAnswerRuleUrl() + "");
                trackEvent(2, 5);//Trivia展现-规则
                break;
            case R.id.personal_banlance_tv:
                // Tapping the balance opens the withdraw page only when moneyUnit is 0.
                // tv_withdrawal passes the inverse flag, so with unit 1 the withdrawal button
                // opens the page and the balance tap shows the cash-out toast instead.
                openWithdrawPage(onReplay());
                trackEvent(2,1);
                TriviaDataReport.reportLiveShow(onReplay2(),"1","0",(!onReplay()) ? "1" : "2","0");
                break;
            case R.id.tv_withdrawal:
                openWithdrawPage(!onReplay());
                TriviaDataReport.reportLiveShow(onReplay2(),"1","0",(!onReplay()) ? "1" : "2","0");
                break;
            case R.id.tv_buy_life:

                // With no config or a hidden money unit, bindConfigViews labels this button as
                // share, so it acts as the live-or-share entry instead of a purchase.
                if (configBo == null || !configBo.isMoneyUnitShown()) {
                    enterLiveOrShare();//跳转直播间
                    return;
                }

                // The buy-config dialog is bound only while the activity is alive, and this
                // activity receives its buy callbacks.
                if(!destroyed && !isDestroyed()){
                    buyConfigDialog = TriviaBuyConfigDialog.bindDialogManager(this);
                    buyConfigDialog.buyCallback = this;
                    buyConfigDialog.setOnDismissListener(new PersonlTriviaActivityClosure7(this));
                }

                TriviaDataReport.reportLiveShow(onReplay2(),"4","1",(!onReplay()) ? "1" : "2","0");
                break;

            case R.id.trivia_life_rel:
                showShareDialog();
                break;
            case R.id.get_more_btn:
                // Trivia展现-免费领生命
                trackEvent(2, 4);
                enterLiveOrShare();
                break;
            case R.id.bottom_tip_btn:
                trackEvent(2, 15);
                enterLiveOrShare();
                break;
            case R.id.tv_share_button:
                trackEvent(2, 15);
                enterLiveOrShare();

                TriviaDataReport.reportLiveShow(onReplay2(),"5","1",(!onReplay()) ? "1" : "2","0");
                // The invite code is copied to the clipboard even while the config is missing; in
                // that case an empty string is copied.
                String shareCode = configBo != null ? configBo.inviteCode : "";
                ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("", shareCode);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance()
                        .getString(R.string.clipped), Toast.LENGTH_SHORT);
                break;
            case R.id.img_alarm:
                // When a reminder already exists the bell only confirms it. Otherwise it starts
                // the calendar permission prompt.
                if (alarmSet)
                    showToastRes(R.string.notifi_trivia_set_success);
                else
                    onFallback();
                break;
            case R.id.invitation_code_ll:
                trackEvent(2, 18);//上报Trivia填写邀请码
                // The null check stops taps from stacking dialogs. The later
                // setCanceledOnTouchOutside(true) call is the one in effect.
                if (invitationDialog == null && !destroyed && !isDestroyed() && !isFinishing()) {
                    invitationDialog = new MemoryDialog(this, R.style.cashDialogStyle);
                    invitationDialog.setCanceledOnTouchOutside(false);
                    invitationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    invitationDialog.setContentView(R.layout.dialog_triviagame_invitate_code);
                    Window window = invitationDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    // The dialog is fixed at 288 dp wide, and its height wraps the content.
                    lp.width = DimenUtils.dpToPx(288.0F);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    invitationDialog.setCanceledOnTouchOutside(true);
                    invitationDialog.show();
                    invitationDialog.findViewById(R.id.trivia_later_close)
                            .setOnClickListener(new PersonlTriviaActivityInviteCloseClickListener(this));

                    EditText codeEt = (EditText) invitationDialog.findViewById(R.id.trivia_code_et);
                    View useBtn = invitationDialog.findViewById(R.id.trivia_use);
                    View nouseBtn = invitationDialog.findViewById(R.id.trivia_no_use);
                    PersonlTriviaActivityInviteCodeWatcher watcher = new PersonlTriviaActivityInviteCodeWatcher(this, codeEt, useBtn, nouseBtn);
                    codeEt.addTextChangedListener(watcher);
                    // The keyboard is shown 500 ms later through uiHandler. onDestroy, or the
                    // game-start branch of handleStartTiming, removes this runnable before it
                    // runs.
                    uiHandler.postDelayed(new PersonlTriviaActivityShowKeyboardRunnable(this, codeEt), 500);
                    useBtn.setOnClickListener(new PersonlTriviaActivityInviteCodeSubmitClickListener(this, codeEt));

                    // The dismiss listener receives the watcher and the field, so it can detach
                    // them when the dialog closes.
                    invitationDialog.setOnDismissListener(new PersonlTriviaActivityInviteDismissListener(this, codeEt, watcher));
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when a config is loaded and its moneyUnit is 0.
     */
    private boolean onReplay() {
        return configBo != null && configBo.moneyUnit == 0;
    }

    /**
     * With closeable true it opens the dev or release withdraw URL, chosen by
     * CommonConflict.isDevMode, with the session parameters. With false it only shows the cash-out
     * toast for 3000 ms.
     */
    private void openWithdrawPage(boolean closeable) {
        if(closeable){
            StringBuilder url = new StringBuilder();
            if (CommonConflict.isDevMode) {
                url.append(ServerAddressUtils.getWithdrawDevUrl());
            } else {
                url.append(ServerAddressUtils.getWithdrawUrl());
            }
            url.append(String.format("?uid=%s&token=%s&deviceid=%s", AccountManager.getInstance().getUserId(), SessionManager.getInstance().getToken(), CommonsSDK.getSecureAndroidId(BloodEyeApplication.getInstance())))
                    .append("&").append(UserUtils.getCommonParams());

            openWebPage(url.toString());
        } else {
            CustomToast.showTextRes(this, R.string.trivia_cos_toast_cash_out, 3000);
        }
    }

    TriviaBuyLifeDialog buyLifeDialog;
    TriviaBuyConfigDialog buyConfigDialog;

    /**
     * Asks whether to allow calendar access. Confirming requests the calendar permissions with
     * code 11, which onRequestPermissionsResult handles; cancelling does nothing.
     */
    private void onFallback() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setMessage(R.string.trivia_alarm_set_1);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.requestPermissions(PersonlTriviaActivity.this,
                        PermissionUtil.calendarPermissions, 11);
            }
        });
        builder.createAndShow(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When every calendar permission is granted, an event is saved at liveStartTime in
        // milliseconds. On success the bell switches to the set icon and the flag is stored under
        // the start time plus "video_trivia_alarm", for example "12345video_trivia_alarm", which
        // bindConfigViews reads back for the same game. A failed save changes nothing, and a
        // missing permission shows the denied dialog.
        if (requestCode == 11) {
            if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.calendarPermissions)) {
                if (CalendarPresenter.saveEvent(CalendarConfig.create(liveStartTime * 1000, timeZone))) {
                    alarmSet = true;
                    alarmImg.setImageResource(R.drawable.icon_trivia_alarm_set);
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean(liveStartTime + "video_trivia_alarm", true);
                }
                return;
            }
            PermissionUtil.showPermissionDeniedDialog(this, permissions, false, 291);
        }
    }

    /**
     * The loading flag must be set before querying so handleStartTiming skips work until this
     * query's result has been handled.
     */
    private void onFirstLoad() {
        loading = true;
        TriviaConfigureController.queryConfig(new WeakReference<TriviaConfigureController.OnQueryDataCallBack>(queryCallback));
    }

    /**
     * The size is chosen from the text as displayed. For example, "123456.78" has 9 characters and
     * gets 24 sp. Fewer than 7 characters get 32 sp, 10 or 11 get 20 sp, and 12 or more get 16 sp.
     */
    private void setBalanceText(String balance) {
        balanceTxt.setText(balance);
        CharSequence text = balanceTxt.getText();
        if (text.length() < 7) {
            balanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, highlightFontSize);
            return;
        }

        if (text.length() < 10) {
            balanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, minimum10Digits);
            return;
        }

        if (text.length() < 12) {
            balanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, minimum11Digits);
            return;
        }

        balanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalFontSize);
    }

    /**
     * Does nothing without a config. Once the game has started it opens the player for
     * configBo.videoId and closes this page; otherwise it shows the share dialog.
     */
    private void enterLiveOrShare() {
        if (configBo == null) {
            return;
        }
        if (hasStarted) {
            VideoDataInfo videoInfo = new VideoDataInfo("");
            videoInfo.infoProxy.access_vid(configBo.videoId, 2);
            CMVideoPlayerFragment.launch(PersonlTriviaActivity.this, null, videoInfo, null, null, 0, null, -1, null, null, (byte) 0, (byte) 0);
            finish();
        } else {
            showShareDialog();
        }
    }

    /**
     * Skipped after the state is saved. The fragment goes on the back stack, and
     * commitAllowingStateLoss avoids the exception a plain commit throws once the state is saved.
     */
    private void openWebPage(String url) {
        if (stateSaved) {
            return;
        }
        webShowing = true;

        // The fragment's close callback goes to onClose, which removes the overlay.
        webFragment = WebViewFragment.newInstance(url, true, "", false, 0, new WebViewFragmentEventCallback() {
            @Override
            public final void onClose() {
                PersonlTriviaActivity.this.onClose();
            }
        });
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("showh5");
            ft.add(R.id.layout_show_h5, webFragment);
            ft.commitAllowingStateLoss();
            layoutShowH5.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Removes the overlay fragment if one is present and hides its container. It then queries the
     * config again whether or not a fragment was present, so balance, lives and rank are refreshed
     * after any web page closes.
     */
    public final void onClose() {
        webShowing = false;
        if (null != webFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(webFragment);
            ft.commitAllowingStateLoss();
            webFragment = null;
            layoutShowH5.setVisibility(View.GONE);
        }
        onFirstLoad();
    }

    /**
     * Returns early while the dialog is already shown or no config is loaded. The dialog object is
     * created once with the invite code from that time and reused.
     */
    private void showShareDialog() {
        if (shareDialog != null && shareDialog.isAdded()) {
            return;
        }
        if (configBo == null) {
            return;
        }

        if (shareDialog == null) {
            shareDialog = ShareDialogFragment.newInstance(533, configBo.inviteCode, 14, 8);
        }

        // A next-money value of "0" is shown as "----". The fallback resource text receives the
        // value with every "$" removed.
        String nexMoney = configBo.formatNextMoney();
        if (TextUtils.equals(nexMoney, "0")) {
            nexMoney = "----";
        }
        String shareText = CloudConfigDefine.getLiveTriviaShareText(nexMoney);
        if(TextUtils.isEmpty(shareText)){
            shareText = BloodEyeApplication.getInstance().getString(R.string.trivia_live_share_txt1, nexMoney.replace("$",""));
        }
        String shareTitle = configBo.getShareTitle(1, shareText);
        String url = configBo.getShareUrl(1, AccountManager.getInstance().getCurrentAccount().shortId);
        VideoDataInfo videoInfo = new VideoDataInfo("");
        videoInfo.infoProxy.access_title(shareTitle, 2);
        videoInfo.infoProxy.access_shareurl(url, 2);
        videoInfo.infoProxy.access_videocapture(configBo.getSharePic(1, AccountManager.getInstance().getCurrentAccount().face), 2);
        videoInfo.refreshFromProxy();
        shareDialog.videoInfo = videoInfo;
        shareDialog.reportScene = 532;
        shareDialog.show(getSupportFragmentManager(), "ShareDialog");
    }

    /**
     * Passes activity results on to the share dialog only while its dialog exists, so share
     * targets that return a result can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null && shareDialog.getDialog() != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (webShowing) {
            onClose();
        } else {
            long configAlarmTime = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getTimeTriviaAlarm(AccountManager.getInstance().getUserId());
            if (!alarmSet && (System.currentTimeMillis() - configAlarmTime) > 24 * 60 * 60 * 1000) {
                showAlarmExitDialog();//不允许日历权限时提示用户是否退出，已退出则不再提示
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * The prompt time is stored as soon as the dialog is shown, not when the user chooses. Cancel
     * leaves the page, and OK goes on to the calendar permission prompt.
     */
    private void showAlarmExitDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setMessage(R.string.trivia_alarm_set_2);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithBackwardTransition();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFallback();
            }
        });
        builder.createAndShow(true);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setTimeTriviaAlarm(AccountManager.getInstance().getUserId(), System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageFrom == 1) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the time since the last onResume or since construction. The check skips zero or
        // negative durations, for example after a clock change.
        if (pageFrom == 1) {
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 0) {
                SearchDataReporter.reportSearchTime(10, duration);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queryCallback = null;
        uiHandler.removeCallbacksAndMessages(null);
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        queryCallback = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (invitationDialog != null) {
            invitationDialog.dismiss();
            invitationDialog = null;
        }
        if(buyLifeDialog != null){
            buyLifeDialog.dismiss();
            buyLifeDialog = null;
        }
        if(buyConfigDialog != null){
            buyConfigDialog.dismiss();
            buyConfigDialog = null;
        }
    }

    /**
     * Each report carries the user id, fixed source and page values, the given logs and button
     * codes, and the current life count and video id, which are 0 and "" without a config. userid3
     * is empty when the config or its video id is null.
     */
    private void trackEvent(int logs, int button) {
        BaseTracer tracer = new DualTracerImpl("kewl_trivia_hl").putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("source", 1);
        tracer.put("page", 1);
        tracer.put("logs", logs);
        tracer.put("button", button);
        tracer.put("lifes", configBo == null ? 0 : configBo.currentLife);
        tracer.putString("liveid2", configBo == null ? "" : configBo.videoId)
                .putString("userid3", (configBo == null || configBo.videoId == null) ? "" : configBo.userId).report();
    }

    /**
     * EventBus delivers this on the main thread. The new life count updates the config and both
     * life labels, and null content is ignored.
     */
    public void onEventMainThread(TriviaUserInviteContent content) {
        new StringBuilder("onEventMainThread TriviaUserInviteContent--").append(content);
        if (content != null) {
            if (configBo != null) {
                configBo.currentLife = content.getCurrent_life();
            }
            if (lifeAddTxt != null) {
                lifeAddTxt.setText(formatLifeText(content.getCurrent_life()));
            }
            if (lifeTxt != null) {
                lifeTxt.setText(formatLifeText(content.getCurrent_life()));
            }
        }
    }

    @Override
    public final void onItemSelected(TriviaBuyConfigBo.TriviaBuyConfigItem item, int position){
        if(!destroyed && !isDestroyed()){
            buyLifeDialog = TriviaBuyLifeDialog.bindDialogManager(this);
            buyLifeDialog.setItem(PersonlTriviaActivity.this, item, position);
            buyLifeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buyLifeDialog = null;
                }
            });
        }

        // The report button value is position plus 4, so the first item at position 0 reports "4".
        // Values 1 to 3 are used by onBuyFinish, onBuyResult and onBuyCancel.
        String buttonValue = (position + 3 + 1) + "";
        TriviaDataReport.reportLiveShow(onReplay2(),"4","1",onReplay() ? "2" : "1",buttonValue);
    }

    @Override
    public final void onBuyFinish(){
        TriviaDataReport.reportLiveShow(onReplay2(),"4","1",onReplay() ? "2" : "1","1");
    }

    @Override
    public final void onBuyResult(int life, double money) {
        // Closes the buy-config dialog on success, shows a toast with the number of lives bought
        // and reports "2".
        if (buyConfigDialog != null) {
            buyConfigDialog.dismiss();
        }
        CustomToast.showText(this, BloodEyeApplication.getInstance()
                .getString(R.string.trivia_cos_toast_pay_success, String.valueOf(life)), 3000);

        TriviaDataReport.reportLiveShow(onReplay2(),"4","1",onReplay() ? "2" : "1","2");

        // With moneyUnit 1 the purchase result replaces the main balance. Otherwise only moneyTxt
        // is rewritten, and only when its current text starts with "COS".
        boolean onReplay = configBo != null && configBo.moneyUnit == 1;
        if (onReplay) {
            setBalanceText(String.valueOf(money));
        } else {
            // 更新充多少得多少的余额
            String text = moneyTxt.getText().toString().trim();
            if (text.startsWith("COS")) {
                moneyTxt.setText("COS " + money);
            }
        }
    }

    @Override
    public final void onBuyStart() {
        // Shows the buy-error toast for 3000 ms.
        CustomToast.showTextRes(this, R.string.trivia_cos_toast_buy_error, 3000);
    }

    @Override
    public final void onBuyCancel() {
        // Shows the not-enough toast and reports "3".
        CustomToast.showTextRes(this, R.string.trivia_cos_toast_coc_no_enough, 3000);
        TriviaDataReport.reportLiveShow(onReplay2(),"4","1",onReplay() ? "2" : "1","3");
    }

    /**
     * Times here are in seconds. For example, nextTime 10000 and serverTime 9000 give an offset of
     * 9400, which is later than the server time, so a re-query is scheduled after (9400 − 9000) ×
     * 1000 = 400,000 ms.
     */
    private void handleStartTiming() {
        if (loading) {
            return;
        }
        final String videoId = configBo.videoId;
        final long nextTime = configBo.nextTime;
        if (nextTime == 0) {
            return;
        }
        // Pending timer messages are removed first, so repeated config results keep a single
        // timer.
        uiHandler.removeMessages(msgStartReminder);
        uiHandler.removeMessages(msgConfigLoaded);
        uiHandler.removeMessages(msgLiveStartTimeout);
        // ten minutes before the next game, in seconds
        long offset = nextTime - 10 * 60;
        if (offset > configBo.serverTime) {
            long duration = (offset - configBo.serverTime) * 1000;
            uiHandler.sendEmptyMessageDelayed(msgStartReminder, duration);
        } else if (!TextUtils.isEmpty(videoId)) {
            uiHandler.removeCallbacksAndMessages(null);
            alertDialog = new MyAlertDialog.Builder(this).setMessage(BloodEyeApplication.getInstance().getString(R.string.trivai_has_start))
                    .setNegativeButton(R.string.report_cancel, new PersonlTriviaActivityGameStartedCancelClickListener(this))
                    .setPositiveButton(R.string.ok, new PersonlTriviaActivityWatchGameClickListener(this, videoId)).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setOnDismissListener(new PersonlTriviaActivityGameStartedDismissListener(this));
            // The dialog and the live-entry label are applied only while the activity is alive,
            // but hasStarted is set either way.
            if (!destroyed && !isDestroyed()) {
                alertDialog.show();
                bottomTipText.setText(R.string.trivia_mypage_to_live);
            }
            hasStarted = true;
        } else {
            uiHandler.sendEmptyMessageDelayed(msgLiveStartTimeout, 20 * 1000);
        }
    }

    private void bindConfigViews() {
        TriviaConfigureBo triviaBo = configBo;
        if (triviaBo != null) {
            // The start time and calendar value are saved here for the permission result.
            liveStartTime = triviaBo.nextTime;
            timeZone = configBo.formatNextMoney();
            long actualTimeStart = configBo.nextTime * 1000;
            DateUtil.formatTriviaEntranceTime(new Date(actualTimeStart), new Date(configBo.serverTime * 1000));
            int currentLife = configBo.currentLife;
            lifeAddTxt.setText(formatLifeText(currentLife));
            lifeTxt.setText(formatLifeText(currentLife));

            // Unit 0 uses the built-in money icon and plain cashable title. Other units load the
            // configured icon and put the unit text before the title.
            boolean onReplay = onReplay();
            if (onReplay) {
                moneyIcon.setBackgroundResource(R.drawable.trivia_money_ico);
                balanceTitleTxt.setText(R.string.trivia_mypage_cashable);
            } else {
                moneyIcon.displayImage(configBo.moneyUnitIcon, 0);

                StringBuilder sb = new StringBuilder();
                sb.append(configBo.moneyUnitText);
                sb.append(" ");
                sb.append(BloodEyeApplication.getInstance().getString(R.string.trivia_mypage_cashable));
                balanceTitleTxt.setText(sb.toString());
            }

            // A rank of 0 or less is shown as "-".
            if (configBo.currentRank > 0) {
                rankTxt.setText(configBo.currentRank + "");
            } else {
                rankTxt.setText("-");
            }

            // Unit 0 shows nextMoney and other units show currentBalance, then the text size is
            // fitted.
            setBalanceText(configBo.moneyUnit == 0 ? configBo.nextMoney : configBo.currentBalance);

            if (configBo.guideList != null && configBo.guideList.size() > 0) {
                guideLayout.setData(configBo.guideList);
                RecyclerViewBanner.reportBannerEvent(9, 1, "");
            }
            // Reads the stored reminder flag for this game's start time. A future game shows the
            // bell, with the set icon when a reminder exists. A past or missing start time hides
            // the bell and sets alarmSet to true, so no exit prompt appears.
            alarmSet = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean(liveStartTime + "video_trivia_alarm", false);
            if (liveStartTime > System.currentTimeMillis()/1000 && !alarmSet) {
                alarmImg.setVisibility(View.VISIBLE);
                alarmImg.setImageResource(R.drawable.icon_trivia_alarm);
            } else if (liveStartTime > System.currentTimeMillis()/1000){
                alarmImg.setVisibility(View.VISIBLE);
                alarmImg.setImageResource(R.drawable.icon_trivia_alarm_set);
            } else {
                alarmImg.setVisibility(View.GONE);
                alarmSet = true;
            }

            // A shown money unit turns the button into purchase and reveals the share button.
            // Otherwise the button is labelled share and the share button is hidden.
            if (configBo.isMoneyUnitShown()) {
                buyLifeTxt.setText(R.string.trivia_cos_purchase);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                buyLifeTxt.setText(R.string.trivia_cos_share);
                shareButton.setVisibility(View.GONE);
            }
            shareCodeTxt.setText(configBo.inviteCode);

            //填充数据
            if (configBo != null) {
                // Without a shown money unit the secondary money row is hidden, and nothing below
                // runs.
                if (!configBo.isMoneyUnitShown()) {
                    otherMoneyView.setVisibility(View.GONE);
                    return;
                }

                // For unit 0 the row uses the last entry of moneyUnitList. An empty or null list
                // gives an empty icon URL and empty text.
                if (configBo.moneyUnit == 0) {
                    otherMoneyIcon.displayImage((configBo.moneyUnitList != null && configBo.moneyUnitList.size() > 0) ? configBo.moneyUnitList.get(configBo.moneyUnitList.size() - 1).moneyUnitIcon : "", 0);
                } else {
                    otherMoneyIcon.setBackgroundResource(R.drawable.trivia_money_ico);
                }

                // The text is the last unit entry's text and balance, separated by a space, for
                // unit 0, and "$" plus nextMoney for other units.
                moneyTxt.setText(configBo.moneyUnit == 0 ?
                        (configBo.moneyUnitList != null && configBo.moneyUnitList.size() > 0) ? configBo.moneyUnitList.get(configBo.moneyUnitList.size() - 1).moneyUnitText + " " + configBo.moneyUnitList.get(configBo.moneyUnitList.size() - 1).moneyUnitBalance : "" : "$" + configBo.nextMoney);

            }

        }
    }

    /**
     * Rebuilds the row of timeline entries from the list.
     */
    private void fillTimeLine(List<TriviaTimeLineData> data)
    {
        //清除旧数据
        for(int i = timelineLayout.getChildCount() - 1; i>=0 ;i--){
            // Children are removed from the end so the indexes stay valid, and only timeline
            // entries are removed, so the empty-state text stays in the layout.
            if(timelineLayout.getChildAt(i) instanceof TriviaTimeLineView){
                timelineLayout.removeViewAt(i);
            }
        }

        if(data.size() == 0) {
            timelineEmptyTxt.setVisibility(View.VISIBLE);
            return;
        } else {
            timelineEmptyTxt.setVisibility(View.GONE);
        }

        for (int i = 0; i < data.size(); i++) {
            TriviaTimeLineView timeLineView = new TriviaTimeLineView(PersonlTriviaActivity.this);
            // Width 0 with weight 1 gives each entry an equal share of the row. The weight of 16
            // passed to the constructor is replaced on the next line.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 16);
            params.weight = 1;
            timeLineView.setLayoutParams(params);

            final int count = data.size();
            final int position = i;
            TriviaTimeLineData timeLineData = data.get(i);
            if (timeLineData != null) {
                // An entry is highlighted only when it is the only one. Each entry also gets the
                // total count and its index, and a null element is added as an empty view.
                timeLineView.highlighted = (count == 1);
                timeLineView.count = count;
                timeLineView.position = position;
                timeLineView.setData(timeLineData);
            }

            timelineLayout.addView(timeLineView);
        }
    }

    /**
     * Sends the typed code to the server, and the callback gets the activity and code to handle
     * the reply.
     */
    static void sendInviteCode(PersonlTriviaActivity activity, String code) {
        TriviaGameUserInviteCodeMessage message = new TriviaGameUserInviteCodeMessage(code,
                new PersonlTriviaActivityBindInviteCodeCallback(activity, code));
        HttpManager.getInstance();
        HttpManager.send(message);
    }
}
