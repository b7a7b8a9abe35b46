/*
 * Logs in with an email and password. The email layout is prefilled and set not clickable, and the
 * bottom button runs onClose. onClose copies the current account, fills in email, password, login
 * type and the session id that onStart fetches from TmxUtils, and passes it to
 * loginRunner.recordStartTime. On success the callback sends the account object to mainHandler.
 * Failures are handled in a Runnable posted to mainHandler, which maps the server ret code to a
 * message, a tip or a toast. handlerCallback saves the last login email and hands off to
 * LoginTransferUtil on success, or opens verification or shows a toast for the other messages.
 */
package com.cmcm.user.login.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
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
import com.cmcm.user.login.view.ui.EmailAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.cmcm.util.AccountUtil;
import com.live.royal.R;

public final class EmailLoginAct extends LoginBaseAct implements View.OnClickListener {

    private EmailAccPwdLayout accountPwdLayout;
    RegisterInvalidTipView invalidTipView;

    /**
     * These are the msg.what values for mainHandler. handlerCallback also handles 101, which has
     * no named constant here, by running onClose again.
     */
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_EMAIL_NOT_MATCH = 102;
    private static final int MSG_EMAIL_VERIFY = 103;
    private static final int MSG_EMAIL_FORMAT_ERROR = 104;

    private AbstractLoginRunner loginRunner;

    /**
     * Holds the address that startWithEmail passes under LOGIN_PARAM_EMAIL; it is null when that
     * extra is missing. onCreate applies it over the prefill and then resets it to an empty
     * string.
     */
    private String emailAccount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_email_login);

        // The override below reads LOGIN_PARAM_EMAIL into emailAccount, so this call must run
        // before the prefill logic further down.
        loadPageFrom();

        final RegisterBottomButton button = (RegisterBottomButton) findViewById(R.id.btn_register_bottom);
        button.setEnabled(false);
        button.setBtnText(getString(R.string.login));
        button.setOnClickListener(this);

        invalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setBackVisibility(View.VISIBLE);
        titleLayout.setRightVisibility(View.GONE);
        titleLayout.setTitleClickListener(new TitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });

        accountPwdLayout = (EmailAccPwdLayout) findViewById(
                R.id.layout_email_account_password);
        accountPwdLayout.setEmailLayoutClickable(false);
        accountPwdLayout.setPasswordVisibility(false);
        accountPwdLayout.setOnEmailListener(new EmailAccPwdLayout.OnEmailListener() {

            @Override
            public void onValidChanged(boolean isValid) {
                button.setEnabled(isValid);
            }

            @Override
            public void onError(int resId) {
                // A resource id of 0 means there is no error, and the tip is hidden instead of
                // showing text.
                if (resId == 0) {
                    invalidTipView.hide();
                } else {
                    invalidTipView.showResText(resId);
                }
            }
        });
        // Prefill order: the saved last login email, otherwise the AccountUtil.getActionSdkId
        // value. An address passed by the caller then overrides either one.
        if(TextUtils.isEmpty(ServiceConfigManager.getInstance(this).getLastLoginEmail())){
            accountPwdLayout.setAccount(AccountUtil.getActionSdkId((Context) EmailLoginAct.this));
        } else {
            accountPwdLayout.setAccount(ServiceConfigManager.getInstance(this).getLastLoginEmail());
        }
        if (!TextUtils.isEmpty(emailAccount)) {
            accountPwdLayout.setAccount(emailAccount);
            // Because the field is cleared once used, onSaveInstanceState afterwards stores an
            // empty string rather than the passed address.
            emailAccount = "";
        }

        findViewById(R.id.txt_forget_password).setOnClickListener(this);

        // 自动获取焦点
        if (TextUtils.isEmpty(accountPwdLayout.getAccount())) {
            accountPwdLayout.accountInput.requestFocus();
        }
        // The failure Runnable and the success Message both go through this handler, so all UI
        // changes from the login happen on the main looper.
        mainHandler = new Handler(Looper.getMainLooper(), handlerCallback);

        loginRunner = LoginRunnerGenerator.generate(108);
        hideInputOnTouchOutside = true;

        addNotHideSoftInputView(accountPwdLayout);

        LoginReportUtil.reportEmailLogin(2, 0);
        SensorsTracerUtils.trackLoginSimple((byte) 21,
                SensorsTracerUtils.toLoginTypeCode(5));
    }

    @Override
    public void onClick(View view) {
        // Same click gate as the other email screens: the stored click time is also the start
        // point for the login durations tracked in onClose.
        if (Commons.checkValue(elapsedTime)) {
            return;
        }
        elapsedTime = System.currentTimeMillis();

        switch (view.getId()) {
            case R.id.btn_register_bottom:
                LoginReportUtil.reportEmailLogin(2, 1);
                onClose();
                break;
            case R.id.txt_forget_password:
                SensorsTracerUtils.trackLoginSimple((byte) 24,
                        SensorsTracerUtils.toLoginTypeCode(108));

                LoginReportUtil.reportEmailLogin(2, 2);
                hideSoftInput();
                // Passes whatever the field currently holds, without checking it, along with
                // loginFrom to the reset screen.
                EmailResetPwdAct.startEmailReset(this, accountPwdLayout.getAccount(), loginFrom);
                break;
        }
    }



    @Override
    public void onBackPressed() {
        LoginReportUtil.reportEmailLogin(2, 3);
        SensorsTracerUtils.trackLoginSimple((byte) 25,
                SensorsTracerUtils.toLoginTypeCode(5));
        super.onBackPressed();
    }

    /**
     * Restores emailAccount from the key that onSaveInstanceState writes; getString returns null
     * when the key is absent.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            emailAccount = savedInstanceState.getString("LOGIN_PARAM_EMAIL");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("LOGIN_PARAM_EMAIL", emailAccount);
        }
    }

    /**
     * Reads the address before delegating to the base class and passes its return value through. A
     * missing extra leaves emailAccount null, which TextUtils.isEmpty in onCreate treats as empty.
     */
    @Override
    public boolean loadPageFrom() {
        final Intent intent = getIntent();
        if (intent != null) {
            emailAccount = intent.getStringExtra("LOGIN_PARAM_EMAIL");
        }
        return super.loadPageFrom();
    }

    // 触发登录
    private void onClose() {
        // Validation and network failures return before the loading state is shown, so there is
        // nothing to undo.
        if (!accountPwdLayout.isValid()) {
            return;
        }
        if (!ensureNetwork()) {
            return;
        }
        hideSoftInput();
        showLoading();
        if (loginRunner != null) {
            AccountInfo loginedInfo = AccountManager.getInstance().getCurrentAccount().copy();
            loginedInfo.email = accountPwdLayout.getAccount();
            loginedInfo.password = accountPwdLayout.getPassword();
            loginedInfo.loginType = loginRunner.getLoginType();
            // tmxToken is written from a background thread in onStart, so this reads whatever has
            // been stored by then; it is null before that first run completes.
            loginRunner.mRequestTag = tmxToken;
            loginRunner.recordStartTime(this, loginedInfo, new AsyncActionCallback() {
                        private Message pendingMessage;

                        @Override
                        public void onResult(final int errorCode, final Object obj) {
                            // errorCode 1 is success: obj travels in the Message, and
                            // handlerCallback checks that it is an AccountInfo. errorCode 2 is
                            // failure. This callback does nothing for any other value.
                            if (errorCode == 1) {
                                SensorsTracerUtils.trackLogin((byte) 61, SensorsTracerUtils.toLoginTypeCode(108), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), errorCode);

                                pendingMessage = Message
                                        .obtain(mainHandler, MSG_LOGIN_SUCCESS, obj);
                                if (pendingMessage != null) {
                                    pendingMessage.sendToTarget();
                                }
                            } else if (errorCode == 2) {
                                // The failure path runs on the main looper and calls hideLoading
                                // itself, because some cases change views directly instead of
                                // sending a Message.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // Only a CmRawObject carries a ret code. Anything else,
                                        // including null, gets the generic login error toast and
                                        // is tracked with errorCode instead of ret.
                                        if (obj != null && obj instanceof CmRawObject) {
                                            int ret = ((CmRawObject) obj).getRet();
                                            switch (ret) {
                                                case 12018:
                                                    pendingMessage = Message
                                                            .obtain(mainHandler, MSG_EMAIL_NOT_MATCH);
                                                    if (pendingMessage != null) {
                                                        pendingMessage.sendToTarget();
                                                    }
                                                    break;
                                                case 12004:
                                                    // A wrong password shows its text in the tip view.
                                                    // LinkMovementMethod makes links in that text
                                                    // respond to taps, and the transparent highlight
                                                    // hides the press color.
                                                    TextView tipTv = invalidTipView.getTipTv();
                                                    tipTv.setText(R.string.login_password_error);
                                                    tipTv.setMovementMethod(
                                                            LinkMovementMethod.getInstance());
                                                    tipTv.setHighlightColor(getResources()
                                                            .getColor(R.color.transparent));
                                                    invalidTipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                                    break;
                                                case 4051:
                                                    pendingMessage = Message
                                                            .obtain(mainHandler, MSG_EMAIL_VERIFY);
                                                    if (pendingMessage != null) {
                                                        pendingMessage.sendToTarget();
                                                    }
                                                    break;
                                                case 12000:
                                                    pendingMessage = Message
                                                            .obtain(mainHandler, MSG_EMAIL_FORMAT_ERROR);
                                                    if (pendingMessage != null) {
                                                        pendingMessage.sendToTarget();
                                                    }
                                                    break;
                                                case 12102:
                                                    showToastMessage(getString(R.string.verification_code_error));
                                                    break;
                                                default:
                                                    // Unlisted codes are shown with the number appended.
                                                    // For example, ret 5000 gives the login error text
                                                    // followed by " : 5000".
                                                    showToastMessage(getString(R.string.login_error) + " : " + ret);
                                                    break;
                                            }
                                            SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(108), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), ret);
                                        } else {
                                            SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(108), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), errorCode);
                                            showToastMessage(
                                                    getString(R.string.login_error));
                                        }
                                        // Every failure ends here, whatever the ret. This dialog
                                        // call runs before any Message sent above is handled,
                                        // because sendToTarget only queues it.
                                        showLoginDialog(303, 6);
                                    }
                                });
                            }
                        }
                    },
                    false);
        }
    }

    /**
     * 登录成功操作回调
     */
    private void onLoginSuccess(AccountInfo userInfo) {
        // Saves the address under last_login_email before LoginTransferUtil takes over; userInfo
        // itself is not used in this method.
        ServiceConfigManager.getInstance(this)
                .saveString("last_login_email", accountPwdLayout.getAccount());
        LoginTransferUtil.onLoginSuccess(EmailLoginAct.this, loginFrom);
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // hideLoading runs before the isFinishing check, so the loading state is cleared even
            // while the activity closes. Returning true marks every message as handled.
            hideLoading();

            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    // A payload that is not an AccountInfo throws only when
                    // CommonConflict.debugMode is set; otherwise the message is dropped without a
                    // login.
                    if (msg.obj != null && msg.obj instanceof AccountInfo) {
                        long loginCostTime = 0;
                        if (SplashActivity.createTime != 0) {
                            loginCostTime = System.currentTimeMillis() - SplashActivity.createTime;
                        }
                        onLoginSuccess((AccountInfo) msg.obj);
                    } else {
                        if (CommonConflict.debugMode) {
                            throw new IllegalArgumentException("objParam is not AccountInfo"); // NOPMD
                        }
                        return true;
                    }
                    break;
                case MSG_EMAIL_NOT_MATCH:
                    showToastMessage(getString(R.string.account_is_not_registered_hint));
                    break;
                case MSG_EMAIL_VERIFY:
                    // The verification screen receives the address and password currently in the
                    // layout, plus loginFrom.
                    EmailVerifyAct.startEmailVerify(EmailLoginAct.this, accountPwdLayout.getAccount(), accountPwdLayout.getPassword(), loginFrom, false);
                    break;
                case MSG_EMAIL_FORMAT_ERROR:
                    showToastRes(R.string.email_format_error);
                    break;
                case 101:
                    onClose();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Passes an empty address, which onCreate treats like no address, so the prefill is kept.
     */
    public static void start(Context context, int loginFrom) {
        startWithEmail(context, "", loginFrom);
    }

    public static void startWithEmail(Context context, String email, int loginFrom) {
        // A null context makes the call do nothing.
        if (context == null) {
            return;
        }
        final Intent intent = BaseActivity.createIntentWithPageFrom(context, EmailLoginAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_FROM", loginFrom);
        intent.putExtra("LOGIN_PARAM_EMAIL", email);
        context.startActivity(intent);
    }
    
    
    /**
     * Written on BackgroundThread at every onStart and read by onClose on the main thread.
     */
    private String tmxToken;
    @Override
    public void onStart() {
        super.onStart();
        // getSessionId runs off the main thread. The result is only stored, and nothing is
        // notified when it arrives.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                tmxToken = TmxUtils.getSessionId();
            }
        });
    }
}
