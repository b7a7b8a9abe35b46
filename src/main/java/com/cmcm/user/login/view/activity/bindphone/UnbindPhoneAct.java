/*
 * Runs the SMS-verified flow that unbinds a phone number from the current account. onCreate takes
 * the number from the SnsAccountBO passed in the intent, asks the server for a verification code
 * through onClose and starts a 60-second resend countdown through onReplay2. When the code view
 * reports full input, onInputComplete calls PhoneLoginRunner.unbindMobile; success marks the local
 * SNS record and switches to the success layout, and failure shows a tip chosen by the server's
 * "ret" code. accountInfo is written with countryCode and phoneNumber before each network call,
 * and both callbacks post back to mainHandler before they touch views.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.NamedThreadFactory;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.util.BeanUtil;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.presenter.phone.PhoneLoginRunner;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.login.view.ui.IdentifyingCodeView;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.recommend.model.ContactsManager;
import com.cmcm.util.AccountUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.db.DBInstanceController;
import com.live.royal.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Single-screen activity. countdownExecutor is shared by the countdown task, onReplay2, the
 * send-failure branch and onDestroy, and each of them shuts it down and nulls it before it is
 * replaced or dropped.
 */
public class UnbindPhoneAct extends BaseActivity {

    private ActCustomTitleLayout titleLayout;
    private TextView hintText;
    TextView resendText;
    LinearLayout successLayout;
    LinearLayout codeLayout;
    RegisterInvalidTipView tipView;

    IdentifyingCodeView codeView;
    /**
     * Set from the PARAM_SNS_ACCOUNT intent extra or from saved state. Its snsUid is the source of
     * the phone number, and when it is null countryCode and phoneNumber stay empty.
     */
    SnsAccountBO snsAccount;
    /**
     * Empty defaults mean the hint and the SMS request still run when there is no account or the
     * number can't be parsed.
     */
    String countryCode = "";
    String phoneNumber = "";
    AccountInfo accountInfo;
    /**
     * Holds the invalid-token dialog so that only one is built at a time. It is cleared on button
     * click, on dismiss and in onDestroy.
     */
    MyAlertDialog dialog;
    /**
     * Single-thread scheduler that drives countdownTask. It is null whenever no countdown is
     * running.
     */
    private ScheduledExecutorService countdownExecutor;
    /**
     * Seconds left before resend is allowed. onReplay2 sets it to 60 and only the runnable posted
     * to the main thread decrements it.
     */
    private volatile int countdown;
    // Ticks once per second on the executor and updates the resend button on the main thread
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first tick runs with zero delay, so the button shows 59 at once. The
                    // 60th tick brings the value to 0, which takes the enable branch about 59
                    // seconds after start.
                    countdown--;
                    if (countdown <= 0) {
                        resendText.setEnabled(true);
                        resendText.setText(getString(R.string.resent));
                        if (countdownExecutor != null) {
                            // Stopping the executor ends further ticks. A tick that was already
                            // posted still sees a value of 0 or less and lands in this branch
                            // again, where the null check skips a second shutdown.
                            countdownExecutor.shutdownNow();
                            countdownExecutor = null;
                        }

                    } else {
                        resendText.setEnabled(false);
                        resendText.setText(getString(R.string.resent_sms, countdown));
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_unbind_phone);
        loadPageFrom();
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.disconnect_phone));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte id) {
                switch (id) {
                    // Component id 2 is treated as back, and any other id is ignored.
                    case 2:
                        onBackPressed();
                        break;
                }
            }
        });
        hintText = (TextView) findViewById(R.id.txt_code_hint);
        tipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);
        resendText = (TextView) findViewById(R.id.txt_resend);
        resendText.setEnabled(false);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same elapsedTime gate as onBackPressed. The click is dropped when
                // Commons.checkValue returns true; otherwise the time is stamped before acting.
                if (Commons.checkValue(elapsedTime)) {
                    return;
                }
                elapsedTime = System.currentTimeMillis();
                // A resend happens only while the button is enabled, which means after the
                // countdown reached zero or a send failed.
                if (resendText.isEnabled()) {
                    onClose();
                }
            }
        });
        successLayout = (LinearLayout) findViewById(R.id.layout_unbind_success);
        codeLayout = (LinearLayout) findViewById(R.id.layout_code);
        codeView = (IdentifyingCodeView) findViewById(R.id.view_code);
        codeView.setEtSize(DimenUtils.dpToPx(48.0F));
        codeView.setInputCompleteListener(new IdentifyingCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                UnbindPhoneAct.this.onInputComplete();
            }
        });
        // A touch outside the input hides the keyboard, except a touch on the code view or the
        // resend button, so tapping resend keeps the keyboard up.
        hideInputOnTouchOutside = true;
        addNotHideSoftInputView(codeView);
        addNotHideSoftInputView(resendText);
        if (snsAccount != null) {
            // snsUid is parsed as an international number. Its country code and national number
            // are kept as decimal strings, so country code 1 becomes "1". If parsing returns null,
            // both fields stay empty.
            Phonenumber.PhoneNumber number = ContactsManager.parseNumberWithPlus(snsAccount.snsUid);
            if (number != null) {
                countryCode = number.getCountryCode() + "";
                phoneNumber = number.getNationalNumber() + "";
            }
        }
        // This account object is changed in place by onClose and onInputComplete, and after a
        // successful unbind it is set back as the current account.
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        // Sends the first code request right away. onReplay2 starts the countdown without waiting
        // for the result, and a successful result restarts it.
        onClose();
        onReplay2();
        // Shows the target number before the send result arrives. The success branch of onClose
        // sets the same text again from accountInfo.
        String mobile = AccountUtil.formatNumberWithCode(countryCode, phoneNumber);
        hintText.setText(getString(R.string.send_sms_hint, mobile));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate. The restored account replaces the field used by the
        // unbind success path, while countryCode and phoneNumber keep the values onCreate parsed.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            snsAccount = savedInstanceState.getParcelable("PARAM_SNS_ACCOUNT");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable("PARAM_SNS_ACCOUNT", snsAccount);
        }
    }

    /**
     * Every accepted back press ends the screen with RESULT_OK for the caller that used request
     * code 2 in start.
     */
    @Override
    public void onBackPressed() {
        if (Commons.checkValue(elapsedTime)) {
            return;
        }
        elapsedTime = System.currentTimeMillis();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancels the dialog and stops the executor so that no further countdown ticks are posted
        // after destroy.
        super.onDestroy();
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        if (countdownExecutor != null) {
            countdownExecutor.shutdownNow();
            countdownExecutor = null;
        }
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            snsAccount = intent.getParcelableExtra("PARAM_SNS_ACCOUNT");
        }
        return super.loadPageFrom();
    }

    /**
     * Sends an SMS verification code for the current countryCode and phoneNumber, with "6" as the
     * request type. Result 1 restarts the countdown, result 2 enables resend and shows an error,
     * and any other result only hides the loading indicator.
     */
    final void onClose() {
        showLoading();
        accountInfo.countryCode = countryCode;
        accountInfo.mobile = phoneNumber;
        PhoneLoginRunner.sendSmsCode(accountInfo,
                "6", new AsyncActionCallback() {
                    @Override
                    public void onResult(final int result, final Object data) {
                        // The callback thread is not assumed to be the main thread, so all view
                        // work is posted to mainHandler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                switch (result) {
                                    case 1:
                                        // A new code makes any partial entry useless. Clearing the
                                        // view and calling onReplay2 resets the wait to a full 60
                                        // seconds from the confirmed send.
                                        codeView.clear();
                                        onReplay2();
                                        String mobile = AccountUtil.formatNumberWithCode(accountInfo.countryCode,
                                                accountInfo.mobile);
                                        hintText.setText(getString(
                                                R.string.send_sms_hint, mobile));
                                        break;

                                    case 2:
                                        // On failure the countdown stops and resend is enabled at
                                        // once, so the user can retry without waiting.
                                        if (countdownExecutor != null) {
                                            countdownExecutor.shutdownNow();
                                            countdownExecutor = null;
                                        }
                                        resendText.setEnabled(true);
                                        resendText.setText(getString(R.string.resent));
                                        // A missing or non-CmRawObject response gets the generic
                                        // failed-to-get-code tip.
                                        if (data == null || !(data instanceof CmRawObject)) {
                                            TextView tv = tipView.getTipTv();
                                            tv.setText(getString(R.string.failed_to_get_verification_code));
                                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                                            tv.setHighlightColor(getResources().getColor(R.color.transparent));
                                            tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                            break;
                                        }
                                        CmRawObject response = (CmRawObject) data;
                                        // "ret" may arrive as a String or an Integer. Any other
                                        // type, or a missing key, leaves -1, which falls to the
                                        // default generic tip. For example, the string "12028"
                                        // parses to 12028 and shows the phone-has-bound tip.
                                        int ret = -1;
                                        Object retObj = response.asMap().get("ret");
                                        if (retObj instanceof String) {
                                            ret = Integer.parseInt((String) retObj);
                                        } else if (retObj instanceof Integer) {
                                            ret = ((Integer) retObj).intValue();
                                        }
                                        switch (ret) {
                                            // 12007 and 12001 show the same phone-format tip.
                                            case 12007:
                                                TextView tv = tipView.getTipTv();
                                                tv.setText(getString(R.string.phone_format_error));
                                                tv.setMovementMethod(LinkMovementMethod.getInstance());
                                                tv.setHighlightColor(getResources().getColor(R.color.transparent));
                                                tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                                break;

                                            case 12001:
                                                TextView tv1 = tipView.getTipTv();
                                                tv1.setText(getString(R.string.phone_format_error));
                                                tv1.setMovementMethod(LinkMovementMethod.getInstance());
                                                tv1.setHighlightColor(getResources().getColor(R.color.transparent));
                                                tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                                break;

                                            case 12021:
                                                // No tip is shown for this code
                                                break;

                                            case 12028:
                                                TextView tv2 = tipView.getTipTv();
                                                tv2.setText(getString(R.string.phone_has_bound));
                                                tv2.setMovementMethod(LinkMovementMethod.getInstance());
                                                tv2.setHighlightColor(getResources().getColor(R.color.transparent));
                                                tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                                break;

                                            case 4035:
                                                // Skips building a dialog while one already exists.
                                                // Both the button click and dismiss null the field,
                                                // so a later 4035 can show the dialog again.
                                                if (dialog == null) {
                                                    MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(UnbindPhoneAct.this);
                                                    dialogBuilder.setMessage(R.string.bind_phone_invalid_token_tip);
                                                    dialogBuilder.setPositiveButton(R.string.bind_phone_invalid_token_btn, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            UnbindPhoneAct.this.dialog = null;
                                                        }
                                                    });
                                                    dialog = dialogBuilder.create();
                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            UnbindPhoneAct.this.dialog = null;
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                                break;

                                            default:
                                                TextView tv3 = tipView.getTipTv();
                                                tv3.setText(getString(R.string.failed_to_get_verification_code));
                                                tv3.setMovementMethod(LinkMovementMethod.getInstance());
                                                tv3.setHighlightColor(getResources().getColor(R.color.transparent));
                                                tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                                break;
                                        }
                                        break;

                                }
                            }
                        });
                    }
                });
    }

    /**
     * Starts or restarts the resend countdown. Any running executor is shut down first so that
     * only one countdown ticks at a time.
     */
    private void onReplay2() {
        if (countdownExecutor != null) {
            countdownExecutor.shutdownNow();
            countdownExecutor = null;
        }
        countdownExecutor = Executors.newSingleThreadScheduledExecutor(
                new NamedThreadFactory("UnbindPhone"));
        // The count is set before scheduling because the first tick runs with zero delay and
        // decrements it straight away.
        countdown = 60;
        countdownExecutor.scheduleAtFixedRate(countdownTask, 0,
                1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts this screen for a result with request code 2, a page-from byte of 0 and the SNS
     * account as an extra. The caller later receives RESULT_OK from onBackPressed.
     */
    public static void start(Activity activity, SnsAccountBO snsAccount) {
        Intent intent = createIntentWithPageFrom(activity, UnbindPhoneAct.class, (byte) 0);
        intent.putExtra("PARAM_SNS_ACCOUNT", snsAccount);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Runs when the code view is full. It writes the number and the entered code into accountInfo,
     * then calls unbindMobile with them.
     */
    private void onInputComplete() {
        showLoading();
        hideSoftInput();
        accountInfo.countryCode = countryCode;
        accountInfo.mobile = phoneNumber;
        // The entered code goes in loginOrRegisterCode together with the number fields written
        // just above.
        accountInfo.loginOrRegisterCode = codeView.getTextContent();
        PhoneLoginRunner.unbindMobile(accountInfo, new AsyncActionCallback() {
            @Override
            public void onResult(final int result, final Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        switch (result) {
                            case 1:
                                // On success the local SNS record is marked as bindStatus "2" and
                                // saved to the database before the server edit is sent. The result
                                // of that edit is ignored, so the local state stands even if the
                                // call fails.
                                if (snsAccount != null) {
                                    snsAccount.bindStatus = "2";
                                    DBInstanceController.getSnsAcManager().update(BeanUtil.convertToPo(snsAccount));
                                    SnsBindPresenter.getInstance().editBind(
                                            snsAccount.isShow,
                                            "2",
                                            snsAccount, new AsyncActionCallback() {
                                                @Override
                                                public void onResult(final int result, final Object data) {
                                                    // Result is ignored
                                                }
                                            });
                                }
                                // Stores the account object that now carries the number and code
                                // fields set above as the current account.
                                AccountManager.getInstance().setCurrentAccount(accountInfo);
                                // The success status shows first, and the layout swap waits 500 ms
                                // so the status stays visible before the code area is hidden.
                                codeView.showStatus(true);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        codeLayout.setVisibility(View.GONE);
                                        successLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                                break;

                            case 2:
                                // Each failure clears the entry, so typing a full new code
                                // triggers onInputComplete again.
                                codeView.clear();
                                // This branch calls showStatus(false) itself because its break
                                // skips the call at the end of the case.
                                if (data == null || !(data instanceof CmRawObject)) {
                                    TextView tv = tipView.getTipTv();
                                    tv.setText(getString(R.string.login_server_error));
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                    tv.setHighlightColor(getResources().getColor(R.color.transparent));
                                    tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                    codeView.showStatus(false);
                                    break;
                                }
                                CmRawObject response = (CmRawObject) data;
                                int ret = -1;
                                Object retObj = response.asMap().get("ret");
                                // Reads "ret" the same way as the send path: a String is parsed,
                                // an Integer is unboxed, and anything else stays -1.
                                if (retObj instanceof String) {
                                    ret = Integer.parseInt((String) retObj);
                                } else if (retObj instanceof Integer) {
                                    ret = ((Integer) retObj).intValue();
                                }
                                switch (ret) {
                                    // Only 12102 gets the wrong-code tip. Every other value,
                                    // including -1, shows the server-error tip.
                                    case 12102:
                                        TextView tv = tipView.getTipTv();
                                        tv.setText(getString(R.string.login_code_error));
                                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                                        tv.setHighlightColor(getResources().getColor(R.color.transparent));
                                        tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                        break;

                                    default:
                                        TextView tv1 = tipView.getTipTv();
                                        tv1.setText(getString(R.string.login_server_error));
                                        tv1.setMovementMethod(LinkMovementMethod.getInstance());
                                        tv1.setHighlightColor(getResources().getColor(R.color.transparent));
                                        tipView.show(RegisterInvalidTipView.TipType.NORMAL);
                                        break;
                                }
                                // Marks the entry as failed after the tip for every CmRawObject
                                // failure.
                                codeView.showStatus(false);
                                break;
                        }
                    }
                });
            }
        });
    }
}
