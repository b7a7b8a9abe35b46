/*
 * Runs the phone verification-code step for both sign-up and password reset. It sends an SMS code
 * as soon as the screen opens, runs a 60-second resend countdown, and submits the code once the
 * code view reports that input is complete. loadPageFrom reads the mode and phone details from the
 * launching Intent before any view is built. onCreate then fills the phone layout from the SIM,
 * the last login and those extras, in that order. Results of the send and check calls are reposted
 * through mainHandler before they touch views. On a verified code it opens SetPwdAct and finishes;
 * on a rejected code it clears the input, reports the error and shows a login dialog.
 */
package com.cmcm.user.login.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.NamedThreadFactory;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.phone.PhoneLoginRunner;
import com.cmcm.user.login.presenter.sms.SmsListener;
import com.cmcm.user.login.presenter.sms.SmsReceiver;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.presenter.util.RegisterUtil;
import com.cmcm.user.login.presenter.util.SimUtils;
import com.cmcm.user.login.view.activity.bindphone.SetPwdAct;
import com.cmcm.user.login.view.ui.IdentifyingCodeView;
import com.cmcm.user.login.view.ui.LoginProgressView;
import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.ThirdLoginLayout;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.cmcm.util.AccountUtil;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Works in one of two modes held in loginType. Most branches test it against TYPE_SIGN_UP and
 * TYPE_RESET_PASSWORD and do nothing for any other value.
 */
public class PhoneVcodeAct extends AbstractThirdLoginAct {

    /**
     * Mode values stored in loginType and carried in the LOGIN_PARAM_TYPE extra. They are static
     * but not final, so any code can reassign them.
     */
    public static int TYPE_RESET_PASSWORD = 1;
    public static int TYPE_SIGN_UP = 2;
    TextView resendTv;
    private TextView descTv;
    PhoneAccPwdLayout phoneAccPwdLayout;
    IdentifyingCodeView vcodeView;
    RegisterInvalidTipView invalidTipView;
    private ThirdLoginLayout thirdLoginLayout;
    private LoginProgressView progressView;
    /**
     * A new executor is created for each successful send in onReplay2. It is shut down and set to
     * null when the count reaches zero, when a send fails, when a new countdown replaces it, or in
     * onDestroy.
     */
    private ScheduledExecutorService countdownExecutor;
    /**
     * Seconds left before resend is allowed. It is set to 60 on each successful send and
     * decremented inside countdownTask's post to mainHandler.
     */
    private volatile int countdownSeconds;
    /**
     * Start time of a resend request, or -1 when none is pending. Only a resend click sets it, so
     * the automatic send from onCreate is never timed.
     */
    long requestStartTime = -1L;
    int loginType = TYPE_SIGN_UP;
    /**
     * Holds the Intent or restored values. onCreate copies each non-empty one into
     * phoneAccPwdLayout and then resets the field to an empty string, so a later
     * onSaveInstanceState stores empty strings.
     */
    private String countryName = "";
    private String countryCode = "";
    private String phoneNumber = "";
    private SmsListener smsListener;
    /**
     * Set only after the SMS listener was started, so onDestroy stops only a listener that exists
     * and is running.
     */
    private boolean smsListenerStarted;
    /**
     * Written on a background thread from onResume and read as the reset runner's request tag. If
     * the code is submitted before that background task finishes, the tag is still its earlier
     * value, or null on first use.
     */
    public String tmxToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_vcode);
        // Must run before any view setup, because the title, the progress label and the SMS branch
        // all read the loginType it sets.
        loadPageFrom();
        progressView = (LoginProgressView) findViewById(R.id.login_progress_view);
        progressView.setProgress(0.5f);
        thirdLoginLayout = (ThirdLoginLayout) findViewById(R.id.third_login_layout);
        thirdLoginLayout.setOnLoginListener(new ThirdLoginListener(this));
        invalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);
        vcodeView = (IdentifyingCodeView) findViewById(R.id.view_vcode);
        vcodeView.setEtSize(DimenUtils.dpToPx(48.0f));
        // Fires when every code box is filled. It copies the phone fields and the code into the
        // shared current AccountInfo, which is then handed to the check or verify call.
        vcodeView.setInputCompleteListener(new IdentifyingCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Marks the start of this attempt. Every tracking call in the result paths reports
                // the current time minus this value.
                elapsedTime = System.currentTimeMillis();
                showLoading();
                final String countryName = phoneAccPwdLayout.getCountryName();
                final String countryCode = phoneAccPwdLayout.getCountryCode();
                final String account = phoneAccPwdLayout.getAccount();
                final String vcode = vcodeView.getTextContent();

                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();
                acc.language = countryName;
                acc.countryCode = countryCode;
                acc.mobile = account;
                acc.loginOrRegisterCode = vcode;

                // Sign-up checks the code with PhoneLoginRunner.checkCodeExist. Reset password
                // goes through a generated runner and VerifyCodeCallback. Any other mode submits
                // nothing.
                if (loginType == TYPE_SIGN_UP) {
                    PhoneLoginRunner.checkCodeExist(acc, new AsyncActionCallback() {
                        @Override
                        public void onResult(final int code, final Object obj) {
                            // The result is reposted through mainHandler, so all view, toast and
                            // dialog work below runs on that handler's thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A result of 1 means the code was accepted. The handler
                                    // reports it, stops loading, marks the code view correct,
                                    // opens SetPwdAct with mode 3 and the phone fields, and then
                                    // finishes this step.
                                    if(code == 1){
                                        if (loginType == TYPE_RESET_PASSWORD) {
                                            LoginReportUtil.report(2, 1, "");
                                        } else if (loginType == TYPE_SIGN_UP) {
                                            LoginReportUtil.report(1, 1, "");
                                        }

                                        SensorsTracerUtils.trackLogin(
                                                (byte) 53,
                                                SensorsTracerUtils.toLoginTypeCode(104),
                                                (byte) 1,
                                                (int) (System.currentTimeMillis() - elapsedTime), code);
                                        hideLoading();
                                        vcodeView.showStatus(true);
                                        SetPwdAct.startWithParams(PhoneVcodeAct.this,
                                                countryName, countryCode, account, 3, loginFrom);
                                        finishWithBackwardTransition();
                                    }else if(code == 2) {
                                        hideLoading();
                                        vcodeView.showStatus(false);
                                        vcodeView.clear();
                                        if(obj != null && obj instanceof CmRawObject) {
                                            String message;
                                            int errCode = ((CmRawObject) obj).getRet();
                                            if (loginType == TYPE_RESET_PASSWORD) {
                                                LoginReportUtil.report(2, 2, String.valueOf(errCode));
                                            } else if (loginType == TYPE_SIGN_UP) {
                                                LoginReportUtil.report(1, 2, String.valueOf(errCode));
                                            }
                                            // A ret of 12015 shows the check-code error inline in
                                            // invalidTipView, with link taps enabled and a
                                            // transparent highlight. Any other ret shows only a
                                            // generic server-error toast.
                                            if (errCode != 12015) {
                                                message = getString(R.string.login_server_error);
                                                showToastMessage(message);
                                            } else {
                                                TextView textView = invalidTipView.getTipTv();
                                                textView.setText(getString(R.string.email_bind_checkcode_error));
                                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                                textView.setHighlightColor(
                                                        getResources().getColor(R.color.transparent));
                                                invalidTipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                            }
                                            SensorsTracerUtils.trackLogin(
                                                    (byte) 54,
                                                    SensorsTracerUtils.toLoginTypeCode(104),
                                                    (byte) 1,
                                                    (int) (System.currentTimeMillis() - elapsedTime), errCode);
                                        }else {
                                            // Without a usable payload, the tracked value is the
                                            // result code itself, which is 2, rather than a server
                                            // ret.
                                            showToastMessage(getString(R.string.login_server_error));
                                            SensorsTracerUtils.trackLogin(
                                                    (byte) 54,
                                                    SensorsTracerUtils.toLoginTypeCode(104),
                                                    (byte) 1,
                                                    (int) (System.currentTimeMillis() - elapsedTime), code);
                                        }
                                        // Shown after every rejection, whether or not a payload
                                        // came back.
                                        showLoginDialog(201, 5);
                                    }
                                }
                            });
                        }
                    });

                } else if (loginType == TYPE_RESET_PASSWORD) {
                    // Reset password verifies through the runner generated for 107 and attaches
                    // the session id held in tmxToken as the request tag.
                    AbstractLoginRunner runner = LoginRunnerGenerator.generate(107);
                    runner.mRequestTag = tmxToken;
                    runner.recordStartTime(PhoneVcodeAct.this, acc,
                            new VerifyCodeCallback(PhoneVcodeAct.this, countryName, countryCode, account), false);
                }
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(
                loginType == TYPE_RESET_PASSWORD ? R.string.reset_password : R.string
                        .sign_up_small);
        ((TextView) findViewById(R.id.login_progress_tv)).setVisibility(
                loginType == TYPE_SIGN_UP ? View.VISIBLE : View.GONE);
        descTv = (TextView) findViewById(R.id.txt_desc);
        descTv.setVisibility(View.VISIBLE);
        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setBackVisibility(View.VISIBLE);
        titleLayout.setRightVisibility(View.GONE);
        // The title-bar back button goes through onBackPressed, so it gets the same tracking and
        // the same finish-or-dialog choice. The right button does nothing.
        titleLayout.setTitleClickListener(new TitleLayout.TitleClickListener() {

            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });

        phoneAccPwdLayout = (PhoneAccPwdLayout)findViewById(R.id.layout_phone_account_password);
        phoneAccPwdLayout.setPasswordVisibility(false);
        // On this screen the layout only displays the number: the password is hidden and the phone
        // area cannot be tapped.
        phoneAccPwdLayout.setPhoneLayoutClickable(false);
        phoneAccPwdLayout.setOnPhoneListener(new PhoneAccPwdLayout.OnPhoneListener() {
            @Override
            public void onValidChanged(boolean valid) {

            }

            @Override
            public void onCountryCodeClick() {
                SelectCountryAct.start(PhoneVcodeAct.this, loginFrom);
            }

            @Override
            public void onErrorTip(int strId) {
                // An id of 0 hides the tip; any other id is shown as the tip text.
                if(strId == 0){
                    invalidTipView.hide();
                }else {
                    invalidTipView.showResText(strId);
                }
            }
        });
        phoneAccPwdLayout.setPasswordLayoutVisibility(View.GONE);
        // Prefill runs in priority order, with each step overwriting the last: SIM country first,
        // then the stored last login, then the extras read in loadPageFrom.
        Pair<String, String> pair = SimUtils.getSimCountry();
        phoneAccPwdLayout.setCountryName(pair.first);
        phoneAccPwdLayout.setCountryCode(pair.second);
        String lastLoginPhone = ServiceConfigManager.getInstance(this).getLastLoginPhone();
        if (!TextUtils.isEmpty(lastLoginPhone)) {
            // stored as "countryName-countryCode-phone"
            String[] info = lastLoginPhone.split("-");
            // Only a value that splits into exactly three parts is used. If a name or number
            // contains one more "-", the split gives four parts and the stored login is skipped
            // entirely.
            if (info.length == 3) {
                phoneAccPwdLayout.setCountryName(info[0]);
                phoneAccPwdLayout.setCountryCode(info[1]);
                phoneAccPwdLayout.setAccount(info[2]);
            }
        }

        // TextUtils.isEmpty treats null as empty, which also covers extras missing from the
        // Intent, since getStringExtra returns null for them.
        if (!TextUtils.isEmpty(countryName)) {
            phoneAccPwdLayout.setCountryName(countryName);
            countryName = "";
        }
        if (!TextUtils.isEmpty(countryCode)) {
            phoneAccPwdLayout.setCountryCode(countryCode);
            countryCode = "";
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneAccPwdLayout.setAccount(phoneNumber);
            phoneNumber = "";
        }

        // Built after every prefill step, so the hint shows the final country code and number.
        String formatNumberWithCode = AccountUtil.formatNumberWithCode(phoneAccPwdLayout.getCountryCode(), phoneAccPwdLayout.getAccount());
        descTv.setText(getString(R.string.send_sms_hint, formatNumberWithCode));

        resendTv = (TextView) findViewById(R.id.txt_resend);
        // Stays disabled until a send fails or the countdown ends; onReplay2 starts the countdown
        // that later enables it.
        resendTv.setEnabled(false);
        resendTv.setOnClickListener(new ResendClickListener(this));
        hideInputOnTouchOutside = true;
        addNotHideSoftInputView(phoneAccPwdLayout);
        addNotHideSoftInputView(vcodeView);

        // SMS auto-fill runs only in sign-up mode and only when RegisterUtil enables it. The
        // SmsReceiver is given smsHandler, whose case 273 fills the code view.
        if (loginType == TYPE_SIGN_UP && RegisterUtil.isSmsAutoFillEnabled()) {
            smsListener = new SmsReceiver(smsHandler);
            smsListener.startListening();
            smsListenerStarted = true;

            // A failure from startSmsRetriever is caught and only logged, so the screen still
            // opens. The listener started above stays running either way.
            try {
                Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogHelper.d("PhoneVcodeAct", "initSmsRetriever onSuccess()");
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogHelper.d("PhoneVcodeAct", "initSmsRetriever onFailure() e = [" + e + "]");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.d("PhoneVcodeAct", "initSmsRetriever Exception = " + e);
            }

            LoginReportUtil.report(1, 8, "");
        }

        // Sends the first code as soon as the screen opens. requestStartTime is still -1 at this
        // point, so this send is not tracked.
        onReplay2();

        if (loginType == TYPE_RESET_PASSWORD) {
            LoginReportUtil.report(2, 0, "");
        } else if (loginType == TYPE_SIGN_UP) {
            LoginReportUtil.report(1, 0, "");
        }

        SensorsTracerUtils.trackLoginSimple(
                (byte) 31,
                SensorsTracerUtils.toLoginTypeCode(104));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session id is fetched again on every resume, so tmxToken is refreshed each time the
        // screen comes back.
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
        // Reads back into the same four fields the keys written by onSaveInstanceState.
        if (savedInstanceState != null) {
            loginType = savedInstanceState.getInt("LOGIN_PARAM_TYPE");
            countryName = savedInstanceState.getString("LOGIN_PARAM_COUNTRY_NAME");
            countryCode = savedInstanceState.getString("LOGIN_PARAM_COUNTRY_CODE");
            phoneNumber = savedInstanceState.getString("LOGIN_PARAM_PHONE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("LOGIN_PARAM_TYPE", loginType);
            outState.putString("LOGIN_PARAM_COUNTRY_NAME", countryName);
            outState.putString("LOGIN_PARAM_COUNTRY_CODE", countryCode);
            outState.putString("LOGIN_PARAM_PHONE", phoneNumber);
        }
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing mode defaults to sign-up; missing string extras come back as null.
            loginType = intent.getIntExtra("LOGIN_PARAM_TYPE", TYPE_SIGN_UP);
            countryName = intent.getStringExtra("LOGIN_PARAM_COUNTRY_NAME");
            countryCode = intent.getStringExtra("LOGIN_PARAM_COUNTRY_CODE");
            phoneNumber = intent.getStringExtra("LOGIN_PARAM_PHONE");
        }

        // The superclass then reads its own page-origin data, and its result is returned
        // unchanged.
        boolean flag = super.loadPageFrom();
        return flag;
    }

    @Override
    public void onBackPressed() {
        // Every back press is tracked. The method acts only when Commons.checkValue(elapsedTime)
        // returns false, and then resets elapsedTime to the current time before the mode decides
        // what to do.
        SensorsTracerUtils.trackLoginSimple(
                (byte) 34,
                SensorsTracerUtils.toLoginTypeCode(104));
        if (!Commons.checkValue(elapsedTime)) {
            elapsedTime = System.currentTimeMillis();
            if (loginType == TYPE_RESET_PASSWORD) {
                LoginReportUtil.report(2, 4, "");
                finishWithBackwardTransition();
            } else if (loginType == TYPE_SIGN_UP) {
                LoginReportUtil.report(1, 4, "");
                // Sign-up asks through a dialog instead of leaving, and LoginBreakChoiceCallback
                // handles the choice. super.onBackPressed is never called, so the screen closes
                // only through finishWithBackwardTransition.
                DialogUtils.showPhoneLoginBreakDialog(PhoneVcodeAct.this, new LoginBreakChoiceCallback(this)).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks are scheduled after destruction.
        if(countdownExecutor != null){
            countdownExecutor.shutdownNow();
            countdownExecutor = null;
        }
        if (loginType == TYPE_SIGN_UP) {
            // The listener is stopped only in sign-up mode, and only if it was actually started.
            if(smsListener != null && smsListenerStarted){
                smsListener.stopListening();
            }
        }
    }

    /**
     * Requests a code for the number now in the layout; it is called from onCreate and from a
     * resend click. It writes the country code and number into the shared current account first.
     * The type argument is "5" in sign-up mode and "4" otherwise.
     */
    void onReplay2(){
        showLoading();
        AccountInfo acc = AccountManager.getInstance().getCurrentAccount();
        acc.countryCode = phoneAccPwdLayout.getCountryCode();
        acc.mobile = phoneAccPwdLayout.getAccount();

        PhoneLoginRunner.sendSmsCode(acc, loginType == TYPE_SIGN_UP ? "5" : "4", new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object obj) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(code == 1) {
                            // Records the send time in SmsReceiver's static field, then restarts
                            // the countdown. Any running executor is shut down first, so two
                            // countdowns never tick at the same time.
                            SmsReceiver.smsRequestStart = System.currentTimeMillis();
                            hideLoading();
                            vcodeView.showSoftKeyboard();
                            if (countdownExecutor != null) {
                                countdownExecutor.shutdownNow();
                                countdownExecutor = null;
                            }
                            countdownExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("PhoneVcode"));
                            countdownSeconds = 60;
                            // With zero initial delay the first tick runs at once, taking the
                            // count from 60 to 59 and showing 59. The 60th tick, at about 59
                            // seconds, reaches 0 and ends the countdown.
                            countdownExecutor.scheduleAtFixedRate(countdownTask, 0L, 1000L, TimeUnit.MILLISECONDS);

                        }else if(code == 2) {
                            // A failed send stops any countdown and enables resend immediately.
                            hideLoading();
                            if (countdownExecutor != null) {
                                countdownExecutor.shutdownNow();
                                countdownExecutor = null;
                            }
                            resendTv.setEnabled(true);
                            resendTv.setText(getString(R.string.resent));
                            showToastMessage(getString(R.string.failed_to_get_verification_code));
                            if(obj != null && obj instanceof CmRawObject) {
                                CmRawObject response = (CmRawObject) obj;
                                // ret can arrive as a String or an Integer. Any other type, or a
                                // missing key, leaves errCode at -1 in the report.
                                Object object = response.asMap().get("ret");
                                int errCode = -1;
                                if (object instanceof String) {
                                    errCode = Integer.parseInt((String)object);
                                } else if (object instanceof Integer) {
                                    errCode = (Integer)object;
                                }
                                if (loginType == TYPE_RESET_PASSWORD) {
                                    LoginReportUtil.report(2, 5, String.valueOf(errCode));
                                } else if (loginType == TYPE_SIGN_UP) {
                                    LoginReportUtil.report(1, 5, String.valueOf(errCode));
                                }
                            }
                            showLoginDialog(201, 5);
                        }
                    }
                });

                // This runs directly on the callback's thread, not through mainHandler. Only sends
                // started by a resend click are tracked, and the -1 reset makes sure each one is
                // tracked once.
                if (requestStartTime != -1L) {
                    SensorsTracerUtils.trackLogin(
                            (byte) 33,
                            SensorsTracerUtils.toLoginTypeCode(104),
                            (byte) 2,
                            (int) (System.currentTimeMillis() - requestStartTime), code);
                    requestStartTime = -1L;
                }
            }
        });
    }

    // resend countdown, ticks once per second
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The executor thread only posts. The decrement and all view updates happen in
            // mainHandler's post, so countdownSeconds is changed from that handler's thread only.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds --;
                    // At zero, resend is enabled, the login dialog is shown and the executor is
                    // stopped and set to null.
                    if (countdownSeconds <= 0) {
                        resendTv.setEnabled(true);
                        resendTv.setText(getString(R.string.resent));
                        showLoginDialog(201, 5);
                        if (countdownExecutor != null) {
                            countdownExecutor.shutdownNow();
                            countdownExecutor = null;
                        }
                    } else {
                        resendTv.setEnabled(false);
                        // Otherwise the label shows the remaining seconds through the resent_sms
                        // format string, and resend stays disabled.
                        resendTv.setText(getString(R.string.resent_sms, countdownSeconds));
                    }
                }
            });
        }
    };

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the looper of the thread that builds the activity.
     */
    private Handler smsHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the activity is finishing or after it is destroyed are
            // dropped, so the views are not touched.
            if (isFinishing() || isDestroyed() || msg == null) {
                return;
            }

            new StringBuilder("PhoneVcodeAct :: handleMessage() params: msg.what = [").append(msg.what).append("]");
            switch (msg.what) {
                // verification code read from the SMS
                case 273:
                    // This local phoneNumber holds msg.obj and shadows the field of the same name.
                    // After the view is cleared, each character goes to setText on its own, so a
                    // four-character string makes four calls.
                    String phoneNumber = (String)msg.obj;
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        if (vcodeView != null) {
                            vcodeView.clear();
                            for (int i = 0; i < phoneNumber.length(); i++) {
                                vcodeView.setText(String.valueOf(phoneNumber.charAt(i)));
                            }
                        }

                        // Reported only when a non-empty string arrives.
                        LoginReportUtil.report(1, 9, "");
                    }
                    break;
            }
        }
    };

    /**
     * Starts this screen. The type, country and phone keys match the ones loadPageFrom reads, and
     * the branches here act only on TYPE_SIGN_UP or TYPE_RESET_PASSWORD as loginType.
     */
    public static void launch(Context context, String countryName, String countryCode, String phone,
                              int loginFrom, int loginType) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, PhoneVcodeAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_TYPE", loginType);
        intent.putExtra("LOGIN_PARAM_COUNTRY_NAME", countryName);
        intent.putExtra("LOGIN_PARAM_COUNTRY_CODE", countryCode);
        intent.putExtra("LOGIN_PARAM_PHONE", phone);
        intent.putExtra("LOGIN_PARAM_FROM", loginFrom);
        context.startActivity(intent);
    }

    /**
     * Handles the reset-password verify result. Like the sign-up path, it reposts to the
     * activity's mainHandler, but it reports through reportPhoneStep and shows every rejection as
     * a toast rather than an inline tip.
     */
    static final class VerifyCodeCallback implements AsyncActionCallback {
        final PhoneVcodeAct activity;
        final String phone;
        final String countryCode;
        final String verifyCode;

        /**
         * The three strings are stored as given and passed on, in the same order, to SetPwdAct on
         * success.
         */
        VerifyCodeCallback(PhoneVcodeAct act, String phone, String countryCode, String verifyCode) {
            this.activity = act;
            this.phone = phone;
            this.countryCode = countryCode;
            this.verifyCode = verifyCode;
        }

        @Override
        public final void onResult(final int resultCode, final Object data) {
            this.activity.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // A result of 2 is a rejection and 1 is an acceptance; any other result code
                    // does nothing.
                    if (2 == resultCode) {
                        VerifyCodeCallback.this.activity.hideLoading();
                        VerifyCodeCallback.this.activity.vcodeView.showStatus(false);
                        VerifyCodeCallback.this.activity.vcodeView.clear();
                        if (data == null || !(data instanceof CmRawObject)) {
                            PhoneVcodeAct.showToastMessage(VerifyCodeCallback.this.activity.getString(R.string.login_server_error));
                            SensorsTracerUtils.trackLogin((byte) 32, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - VerifyCodeCallback.this.activity.elapsedTime), resultCode);
                        } else {
                            int ret = ((CmRawObject) data).getRet();
                            if (VerifyCodeCallback.this.activity.loginType == PhoneVcodeAct.TYPE_RESET_PASSWORD) {
                                LoginReportUtil.reportPhoneStep(2, 2, String.valueOf(ret));
                            } else if (VerifyCodeCallback.this.activity.loginType == PhoneVcodeAct.TYPE_SIGN_UP) {
                                LoginReportUtil.reportPhoneStep(1, 2, String.valueOf(ret));
                            }
                            // A ret of 12015 shows the check-code error message; any other ret
                            // shows the generic server-error message.
                            if (ret != 12015) {
                                PhoneVcodeAct.showToastMessage(VerifyCodeCallback.this.activity.getString(R.string.login_server_error));
                            } else {
                                PhoneVcodeAct.showToastMessage(VerifyCodeCallback.this.activity.getString(R.string.email_bind_checkcode_error));
                            }
                            SensorsTracerUtils.trackLogin((byte) 32, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - VerifyCodeCallback.this.activity.elapsedTime), ret);
                        }
                        VerifyCodeCallback.this.activity.showLoginDialog(201, 5);
                    } else if (1 == resultCode) {
                        if (VerifyCodeCallback.this.activity.loginType == PhoneVcodeAct.TYPE_RESET_PASSWORD) {
                            LoginReportUtil.reportPhoneStep(2, 1, "");
                        } else if (VerifyCodeCallback.this.activity.loginType == PhoneVcodeAct.TYPE_SIGN_UP) {
                            LoginReportUtil.reportPhoneStep(1, 1, "");
                        }
                        VerifyCodeCallback.this.activity.hideLoading();
                        VerifyCodeCallback.this.activity.vcodeView.showStatus(true);
                        // On success it opens SetPwdAct with mode 4 and the stored strings, then
                        // finishes this step.
                        SetPwdAct.startWithParams(VerifyCodeCallback.this.activity, VerifyCodeCallback.this.phone, VerifyCodeCallback.this.countryCode, VerifyCodeCallback.this.verifyCode, 4, VerifyCodeCallback.this.activity.loginFrom);
                        VerifyCodeCallback.this.activity.finishWithBackwardTransition();
                    }
                }
            });
        }
    }

    /**
     * Maps the choice from the leave dialog. A value of 1 finishes the screen, and each of the
     * three DialogSdkUtil result codes starts a different login through startLogin. Any other
     * value does nothing.
     */
    static final class LoginBreakChoiceCallback implements AsyncActionCallback {
        final PhoneVcodeAct activity;

        LoginBreakChoiceCallback(PhoneVcodeAct act) {
            this.activity = act;
        }

        @Override
        public final void onResult(int which, Object extra) {
            if (which == 1) {
                this.activity.finishWithBackwardTransition();
            } else if (which == DialogSdkUtil.RESULT_CODE_FIRST) {
                this.activity.startLogin(102);
            } else if (which == DialogSdkUtil.RESULT_CODE_SECOND) {
                this.activity.startLogin(101);
            } else if (which == DialogSdkUtil.RESULT_CODE_THIRD) {
                this.activity.startLogin(103);
            }
        }
    }

    static class ResendClickListener implements View.OnClickListener {
        /**
         * A static join-point description, built once when the class loads and passed with each
         * click to the click-tracking aspect.
         */
        private static final JoinPoint.StaticPart clickPointcut;
        final PhoneVcodeAct activity;

        static {
            Factory factory = new Factory("PhoneVcodeAct.java", ResendClickListener.class);
            clickPointcut = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.PhoneVcodeAct$7", "android.view.View", "v",
                    "", "void"), 347);
        }

        ResendClickListener(PhoneVcodeAct act) {
            this.activity = act;
        }

        @Override
        public void onClick(View v) {
            // The aspect call sits in finally, so it runs after every click even when the body
            // throws. Any throwable is then rethrown unchanged through sneakyThrow.
            try {
                JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
                try {
                    if (!Commons.checkValue(this.activity.elapsedTime)) {
                        // Acts only when Commons.checkValue(elapsedTime) returns false. Both
                        // timestamps get the same value, so onReplay2's tracking can time this
                        // resend.
                        this.activity.requestStartTime = this.activity.elapsedTime = System.currentTimeMillis();
                        // While the countdown has the label disabled, a click sends nothing.
                        if (this.activity.resendTv.isEnabled()) {
                            if (this.activity.loginType == PhoneVcodeAct.TYPE_RESET_PASSWORD) {
                                LoginReportUtil.reportPhoneStep(2, 3, "");
                            } else if (this.activity.loginType == PhoneVcodeAct.TYPE_SIGN_UP) {
                                LoginReportUtil.reportPhoneStep(1, 3, "");
                            }
                            this.activity.onReplay2();
                        }
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast lets a checked exception pass out of onClick, which cannot
            // declare one. The RuntimeException return type only lets callers write throw in front
            // of the call.
            throw (T) thrown;
        }
    }

    /**
     * Each social button starts its own login type through startLogin and sends two reports;
     * onTitleClick only reports.
     */
    static final class ThirdLoginListener implements ThirdLoginLayout.OnLoginListener {
        final PhoneVcodeAct activity;

        ThirdLoginListener(PhoneVcodeAct act) {
            this.activity = act;
        }

        @Override
        public final void onFacebookClick() {
            this.activity.startLogin(101);
            LoginReportUtil.reportLoginClick(17, 1);
            LoginReportUtil.reportPhoneStep(1, 17, "");
        }

        @Override
        public final void onTwitterClick() {
            this.activity.startLogin(103);
            LoginReportUtil.reportLoginClick(18, 1);
            LoginReportUtil.reportPhoneStep(1, 18, "");
        }

        @Override
        public final void onInstagramClick() {
            this.activity.startLogin(102);
            LoginReportUtil.reportLoginClick(16, 1);
            LoginReportUtil.reportPhoneStep(1, 16, "");
        }

        @Override
        public final void onTitleClick() {
            LoginReportUtil.reportPhoneStep(1, 7, "");
        }
    }
}
