/*
 * Runs the second step of binding an email: it shows the address taken from the host
 * EmailBindActivity, accepts a six-digit code, and blocks resending for a countdown. The bind
 * button turns gray or red as the input length changes. A click validates the code, sends
 * EmailBindVerifiMsg through HttpManager, and on result 1 builds an SnsAccountBO for
 * EmailBindPresenter.bindAccount. Every outcome is reported through bindStatusCall, which the host
 * must set first, because the submit and send paths do nothing while it is null. Network callbacks
 * are posted to mainHandler before they touch views, and the static helpers reach views through
 * the fragment they are passed.
 */
package com.cmcm.user.account.social.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.model.network.SnsBindModel;
import com.cmcm.user.account.social.presenter.email.EmailBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.account.social.view.activity.EmailBindActivity;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.util.UIUtil;
import com.live.royal.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailBindVerifiCodeFrg extends BaseFra {

    // title
    private ActCustomTitleLayout titleLayout = null;
    // 图标
    ImageView emailImage = null;
    // 底部button
    TextView bindButton = null;
    // 验证码重发Button
    private TextView resendButton = null;
    // 输入框
    EditText codeInput = null;
    // 邮箱地址
    private TextView emailAddressView = null;

    // 内容视图
    private View rootView = null;

    /**
     * Receives every outcome of the flow: code error, send failure, bind success and bind failure.
     * While it is null, the bind button does nothing, and resend only restarts the countdown and
     * clears the input without sending an email.
     */
    public EmailBindActivity.OnBindBtnStatusCall bindStatusCall;

    /**
     * Set once in onCreateView from the host activity. bindEmail later reads it through the
     * fragment reference as both snsUid and userName.
     */
    String email = "";
    /**
     * Written on each bind click just before validation, so bindEmail sends exactly the code that
     * passed isValidVerifyCode.
     */
    String verifyCode = "";
    // 重发验证码倒计时
    Timer resendTimer;
    // 倒计时秒数
    int countDown = 60;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.rootView = View.inflate(getActivity(), R.layout.fragment_email_bind_verifi_code, null);

        this.titleLayout = (ActCustomTitleLayout) this.rootView.findViewById(R.id.layout_title_email_verifi);
        this.emailImage = (ImageView) this.rootView.findViewById(R.id.email_verifi_email_img);
        this.bindButton = (TextView) this.rootView.findViewById(R.id.email_verifi_botton_btn);
        this.resendButton = (TextView) this.rootView.findViewById(R.id.email_verifi_resend);
        this.codeInput = (EditText) this.rootView.findViewById(R.id.email_verifi_editer);
        this.emailAddressView = (TextView) this.rootView.findViewById(R.id.email_verifi_e_adr);
        // 初始化邮箱地址
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The cast assumes the host is EmailBindActivity. If the activity is null or
            // finishing, email keeps its initial value.
            email = ((EmailBindActivity) getActivity()).email;
        }
        this.emailAddressView.setText(email);
        this.titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.email_bind_verification_title));
        this.titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte id) {
                // 2: 左侧回退按钮
                if (id == 2 && getActivity() != null && !getActivity().isFinishing()) {
                    // Back goes through the activity's backToStart. Component ids other than 2 are
                    // ignored.
                    if (getActivity() instanceof EmailBindActivity) {
                        // 点击回退按钮
                        ((EmailBindActivity) getActivity()).backToStart();
                    }
                }
            }
        });
        this.bindButton.setOnClickListener(clickListener);
        // The six-character LengthFilter means the text watcher below only ever sees lengths up to
        // 6.
        InputFilter[] codeLengthFilter = new InputFilter[1];
        codeLengthFilter[0] = new InputFilter.LengthFilter(6);
        this.codeInput.setFilters(codeLengthFilter);
        this.codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Next action runs the same handler as tapping bind, then hides the
                // keyboard. Returning false leaves the event unconsumed, so default IME handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        bindButton.performClick();
                        // 获取软键盘
                        InputMethodManager imm = (InputMethodManager) BloodEyeApplication.getInstance().getSystemService
                                (Context
                                        .INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        this.codeInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the sixth digit turns the button red and clickable, and deleting one
                // makes it gray again. Because of the filter, no length above 6 reaches this
                // check.
                int inputLen = s.length();
                if (inputLen < 6) {
                    setBindButtonGray(EmailBindVerifiCodeFrg.this);
                } else if (inputLen == 6) {
                    setBindButtonRed(EmailBindVerifiCodeFrg.this);
                }
            }
        });
        this.resendButton.setOnClickListener(clickListener);
        // 启动倒计时
        startCountDown();
        return this.rootView;
    }

    // ONCLICK LISTENER

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.email_verifi_botton_btn:
                    if (bindStatusCall != null) {
                        // For example, "12a456" or a five-digit entry grays the button and reports
                        // E_VERIFICODE_ERROR without any network call.
                        verifyCode = codeInput.getText().toString();
                        if (isValidVerifyCode(verifyCode)) {
                            // 提交验证码验证,返回验证结果
                            submitVerifyCode(EmailBindVerifiCodeFrg.this, email, verifyCode);
                        } else {
                            setBindButtonGray(EmailBindVerifiCodeFrg.this);
                            bindStatusCall.onStatusChanged(EmailBindActivity.BindStatus.E_VERIFICODE_ERROR);
                        }
                    }
                    break;
                case R.id.email_verifi_resend:
                    // 启动重发定时器
                    startCountDown();
                    // 清空输入框已输入的验证码
                    codeInput.setText("");
                    sendVerifyEmail(EmailBindVerifiCodeFrg.this, email);
                    break;
                default:
                    break;
            }
        }
    };

    // private helper method
    private void startCountDown() {
        // 倒计时开始 重发current不可点击
        this.resendButton.setClickable(false);
        // Reset on every start. Trace: the tick at 0 ms shows "60s" and leaves 59, and the tick at
        // 59000 ms shows "1s" and leaves 0. The tick at 60000 ms restores the label, re-enables
        // the button and cancels the timer.
        this.countDown = 60;
        // 启动倒计时 Timer
        this.resendTimer = new Timer("RESEND_COUNT_DOWN");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops further ticks once the host activity is gone or finishing.
                        if (!isActivityAlive(EmailBindVerifiCodeFrg.this)) {
                            resendTimer.cancel();
                        }
                        if (countDown <= 0) {
                            // 设置是否可用
                            resendButton.setClickable(true);
                            resendButton.setText(BloodEyeApplication.getInstance().getString(R.string.email_verifi_resend));
                            // 关闭timer
                            if (resendTimer != null) {
                                resendTimer.cancel();
                                resendTimer = null;
                            }
                        } else {
                            resendButton.setText(String.valueOf(countDown) + "s");
                            countDown--;
                        }
                    }
                });
            }
        };
        // Timer runs on its own thread; every view update is posted to mainHandler so it happens on
        // the main thread.
        this.resendTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Needs exactly six characters, all digits. matches() applies the pattern to the whole string,
     * so "012345" passes and "01234a" fails. A string of any other length returns false before the
     * pattern is compiled.
     */
    private static boolean isValidVerifyCode(String verifyCode) {
        int len = verifyCode.length();
        if (len == 6) {
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(verifyCode);
            return m.matches();
        }
        return false;
    }

    /**
     * Static, and takes the fragment explicitly, so the callback reaches state through frg.
     * Loading is shown here, and on result 1 it stays up because bindEmail hides it when the bind
     * finishes. Any other result hides loading, grays the button and reports E_VERIFICODE_ERROR.
     */
    private static void submitVerifyCode(final EmailBindVerifiCodeFrg frg, String emailAddr, String verifyCode) {
        if (frg.bindStatusCall != null && frg.getActivity() != null && !frg.getActivity().isFinishing()) {
            if (frg.getActivity() instanceof EmailBindActivity) {
                final BaseActivity activity = (BaseActivity) frg.getActivity();
                activity.showLoading();
                SnsBindModel.EmailBindVerifiMsg msg = new SnsBindModel.EmailBindVerifiMsg(emailAddr, verifyCode, new
                        AsyncActionCallback() {
                            @Override
                            public void onResult(final int result, Object data) {
                                frg.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 1: 成功
                                        if (result == 1) {
                                            // 验证验证码成功，
                                            bindEmail(frg);
                                        } else {
                                            activity.hideLoading();
                                            setBindButtonGray(frg);
                                            frg.bindStatusCall.onStatusChanged(EmailBindActivity.BindStatus.E_VERIFICODE_ERROR);
                                        }
                                    }
                                });
                            }
                        });
                HttpManager.getInstance();
                HttpManager.send(msg);
            }
        }
    }

    /**
     * Posted to mainHandler so it can be called from the text watcher or from network callbacks
     * alike. It swaps to the gray icon and background, dims the text and makes the button
     * unclickable, so a new sixth digit is needed to re-enable it.
     */
    private static void setBindButtonGray(final EmailBindVerifiCodeFrg frg) {
        frg.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frg.emailImage.setImageResource(R.drawable.email_verifi_gray);
                frg.bindButton.setBackground(BloodEyeApplication.getInstance().getResources()
                        .getDrawable(R.drawable.bg_email_bind_gray_bottom_btn));
                frg.bindButton.setTextColor(Color.parseColor("#4D333333"));
                frg.bindButton.setClickable(false);
            }
        });
    }

    /**
     * Asks the server to email a new code, with the same null, finishing and host-type guards as
     * submitVerifyCode. On result 1 only loading is hidden. On failure, the button is also grayed
     * and E_NOT_SEND is reported.
     */
    private static void sendVerifyEmail(final EmailBindVerifiCodeFrg frg, String emailAddr) {
        if (frg.bindStatusCall != null && frg.getActivity() != null && !frg.getActivity().isFinishing()) {
            if (frg.getActivity() instanceof EmailBindActivity) {
                ((EmailBindActivity) frg.getActivity()).showLoading();
                SnsBindModel.SendEmailBindVerifiMsg msg = new SnsBindModel.SendEmailBindVerifiMsg(emailAddr, new
                        AsyncActionCallback() {
                            @Override
                            public void onResult(final int result, Object data) {
                                frg.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have been detached before the response
                                        // arrives, and then getActivity() returns null, so the
                                        // callback bails out first.
                                        if (!frg.isAdded()) {
                                            return;
                                        }
                                        if (result == 1) {
                                            // 只关闭 loading
                                            ((EmailBindActivity) frg.getActivity()).hideLoading();
                                        } else {
                                            ((EmailBindActivity) frg.getActivity()).hideLoading();
                                            setBindButtonGray(frg);
                                            frg.bindStatusCall.onStatusChanged(EmailBindActivity.BindStatus.E_NOT_SEND);
                                        }
                                    }
                                });
                            }
                        });
                HttpManager.getInstance();
                HttpManager.send(msg);
            }
        }
    }

    /**
     * Counterpart of setBindButtonGray: red icon and background, white text, and a clickable
     * button. Only the text watcher calls it, at exactly six characters.
     */
    private static void setBindButtonRed(final EmailBindVerifiCodeFrg frg) {
        frg.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frg.emailImage.setImageResource(R.drawable.email_verifi_red);
                frg.bindButton.setBackground(BloodEyeApplication.getInstance().getResources()
                        .getDrawable(R.drawable.bg_email_bind_red_bottom_btn));
                frg.bindButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                frg.bindButton.setClickable(true);
            }
        });
    }

    /**
     * True only when the fragment has an activity that is not finishing. The countdown uses it to
     * stop ticking.
     */
    private static boolean isActivityAlive(EmailBindVerifiCodeFrg frg) {
        return !(frg.getActivity() == null || frg.getActivity().isFinishing());
    }

    /**
     * Second network stage, run after the code is verified. It packs email and code into an
     * SnsAccountBO, with the code as access token, and passes it to EmailBindPresenter. Result 1
     * maps to E_ALL_SUCCESS and result 2 to E_BIND_ERROR. Activity and callback are re-checked
     * inside the callback because either may change while the request runs.
     */
    private static void bindEmail(final EmailBindVerifiCodeFrg frg) {
        if (frg.getActivity() != null && !frg.getActivity().isFinishing() && frg.bindStatusCall != null) {
            final BaseActivity activity = (BaseActivity) frg.getActivity();
            EmailBindPresenter presenter = new EmailBindPresenter(new AsyncActionCallback() {
                @Override
                public void onResult(final int result, Object data) {
                    frg.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 1: 成功, 2: 失败
                            if (result == 1) {
                                if (activity != null && !activity.isFinishing() && frg.bindStatusCall != null) {
                                    activity.hideLoading();
                                    // verify job done
                                    frg.bindStatusCall.onStatusChanged(EmailBindActivity.BindStatus.E_ALL_SUCCESS);
                                }
                            } else if (result == 2) {
                                if (activity != null && !activity.isFinishing() && frg.bindStatusCall != null) {
                                    activity.hideLoading();
                                    // verify job failed
                                    frg.bindStatusCall.onStatusChanged(EmailBindActivity.BindStatus.E_BIND_ERROR);
                                }
                            }
                        }
                    });
                }
            });

            String email = frg.email;
            String verifyCode = frg.verifyCode;

            // Requires a current account, since its bigFace becomes the avatar of the bound email
            // account.
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            SnsAccountBO accountToBind = new SnsAccountBO();
            accountToBind.snsName = "Email";
            accountToBind.snsAccessToken = verifyCode;// 验证码作为 token
            accountToBind.snsUid = email;
            accountToBind.userName = email;
            accountToBind.avatar = accountInfo.bigFace;

            // The code is passed again as the third argument, besides being stored as
            // snsAccessToken.
            presenter.bindAccount(accountToBind, null, verifyCode);
        }
    }
}
