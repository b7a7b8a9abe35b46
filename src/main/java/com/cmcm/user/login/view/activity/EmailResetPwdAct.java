/*
 * Lets a user request a password-reset email for an account. The address from the launch intent
 * pre-fills a single email field, and the field's validity listener turns the Next button on and
 * off. A click copies the current account, asks a login runner whether the address exists, and on
 * the right statuses asks EmailLoginRunner to send the reset mail. Every outcome becomes a numeric
 * message for mainHandler, whose callback runs on the main looper, hides the loading indicator and
 * shows a dialog, toast or inline tip.
 */
package com.cmcm.user.login.view.activity;

import android.app.Dialog;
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

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.email.EmailLoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginRunnerGenerator;
import com.cmcm.user.login.view.ui.EmailAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.live.royal.R;

public final class EmailResetPwdAct extends LoginBaseAct implements View.OnClickListener {

    /**
     * The reset-result dialog currently on screen, if any. The handler dismisses it before
     * creating a new one, so results never stack.
     */
    private Dialog dialog;
    /**
     * Built in onCreate with type 108. It is used only to check whether the entered address
     * exists.
     */
    private AbstractLoginRunner loginRunner;

    /**
     * Seeds the input field. The request itself uses whatever the field holds at click time. It
     * becomes null if the intent carries no LOGIN_PARAM_EMAIL extra.
     */
    private String email = "";
    private EmailAccPwdLayout emailLayout;
    private RegisterInvalidTipView invalidTipView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_email_reset_password);

        // Must run before setAccount below, so the field is pre-filled with the address from the
        // intent.
        loadPageFrom();

        final RegisterBottomButton btnRegister = (RegisterBottomButton) findViewById(R.id.button_email_reset_password_register);
        // Stays disabled until onValidChanged reports valid input.
        btnRegister.setEnabled(false);
        btnRegister.setBtnText(getString(R.string.next));
        btnRegister.setOnClickListener(this);

        invalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);

        final TextView txtError = (TextView) findViewById(R.id.txt_error);

        final TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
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

        emailLayout = (EmailAccPwdLayout) findViewById(R.id.layout_email_reset_password);
        // Only the email part of the shared account/password layout is used here; the password
        // part is hidden and the email row cannot be clicked.
        emailLayout.setEmailLayoutClickable(false);
        emailLayout.setPasswordLayoutVisibility(View.GONE);
        emailLayout.setOnEmailListener(new EmailAccPwdLayout.OnEmailListener() {
            @Override
            public void onValidChanged(boolean valid) {
                btnRegister.setEnabled(valid);
            }

            @Override
            public void onError(int resId) {
                // A resId of 0 means there is no error. INVISIBLE keeps the error row's space, so
                // the layout does not shift when the error toggles.
                if (resId == 0) {
                    txtError.setVisibility(View.INVISIBLE);
                } else {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(resId);
                }
            }
        });
        emailLayout.setAccount(email);

        // The callback field is already set by its initializer when this runs, so the handler
        // routes every result message through it on the main thread.
        mainHandler = new Handler(Looper.getMainLooper(), handlerCallback);

        loginRunner = LoginRunnerGenerator.generate(108);
        // reportResetPassword gets 0 when the page opens, 1 on each Next tap and 2 on back.
        LoginReportUtil.reportResetPassword(0);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the value read from the intent. If the key is missing, getString returns
            // null.
            email = savedInstanceState.getString("LOGIN_PARAM_EMAIL");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("LOGIN_PARAM_EMAIL", email);
        }
    }


    @Override
    public final void onBackPressed() {
        // The back event is reported after the default back handling.
        super.onBackPressed();
        LoginReportUtil.reportResetPassword(2);
    }

    @Override
    public final boolean loadPageFrom() {
        // getStringExtra returns null when the extra is absent, which overwrites the "" default.
        final Intent intent = getIntent();
        if (null != intent) {
            email = intent.getStringExtra("LOGIN_PARAM_EMAIL");
        }
        return true;
    }

    /**
     * Maps message codes to UI: 101 shows the send-failed dialog, 102 the success dialog, 103 an
     * already-sent toast, 104 the unregistered tip, 105 the bad-format tip and 106 a server-error
     * toast. Every listed code except 102 also calls showLoginDialog(302, 6). Any code, including
     * 0 from unmatched statuses, hides the loading indicator first.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
                case 101: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtils.showEmailResetPasswordDialog(EmailResetPwdAct.this, getString(R.string.email_reset_password_fail), false);
                    // The dialog may be null, and it is shown only while the activity is not
                    // finishing.
                    if (dialog != null && !isFinishing()) {
                        dialog.show();
                    }
                    showLoginDialog(302, 6);
                    break;
                }
                case 102: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtils.showEmailResetPasswordDialog(EmailResetPwdAct.this, getString(R.string.reset_password_act_tips_success), true);
                    if (dialog != null && !isFinishing()) {
                        dialog.show();
                    }
                    break;
                }
                case 103: {
                    showToastRes(R.string.login_has_sent_email);
                    showLoginDialog(302, 6);
                    break;
                }
                case 104: {
                    showInvalidTip(getString(R.string.account_not_exist));
                    showLoginDialog(302, 6);
                    break;
                }
                case 105: {
                    showInvalidTip(getString(R.string.account_password_layout_error_account));
                    showLoginDialog(302, 6);
                    break;
                }
                case 106: {
                    showToastRes(R.string.server_exception);
                    showLoginDialog(302, 6);
                    break;
                }
            }
            return true;
        }
    };

    @Override
    public final void onClick(View v) {
        // Taps are handled only when Commons.checkValue(elapsedTime) is false. elapsedTime is then
        // reset to the current time.
        if (!Commons.checkValue(elapsedTime)) {
            elapsedTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.button_email_reset_password_register: {
                    LoginReportUtil.reportResetPassword(1);
                    // Stops before any request when the field is invalid or ensureNetwork fails.
                    if (!emailLayout.isValid() || !ensureNetwork()) {
                        return;
                    }
                    // The current account is copied, so setting the email here leaves the stored
                    // account untouched.
                    final AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
                    info.email = emailLayout.getAccount();
                    if (TextUtils.isEmpty(info.email)) {
                        return;
                    }

                    hideSoftInput();
                    // The loading indicator shown here is hidden by the handler when a result
                    // message arrives.
                    showLoading();

                    loginRunner.checkAccountExists(info, new AsyncActionCallback() {
                        @Override
                        public void onResult(int status, Object objParam) {
                            Message message;
                            // 12005 and 12006 both lead on to sending the mail. Status codes not
                            // listed here send an empty message, which only hides the loading.
                            switch (status) {
                                case 12005:
                                case 12006:
                                    // The reset mail is sent straight from this callback, and the
                                    // loading indicator stays up until the send result is posted.
                                    sendResetEmail(info);
                                    break;
                                case 12000: // 该邮箱账号格式错误
                                    message = Message.obtain(mainHandler, 105);
                                    message.sendToTarget();
                                    break;
                                case 12018: // 该邮箱账号未注册
                                    message = Message.obtain(mainHandler, 104);
                                    message.sendToTarget();
                                    break;
                                case -1:
                                    message = Message.obtain(mainHandler, 106);
                                    message.sendToTarget();
                                    break;
                                default:
                                    mainHandler.sendEmptyMessage(0);
                                    break;
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Sends the reset mail with type 3 and maps the result: status 1 posts 102 (success), 2 posts
     * 101 (failure) and 12009 posts 103 (already sent). Any other status posts nothing. A null
     * info sends nothing.
     */
    private void sendResetEmail(AccountInfo info) {
        if (info != null) {
            EmailLoginRunner.sendEmailAsync(info.email, 3, new AsyncActionCallback() {
                @Override
                public void onResult(int status, Object objParam) {
                    if (status == 1) {
                        mainHandler.sendEmptyMessage(102);
                    } else if (status == 2) {
                        mainHandler.sendEmptyMessage(101);
                    } else if (status == 12009) {
                        mainHandler.sendEmptyMessage(103);
                    }
                }
            });
        }
    }

    /**
     * LinkMovementMethod makes any clickable spans in the tip respond to taps. The transparent
     * highlight color hides the tap highlight.
     */
    private void showInvalidTip(String tip) {
        TextView tipTv = invalidTipView.getTipTv();
        tipTv.setText(tip);
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
        tipTv.setHighlightColor(getResources().getColor(R.color.transparent));
        invalidTipView.show(RegisterInvalidTipView.TipType.NORMAL);
    }

    /**
     * Starts the screen with page-from byte 0. The source code goes in LOGIN_PARAM_FROM and the
     * address pre-fills the field.
     */
    public static void startEmailReset(Context context, String email, int from) {
        final Intent intent = BaseActivity.createIntentWithPageFrom(context, EmailResetPwdAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_EMAIL", email);
        intent.putExtra("LOGIN_PARAM_FROM", from);
        context.startActivity(intent);
    }
}
