/*
 * Runs the login screen and turns a user's channel choice into a login attempt, then routes the
 * result back to the page that asked for it. A click or channel callback calls startLogin, which
 * picks or reuses a login runner and hands it loginCallback. LoginResultCallback turns runner
 * results into messages 1 (success) or 2 (failure) on mainHandler, and the phone flow uses 150
 * (success) and 2. messageCallback handles those messages by recording tracking, showing error
 * toasts and calling dispatchAfterLogin. That method reads the loginFlag bits set in loadPageFrom
 * to choose the next screen. The static open and start helpers build the LOGIN_PARAM_* extras that
 * loadPageFrom later reads, and the static registerMode flag is shared between the callback and
 * the handler.
 */
package com.cmcm.user.login.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.KInfocCommon;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.cmcm.qiyu.QiyuService;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.ToastManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.model.PhoneLoginEvent;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.CountryInfoPresenter;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.presenter.util.LoginUtil;
import com.cmcm.user.login.presenter.util.RegisterUtil;
import com.cmcm.user.login.view.ui.NewForbidDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.MenuItemSelectedAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 登录页面
 */
public class LoginMainAct extends LoginMainBaseAct implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance. LoginResultCallback sets it on result 4, the
     * handler reads it to choose register or login tracking codes, and the handler resets it after
     * each message it processes. A message dropped because the activity is finishing leaves it
     * unchanged.
     */
    private static boolean registerMode = false;// 是否注册模式
    /**
     * Set to the same click time as elapsedTime in onClick and onLoginChannelClick. The handler
     * subtracts it from the current time to report the login duration in milliseconds, cast to
     * int.
     */
    private long loginStartTime;
    /**
     * A bit set read from the launch intent, where 0 becomes 0x80. It is kept across instance
     * state and tested bit by bit in dispatchAfterLogin.
     */
    private int loginFlag;
    private String gotoClazz;
    private AccountInfo paramAccount;

    /**
     * Holds this activity only weakly and is passed to each runner started by startLogin.
     */
    private AsyncActionCallback loginCallback = new LoginResultCallback(this);      // 登录回调
    /**
     * Runs on the main looper once onCreate builds mainHandler. It handles what 1 (login success
     * from LoginResultCallback), 2 (failure from either login callback) and 150 (phone login
     * success from onEventMainThread).
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public final boolean handleMessage(Message msg) {
            // A finishing activity consumes the message without touching views, and it skips the
            // registerMode reset below.
            if (isFinishing()) {
                return true;
            }

            switch (msg.what) {
            // login succeeded
            case 1: {
                hideLoading();
                if (msg.obj != null && msg.obj instanceof AccountInfo) {
                    AccountInfo account = (AccountInfo) msg.obj;
                    // The splash-to-login interval is traced only when SplashActivity recorded a
                    // create time and the account's login type is 101, 102 or 105.
                    if (SplashActivity.createTime != 0) {
                        switch (account.loginType.type) {
                        case 101:
                        case 102:
                        case 105:
                            traceSplashToLoginInterval();
                            break;
                        }
                    }
                    // The branch picks event code 53 after a registration and 61 otherwise. Inside
                    // each branch the ternary re-reads the same flag, so the third argument is 1
                    // and 2 respectively, and the last argument 1 marks success. Example: a login
                    // started at 10000 ms and ending at 12500 ms reports 2500.
                    if (registerMode) {
                        SensorsTracerUtils.trackLogin(
                                (byte) 53,
                                (byte) InfocUtil.netType,
                                (byte) (registerMode ? 1 : 2),
                                (int) (System.currentTimeMillis() - loginStartTime),
                                1);
                    } else {
                        SensorsTracerUtils.trackLogin(
                                (byte) 61,
                                (byte) InfocUtil.netType,
                                (byte) (registerMode ? 1 : 2),
                                (int) (System.currentTimeMillis() - loginStartTime),
                                1);
                    }
                }
                // Runs even when msg.obj is not an AccountInfo, so navigation after login does not
                // depend on the tracking above.
                dispatchAfterLogin();
            }
            break;
            // login failed
            case 2: {
                // Mirrors the success tracking with codes 54 for registration and 62 for login,
                // and result 2.
                if (registerMode) {
                    SensorsTracerUtils.trackLogin(
                            (byte) 54,
                            (byte) InfocUtil.netType,
                            (byte) (registerMode ? 1 : 2),
                            (int) (System.currentTimeMillis() - loginStartTime),
                            2);
                } else {
                    SensorsTracerUtils.trackLogin(
                            (byte) 62,
                            (byte) InfocUtil.netType,
                            (byte) (registerMode ? 1 : 2),
                            (int) (System.currentTimeMillis() - loginStartTime),
                            2);
                }
                hideLoading();

                final Activity act = LoginMainAct.this;
                String message = "";
                String reason = "";
                // The failure object decides the texts. An Exception gives its toString as the
                // message and "exception" as the reason. An Integer or String gives its text for
                // both. A CmRawObject gives "00002 " plus its ret code for both. Null or any other
                // type leaves both empty.
                Object parameters = msg.obj;
                if (parameters != null && parameters instanceof Exception) {
                    message = parameters.toString();
                    reason = "exception";
                }
                if (parameters != null && parameters instanceof Integer) {
                    reason = parameters.toString();
                    message = reason;
                }
                if (parameters != null && parameters instanceof String) {
                    reason = parameters.toString();
                    message = reason;
                }
                if (parameters != null && parameters instanceof CmRawObject) {
                    try {
                        CmRawObject obj = (CmRawObject) parameters;
                        reason = "00002 " + obj.getRet();
                        message = reason;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final String finalReason = message;
                // An empty reason is shown as "00000". A CmRawObject with ret 12004 is shown as
                // "00002 12004".
                String showReason = TextUtils.isEmpty(reason) ? 
                        "00000" : reason;
                SpannableStringBuilder tip = ToastManager.buildErrorMessage(showReason, act.getString(R.string.log_failed));
                // Tapping the toast copies finalReason to the clipboard with a leading backtick.
                // That copied text is the message, not the reason, so for an Exception the
                // exception text is copied rather than the word "exception". Any error from the
                // clipboard call is ignored.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            ClipboardManager clip = (ClipboardManager) act
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setPrimaryClip(ClipData.newPlainText("label", "`" + finalReason));
                        } catch (Exception e) {
                        }
                    }
                };
                ToastManager.getInstance().show(act, tip, listener);

                // The session is restored before the help dialog is offered, so the dialog appears
                // after the failed attempt has been cleaned up.
                AbstractLoginRunner.restoreSession(LoginMainAct.this);

                // Depends on loginRunner being set. Both paths that send message 2 assign it
                // before starting a login: startLogin and onEventMainThread.
                showLoginDialog(100, QiyuService.mapCodeToType(loginRunner.getLoginType().type));
            }
            break;
            // phone login succeeded
            case 150: {
                hideLoading();
                if (msg.obj != null && msg.obj instanceof AccountInfo) {
                    AccountInfo account = (AccountInfo) msg.obj;
                    // The log labels and the saved string both use language, countryCode and
                    // mobile in that order.
                    LogHelper.d(com.cmcm.cmlive.activity.BaseActivity.class.getName(), "MSG_PHONE_LOGIN_SUCCESS countryCode = " + account.language
                            + ", mCountry = " + account.countryCode + ", mPhone = " + account.mobile);
                    // Saves the three fields joined by dashes under last_login_phone, for example
                    // fields a, b and c are saved as "a-b-c".
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                            .saveString("last_login_phone", account.language + "-" + account.countryCode + "-" + account.mobile);
                    // A null or empty extraInfo is reported as an empty string.
                    LoginUtil.reportLoginResult(2, 5, "", TextUtils.isEmpty(account.extraInfo) ? "" : account.extraInfo);
                }
                dispatchAfterLogin();
            }
            break;
            }
            // Cleared after every message processed, including unknown what values, so a
            // registration flag lasts for one result only.
            registerMode = false;
            return true;
        }

    };

    @Override
    public final boolean shouldOverrideTransitionOnCreate() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onReplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Before the screen is built, every activity tracked in app.activities is finished,
        // walking from the last index down while holding the list's lock.
        BloodEyeApplication app = BloodEyeApplication.getInstance();
        if (app.activities != null) {
            synchronized (app.activities) {
                for (int i = app.activities.size() - 1; i >= 0; --i) {
                    app.activities.get(i).finish();
                }
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login_main);

        onReplay();
        onFallback();
        onFirstLoad();
        // Must exist before any login result arrives, because both result callbacks post through
        // mainHandler. Logins start only from clicks and events that come after onCreate.
        mainHandler = new Handler(Looper.getMainLooper(), messageCallback);
        // Posted so the country data loads on the main thread after onCreate returns, not during
        // it.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                CountryInfoPresenter.ensureLoaded();
            }
        });

        initAnimators();
        // Each listener is attached only if its view exists, and all of them route to onClick.
        if (avatarImg != null) {
            avatarImg.setOnClickListener(this);
        }
        if (loginChannelLayout != null) {
            loginChannelLayout.setOnClickListener(this);
        }
        if (otherAccountsTxt != null) {
            otherAccountsTxt.setOnClickListener(this);
        }
        setBackgroundImage();

        // Reports the page view with kid set to loginFrom.
        BaseTracer tracer = new BaseTracerImpl("kewl_20001");
        tracer.put("kid", loginFrom);
        tracer.report();

        SensorsTracerUtils.trackLoginDefault();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same four values that onSaveInstanceState writes, under the same keys.
        if (null != savedInstanceState) {
            loginFlag = savedInstanceState.getInt("LOGIN_PARAM_FLAG");
            gotoClazz = savedInstanceState.getString("LOGIN_PARAM_GOTO_CLAZZ");
            paramAccount = savedInstanceState.getParcelable("LOGIN_PARAM_ACCOUNT");
            userForbidInfo = savedInstanceState.getParcelable("LOGIN_PARAM_USER_FORBID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putInt("LOGIN_PARAM_FLAG", loginFlag);
            outState.putString("LOGIN_PARAM_GOTO_CLAZZ", gotoClazz);
            outState.putParcelable("LOGIN_PARAM_ACCOUNT", paramAccount);
            outState.putParcelable("LOGIN_PARAM_USER_FORBID", userForbidInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The avatar tag holds the background resource of the current channel. When it is
        // loginBgRes[3] or loginBgRes[5], the entries that open the phone and email screens in
        // onClick, the session id is not fetched. Otherwise it is fetched off the main thread and
        // later stored as the runner's request tag in startLogin.
        Object flag = avatarImg.getTag();
        if (flag instanceof Integer) {
            int res = (Integer) flag;
            if (res == loginBgRes[3] || res == loginBgRes[5]) {
                return;
            }
        }
        BackgroundThreadPool.post(new Runnable() {

            @Override
            public void run() {
                tmxId = TmxUtils.getSessionId();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables startLogin, which clears this flag for each attempt. Returning to the screen
        // therefore allows a new login.
        this.autoLogin = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The runner sees every result first, so login flows that finish in another activity can
        // complete.
        if (null != loginRunner) {
            loginRunner.onActivityResult(requestCode, resultCode, data);
        }

        // Request 100 with both appeal_id and forbid_reason non-empty shows the forbid dialog in
        // its appealed state.
        if (100 == requestCode && null != data) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                String id = bundle.getString("appeal_id");
                String reason = bundle.getString("forbid_reason");
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(reason)) {
                    new NewForbidDialog(this, reason, NewForbidDialog.Type.FROM_APPEALED, id, 1).show();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is up, so an attempt in progress is not
        // abandoned.
        if (isLoadingShowing()) {
            return;
        }

        // When the screen was opened with an account (from 11) and the new-user panel is fully
        // slid in at x 0, back acts like the panel's back button.
        if (loginFrom == 11 && null != paramAccount && newUserLayout.getVisibility() == View.VISIBLE && newUserLayout.getX() == 0) {
            backImg.performClick();
            return;
        }

        // The first press shows the exit tip and records the time. A second press 100 to 2000 ms
        // later exits, and a press within 100 ms does nothing. Example: the tip at 0 ms, then a
        // press at 1500 ms exits, a press at 50 ms is ignored, and a press at 2500 ms shows the
        // tip again.
        final long now = System.currentTimeMillis();
        long betweenTime = now - timestamp;
        if (betweenTime > 2000L) {
            timestamp = now;
            showToastRes(R.string.tip_exit_app);
        } else if (betweenTime > 100L) {

            // While logged out, every activity in activityStates is finished before this one goes
            // back.
            if (!AccountManager.getInstance().isLoggedIn()) {
                // 未登录状态,点击back直接清除所有界面
                if (null != BloodEyeApplication.getInstance().activityStates) {
                    for (Map.Entry<Activity, Integer> entry : 
                            BloodEyeApplication.getInstance().activityStates.entrySet()) {
                        if (entry.getKey() != null) {
                            entry.getKey().finish();
                        }
                    }
                }
            }           
            
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_main, menu);
        return true;
    }

    /**
     * Built once per class load and used for every onOptionsItemSelected call.
     */
    private static final JoinPoint.StaticPart optionsItemSelectedJoinPoint;

    static {
        Factory factory = new Factory("LoginMainAct.java", LoginMainAct.class);
        optionsItemSelectedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
                "1", "onOptionsItemSelected", "com.cmcm.user.login.view.activity.LoginMainAct",
                "android.view.MenuItem", "item", "", "boolean"), 254);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The aspect call sits in finally, so it runs on each return path, including the settings
        // item's early return.
        JoinPoint makeJP = Factory.makeJP(optionsItemSelectedJoinPoint, this, this, item);
        try {
            int id = item.getItemId();

            if (id == R.id.action_settings) {
                return true;
            }

            return super.onOptionsItemSelected(item);
        } finally {
            MenuItemSelectedAspectj.aspectOf().onOptionsItemSelectedAOP(makeJP);
        }
    }

    @Override
    public final boolean loadPageFrom() {
        // With no intent, the fields keep their old values and only the base method runs.
        Intent intent = getIntent();
        if (null != intent) {
            loginFlag = intent.getIntExtra(
                    "LOGIN_PARAM_FLAG",
                    0
                    );
            // A missing or zero flag becomes 0x80, which is one of the bits that makes
            // dispatchAfterLogin run the default transfer.
            if (loginFlag == 0) loginFlag |= 0x80;
            gotoClazz = intent.getStringExtra("LOGIN_PARAM_GOTO_CLAZZ");
            paramAccount = intent.getParcelableExtra("LOGIN_PARAM_ACCOUNT");
            userForbidInfo = intent.getParcelableExtra("LOGIN_PARAM_USER_FORBID");
            // The flags and account are copied into the base class fields before
            // super.loadPageFrom runs, so the base class sees them.
            loginStatusFlags = loginFlag;
            accountInfo = paramAccount;
        }
        return super.loadPageFrom();
    }

    /**
     * Same pattern as the options join point, used for each onClick call.
     */
    private static final JoinPoint.StaticPart clickJoinPoint;

    static {
        Factory factory = new Factory("LoginMainAct.java", LoginMainAct.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
                "1", "onClick", "com.cmcm.user.login.view.activity.LoginMainAct",
                "android.view.View", "view", "", "void"), 288);
    }

    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(clickJoinPoint, this, this, v);
        try {
            // On a forbidden device, any earlier dialog is dismissed first so only one is shown,
            // and no login starts.
            if (RegisterUtil.isDeviceForbidden()) {
                if (pendingDialog != null) {
                    pendingDialog.dismiss();
                    pendingDialog = null;
                }
                pendingDialog = DialogUtils.showLoginFailedDialog(this,
                        getString(R.string.device_forbidden) + "(" + Commons.getSdkString() + ")");
                pendingDialog.show();
                return;
            }
            // When Commons.checkValue reports true for the last recorded click time, the click is
            // dropped. Otherwise the time becomes both the new click time and the login start
            // time.
            if (Commons.checkValue(elapsedTime)) {
                return;
            }
            elapsedTime = System.currentTimeMillis();
            loginStartTime = elapsedTime;

            switch (v.getId()) {
            case R.id.img_avatar:
            case R.id.layout_login_channel: {
                // 直接触发登陆
                if (v.getTag() != null && v.getTag() instanceof Integer) {
                    int flag = (Integer) v.getTag();
                    if (flag == loginBgRes[0]) {
                        startLogin(101, false);
                        LoginReportUtil.reportLoginClick(1, 2);
                    } else if (flag == loginBgRes[1]) {
                        startLogin(103, false);
                        LoginReportUtil.reportLoginClick(2, 2);
                    } else if (flag == loginBgRes[2]) {
                        startLogin(102, false);
                        LoginReportUtil.reportLoginClick(3, 2);
                    } else if (flag == loginBgRes[3]) {
                        SensorsTracerUtils.trackLoginEvent((byte) 2, SensorsTracerUtils.toLoginTypeCode(104));

                        PhoneLoginAct.startWithDefaults(this, loginFrom);
                        LoginReportUtil.reportLoginClick(5, 2);
                    } else if (flag == loginBgRes[4]) {
                        startLogin(105, false);
                        LoginReportUtil.reportLoginClick(4, 2);
                    } else if (flag == loginBgRes[5]) {
                        SensorsTracerUtils.trackLoginEvent((byte) 2, SensorsTracerUtils.toLoginTypeCode(108));

                        EmailLoginAct.start(this, loginFrom);
                        LoginReportUtil.reportLoginClick(6, 2);
                    }else if (flag == loginBgRes[6]) {
                        startLogin(110, false);
                        LoginReportUtil.reportLoginClick(0, 2);
                    }
                } else {
                    // A view without an Integer tag hands the click to the other-accounts link.
                    otherAccountsTxt.performClick();
                }
            }
                break;
            // Makes both account panels visible before starting the slide animation, so the
            // animation has views to move.
            case R.id.txt_other_accounts: {
                SensorsTracerUtils.trackLoginEvent((byte) 2, SensorsTracerUtils.toLoginTypeCode(8));

                LoginReportUtil.reportLoginClick(9, 2);
                existUserLayout.setVisibility(View.VISIBLE);
                newUserLayout.setVisibility(View.VISIBLE);
                slideOutAnimator.start();
            }
                break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
        }
    }

    @Override
    protected final void onLoginChannelClick(int channel) {
        // Applies the same forbidden-device and click-time guards as onClick, but takes a channel
        // code directly and reports with source 1.
        if (RegisterUtil.isDeviceForbidden()) {
            if (pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
            pendingDialog = DialogUtils.showLoginFailedDialog(this, getString(R.string.device_forbidden)
                    + "(" + Commons.getSdkString() + ")");
            pendingDialog.show();
            return;
        }

        if (Commons.checkValue(elapsedTime)) {
            return;
        }
        elapsedTime = System.currentTimeMillis();
        loginStartTime = elapsedTime;
        switch (channel) {
        case 110:{
            startLogin(110, false);
            LoginReportUtil.reportLoginClick(0, 1);
        }break;
        case 101: {
            startLogin(101, false);
            LoginReportUtil.reportLoginClick(1, 1);
        }
            break;
        case 103: {
            startLogin(103, false);
            LoginReportUtil.reportLoginClick(2, 1);
        }
            break;
        case 102: {
            // Only channel 102 asks the runner to show its login dialog.
            startLogin(102, true);
            LoginReportUtil.reportLoginClick(3, 1);
        }
            break;
        case 105: {
            startLogin(105, false);
            LoginReportUtil.reportLoginClick(4, 1);
        }
            break;
        case 104: {
            SensorsTracerUtils.trackLoginEvent((byte) 2, SensorsTracerUtils.toLoginTypeCode(104));

            LoginReportUtil.reportLoginClick(5, 1);
            PhoneAct.start(this, loginFrom);
        }
            break;
        case 108: {
            SensorsTracerUtils.trackLoginEvent((byte) 2, SensorsTracerUtils.toLoginTypeCode(5));

            LoginReportUtil.reportLoginClick(6, 1);
            EmailAct.start(this, loginFrom);
        }
            break;
        // Unknown channels do nothing, although the click time has already been updated.
        default:
            break;
        }
    }

    private void startLogin(final int loginType, final boolean showLoginDialog) {
        // Tracking happens before the guards, so it is recorded even when the attempt is refused.
        SensorsTracerUtils.trackLoginEvent((byte) 2, SensorsTracerUtils.toLoginTypeCode(loginType));

        // Cleared below and set again by onResume or by a success or failure result, so repeat
        // taps during an attempt are ignored.
        if (!autoLogin) {
            return;
        }
        if (!isNetworkConnected()) {
            return;
        }

        autoLogin = false;

        // A runner is reused only for the same login type. Otherwise the old runner gets
        // init(this) and is replaced.
        if (null != loginRunner && loginRunner.getLoginType().type != loginType) {
            loginRunner.init(this);
            loginRunner = null;
        }
        if (null == loginRunner) {
            loginRunner = AbstractLoginRunner.createRunner(loginType);
        }

        showLoading();
        // tmxId comes from the background fetch started in onStart.
        loginRunner.mRequestTag = tmxId;
        loginRunner.recordStartTime(
                this,
                AccountManager.getInstance().getCurrentAccount().copy(),
                loginCallback,
                showLoginDialog
                );
    }

    /**
     * Shows a long toast when offline, so callers can simply return on false.
     */
    private static boolean isNetworkConnected() {
        if (!KInfocCommon.isNetworkConnected(BloodEyeApplication.getInstance())) {
            ToastUtils.showResId(
                    BloodEyeApplication.getInstance(),
                    R.string.network_unstable,
                    Toast.LENGTH_LONG
                    );
            return false;
        }
        return true;
    }

    /**
     * 页面启动
     */
    private static void startLoginActivity(Context context, int flag, int from, 
            AccountInfo userinfo, UserForbidBO bo) {
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity. The
        // fade transition is applied only for an Activity context with from 1.
        boolean into_activity = false;
        Intent intent = new Intent(context, LoginMainAct.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            into_activity = true;
        }
        intent.putExtra("LOGIN_PARAM_FLAG", flag);
        intent.putExtra("LOGIN_PARAM_FROM", from);
        intent.putExtra("LOGIN_PARAM_ACCOUNT", userinfo);
        intent.putExtra("LOGIN_PARAM_USER_FORBID", bo);
        context.startActivity(intent);

        // 从某个界面拉起登录时，支持进场动画
        if (into_activity && from == 1) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static void openForForbiddenUser(Context context, UserForbidBO forbid) {
        if (context == null) {
            return;
        }
        // Flag 34 is 0x22, which includes bit 0x02, so a login from here takes the default
        // transfer in dispatchAfterLogin.
        startLoginActivity(context, 34, 6, null, forbid);
    }

    public static void openWithFlag(Context context, int flag, int from) {
        if (context == null) {
            return;
        }
        // A null context is ignored, and the flag and source pass through unchanged.
        startLoginActivity(context, flag, from, null, null);
    }

    public static void openWithAccount(Context context, int flag,
            AccountInfo account) {
        if (context == null) {
            return;
        }
        // Source 11 is the value onBackPressed checks, together with the account, before it slides
        // the new-user panel back.
        startLoginActivity(context, flag, 11,
                account, null);
    }

    /**
     * Reuses the caller's intent, so its other extras reach the target later, because
     * dispatchAfterLogin forwards getIntent. Flag 256 (0x100) alone selects only the goto branch.
     * This builds the intent but does not start it.
     */
    public static Intent buildGotoIntent(Context context, Intent intent, Class<?> gotoClass) {
        intent.setClass(context, LoginMainAct.class);
        {
            intent.putExtra("LOGIN_PARAM_FLAG", 256);
            intent.putExtra("LOGIN_PARAM_FROM", 9);
            intent.putExtra("LOGIN_PARAM_GOTO_CLAZZ", gotoClass.getName());
        }

        return intent;
    }

    /**
     * Same extras as buildGotoIntent but with source 10, and this one starts the activity.
     */
    public static void startGotoActivity(Context context, Intent intent, Class<?> gotoClass) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        {
            intent.putExtra("LOGIN_PARAM_FLAG", 256);
            intent.putExtra("LOGIN_PARAM_FROM", 10);
            intent.putExtra("LOGIN_PARAM_GOTO_CLAZZ", gotoClass.getName());
        }
        intent.setClass(context, LoginMainAct.class);
        context.startActivity(intent);
    }

    public static void startGotoClass(Context context, Class<?> gotoClass) {
        if (context == null) {
            return;
        }
        // A fresh intent carries only the login extras on to the target class.
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("LOGIN_PARAM_FLAG", 256);
        intent.putExtra("LOGIN_PARAM_FROM", 10);
        intent.putExtra("LOGIN_PARAM_GOTO_CLAZZ", gotoClass.getName());
        intent.setClass(context, LoginMainAct.class);
        context.startActivity(intent);
    }

    public void onEventMainThread(PhoneLoginEvent event) {
        // Events that arrive after the activity is finishing or destroyed are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Needs a non-empty country, phone and password; otherwise nothing happens.
        if (event != null && !TextUtils.isEmpty(event.country)
                && !TextUtils.isEmpty(event.phone) && !TextUtils.isEmpty(event.password)) {
            String country = event.country;
            String phone = event.phone;
            String pwd = event.password;

            // Any previous runner is released before the phone runner of type 104 replaces it.
            if (null != loginRunner) {
                loginRunner.init(this);
                loginRunner = null;
            }
            if (!ensureNetwork()) {
                return;
            }

            final int loginType = 104;
            loginRunner = LoginRunnerGenerator
                    .generate(loginType);
            hideSoftInput();

            showLoading();
            if (null != loginRunner) {
                final AccountInfo userInfo = AccountManager.getInstance()
                        .getCurrentAccount().copy();
                userInfo.loginType = loginRunner.getLoginType();
                userInfo.countryCode = country;
                userInfo.mobile = phone;
                userInfo.password = pwd;
                loginRunner.recordStartTime(LoginMainAct.this, userInfo,
                        new AsyncActionCallback() {
                            @Override
                            public void onResult(int resultID, Object object) {
                                // Results 3 and 4 are ignored. Result 1 becomes message 150 and
                                // any other result becomes message 2.
                                if (resultID == 3 || resultID == 4) {
                                    return;
                                }
                                Message m = mainHandler.obtainMessage(resultID == 1 ? 150 : 2);
                                // On success the message carries the locally built userInfo rather
                                // than the runner's result object.
                                m.obj = resultID == 1 ? userInfo : object;
                                mainHandler.sendMessage(m);
                            }
                        }, false);
            }
        }
    }

    /**
     * Continues to the page that requested the login once it has succeeded.
     */
    private void dispatchAfterLogin() {
        // flags 0x80, 0x02, 0x10, 0x40 and 0x200 use the default transfer after login
        if ((loginFlag & 0x80) != 0 || (loginFlag & 2) != 0 || (loginFlag & 0x10) != 0 || (loginFlag & 0x40) != 0
                || (loginFlag & 0x200) != 0) {
            // The two checks are independent, so both can run. For example, flag 0x180 takes the
            // default transfer and then also opens the goto class.
            LoginTransferUtil.onLoginSuccess(this, loginFrom);
        }
        // flag 0x100 opens the class named in LOGIN_PARAM_GOTO_CLAZZ
        if ((loginFlag & 0x100) != 0) {
            // Reads the class name from the current intent rather than the saved field, and
            // forwards that same intent with all its extras. A missing name makes Class.forName
            // throw, and that exception is caught below.
            Intent intent = getIntent();
            String gotoName = intent.getStringExtra("LOGIN_PARAM_GOTO_CLAZZ");
            try {
                Class<?> gotoClass = Class.forName(gotoName);
                // ActivityAct is opened with a URL chosen by the test-environment setting instead
                // of with the forwarded intent.
                if (gotoClass == ActivityAct.class) {
                    boolean testEnv = Commons.isTestEnv();
                    ActivityAct.launchWithUrl(this, Commons.getActivityUrl(testEnv), !testEnv);
                    return;
                }
                intent.setClass(this, gotoClass);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Has no effect in this build.
    private static void traceSplashToLoginInterval() {
    }

    /**
     * Holds the activity weakly so a runner keeping this callback does not keep a finished
     * activity alive. Result 3 shows loading, 1 sends message 1, 4 sets registerMode without
     * sending a message, and any other code sends message 2. For registration codes to be tracked,
     * 4 must arrive before the final result.
     */
    static final class LoginResultCallback implements AsyncActionCallback {

        public WeakReference<LoginMainAct> activityRef;

        public LoginResultCallback(LoginMainAct activity) {
            activityRef = new WeakReference<LoginMainAct>(activity);
        }

        @Override
        public final void onResult(int resultID, final Object objParam) {
            if (activityRef == null) {
                return;
            }

            final LoginMainAct activity = activityRef.get();
            if (activity == null) {
                return;
            }

            final Handler handler = activity.mainHandler;
            // login started
            if (resultID == 3) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        activity.showLoading();
                    }
                });
                return;
            } else if (resultID == 1) {
                // In debug mode a non-AccountInfo success throws. Otherwise it is forwarded as is,
                // and the handler skips tracking for it.
                activity.autoLogin = true;
                if (objParam != null && objParam instanceof AccountInfo) {

                } else {
                    if (CommonConflict.debugMode) {
                        throw new IllegalArgumentException(" objParam is not AccountInfo");
                    }
                }

                Message m = handler.obtainMessage(1);
                m.obj = objParam;
                handler.sendMessage(m);
            } else if (resultID == 4) {
                // a new account was registered
                registerMode = true;

            } else {
                // Both success and failure re-enable startLogin, so the user can try again.
                activity.autoLogin = true;
                Message m = handler.obtainMessage();
                m.what = 2;
                m.obj = objParam;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * Click listener that opens feedback for the login screen, passing the stored source string
     * through unchanged.
     */
    static class FeedbackClickListener implements View.OnClickListener
    {
        final LoginMainAct activity;
        final String from;

        FeedbackClickListener(LoginMainAct loginmainact, String s)
        {
            activity = loginmainact;
            from = s;
        }

        @Override
        public void onClick(View view)
        {
            // Passes the stored source string and the fixed value 1 to the feedback screen.
            Commons.showFeedback(activity, 1, from);
        }
    }

    /**
     * Handles failures itself on the main handler instead of sending message 2, so it uses its own
     * toasts rather than the generic error toast and session restore.
     */
    static final class PhoneLoginResultCallback implements AsyncActionCallback
    {
        final LoginMainAct activity;
        /**
         * Overwritten on each success, so it only refers to the latest message.
         */
        private Message message;
        final AccountInfo accountInfo;

        PhoneLoginResultCallback(LoginMainAct loginmainact, AccountInfo accountinfo)
        {
            activity = loginmainact;
            accountInfo = accountinfo;
        }

        @Override
        public final void onResult(final int i, final Object obj)
        {
            // Result code 1 is success and 2 is failure; any other code is ignored with no tracking or
            // toast.
            if (i == 1) {
                // The duration is measured from activity.elapsedTime, the last recorded click, and
                // the last argument is the result code, 1.
                SensorsTracerUtils.trackLogin((byte) 61, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - activity.elapsedTime), i);
                // Success is handed to the activity's handler as message 150 carrying the result
                // object, so processing runs on the handler's thread.
                message = Message.obtain(activity.mainHandler, 150, obj);
                if (message != null) {
                    message.sendToTarget();
                }
            } else if (i == 2) {
                // Failure handling is posted to the main handler because it touches views and shows
                // toasts.
                activity.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        activity.hideLoading();
                        // Only a CmRawObject carries a server ret code; otherwise the callback code
                        // itself is reported and a generic error shown.
                        if (obj != null && obj instanceof CmRawObject) {
                            int ret = ((CmRawObject) obj).getRet();
                            // Map the server error code to a specific message
                            switch (ret) {
                            case 12004:
                                LoginMainAct.showToastMessage(activity.getString(R.string.phone_login_pwd_error_tip));
                                break;
                            case 12018:
                                LoginMainAct.showToastMessage(activity.getString(R.string.account_is_not_registered_hint));
                                break;
                            case 12102:
                                LoginMainAct.showToastMessage(activity.getString(R.string.verification_code_error));
                                break;
                            default:
                                // Unmapped codes are appended to the message, e.g. ret 500 shows the
                                // login error text followed by " : 500".
                                LoginMainAct.showToastMessage(activity.getString(R.string.login_error) + " : " + ret);
                            }

                            // Unlike the else branch, the server ret code is recorded as the
                            // result, not the callback code 2.
                            SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - activity.elapsedTime), ret);
                        } else {
                            SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - activity.elapsedTime), i);
                            LoginMainAct.showToastMessage(activity.getString(R.string.login_error));
                        }

                        // After any failure the customer-service dialog is offered with code 100, using
                        // the account's login type.
                        activity.showLoginDialog(100, QiyuService.mapCodeToType(accountInfo.loginType.type));
                    }
                });
            }
        }
    }
}
