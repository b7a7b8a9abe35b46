/*
 * Shows a password screen whose title, hint, progress view and outcome depend on an integer login
 * type read from the launching intent. Types 1 and 2 set the current account's password through
 * PhoneLoginRunner.resetPassword. Type 4 resets it for the given phone and then logs in with
 * runner 104, and type 3 submits phone and password through runner 106 and records a new user. The
 * next button reaches submitPassword through NextButtonClickListener, while back and title taps go
 * to onReplay2, and both share the elapsedTime gate. Network callbacks are re-posted to
 * mainHandler before touching views.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.phone.PhoneLoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.view.activity.AbstractThirdLoginAct;
import com.cmcm.user.login.view.ui.LoginProgressView;
import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.cmcm.util.AccountUtil;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

public class SetPwdAct extends AbstractThirdLoginAct {

    /**
     * Only the password input is used here, since the phone part is hidden in onCreate; its
     * validity drives nextButton and gates submitPassword.
     */
    PhoneAccPwdLayout accountLayout;

    /**
     * Package-private so NextButtonClickListener can check isEnabled; the enabled state follows
     * the layout's onValidChanged callback.
     */
    RegisterBottomButton nextButton;
    private LoginProgressView progressView;
    RegisterInvalidTipView invalidTipView;
    private TextView hintTv;

    /**
     * Selects the screen variant. Types 1 and 2 change the account password, 3 submits through
     * runner 106 and saves a new user on success, and 4 resets then logs in through runner 104.
     * Any other value leaves the title unset, and onReplay2 then only stamps the time.
     */
    int loginType;

    /**
     * Country name, code and phone come from the intent or saved state and are copied onto the
     * current account for types 3 and 4, with the country name stored in AccountInfo.language.
     */
    String countryName = "";
    String countryCode = "";
    String phone = "";

    /**
     * Current account read in onCreate for the bind-phone hint and reports; the submit paths fetch
     * the current account again instead of using this field.
     */
    AccountInfo accountInfo;

    /**
     * Session id fetched on a background thread on every resume and passed as the runners'
     * mRequestTag; it stays null until that task has run once.
     */
    String tmxId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_pwd);
        // Must run before the switches below, because it is what sets loginType and the phone
        // fields from the intent.
        loadPageFrom();

        // init views
        progressView = (LoginProgressView) findViewById(R.id.login_progress_view);

        // title layout
        TitleLayout layoutTitle = (TitleLayout) findViewById(R.id.layout_title);
        // Back and right title taps both take the same onReplay2 path as the system back key; the
        // right button is hidden for every handled type.
        layoutTitle.setTitleClickListener(new TitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {
                onReplay2();
            }

            @Override
            public void onRightClick() {
                onReplay2();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        // Only type 3 shows the progress view, filled to 1f, and the progress label set just
        // below.
        switch (loginType) {
            case 1:
            case 2:
                layoutTitle.setBackVisibility(View.GONE);
                layoutTitle.setRightVisibility(View.GONE);
                tvTitle.setText(R.string.connect_phone);
                break;
            case 3:
                layoutTitle.setBackVisibility(View.VISIBLE);
                layoutTitle.setRightVisibility(View.GONE);
                tvTitle.setText(R.string.set_pwd);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(1f);
                break;
            case 4:
                layoutTitle.setBackVisibility(View.VISIBLE);
                layoutTitle.setRightVisibility(View.GONE);
                tvTitle.setText(R.string.reset_password);
                break;
            default:
                break;
        }

        TextView tvProgress = (TextView) findViewById(R.id.login_progress_tv);
        tvProgress.setVisibility(loginType == 3 ? View.VISIBLE : View.GONE);
        hintTv = (TextView) findViewById(R.id.tv_hint);
        invalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);

        accountLayout = (PhoneAccPwdLayout) findViewById(R.id.layout_account);
        accountLayout.setPasswordVisibility(false);
        accountLayout.setPhoneLayoutVisibility(View.GONE);
        // A country-code click does nothing because the phone part is hidden. A valid input
        // enables next, and an error resource of 0 hides the tip while any other id is shown.
        accountLayout.setOnPhoneListener(new PhoneAccPwdLayout.OnPhoneListener() {
            @Override
            public void onCountryCodeClick() {

            }

            @Override
            public void onValidChanged(final boolean valid) {
                nextButton.setEnabled(valid);
            }

            @Override
            public void onErrorTip(final int errorTipRes) {
                if (errorTipRes == 0) {
                    invalidTipView.hide();
                } else {
                    invalidTipView.showResText(errorTipRes);
                }
            }
        });

        nextButton = (RegisterBottomButton) findViewById(R.id.btn_next);
        nextButton.setBtnText(R.string.next);
        // The listener keeps this activity and reads its fields at tap time, so those fields
        // cannot be made private.
        nextButton.setOnClickListener(new NextButtonClickListener(this));

        // load the current account
        accountInfo = AccountManager.getInstance().getCurrentAccount();

        // Built from the account's stored code and mobile; it is only shown for types 1 and 2.
        String phoneShort = AccountUtil.formatNumberWithCode(accountInfo.countryCode, accountInfo.mobile);
        switch (loginType) {
            case 1:
            case 2:
                hintTv.setText(getString(R.string.account_not_bind_phone, phoneShort));
                break;
            case 3:
                hintTv.setText(getString(R.string.pwd_limit));
                break;
            case 4:
                hintTv.setText(getString(R.string.pwd_limit));
                break;
            default:
                break;
        }

        // The show report passes 1 for type 1 and 2 for type 2, plus the account's own login type
        // mapped by LoginReportUtil.
        if (accountInfo != null && (loginType == 1 || loginType == 2)) {
            LoginReportUtil.reportBindPhoneShow(loginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(accountInfo.loginType));
        }

        // set check onResume
        hideInputOnTouchOutside = true;

        addNotHideSoftInputView(accountLayout);

        // Action 0 marks the page as shown, while the next button sends 1 and onReplay2 sends 2;
        // page 3 is used for type 4 and page 1 for type 3.
        if (loginType == 4) {
            LoginReportUtil.reportSetPwdPage(3, 0);
        } else if (loginType == 3) {
            LoginReportUtil.reportSetPwdPage(1, 0);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so restored values don't change the title and hint
        // already set from the intent; they only affect later submit and back handling.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            loginType = savedInstanceState.getInt("LOGIN_PARAM_TYPE");
            countryName = savedInstanceState.getString("LOGIN_PARAM_COUNTRY_NAME");
            countryCode = savedInstanceState.getString("LOGIN_PARAM_COUNTRY_CODE");
            phone = savedInstanceState.getString("LOGIN_PARAM_PHONE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Uses the same keys as the intent extras, so loadPageFrom and onRestoreInstanceState
            // read identical names.
            outState.putInt("LOGIN_PARAM_TYPE", loginType);
            outState.putString("LOGIN_PARAM_COUNTRY_NAME", countryName);
            outState.putString("LOGIN_PARAM_COUNTRY_CODE", countryCode);
            outState.putString("LOGIN_PARAM_PHONE", phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session id is read off the main thread and refreshed each time the screen resumes.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                tmxId = TmxUtils.getSessionId();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back follows the same per-type routing as the title buttons instead of just
        // finishing.
        onReplay2();
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type defaults to 1, and missing string extras come back as null,
            // overwriting the empty-string defaults.
            loginType = intent.getIntExtra("LOGIN_PARAM_TYPE", 1);
            countryName = intent.getStringExtra("LOGIN_PARAM_COUNTRY_NAME");
            countryCode = intent.getStringExtra("LOGIN_PARAM_COUNTRY_CODE");
            phone = intent.getStringExtra("LOGIN_PARAM_PHONE");
        }
        return super.loadPageFrom();
    }


    public static void start(Context context, int loginType) {
        // Only type 2 adds FLAG_ACTIVITY_FORWARD_RESULT, so the RESULT_OK or RESULT_CANCELED set
        // later reaches whoever started the caller for a result.
        Intent intent = BaseActivity.createIntentWithPageFrom(context, SetPwdAct.class, (byte) 0);
        if (loginType == 2) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        intent.putExtra("LOGIN_PARAM_TYPE", loginType);
        context.startActivity(intent);
    }

    /**
     * Used when the phone and country are already known, as types 3 and 4 need; it also passes
     * loginFrom and adds no result-forwarding flag.
     */
    public static void startWithParams(Context context, String countryName, String countryCode, String phone, int loginType, int loginFrom) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, SetPwdAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_COUNTRY_NAME", countryName);
        intent.putExtra("LOGIN_PARAM_COUNTRY_CODE", countryCode);
        intent.putExtra("LOGIN_PARAM_PHONE", phone);
        intent.putExtra("LOGIN_PARAM_TYPE", loginType);
        intent.putExtra("LOGIN_PARAM_FROM", loginFrom);
        context.startActivity(intent);
    }

    final void onReplay2() {
        // Shares the elapsedTime gate with the next button, so back taps are dropped while
        // Commons.checkValue accepts the last stamp.
        if (Commons.checkValue(elapsedTime)) {
            return;
        }

        elapsedTime = System.currentTimeMillis();

        if (loginType == 4) {
            LoginReportUtil.reportSetPwdPage(3, 2);
        } else if (loginType == 3) {
            LoginReportUtil.reportSetPwdPage(1, 2);
        }

        // Type 1 moves on to FillInfoAct without finishing, type 2 returns RESULT_CANCELED, type 4
        // just closes, and type 3 asks through a dialog first.
        if (loginType == 1) {
            FillInfoAct.start(this, loginFrom);
        } else if (loginType == 2) {
            setResult(Activity.RESULT_CANCELED);
            finishWithBackwardTransition();
        } else if (loginType == 3) {
            // Dialog result 1 closes the screen, and the three SDK result codes start logins 102,
            // 101 and 103 through startLogin; any other result leaves the screen open.
            DialogUtils.showPhoneLoginBreakDialog((Context) this, (AsyncActionCallback) new AsyncActionCallback() {
                @Override
                public void onResult(int result, Object objParam) {
                    if (result == 1) {
                        finishWithBackwardTransition();
                    } else if (result == DialogSdkUtil.RESULT_CODE_FIRST) {
                        startLogin(102);
                    } else if (result == DialogSdkUtil.RESULT_CODE_SECOND) {
                        startLogin(101);
                    } else if (result == DialogSdkUtil.RESULT_CODE_THIRD) {
                        startLogin(103);
                    }
                }
            }).show();
        } else if (loginType == 4) {
            finishWithBackwardTransition();
        }
    }

    void submitPassword() {
        // Unless the input is valid and ensureNetwork returns true, nothing happens and no loading
        // view appears.
        if (accountLayout.isInputValid() && ensureNetwork()) {

            hideSoftInput();

            showLoading();

            if (loginType == 3) {
                // The current account object is edited in place with the screen's phone fields and
                // the typed password before runner 106 sends it.
                final AccountInfo info = AccountManager.getInstance().getCurrentAccount();
                info.language = countryName;
                info.countryCode = countryCode;
                info.mobile = phone;
                info.password = accountLayout.getPassword();

                AbstractLoginRunner abstractLoginRunner = LoginRunnerGenerator.generate(106);
                // This may still be null if the background task from onResume has not finished
                // yet.
                abstractLoginRunner.mRequestTag = tmxId;
                abstractLoginRunner.recordStartTime(this, info, new AsyncActionCallback() {
                    @Override
                    public void onResult(final int result, final Object objParam) {
                        // Handling is re-posted to mainHandler so view and toast work runs on the
                        // main thread; only results 1 and 2 are acted on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 1) {
                                    hideLoading();
                                    // Saved as countryName-code-phone, so Kenya, 254 and 700000000
                                    // give Kenya-254-700000000.
                                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("last_login_phone", info.language + "-" + info.countryCode + "-" + info.mobile);
                                    RecommendManager.getInstance().saveNewUser();
                                    RecommendManager.getInstance().saveRegistTime(System.currentTimeMillis());
                                    LoginTransferUtil.onLoginSuccess(SetPwdAct.this, loginFrom);
                                } else if (result == 2) {
                                    hideLoading();
                                    if (objParam != null && objParam instanceof CmRawObject) {
                                        // Server codes 12003 and 12015 show an inline tip and
                                        // 12045 shows a toast; any other code or payload shows a
                                        // generic server-error toast.
                                        switch (((CmRawObject) objParam).getRet()) {
                                            case 12003:
                                                showInvalidTip(getString(R.string.login_psd_format_error));
                                                break;
                                            case 12045:
                                                SetPwdAct.showToastRes(R.string.device_register_limited);
                                                break;
                                            case 12015:
                                                showInvalidTip(getString(R.string.verify_identifying_code_error));
                                                break;
                                            default:
                                                SetPwdAct.showToastMessage(getString(R.string.login_server_error));
                                                break;
                                        }
                                    } else {
                                        SetPwdAct.showToastMessage(getString(R.string.login_server_error));
                                    }
                                    // The login dialog follows every result-2 failure, whatever
                                    // tip or toast was shown.
                                    showLoginDialog(202, 5);
                                }
                            }
                        });
                    }
                }, false);
            } else {
                final AccountInfo info = AccountManager.getInstance().getCurrentAccount();
                // Types 1 and 2 change only the stored password and type 4 also overwrites the
                // phone fields; other types send the account unchanged.
                if (loginType == 2 || loginType == 1) {
                    info.password = accountLayout.getPassword();
                } else if (loginType == 4) {
                    info.language = countryName;
                    info.countryCode = countryCode;
                    info.mobile = phone;
                    info.password = accountLayout.getPassword();
                }

                PhoneLoginRunner.resetPassword(info, new AsyncActionCallback() {
                    @Override
                    public void onResult(final int result, final Object objParam) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a failure hides the loading view here; for type 4 it is
                                // hidden once the follow-up login answers.
                                if (result == 1) {
                                    onResetPasswordSuccess();
                                } else {
                                    hideLoading();
                                    showInvalidTip(getString(R.string.reset_password_failure));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void showInvalidTip(String tip) {
        TextView tv = invalidTipView.getTipTv();
        tv.setText(tip);
        // LinkMovementMethod makes links in the tip tappable, and the transparent highlight stops
        // a colored flash when one is tapped.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(getResources().getColor(R.color.transparent));
        invalidTipView.show(RegisterInvalidTipView.TipType.NORMAL);
    }

    private void onResetPasswordSuccess() {
        // Type 2 posts RefreshDataEvent for EventBus subscribers, then returns RESULT_OK, which
        // the flag set in start forwards to the original requester.
        if (loginType == 2) {
            EventBus.getDefault().post(new SnsBindPresenter.RefreshDataEvent());
            setResult(Activity.RESULT_OK);
            finishWithBackwardTransition();
        } else if (loginType == 1) {
            FillInfoAct.start(this, loginFrom);
        } else if (loginType == 4) {
            // The phone fields and new password are written again onto a freshly fetched current
            // account, so runner 104 logs in with the new password.
            final AccountInfo info = AccountManager.getInstance().getCurrentAccount();
            info.language = countryName;
            info.countryCode = countryCode;
            info.mobile = phone;
            info.password = accountLayout.getPassword();

            AbstractLoginRunner abstractLoginRunner = LoginRunnerGenerator.generate(104);
            abstractLoginRunner.mRequestTag = tmxId;
            abstractLoginRunner.recordStartTime(this, info, new AsyncActionCallback() {
                @Override
                public void onResult(final int result, final Object objParam) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 1) {
                                hideLoading();
                                // Success needs an AccountInfo payload; otherwise debug builds
                                // throw, and release builds only hide the loading view.
                                if (objParam != null && objParam instanceof AccountInfo) {
                                    if (SplashActivity.createTime != 0) {
                                        long serverTime = System.currentTimeMillis() - SplashActivity.createTime;
                                    }
                                    // Same countryName-code-phone format as the type 3 path.
                                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("last_login_phone", info.language + "-" + info.countryCode + "-" + info.mobile);
                                    LoginTransferUtil.onLoginSuccess(SetPwdAct.this, loginFrom);
                                } else if (CommonConflict.isDebug) {
                                    throw new IllegalArgumentException(" objParam is not AccountInfo");
                                }
                            } else if (result == 2) {
                                hideLoading();
                                if (objParam != null && objParam instanceof CmRawObject) {
                                    // Codes 12004, 12003 and 12102 show inline tips and other
                                    // codes a server-exception toast; a payload that is not a
                                    // CmRawObject shows nothing.
                                    switch (((CmRawObject) objParam).getRet()) {
                                        case 12004:
                                            showInvalidTip(getString(R.string.login_ensure_password_error));
                                            break;
                                        case 12003:
                                            showInvalidTip(getString(R.string.login_psd_format_error));
                                            break;
                                        case 12102:
                                            showInvalidTip(getString(R.string.verification_code_error));
                                            break;
                                        default:
                                            SetPwdAct.showToastMessage(getString(R.string.server_exception));
                                            break;
                                    }
                                }
                            }
                        }
                    });
                }
            }, false);
        }
    }
}
