/*
 * Runs the phone-number step of login and sign-up: the user picks a country and types a number,
 * then taps Next. The country is first set from the SIM. It is then replaced by the last-login
 * phone if that value has three dash-separated parts. A background task may open the Google phone
 * hint picker. Next checks the account on a copy of the current account, posts the result to a
 * main-thread handler and turns it into message 101, 102 or 103. mCallBack handles those messages
 * and opens PhoneLoginAct or PhoneVcodeAct, or shows an error. onBackPressed and onClick share the
 * elapsedTime stamp, which blocks repeat taps.
 */
package com.cmcm.user.login.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.presenter.util.RegisterUtil;
import com.cmcm.user.login.presenter.util.SimUtils;
import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.ThirdLoginLayout;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

/**
 * 手机号输入界面
 */
public class PhoneAct extends AbstractThirdLoginAct implements View.OnClickListener {
    /**
     * Shows an error text resource or hides itself; both the layout's onErrorTip and the
     * invalid-number branch of onClick drive it.
     */
    RegisterInvalidTipView invalidTipView;//提示语
    /**
     * Built in onCreate from LoginRunnerGenerator with code 104 and used only in onReplay2 to
     * check whether the account exists.
     */
    private AbstractLoginRunner loginRunner2;
    private ThirdLoginLayout thirdLoginLayout;
    private PhoneAccPwdLayout phoneAccPwdLayout;
    /**
     * Created on the background thread only when it is still null, so a second run reuses the same
     * client.
     */
    GoogleApiClient googleApiClient;//Google SmartLock
    /**
     * When set, dismissed and cleared before the code-entry screen opens (message 102).
     */
    private Dialog progressDialog;
    /**
     * Made visible only when a number that needs checking fails validation.
     */
    private View invalidTipLayout;
    private TextView phoneTipView;

    /**
     * Normalized number last chosen in the hint picker; onClick compares it with the field to
     * report whether the number was picked (5) or typed (6).
     */
    private String credentialAccount;
    /**
     * Bound to the main looper with mCallBack, so runnables posted from the account-check callback
     * and messages 101–103 run on the UI thread.
     */
    private Handler mHandler;

    /**
     * Builds the views, restores the country and number, starts the optional hint-picker request
     * and reports that the page was opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone);

        invalidTipLayout = findViewById(R.id.phone_invalid_tip_layout);
        //第三方登录
        thirdLoginLayout = findViewById(R.id.third_login_layout);
        phoneTipView = (TextView) findViewById(R.id.ar_phone_tip);

        // Each third-party button starts login with its own code and reports a click and a login
        // event that share one source number (14, 15 or 13).
        thirdLoginLayout.setOnLoginListener(new ThirdLoginLayout.OnLoginListener() {
            @Override
            public void onFacebookClick() {
                startLogin(101);
                LoginReportUtil.reportLoginClick(14, 1);
                LoginReportUtil.reportLogin(1, 14, 0);
            }

            @Override
            public void onTwitterClick() {
                startLogin(103);
                LoginReportUtil.reportLoginClick(15, 1);
                LoginReportUtil.reportLogin(1, 15, 0);
            }

            @Override
            public void onInstagramClick() {
                startLogin(102);
                LoginReportUtil.reportLoginClick(13, 1);
                LoginReportUtil.reportLogin(1, 13, 0);
            }

            @Override
            public void onTitleClick() {
                LoginReportUtil.reportLogin(1, 7, 0);
            }
        });

        //下一步
        final RegisterBottomButton button = findViewById(R.id.btn_bottom);
        // Starts disabled; onValidChanged below enables it only while the layout reports valid
        // input.
        button.setEnabled(false);
        button.setBtnText(getString(R.string.next));
        button.setOnClickListener(this);
        //错误提示
        invalidTipView = findViewById(R.id.view_invalid_tip);

        //标题栏
        final TitleLayout titleLayout = findViewById(R.id.layout_title);
        titleLayout.setBackVisibility(View.VISIBLE);
        titleLayout.setRightVisibility(View.GONE);
        // The back arrow goes through onBackPressed, so the leave dialog, the debounce and the
        // reporting apply to it too.
        titleLayout.setTitleClickListener(new TitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });

        phoneAccPwdLayout = findViewById(R.id.layout_phone_account_password);
        // Only the phone field is used here; the password part and the phone status icon stay
        // hidden.
        phoneAccPwdLayout.setPasswordLayoutVisibility(View.GONE);
        phoneAccPwdLayout.setNeedShowPhoneStatusIcon(false);
        phoneAccPwdLayout.setOnPhoneListener(new PhoneAccPwdLayout.OnPhoneListener() {
            @Override
            public void onCountryCodeClick() {
                // A country returned to this activity is applied by the 2305 branch of
                // onActivityResult.
                SelectCountryAct.start(PhoneAct.this, loginFrom);
            }

            @Override
            public void onErrorTip(int resId) {
                // A resId of 0 means the input has no error, so the tip is hidden instead of
                // showing text.
                if (resId == 0) {
                    invalidTipView.hide();
                } else {
                    invalidTipView.showResText(resId);
                }
            }

            @Override
            public void onValidChanged(boolean valid) {
                button.setEnabled(valid);
            }
        });

        // The SIM country is the default and is kept unless a complete stored phone replaces it
        // below.
        Pair<String, String> simInfo = SimUtils.getSimCountry();
        phoneAccPwdLayout.setCountryName(simInfo.first);
        phoneAccPwdLayout.setCountryCode(simInfo.second);
        String phone = ServiceConfigManager.getInstance(this).getLastLoginPhone();
        if (!TextUtils.isEmpty(phone)) {
            // The stored value must split into exactly name, code and number, e.g.
            // "CountryX-44-7123456" gives three parts. A value with an extra dash, or fewer parts,
            // is ignored entirely and the SIM values stay.
            String[] parts = phone.split("-");
            if (parts.length == 3) {
                phoneAccPwdLayout.setCountryName(parts[0]);
                phoneAccPwdLayout.setCountryCode(parts[1]);
                phoneAccPwdLayout.setAccount(parts[2]);
            }
        }
        mHandler = new Handler(Looper.getMainLooper(), mCallBack);
        // Code 104 is also the login type used in every tracking call on this screen.
        loginRunner2 = LoginRunnerGenerator.generate(104);

        // Runs off the UI thread and only when a SIM is present and phone pick is available. Any
        // exception is logged and swallowed, so the screen still works without a hint.
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GlobalEnv.hasSimCard() && RegisterUtil.isPhonePickAvailable()) {
                        LogHelper.d("PhoneAct", "requestPhonePick() mGoogleApiClient = " + googleApiClient);
                        if (googleApiClient == null) {
                            googleApiClient = new GoogleApiClient.Builder(PhoneAct.this)
                                    .addApi(Auth.CREDENTIALS_API)
                                    .build();
                        }
                        HintRequest hintRequest = new HintRequest.Builder()
                                .setPhoneNumberIdentifierSupported(true)
                                .setHintPickerConfig(new CredentialPickerConfig.Builder().setPrompt(2).build())
                                .build();

                        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(PhoneAct.this.googleApiClient, hintRequest);
                        try {
                            // Request code 2003 is the one onActivityResult handles by filling the
                            // number field.
                            startIntentSenderForResult(intent.getIntentSender(), 2003, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();

                            LogHelper.d("PhoneAct", "requestPhonePick() e: " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.d("PhoneAct", "requestPhonePick e: " + e.getMessage());
                }
            }
        });

        // hideInputOnTouchOutside and the not-hide view keep the keyboard handling from closing input over
        // the phone field.
        hideInputOnTouchOutside = true;
        addNotHideSoftInputView(phoneAccPwdLayout);

        // Reports the page view; the Sensors event below records the same entry with type 104.
        LoginReportUtil.reportLogin(1, 0, 0);

        SensorsTracerUtils.trackLoginSimple((byte) 11, SensorsTracerUtils.toLoginTypeCode(104));

    }

    /**
     * 消息处理和回调
     */
    private Handler.Callback mCallBack = new Handler.Callback() {

        // Hides loading for every message, even when the activity is finishing; navigation only
        // happens if it is not finishing.
        @Override
        public boolean handleMessage(final android.os.Message msg) {
            hideLoading();
            if (isFinishing()) {
                return true;
            }

            switch (msg.what) {
                case 101:
                    LoginReportUtil.reportLogin(1, 1, 3);
                    // Country and number are read from the layout when the message arrives, not
                    // from the AccountInfo that was checked.
                    PhoneLoginAct.start(PhoneAct.this, phoneAccPwdLayout.getCountryName(), phoneAccPwdLayout.getCountryCode(), phoneAccPwdLayout.getAccount(), loginFrom);
                    break;
                case 102:
                    // Clears any progress dialog so it does not stay over the next screen.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    LoginReportUtil.reportLogin(1, 1, 2);
                    LoginReportUtil.reportLogin(1, 2, 0);
                    PhoneVcodeAct.launch(PhoneAct.this,
                            phoneAccPwdLayout.getCountryName(), phoneAccPwdLayout.getCountryCode(),
                            phoneAccPwdLayout.getAccount(), loginFrom, PhoneVcodeAct.TYPE_SIGN_UP);
                    break;
                case 103:
                    showToastRes(R.string.server_exception);
                    // After the server error toast, the login dialog is shown with arguments 200
                    // and 5.
                    showLoginDialog(200, 5);
                    break;
            }
            return true;
        }
    };


    @Override
    public void onBackPressed() {
        // Every back press is reported, even one that the debounce below then ignores.
        LoginReportUtil.reportLogin(1, 4, 0);


        SensorsTracerUtils.trackLoginSimple((byte) 15, SensorsTracerUtils.toLoginTypeCode(104));

        // If checkValue accepts the last stamp, the press is ignored. Otherwise the stamp is
        // refreshed and the leave dialog shown. Dialog result 1 closes the screen; the three
        // button results start login with codes 102, 101 and 103.
        if (!Commons.checkValue(elapsedTime)) {
            elapsedTime = System.currentTimeMillis();//防止多次点击
            DialogUtils.showPhoneLoginBreakDialog(this, new AsyncActionCallback() {
                @Override
                public void onResult(int result, Object retValue) {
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d("PhoneAct", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Loading is hidden whatever came back, including cancelled pickers.
        hideLoading();
        switch (requestCode) {
            case 2305:
                //选择国家
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String countryCode = bundle.getString("country_code_key");
                        String countryName = bundle.getString("country_name_key");
                        // Both values must be non-empty; otherwise the current country stays
                        // unchanged.
                        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryName)) {
                            phoneAccPwdLayout.setCountryName(countryName);
                            phoneAccPwdLayout.setCountryCode(countryCode);
                        }
                    }
                }

                break;
            case 2003:
                //google电话选取
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if (credential != null && !TextUtils.isEmpty(credential.getId())) {
                        LogHelper.d("PhoneAct", "onActivityResult() : requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], credential.getId() = [" + credential.getId() + "]");
                        if (phoneAccPwdLayout != null) {
                            // The normalized form is kept in credentialAccount, so onClick can
                            // still match it after the field is set.
                            credentialAccount = RegisterUtil.normalizeAccount(credential.getId());//规范化电话号码
                            phoneAccPwdLayout.setAccount(credentialAccount);
                        }
                    }
                }
                break;

            default:
                // Other request codes, such as third-party login results, go to the parent
                // activity.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Shares elapsedTime with onBackPressed. lastActionTime is stamped too, so the parent sees
        // when the last action happened.
        if (Commons.checkValue(elapsedTime)) {
            return;
        }
        elapsedTime = System.currentTimeMillis(); //防止多次点击
        lastActionTime = elapsedTime;
        switch (v.getId()) {

            case R.id.btn_bottom:

                // Despite the name, this holds the typed phone number; it only feeds the account
                // category in the report.
                String curEmail = "";
                if (phoneAccPwdLayout != null) {
                    curEmail = phoneAccPwdLayout.getAccount();
                }
                boolean fromCredential = false;
                if (this.phoneAccPwdLayout != null) {
                    String curPhone = this.phoneAccPwdLayout.getAccount();
                    // Counts as picked only if the field still holds exactly the picker's
                    // normalized number; any edit makes it typed.
                    if (!TextUtils.isEmpty(this.credentialAccount) && TextUtils.equals(curPhone, this.credentialAccount)) {
                        fromCredential = true;
                    }
                }
                LoginReportUtil.reportLogin(1, 1, fromCredential ? 5 : 6, RegisterUtil.getAccountCategory(curEmail));

                // The full-number check runs only for countries RegisterUtil flags; other
                // countries go straight to onReplay2.
                final boolean isPhoneCheck = RegisterUtil.requiresPhoneCheck(phoneAccPwdLayout.getCountryName());
                if (isPhoneCheck) {
                    final String fullPhone = RegisterUtil.buildPhoneNumber(phoneAccPwdLayout.getCountryCode(), phoneAccPwdLayout.getAccount());
                    // A number that fails validation shows the tip and stops here, with no loading
                    // and no network call.
                    if (RegisterUtil.isValidPhoneNumber(fullPhone)) {
                        onReplay2();
                    } else {
                        if (invalidTipLayout != null) {
                            invalidTipLayout.setVisibility(View.VISIBLE);
                        }
                        if (invalidTipView != null) {
                            invalidTipView.showResText(R.string.phone_number_invalid_tip);
                        }
                    }
                } else {
                    onReplay2();
                }
                break;
        }

    }

    /**
     * Final guard before the server check: invalid input is reported with reason 1 and a missing
     * network stops the call. Loading is shown only once both checks pass.
     */
    private void onReplay2() {
        if (!phoneAccPwdLayout.isInputValid()) {
            LoginReportUtil.reportLogin(1, 1, 1);
            return;
        }
        if (!ensureNetwork()) {
            return;
        }
        hideSoftInput();
        showLoading();
        // check the account on a copy of the current user
        final AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
        info.countryCode = phoneAccPwdLayout.getCountryCode();
        info.mobile = phoneAccPwdLayout.getAccount();
        // Posting to mHandler moves result handling to the main thread whatever thread calls back.
        // The message field is reused by each branch.
        loginRunner2.checkAccountExists(info, new AsyncActionCallback() {

            android.os.Message message;

            @Override
            public void onResult(final int result, final Object retValue) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        switch (result) {
                            case -1:
                                // The duration is measured from the click stamp. The traced key
                                // joins code and number, e.g. "44" + "7123456" gives "447123456".
                                AbstractLoginRunner.traceLoginDetail(-1,
                                        104, (System.currentTimeMillis() - elapsedTime), info.countryCode + info.mobile, 51);
                                SensorsTracerUtils.trackLogin((byte) 14, SensorsTracerUtils.toLoginTypeCode(104), (byte) 1, (int) (System.currentTimeMillis() - elapsedTime), result);

                                // -1 becomes message 103, which shows the server error toast and
                                // the login dialog.
                                message = android.os.Message.obtain(mHandler, 103);
                                if (message != null) {
                                    message.sendToTarget();
                                }

                                break;
                            // 12005 and 12007 are handled the same way: message 101 opens
                            // PhoneLoginAct.
                            case 12005:
                                AbstractLoginRunner.traceLoginDetail(1,
                                        104, (System.currentTimeMillis() - elapsedTime), info.countryCode + info.mobile, 51);
                                SensorsTracerUtils.trackLogin((byte) 12, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), result);

                                message = android.os.Message.obtain(mHandler, 101);
                                if (message != null) {
                                    message.sendToTarget();
                                }
                                break;
                            case 12007:
                                AbstractLoginRunner.traceLoginDetail(1,
                                        104, (System.currentTimeMillis() - elapsedTime), info.countryCode + info.mobile, 51);
                                SensorsTracerUtils.trackLogin((byte) 12, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - elapsedTime), result);

                                message = android.os.Message.obtain(mHandler, 101);
                                if (message != null) {
                                    message.sendToTarget();
                                }
                                break;
                            // 12018 becomes message 102, which opens PhoneVcodeAct in sign-up
                            // mode.
                            case 12018:
                                AbstractLoginRunner.traceLoginDetail(2,
                                        104, (System.currentTimeMillis() - elapsedTime), info.countryCode + info.mobile, 51);
                                SensorsTracerUtils.trackLogin((byte) 12, SensorsTracerUtils.toLoginTypeCode(104), (byte) 1, (int) (System.currentTimeMillis() - elapsedTime), result);

                                message = android.os.Message.obtain(mHandler, 102);
                                if (message != null) {
                                    message.sendToTarget();
                                }
                                break;
                            // No message is sent here, so loading must be hidden directly, or the
                            // spinner would stay up.
                            default:

                                AbstractLoginRunner.traceLoginDetail(result,
                                        104, (System.currentTimeMillis() - elapsedTime), info.countryCode + info.mobile, 51);
                                SensorsTracerUtils.trackLogin((byte) 14, SensorsTracerUtils.toLoginTypeCode(104), (byte) 1, (int) (System.currentTimeMillis() - elapsedTime), result);

                                hideLoading();
                                LogHelper.d("PhoneAct", "Account Check Error:" + result);
                                break;
                        }
                    }
                });
            }
        });
    }


    /**
     * Does nothing for a null context; otherwise opens this screen with page-from byte 0.
     */
    public static void start(Context context, int from) {
        if (context == null) {
            return;
        }
        Intent intent = BaseActivity.createIntentWithPageFrom(context, PhoneAct.class, (byte) 0);
        // The caller's entry point goes in as LOGIN_PARAM_FROM and is passed on to later screens
        // as loginFrom.
        intent.putExtra("LOGIN_PARAM_FROM", from);
        context.startActivity(intent);
    }
}
