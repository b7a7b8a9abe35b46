/*
 * Drives an email sign-up screen: the user types an address into the form layout, the form's
 * validity toggles the bottom button, and a press builds an account record from the form and hands
 * it to a login runner taken from a generator. The runner's asynchronous result comes back through
 * RegisterCallback, which posts a RegisterResultRunnable onto the main-looper handler. That
 * runnable either completes the login hand-off or maps a server return code to a message code sent
 * to the same handler, whose callback shows a toast, opens the verify screen or resubmits. A
 * prefilled address arrives by intent extra and is applied once in onCreate, and a session id
 * fetched in the background on each resume is attached to the request.
 */
package com.cmcm.user.login.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.view.ui.EmailAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.cmcm.util.AccountUtil;
import com.live.royal.R;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cm.common.common.AsyncActionCallback;

/**
 * 邮箱注册
 */
public class EmailRegisterAct extends LoginBaseAct implements View.OnClickListener{
    
    private EmailAccPwdLayout emailAccountLayout = null;
    /**
     * Package-visible so EmailFormListener can show or hide the error tip.
     */
    RegisterInvalidTipView invalidTipView = null;
    /**
     * Null until onCreate assigns it; onClose skips the request while it is null.
     */
    private AbstractLoginRunner loginRunner = null;
    /**
     * Pending address to prefill, filled from the intent in loadPageFrom and kept across state
     * save and restore under the same key; onCreate clears it to "" once applied.
     */
    private String email = "";
    /**
     * Written on a background thread in onResume and read on the main thread in onClose; it stays
     * null until the first fetch finishes.
     */
    private String tmxToken;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_email_register);
        // Must run before the prefill check below, since it is what fills email from the intent.
        loadPageFrom();
        RegisterBottomButton registerButton = (RegisterBottomButton) findViewById(R.id.btn_register_bottom);
        // Starts disabled; EmailFormListener.onValidChanged turns it on or off as the form
        // changes.
        registerButton.setEnabled(false);
        registerButton.setBtnText(getString(R.string.next));
        registerButton.setOnClickListener(this);

        invalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setBackVisibility(View.VISIBLE);
        titleLayout.setRightVisibility(View.GONE);
        titleLayout.setTitleClickListener(new TitleBackListener(this));
        emailAccountLayout = (EmailAccPwdLayout) findViewById(R.id.layout_email_account_password);
        emailAccountLayout.setEmailLayoutClickable(false);
        emailAccountLayout.setPasswordVisibility(false);
        emailAccountLayout.setOnEmailListener(new EmailFormListener(this, registerButton));
        emailAccountLayout.setAccountHint(getString(R.string.enter_email_address));
        // The stored SDK id is the default account text; a non-empty email from the intent
        // replaces it and is then cleared so it is not applied again.
        emailAccountLayout.setAccount(AccountUtil.getActionSdkId(this));
        emailAccountLayout.setFilter(true);
        if (!TextUtils.isEmpty(email)) {
            emailAccountLayout.setAccount(email);
            email = "";
        }
        // The inherited mainHandler must exist before any request, because RegisterCallback posts
        // onto it and messageCallback handles the codes it receives, all on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper(), messageCallback);
        // The runner's getLoginType is later copied into the account info sent with the request.
        loginRunner = LoginRunnerGenerator.generate(109);
        hideInputOnTouchOutside = true;
        addNotHideSoftInputView(emailAccountLayout);
        
        LoginReportUtil.report(2,0);
        SensorsTracerUtils.trackLoginSimple((byte)21, SensorsTracerUtils.toLoginTypeCode(5));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched off the main thread on every resume; a submit made before the fetch ends sends
        // the previous value, or null on first launch.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                tmxToken = TmxUtils.getSessionId();
            }
        });
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key used by the intent extra and by onSaveInstanceState.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString("LOGIN_PARAM_EMAIL");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("LOGIN_PARAM_EMAIL", email);
        }
    }
    
    // Handles the codes posted by the register callback
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Loading is hidden for every code, even when the activity is finishing and returns
            // early, and true marks each message handled. Code 100 resubmits via onClose, 102
            // opens the verify screen with the form's address and password, 101 only toasts, and
            // 103, 104 and 105 toast and then show the login dialog. Example: server ret 12000 is
            // sent as 104, giving the format-error toast plus the dialog.
            hideLoading();
            if (EmailRegisterAct.this.isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 100:
                    onClose();
                    break;
                case 101:
                    showToastMessage(getString(R.string.account_is_registered_hint));
                    break;
                case 102:
                    EmailVerifyAct.startEmailVerify(EmailRegisterAct.this, emailAccountLayout.getAccount(),emailAccountLayout.getPassword(),loginFrom, false);
                    break;
                case 103:
                    showToastRes(R.string.server_exception);
                    EmailRegisterAct.this.showLoginDialog(302,6);
                    break;
                case 104:
                    showToastRes(R.string.email_format_error);
                    EmailRegisterAct.this.showLoginDialog(302,6);
                    break;
                case 105:
                    showToastRes(R.string.device_register_limited);
                    EmailRegisterAct.this.showLoginDialog(302,6);
                    break;
                    default :
                        break;
            }
            return true;
        }
    };
    @Override
    public void onClick(View view) {
        // Only when Commons.checkValue returns false for the last click time is the timestamp
        // refreshed and the click handled; elapsedTime also serves as the start time for durations
        // tracked in RegisterResultRunnable.
        if (!Commons.checkValue(elapsedTime)) {
            elapsedTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_register_bottom:
                    LoginReportUtil.report(2,1);
                    // The bottom button is the one handled view; it submits through onClose.
                    onClose();
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("LOGIN_PARAM_EMAIL");
        }
        return super.loadPageFrom();
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title back button (via TitleBackListener) pass through
        // this reporting.
        LoginReportUtil.report(2,2);
        SensorsTracerUtils.trackLoginSimple((byte)21, SensorsTracerUtils.toLoginTypeCode(5));
        super.onBackPressed();
    }

    /**
     * Returns silently when the form is invalid, there is no network, or the password is empty;
     * otherwise hides the keyboard and shows loading, which the handler callback or the failure
     * branch later hides.
     */
    private void onClose() {
        if (!emailAccountLayout.isValid()) {
            return;
        }
        if(!ensureNetwork()) {
            return;
        }
        if (TextUtils.isEmpty(emailAccountLayout.getPassword())) {
            return;
        }
        hideSoftInput();
        showLoading();
        if (loginRunner != null) {
            // Works on the result of copy() on the current account, then overwrites email,
            // password and login type with the form and runner values.
            final AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
            info.email = emailAccountLayout.getAccount();
            info.password = emailAccountLayout.getPassword();
            info.loginType = loginRunner.getLoginType();
            // The session id from onResume travels as the request tag and may be null if the
            // background fetch has not finished.
            loginRunner.mRequestTag = tmxToken;
            // The same info object goes into RegisterCallback so the success path can save its
            // email.
            loginRunner.recordStartTime(this, info, new RegisterCallback(this, info), false);
        }
    }

    /**
     * LOGIN_PARAM_EMAIL is read back by loadPageFrom; the page-from byte is 0 for every launch
     * through this method.
     */
    public static void launch(Context context, String email, int fromValue) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, EmailRegisterAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_FROM", fromValue);
        intent.putExtra("LOGIN_PARAM_EMAIL", email);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread after RegisterCallback posts it; result code 1 takes the success
     * path, 2 the failure path, and any other code does nothing.
     */
    static final class RegisterResultRunnable implements Runnable {
        final RegisterCallback parent;
        final int resultCode;
        final Object result;

        RegisterResultRunnable(RegisterCallback callback, int resultCode, Object result) {
            this.parent = callback;
            this.resultCode = resultCode;
            this.result = result;
        }

        @Override
        public final void run() {
            switch (this.resultCode) {
                case 1:
                    // Success needs an AccountInfo result; otherwise debug mode throws, and
                    // release mode returns with no further action.
                    if (this.result == null || !(this.result instanceof AccountInfo)) {
                        if (CommonConflict.debugMode) {
                            throw new IllegalArgumentException(" objParam is not AccountInfo");
                        }
                        return;
                    }
                    // The tracked duration is measured from elapsedTime, the time of the last
                    // accepted click.
                    SensorsTracerUtils.trackLogin((byte) 53, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - this.parent.activity.elapsedTime), this.resultCode);
                    // Stores the submitted address as last_login_email and records the new user
                    // and registration time before handing off to the login-success flow.
                    ServiceConfigManager.getInstance(this.parent.activity).saveString("last_login_email", this.parent.info.email);
                    RecommendManager.getInstance().saveNewUser();
                    RecommendManager.getInstance().saveRegistTime(System.currentTimeMillis());
                    if (SplashActivity.createTime != 0.0d) {
                        System.currentTimeMillis();
                        long time = SplashActivity.createTime;
                    }
                    LoginTransferUtil.onLoginSuccess(this.parent.activity, this.parent.activity.loginFrom);
                    return;
                case 2:
                    // A failure result that is not a CmRawObject gets a generic toast and is
                    // tracked with the result code instead of a server ret.
                    this.parent.activity.hideLoading();
                    if (this.result == null || !(this.result instanceof CmRawObject)) {
                        EmailRegisterAct.showToastMessage("Register failure");
                        SensorsTracerUtils.trackLogin((byte) 54, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - this.parent.activity.elapsedTime), this.resultCode);
                        return;
                    }
                    int ret = ((CmRawObject) this.result).getRet();
                    // Maps server ret to handler codes: 4051 to 102 (verify), 12000 to 104, 12005
                    // and 12006 to 101, 12045 to 105, and any other value to a toast with the
                    // number. Example: ret 12006 sends 101, shown as the already-registered toast.
                    // Each message is kept in parent.message and sent only if obtain returned
                    // non-null.
                    switch (ret) {
                        case 4051:
                            this.parent.message = Message.obtain(this.parent.activity.mainHandler, 102);
                            if (this.parent.message != null) {
                                this.parent.message.sendToTarget();
                                break;
                            }
                            break;
                        case 12000:
                            this.parent.message = Message.obtain(this.parent.activity.mainHandler, 104);
                            if (this.parent.message != null) {
                                this.parent.message.sendToTarget();
                                break;
                            }
                            break;
                        case 12005:
                            this.parent.message = Message.obtain(this.parent.activity.mainHandler, 101);
                            if (this.parent.message != null) {
                                this.parent.message.sendToTarget();
                                break;
                            }
                            break;
                        case 12006:
                            this.parent.message = Message.obtain(this.parent.activity.mainHandler, 101);
                            if (this.parent.message != null) {
                                this.parent.message.sendToTarget();
                                break;
                            }
                            break;
                        case 12045:
                            this.parent.message = Message.obtain(this.parent.activity.mainHandler, 105);
                            if (this.parent.message != null) {
                                this.parent.message.sendToTarget();
                                break;
                            }
                            break;
                        default:
                            EmailRegisterAct.showToastMessage("Register Error :" + String.valueOf(ret));
                            break;
                    }
                    // Every failure with a CmRawObject is tracked with its ret, mapped or not.
                    SensorsTracerUtils.trackLogin((byte) 54, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - this.parent.activity.elapsedTime), ret);
                    return;
            }
        }
    }

    static final class RegisterCallback implements AsyncActionCallback {
        /**
         * Holds the last message obtained for the handler in the failure branch.
         */
        Message message;
        final EmailRegisterAct activity;
        final AccountInfo info;

        RegisterCallback(EmailRegisterAct activity, AccountInfo accountInfo) {
            this.activity = activity;
            this.info = accountInfo;
        }

        @Override
        public final void onResult(int resultCode, Object result) {
            // onResult may be called on any thread; posting a runnable moves all result handling
            // onto the main looper.
            this.activity.mainHandler.post(new RegisterResultRunnable(this, resultCode, result));
        }
    }

    static final class EmailFormListener implements EmailAccPwdLayout.OnEmailListener {
        final EmailRegisterAct activity;
        final RegisterBottomButton button;

        EmailFormListener(EmailRegisterAct activity, RegisterBottomButton registerBottomButton) {
            this.activity = activity;
            this.button = registerBottomButton;
        }

        @Override
        public final void onValidChanged(boolean isValid) {
            // Mirrors the form's validity onto the bottom button.
            this.button.setEnabled(isValid);
        }

        @Override
        public final void onError(int errorResId) {
            // Zero means no error and hides the tip; any other value is shown as a string resource
            // id.
            if (errorResId == 0) {
                this.activity.invalidTipView.hide();
            } else {
                this.activity.invalidTipView.showResText(errorResId);
            }
        }
    }

    static final class TitleBackListener implements TitleLayout.TitleClickListener {
        final EmailRegisterAct activity;

        TitleBackListener(EmailRegisterAct activity) {
            this.activity = activity;
        }

        @Override
        public final void onBackClick() {
            // Routes the title back button through onBackPressed so it gets the same reporting as
            // the back key.
            this.activity.onBackPressed();
        }

        /**
         * The right title button is hidden in onCreate, so its click does nothing.
         */
        @Override
        public final void onRightClick() {
        }
    }
}
