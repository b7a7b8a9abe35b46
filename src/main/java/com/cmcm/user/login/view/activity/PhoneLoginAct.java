/*
 * Presents a phone-number and password login form whose fields are filled in order from the SIM
 * country, then the saved last login, then any non-empty intent values, each later source
 * overriding the earlier. The bottom button validates the fields, fetches a session id on a
 * background thread, and then starts the login runner on the main thread with a LoginCallback.
 * LoginCallback sends a success to mainHandler as message 1. It posts a failure there as a
 * LoginFailureRunnable, so every UI reaction runs on the main looper. On success the handler saves
 * the country and number for the next visit; failures show a toast, an inline tip or a dialog,
 * depending on the server code.
 */
package com.cmcm.user.login.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.presenter.util.SimUtils;
import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.cmcm.util.AccountUtil;
import com.live.royal.R;
import android.text.method.LinkMovementMethod;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.common.common.AsyncActionCallback;

/**
 * Phone-number and password login screen; the entered fields are handed to the runner from
 * LoginRunnerGenerator.generate(104), and results come back to the main thread through mainHandler.
 */
public final class PhoneLoginAct extends LoginBaseAct implements View.OnClickListener {
    public static final String canonicalName = PhoneLoginAct.class.getCanonicalName();
    /**
     * Filled by loadPageFrom or onRestoreInstanceState; onCreate copies any non-empty value into
     * phoneLayout and then resets the field to empty.
     */
    private String countryName = "";
    private String countryCode = "";
    private String phoneNumber = "";
    private PhoneAccPwdLayout phoneLayout;
    /**
     * Package-private so the nested listener and failure runnable can show or hide tips on it.
     */
    RegisterInvalidTipView invalidTipView;
    /**
     * Created in onCreate for login type 104; onClose checks it for null before use.
     */
    private AbstractLoginRunner loginRunner;
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // Loading is hidden before the finishing check, so the spinner is cleared even when
            // the message is then dropped.
            hideLoading();
            if (PhoneLoginAct.this.isFinishing()) {
                return true;
            }
            // 1: login succeeded, 101: retry login, 102: account not registered
            switch (msg.what) {
                case 1:
                    Object objParam = msg.obj;
                    // The instanceof test also rejects null; debug builds throw, other builds
                    // silently consume the message.
                    if (objParam == null || !(objParam instanceof AccountInfo)) {
                        if (CommonConflict.DEBUG) {
                            throw new IllegalArgumentException(" objParam is not AccountInfo");
                        }
                        return true;
                    }

                    long d = SplashActivity.createTime;
                    if (d != 0) {
                        long now = System.currentTimeMillis() - d;
                    }

                    // Saved as name-code-account, for example "Kenya-254-712345678", which
                    // onCreate later splits back into exactly three parts; a value with any extra
                    // hyphen splits into more than three and is ignored there.
                    ServiceConfigManager.getInstance(PhoneLoginAct.this).
                            saveString("last_login_phone", phoneLayout.getCountryName() + "-"
                                    + phoneLayout.getCountryCode() + "-" + phoneLayout.getAccount());
                    LoginTransferUtil.onLoginSuccess(PhoneLoginAct.this,loginFrom);
                    break;
                case 101:
                    // Code 101 runs onClose again, which re-reads the current fields and resends
                    // the login.
                    onClose();
                    break;
                case 102:
                    showToastMessage(getString(R.string.account_is_not_registered_hint));
                    break;
                default:
                    // Any other message code falls back to the generic server-error toast.
                    showToastRes(R.string.server_exception);
                    break;
            }
            return true;
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_login);
        loadPageFrom();

        final RegisterBottomButton btnBottom = (RegisterBottomButton) findViewById(R.id.btn_bottom);
        // Stays disabled until PhoneInputListener.onValidChanged reports valid input.
        btnBottom.setEnabled(false);
        btnBottom.setBtnText(getString(R.string.login));
        btnBottom.setOnClickListener(this);
        invalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);

        TextView forgetTv = (TextView) findViewById(R.id.txt_forget_password);
        forgetTv.setVisibility(View.VISIBLE);
        forgetTv.setOnClickListener(this);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setBackVisibility(View.VISIBLE);
        titleLayout.setRightVisibility(View.GONE);
        titleLayout.setTitleClickListener(new TitleBackListener(this));

        phoneLayout = (PhoneAccPwdLayout) findViewById(R.id.layout_phone_account_password);
        phoneLayout.setPasswordVisibility(false);
        phoneLayout.setPhoneLayoutVisibility(View.GONE);
        phoneLayout.setPhoneLayoutClickable(false);
        phoneLayout.setOnPhoneListener(new PhoneInputListener(this, btnBottom));
        // The SIM country is only the baseline; the steps below may overwrite it.
        Pair<String, String> countryAndCode = SimUtils.getSimCountry();
        phoneLayout.setCountryName(countryAndCode.first);
        phoneLayout.setCountryCode(countryAndCode.second);

        // stored as "name-code-phone"
        String lastLoginPhone = ServiceConfigManager.getInstance(this).getLastLoginPhone();
        if(!TextUtils.isEmpty(lastLoginPhone)){
            String[] split = lastLoginPhone.split("-");
            // Only a well-formed three-part value is applied, so a malformed saved string leaves
            // the SIM defaults in place.
            if(split.length == 3){
                phoneLayout.setCountryName(split[0]);
                phoneLayout.setCountryCode(split[1]);
                phoneLayout.setAccount(split[2]);
            }
        }

        // Values passed by the launcher take priority over the saved login; clearing them
        // afterwards stops a later read from reapplying them.
        if (!TextUtils.isEmpty(countryName)) {
            phoneLayout.setCountryName(countryName);
            countryName = "";
        }
        if (!TextUtils.isEmpty(countryCode)) {
            phoneLayout.setCountryCode(countryCode);
            countryCode = "";
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneLayout.setAccount(phoneNumber);
            phoneNumber = "";
        }
        TextView descTv = (TextView) findViewById(R.id.tv_desc);
        // Built after all overrides, so the hint shows the number that actually ended up in the
        // form.
        descTv.setText(getString(R.string.phone_sign_in_hint,
                AccountUtil.formatNumberWithCode(phoneLayout.getCountryCode(), phoneLayout.getAccount())));

        // Both LoginCallback and LoginFailureRunnable post to this handler, so it must exist
        // before any login can start.
        mainHandler = new Handler(Looper.getMainLooper(), handlerCallback);
        loginRunner = LoginRunnerGenerator.generate(104);
        hideInputOnTouchOutside = true;
        addNotHideSoftInputView(phoneLayout);

        // 统计
        LoginReportUtil.report(1, 0);
        // Type code 104 matches the runner created above, so every report for this screen uses the
        // same login type.
        SensorsTracerUtils.trackLoginSimple((byte) 21, SensorsTracerUtils.toLoginTypeCode(104));
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getString returns null for a missing key; later isEmpty checks treat null the
        // same as empty.
        if (savedInstanceState != null) {
            // These values reach phoneLayout only through the checks in onCreate.
            countryName = savedInstanceState.getString("LOGIN_PARAM_COUNTRY_NAME");
            countryCode = savedInstanceState.getString("LOGIN_PARAM_COUNTRY_CODE");
            phoneNumber = savedInstanceState.getString("LOGIN_PARAM_PHONE");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("LOGIN_PARAM_COUNTRY_NAME", countryName);
            outState.putString("LOGIN_PARAM_COUNTRY_CODE", countryCode);
            outState.putString("LOGIN_PARAM_PHONE", phoneNumber);
        }
    }

    @Override
    public final boolean loadPageFrom() {
        // Runs first in onCreate, so these fields are set before the form is populated; missing
        // extras come back as null.
        Intent intentFirst = getIntent();
        if (intentFirst != null) {
            countryName = intentFirst.getStringExtra("LOGIN_PARAM_COUNTRY_NAME");
            countryCode = intentFirst.getStringExtra("LOGIN_PARAM_COUNTRY_CODE");
            phoneNumber = intentFirst.getStringExtra("LOGIN_PARAM_PHONE");
        }
        return super.loadPageFrom();
    }

    @Override
    public final void onBackPressed() {
        // The exit is reported before the default back handling closes the screen; the title back
        // arrow also goes through here.
        LoginReportUtil.report(1, 3);
        SensorsTracerUtils.trackLoginSimple((byte) 25, SensorsTracerUtils.toLoginTypeCode(104));
        super.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        // A click is ignored when Commons.checkValue(elapsedTime) is true; otherwise the click
        // time is stored, and the login callbacks later subtract it to get durations.
        if (Commons.checkValue(elapsedTime)) return;
        elapsedTime = System.currentTimeMillis();

        int viewId = v.getId();
        // The bottom button is the login action; onClose does the validation and sends the
        // request.
        if (viewId == R.id.btn_bottom) {
            // 统计
            LoginReportUtil.report(1, 1);
            onClose();
        } else if (viewId == R.id.txt_forget_password) {
            SensorsTracerUtils.trackLoginSimple((byte) 24, SensorsTracerUtils.toLoginTypeCode(104));
            // 统计
            LoginReportUtil.report(1, 2);
            // Opens the verification-code screen in reset-password mode, carrying whatever country
            // and number are currently entered.
            PhoneVcodeAct.launch(this, phoneLayout.getCountryName(), phoneLayout.getCountryCode(),
                    phoneLayout.getAccount(), loginFrom, PhoneVcodeAct.TYPE_RESET_PASSWORD);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Loading is hidden for every result, including ones passed on to the base class.
        hideLoading();
        // 2305: result of the country selection page
        if (requestCode == 2305) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String countryCode = bundle.getString("country_code_key");
                    String countryName = bundle.getString("country_name_key");
                    // A choice is applied only when both code and name are present; otherwise the
                    // current country is kept.
                    if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryName)) {
                        phoneLayout.setCountryName(countryName);
                        phoneLayout.setCountryCode(countryCode);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onClose() {
        // The checks run cheapest-first and each one returns quietly, so a failed check shows no
        // loading state.
        if (!phoneLayout.isInputValid()) {
            return;
        }
        if (!ensureNetwork()) {
            return;
        }
        String countryCode = phoneLayout.getCountryCode();
        String account = phoneLayout.getAccount();
        String password = phoneLayout.getPassword();
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(account)
                || TextUtils.isEmpty(password)) {
            return;
        }
        hideSoftInput();
        showLoading();
        if (loginRunner != null) {
            // The current account is taken through copy() and then overwritten with the login type
            // and the three form values.
            AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
            info.loginType = loginRunner.getLoginType();
            info.countryCode = phoneLayout.getCountryCode();
            info.mobile = phoneLayout.getAccount();
            info.password = phoneLayout.getPassword();

            // The device-profiling session id is read off the main thread just before the request
            // and passed as the request tag.
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    final String sessionId = TmxUtils.getSessionId();
                    // Switches back to the main thread so the runner is tagged and started on the
                    // same thread as the UI.
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            loginRunner.mRequestTag = sessionId;
                            // Results come back through LoginCallback.onResult with code 1 or 2.
                            loginRunner.recordStartTime(PhoneLoginAct.this, info, new LoginCallback(PhoneLoginAct.this), false);
                        }
                    });
                }
            });
        }
    }

    public static void startWithDefaults(Context context, int loginFrom) {
        // Empty strings count as absent in onCreate, so the SIM or last-saved values stay in the
        // form.
        start(context, "", "", "", loginFrom);
    }

    public static void start(Context context, String countryName, String countryCode, String phoneNumber, int loginFrom) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        Intent intent = BaseActivity.createIntentWithPageFrom(context, PhoneLoginAct.class, (byte) 0);
        // The keys match the ones loadPageFrom reads back from the intent.
        intent.putExtra("LOGIN_PARAM_COUNTRY_NAME", countryName);
        intent.putExtra("LOGIN_PARAM_COUNTRY_CODE", countryCode);
        intent.putExtra("LOGIN_PARAM_PHONE", phoneNumber);
        intent.putExtra("LOGIN_PARAM_FROM", loginFrom);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread through mainHandler.post, after a failure result from the login
     * runner.
     */
    static final class LoginFailureRunnable implements Runnable {
        final LoginCallback callback;
        final Object resultData;
        /**
         * This is the onResult code, and only code 2 creates this runnable, so it is always 2
         * here.
         */
        final int resultCode;

        LoginFailureRunnable(LoginCallback callback, Object obj, int i) {
            this.callback = callback;
            this.resultData = obj;
            this.resultCode = i;
        }

        @Override
        public final void run() {
            this.callback.activity.hideLoading();
            // A CmRawObject carries the server's ret code, which selects the message; any other
            // result object uses the callback code instead.
            if (this.resultData != null && (this.resultData instanceof CmRawObject)) {
                int ret = ((CmRawObject) this.resultData).getRet();
                switch (ret) {
                    case 12045:
                        PhoneLoginAct.showToastRes(R.string.device_register_limited);
                        break;
                    case 12018:
                        // Code 12018 goes through the handler as message 102, which shows the
                        // not-registered toast.
                        this.callback.pendingMessage = Message.obtain(this.callback.activity.mainHandler, 102);
                        if (this.callback.pendingMessage != null) {
                            this.callback.pendingMessage.sendToTarget();
                            break;
                        }
                        break;
                    case 12004:
                        PhoneLoginAct phoneLoginAct = this.callback.activity;
                        new BaseTracerImpl("kewl_mobilereg_err_sh").report();
                        // For 12004 an inline tip replaces the toast; LinkMovementMethod makes any
                        // links in the tip text clickable, and the transparent highlight hides the
                        // press color.
                        TextView pwdErrorTipTv = phoneLoginAct.invalidTipView.getTipTv();
                        pwdErrorTipTv.setText(R.string.phone_login_pwd_error_tip);
                        pwdErrorTipTv.setMovementMethod(LinkMovementMethod.getInstance());
                        pwdErrorTipTv.setHighlightColor(phoneLoginAct.getResources().getColor(R.color.transparent));
                        phoneLoginAct.invalidTipView.show(RegisterInvalidTipView.TipType.PHONE_VERTIFY);
                        break;
                    case 12102:
                        PhoneLoginAct.showToastMessage(this.callback.activity.getString(R.string.verification_code_error));
                        break;

                    default:
                        // Unknown codes are shown raw, for example "login error : 12999".
                        PhoneLoginAct.showToastMessage(this.callback.activity.getString(R.string.login_error) + " : " + ret);
                }
                // Duration is measured from the last accepted click, as stored in onClick.
                SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2,
                        (int) (System.currentTimeMillis() - this.callback.activity.elapsedTime), ret);
            } else {
                SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2,
                        (int) (System.currentTimeMillis() - this.callback.activity.elapsedTime), this.resultCode);
                // Because resultCode is always 2, this toast reads like "login error : 2".
                PhoneLoginAct.showToastMessage(this.callback.activity.getString(R.string.login_error) + " : " + this.resultCode);
            }
            // The dialog is shown after every failure, whatever toast or tip came before it.
            this.callback.activity.showLoginDialog(203, 5);
        }
    }

    static final class LoginCallback implements AsyncActionCallback {
        /**
         * Holds the most recent message sent to mainHandler, either a success or a 102 from the
         * failure runnable.
         */
        Message pendingMessage;
        final PhoneLoginAct activity;

        LoginCallback(PhoneLoginAct phoneLoginAct) {
            this.activity = phoneLoginAct;
        }

        /**
         * Success goes out as message 1 with the account object; failure is handed to
         * LoginFailureRunnable; other codes are ignored.
         */
        @Override
        public final void onResult(int i, Object obj) {
            // 1: success, 2: failure
            switch (i) {
                case 1:
                    SensorsTracerUtils.trackLogin((byte) 61, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2,
                            (int) (System.currentTimeMillis() - this.activity.elapsedTime), i);
                    this.pendingMessage = Message.obtain(this.activity.mainHandler, 1, obj);
                    if (this.pendingMessage != null) {
                        this.pendingMessage.sendToTarget();
                    }
                    break;
                case 2:
                    this.activity.mainHandler.post(new LoginFailureRunnable(this, obj, i));
                    break;
                default:
                    break;
            }
        }
    }

    static final class PhoneInputListener implements PhoneAccPwdLayout.OnPhoneListener {
        final RegisterBottomButton bottomButton;
        final PhoneLoginAct activity;

        PhoneInputListener(PhoneLoginAct phoneLoginAct, RegisterBottomButton registerBottomButton) {
            this.activity = phoneLoginAct;
            this.bottomButton = registerBottomButton;
        }

        @Override
        public final void onCountryCodeClick() {
            // Opens country selection; the login origin is passed along unchanged.
            SelectCountryAct.start(this.activity, this.activity.loginFrom);
        }

        @Override
        public final void onValidChanged(boolean z) {
            // This is the only place the login button is enabled after onCreate disables it.
            this.bottomButton.setEnabled(z);
        }

        @Override
        public final void onErrorTip(int i) {
            // Zero means the input is no longer in error, so the tip is hidden; any other value is
            // shown as a string resource id.
            if (i == 0) {
                this.activity.invalidTipView.hide();
            } else {
                this.activity.invalidTipView.showResText(i);
            }
        }
    }

    static final class TitleBackListener implements TitleLayout.TitleClickListener {
        final PhoneLoginAct activity;

        TitleBackListener(PhoneLoginAct phoneLoginAct) {
            this.activity = phoneLoginAct;
        }

        @Override
        public final void onRightClick() {
        }

        @Override
        public final void onBackClick() {
            // Back goes through the activity's onBackPressed so the exit is still reported.
            this.activity.onBackPressed();
        }
    }
}
