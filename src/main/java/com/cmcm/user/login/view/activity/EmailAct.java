/*
 * Asks for an email address, checks with the login runner whether an account exists for it, and
 * sends the user on to either the email login screen or email registration. onCreate wires the
 * bottom button, the tip view and the email layout, prefills the address, and creates the
 * main-thread handler and the runner. onClick copies the current account, sets the typed email on
 * it and calls checkAccountExists. The result callback only traces the result and posts a Message
 * to mainHandler. handlerCallback then hides the loading state and, unless the activity is
 * finishing, starts the next screen or shows an error.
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

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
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

public class EmailAct extends LoginBaseAct implements View.OnClickListener {

    private EmailAccPwdLayout accountPwdLayout;
    /**
     * Receives the error text that the email layout reports through onError.
     */
    RegisterInvalidTipView invalidTipView;
    /**
     * Created in onCreate with generate(108); the result callback passes the same 108 to its
     * tracing calls.
     */
    private AbstractLoginRunner loginRunner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_email);

        loadPageFrom();

        final RegisterBottomButton button = (RegisterBottomButton) findViewById(R.id.btn_bottom);
        // The button starts disabled, and onValidChanged enables it only while the email layout
        // reports a valid address.
        button.setEnabled(false);
        button.setBtnText(getString(R.string.next));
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
        // The password part of the shared layout is hidden, so this screen collects only the
        // email.
        accountPwdLayout.setPasswordLayoutVisibility(View.GONE);
        accountPwdLayout.setOnEmailListener(new EmailAccPwdLayout.OnEmailListener() {

            @Override
            public void onValidChanged(boolean isValid) {
                button.setEnabled(isValid);
            }

            @Override
            public void onError(int resid) {
                invalidTipView.showResText(resid);
            }
        });
        // The last saved login email takes priority. When none is stored (null or empty), the
        // value from AccountUtil.getActionSdkId fills the field instead.
        if(TextUtils.isEmpty(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLastLoginEmail())){
            accountPwdLayout.setAccount(AccountUtil.getActionSdkId(BloodEyeApplication.getInstance()));
        } else {
            accountPwdLayout.setAccount(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLastLoginEmail());
        }
        // This must exist before the first click, because the check callback posts every result to
        // mainHandler. handlerCallback is already set at this point, since field initializers run
        // before onCreate.
        mainHandler = new Handler(Looper.getMainLooper(), handlerCallback);

        loginRunner = LoginRunnerGenerator.generate(108);

        hideInputOnTouchOutside = true;

        addNotHideSoftInputView(accountPwdLayout);

        // Reports that the screen was shown. The same first argument 2 is used with 4 in
        // onBackPressed and with 1 on the next click.
        LoginReportUtil.reportEmailStep(2, 0, 0);
        SensorsTracerUtils.trackLoginSimple((byte) 11, SensorsTracerUtils.toLoginTypeCode(5));
    }

    @Override
    public void onBackPressed() {
        LoginReportUtil.reportEmailStep(2, 4, 0);
        SensorsTracerUtils.trackLoginSimple((byte) 25, SensorsTracerUtils.toLoginTypeCode(5));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Returns early when Commons.checkValue accepts the time of the previous click. Otherwise
        // the click time is stored, and the result callback measures elapsed milliseconds from it.
        if (Commons.checkValue(elapsedTime)) {
            return;
        }
        elapsedTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.btn_bottom:
                LoginReportUtil.reportEmailStep(2, 1, 0);
                // An invalid address is only reported: no request is sent and the loading state is
                // never shown.
                if (!accountPwdLayout.isValid()) {
                    LoginReportUtil.reportEmailStep(2, 1, 1);
                } else {
                    // Without a network the click ends here, after elapsedTime has already been
                    // updated.
                    if (!ensureNetwork()) {
                        return;
                    }
                    hideSoftInput();
                    showLoading();
                    // The runner gets the result of copy() with the typed email set on it, not the
                    // object held by AccountManager.
                    final AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
                    info.email = accountPwdLayout.getAccount();

                    // Result codes: -1 means common error and 12000 means bad email format. 12018
                    // leads to registration, while 12005 and 12006 both lead to login. Any other
                    // code is traced and only clears the loading state.
                    loginRunner.checkAccountExists(info, new AsyncActionCallback() {

                        // Holds the last Message built by this callback. Each click creates a new
                        // anonymous callback, and so a separate field.
                        private Message pendingMessage;

                        @Override
                        public void onResult(int previousAction, Object obj) {
                            switch (previousAction) {
                                case -1:
                                    // Elapsed time is now minus the click time stored in onClick.
                                    // For example, a click at 1000 ms answered at 1350 ms traces
                                    // 350; the int cast for trackLogin drops the upper bits of the
                                    // long.
                                    AbstractLoginRunner.traceLoginDetail(previousAction, 108, System.currentTimeMillis() - elapsedTime, info.email, 51);
                                    SensorsTracerUtils.trackLogin((byte) 14, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - elapsedTime), previousAction);

                                    pendingMessage = Message.obtain(mainHandler, MSG_COMMON_ERROR);
                                    if (pendingMessage != null) {
                                        pendingMessage.sendToTarget();
                                    }
                                    break;
                                case 12000:
                                    AbstractLoginRunner.traceLoginDetail(previousAction, 108, System.currentTimeMillis() - elapsedTime, info.email, 51);
                                    SensorsTracerUtils.trackLogin((byte) 14, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - elapsedTime), previousAction);

                                    pendingMessage = Message.obtain(mainHandler, MSG_EMAIL_FORMAT_ERROR);
                                    if (pendingMessage != null) {
                                        pendingMessage.sendToTarget();
                                    }
                                    break;
                                case 12018:
                                    // Unlike the error branches, which trace the result code
                                    // itself, the registration branch traces the fixed value 2 and
                                    // the login branches trace 1.
                                    AbstractLoginRunner.traceLoginDetail(2, 108, System.currentTimeMillis() - elapsedTime, info.email, 51);
                                    SensorsTracerUtils.trackLogin((byte) 12, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - elapsedTime), previousAction);

                                    pendingMessage = Message.obtain(mainHandler, MSG_EMAIL_REGISTER);
                                    if (pendingMessage != null) {
                                        pendingMessage.sendToTarget();
                                    }
                                    break;
                                case 12005:
                                    AbstractLoginRunner.traceLoginDetail(1, 108, System.currentTimeMillis() - elapsedTime, info.email, 51);
                                    SensorsTracerUtils.trackLogin((byte) 12, SensorsTracerUtils.toLoginTypeCode(108), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), previousAction);

                                    pendingMessage = Message.obtain(mainHandler, MSG_EMAIL_LOGIN);
                                    if (pendingMessage != null) {
                                        pendingMessage.sendToTarget();
                                    }
                                    break;
                                case 12006:
                                    AbstractLoginRunner.traceLoginDetail(1, 108, System.currentTimeMillis() - elapsedTime, info.email, 51);
                                    SensorsTracerUtils.trackLogin((byte) 12, SensorsTracerUtils.toLoginTypeCode(108), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), previousAction);

                                    pendingMessage = Message.obtain(mainHandler, MSG_EMAIL_LOGIN);
                                    if (pendingMessage != null) {
                                        pendingMessage.sendToTarget();
                                    }
                                    break;
                                default:
                                    AbstractLoginRunner.traceLoginDetail(previousAction, 108, System.currentTimeMillis() - elapsedTime, info.email, 51);

                                    pendingMessage = Message.obtain(mainHandler);
                                    if (pendingMessage != null) {
                                        pendingMessage.sendToTarget();
                                    }
                                    break;
                            }
                        }
                    });
                }
                break;
        }

    }

    /**
     * Builds the intent through createIntentWithPageFrom and passes from under LOGIN_PARAM_FROM,
     * the same key EmailLoginAct.startWithEmail uses.
     */
    public static void start(Context context, int from) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, EmailAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_FROM", from);
        context.startActivity(intent);
    }

    /**
     * These are the msg.what values for mainHandler. The what value 0, used by messages built for
     * unlisted result codes, matches none of them.
     */
    private static final int MSG_EMAIL_LOGIN = 101;
    private static final int MSG_EMAIL_REGISTER = 102;
    private static final int MSG_COMMON_ERROR = 103;
    private static final int MSG_EMAIL_FORMAT_ERROR = 104;
    /**
     * Runs on the main looper. hideLoading comes before the isFinishing check, so the loading
     * state is cleared even while the activity closes. Returning true marks every message as
     * handled.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            hideLoading();

            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case MSG_EMAIL_LOGIN:
                    LoginReportUtil.reportEmailStep(2, 1, 3);
                    // Reads the address from the layout again when the message is delivered, so it
                    // passes whatever the field holds then, together with loginFrom.
                    EmailLoginAct.startWithEmail(EmailAct.this, accountPwdLayout.getAccount(), loginFrom);
                    break;
                case MSG_EMAIL_REGISTER:
                    LoginReportUtil.reportEmailStep(2, 1, 2);
                    LoginReportUtil.reportEmailStep(2, 2, 0);
                    EmailRegisterAct.launch(EmailAct.this, accountPwdLayout.getAccount(), loginFrom);
                    break;
                // Both error cases show a toast and then call showLoginDialog(300, 6); only the
                // toast text differs.
                case MSG_COMMON_ERROR:
                    showToastRes(R.string.server_exception);
                    showLoginDialog(300, 6);
                    break;
                case MSG_EMAIL_FORMAT_ERROR:
                    showToastRes(R.string.email_format_error);
                    final String TAG = getClass().getName();
                    showLoginDialog(300, 6);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

}
