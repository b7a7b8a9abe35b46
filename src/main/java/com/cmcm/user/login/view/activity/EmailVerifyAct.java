/*
 * Asks the user to verify an email address and then logs in with it. Continue copies the current
 * account, fills in the email and password from the launch intent, and starts a type-108 login
 * runner once a session id has been fetched off the main thread. On success it stores the email
 * and new-user data and hands off to LoginTransferUtil; on failure it shows a toast and a login
 * dialog. Continue is clicked automatically when autoNext is set and again on every restart.
 * Resend requests another activation mail, and the other-ways link logs out and reopens the main
 * login screen.
 */
package com.cmcm.user.login.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.SplashActivity;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.email.EmailLoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.live.royal.R;

public class EmailVerifyAct extends LoginBaseAct implements View.OnClickListener {

    String email = "";
    /**
     * Kept in memory and written into the saved-instance bundle along with the email.
     */
    private String password = "";
    /**
     * When true, onCreate triggers the Continue click right away.
     */
    private boolean autoNext;
    private AbstractLoginRunner loginRunner;

    private TextView hintView;
    private RegisterBottomButton button;

    @Override
    public final boolean loadPageFrom() {
        final Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("LOGIN_PARAM_EMAIL");
            password = intent.getStringExtra("LOGIN_PARAM_PASSWORD");
            autoNext = intent.getBooleanExtra("LOGIN_PARAM_AUTO_NEXT", false);
        }
        // The return value comes from the superclass, which also gets to read the intent.
        return super.loadPageFrom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_email_verify);
        loadPageFrom();

        final TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        // The back button is hidden here, and onBackPressed below does nothing, so neither leaves
        // this screen.
        titleLayout.setBackVisibility(View.GONE);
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

        hintView = (TextView) findViewById(R.id.txt_verify_hint);
        findViewById(R.id.txt_other_ways_login).setOnClickListener(this);
        findViewById(R.id.txt_resend).setOnClickListener(this);

        button = (RegisterBottomButton) findViewById(R.id.btn_verify);
        button.setBtnText(getString(R.string.continue_x));
        button.setOnClickListener(this);

        loginRunner = LoginRunnerGenerator.generate(108);


        // The hint is send_email + " " + email + verify_email_hint_new. For a prefix "send_email "
        // of length p and an address of length e, the medium font covers p to p+e and the plain
        // font covers the rest.
        if (!TextUtils.isEmpty(email)) {
            String strVerifyHint = getString(R.string.send_email) + " ";
            strVerifyHint += email;
            strVerifyHint += getString(R.string.verify_email_hint_new);
            SpannableString sVerifyHint = new SpannableString(strVerifyHint);
            sVerifyHint.setSpan(new TypefaceSpan("sans-serif"), 0, (getString(R.string.send_email) + " ").length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sVerifyHint.setSpan(new TypefaceSpan("sans-serif-medium"), (getString(R.string.send_email) + " ").length(), (getString(R.string.send_email) + " " + email).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sVerifyHint.setSpan(new TypefaceSpan("sans-serif"), (getString(R.string.send_email) + " " + email).length(), (getString(R.string.send_email) + " " + email + getString(R.string.verify_email_hint_new)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colors the "Activate Now" text only when it is found after the first character of
            // the hint.
            if (strVerifyHint.contains("Activate Now")) {
                int index = strVerifyHint.indexOf("Activate Now");
                if (index > 0) {
                    sVerifyHint.setSpan(new ForegroundColorSpan(Color.parseColor("#FF42FF")), index,
                            index + "Activate Now".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            hintView.setText(sVerifyHint);
            // Lets any clickable spans in the hint text respond to taps.
            hintView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // performClick runs onClick synchronously, including the elapsedTime check, so this
        // behaves like a user tap.
        if (autoNext) {
            button.performClick();
        }

        LoginReportUtil.reportEmailVerify(0, 0);
    }

    /**
     * Each time the user comes back to this screen, login is retried through the same Continue
     * path.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        button.performClick();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            email = savedInstanceState.getString("LOGIN_PARAM_EMAIL");
            password = savedInstanceState.getString("LOGIN_PARAM_PASSWORD");
            autoNext = savedInstanceState.getBoolean("LOGIN_PARAM_AUTO_NEXT");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("LOGIN_PARAM_EMAIL", email);
            outState.putString("LOGIN_PARAM_PASSWORD", password);
            outState.putBoolean("LOGIN_PARAM_AUTO_NEXT", autoNext);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when Commons.checkValue(elapsedTime) is false. The new elapsedTime
        // is also the start point for the durations sent to trackLogin.
        if (!Commons.checkValue(elapsedTime)) {
            elapsedTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.btn_verify: {
                    LoginReportUtil.reportEmailVerify(1, 0);
                    if (ensureNetwork()) {
                        showLoading();
                        // A copy of the current account carries this screen's email and password,
                        // so the stored account is not modified.
                        final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
                        accountInfo.email = email;
                        accountInfo.password = password;
                        // The session id is read off the main thread just before the request, so
                        // that this login carries the latest one.
                        final AsyncActionCallback loginCallback = new AsyncActionCallback() {
                            @Override
                            public void onResult(final int status, final Object objParam) {
                                // Status 1 is success, 2 is failure, and any other status produces
                                // no UI change.
                                if (status == 1) {
                                    LoginReportUtil.reportEmailVerify(0, 1);

                                    // Success needs an AccountInfo result. In DEBUG builds any
                                    // other type throws, and otherwise it is ignored.
                                    if (null != objParam && objParam instanceof AccountInfo) {
                                        if (SplashActivity.createTime != 0) {
                                            System.currentTimeMillis();
                                            long startTime = SplashActivity.createTime;
                                        }
                                        ServiceConfigManager.getInstance(EmailVerifyAct.this).saveString("last_login_email", email);

                                        RecommendManager.getInstance().saveNewUser();
                                        RecommendManager.getInstance().saveRegistTime(System.currentTimeMillis());

                                        // Code 53 marks a successful login; the duration is
                                        // measured from the click time held in elapsedTime.
                                        SensorsTracerUtils.trackLogin((byte) 53, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1,
                                            (int) (System.currentTimeMillis() - elapsedTime), status);

                                        LoginTransferUtil.onLoginSuccess(EmailVerifyAct.this, loginFrom);
                                    } else {
                                        if (CommonConflict.DEBUG) {
                                            throw new IllegalArgumentException(" objParam is not AccountInfo");
                                        }
                                    }
                                } else if (status == 2) {
                                    LoginReportUtil.reportEmailVerify(0, 2);

                                    // Failure handling is posted to mainHandler, so hiding the
                                    // loading indicator and the toasts run on the main thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            int errorCode = -1;
                                            // A CmRawObject carries a server return code. 4051
                                            // gives the not-verified toast, other codes the
                                            // generic server error, and that code is what gets
                                            // tracked. Without one, the status itself is tracked.
                                            if (null != objParam && objParam instanceof CmRawObject) {
                                                CmRawObject cmRawObject = (CmRawObject) objParam;
                                                errorCode = cmRawObject.getRet();
                                                if (errorCode == 4051) {
                                                    showToastMessage(getString(R.string.email_not_verified));
                                                } else {
                                                    showToastMessage(getString(R.string.login_server_error));
                                                }

                                                SensorsTracerUtils.trackLogin((byte) 54, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1,
                                                    (int) (System.currentTimeMillis() - elapsedTime), errorCode);
                                            } else {
                                                SensorsTracerUtils.trackLogin((byte) 54, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1,
                                                    (int) (System.currentTimeMillis() - elapsedTime), status);
                                                showToastMessage(getString(R.string.login_server_error));
                                            }
                                            // Every failure path ends by offering the login dialog
                                            // with 301, 6.
                                            showLoginDialog(301, 6);
                                        }
                                    });
                                }
                            }
                        };
                        // The request starts from mainHandler after the lookup, so mRequestTag is
                        // set before recordStartTime sends the request.
                        BackgroundThread.post(new Runnable() {
                            @Override
                            public void run() {
                                final String sessionId = TmxUtils.getSessionId();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginRunner.mRequestTag = sessionId;
                                        loginRunner.recordStartTime(EmailVerifyAct.this, accountInfo, loginCallback, false);
                                    }
                                });
                            }
                        });
                    }

                    break;
                }
                case R.id.txt_resend: {
                    LoginReportUtil.reportEmailVerify(2, 0);
                    showLoading();
                    // Resends the mail for the current address with type 0, and each result is
                    // shown on the main thread.
                    EmailLoginRunner.sendEmailAsync(email, 0, new AsyncActionCallback() {
                        @Override
                        public void onResult(final int status, Object objParam) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    // For statuses other than 1, 2 and 12009, only the loading
                                    // indicator is hidden.
                                    if (status == 1) {
                                        showToastRes(R.string.send_activation_email_success);
                                    } else if (status == 2) {
                                        showToastRes(R.string.send_activation_email_fail);
                                    } else if (status == 12009) {
                                        showToastRes(R.string.login_has_sent_email);
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case R.id.txt_other_ways_login: {
                    // Logs out the email session, opens the main login screen with 0 and 6, and
                    // finishes this screen with a backward transition.
                    LoginReportUtil.reportEmailVerify(3, 0);
                    EmailLoginRunner.onLogoutComplete();
                    LoginMainAct.openWithFlag(this, 0, 6);
                    finishWithBackwardTransition();
                }
            }
        }
    }

    /**
     * A null context returns without launching. The password travels in the intent so Continue can
     * log in without asking again.
     */
    public static void startEmailVerify(Context context, String email, String password, int from, boolean autoNext) {
        if (context == null) return;
        Intent intent = BaseActivity.createIntentWithPageFrom(context, EmailVerifyAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_FROM", from);
        intent.putExtra("LOGIN_PARAM_AUTO_NEXT", autoNext);
        intent.putExtra("LOGIN_PARAM_EMAIL", email);
        intent.putExtra("LOGIN_PARAM_PASSWORD", password);
        context.startActivity(intent);
    }

    /**
     * This empty override does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
