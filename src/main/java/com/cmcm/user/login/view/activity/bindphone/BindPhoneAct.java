/*
 * Lets a signed-in user bind a phone number by SMS code, then either finishes or moves on to
 * another screen. onCreate wires the country and number inputs, the get-code and resend buttons
 * and the code input to listener classes. Those listeners call the static helpers, which copy the
 * inputs into the shared mAccountInfo and call PhoneLoginRunner; the callbacks post back to
 * mainHandler to update the views. The SMS flow is: request a code, show the code layout, run a
 * 60-second resend countdown, submit the full code, then on success save the phone as a bound
 * account and finish. The launch type in mLoginType (1 from start, 2 from startForResult) picks
 * the title buttons, the report argument and where closing leads.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.run.NamedThreadFactory;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.util.BeanUtil;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.presenter.phone.PhoneLoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.SimUtils;
import com.cmcm.user.login.view.activity.LoginBaseAct;
import com.cmcm.user.login.view.ui.IdentifyingCodeView;
import com.cmcm.user.login.view.ui.PhoneAccPwdLayout;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.login.view.ui.TitleLayout;
import com.cmcm.user.recommend.model.ContactsManager;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.db.DBInstanceController;
import com.live.royal.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import com.cmcm.user.login.view.activity.SelectCountryAct;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.util.AccountUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.content.DialogInterface;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;
import org.aspectj.runtime.internal.Conversions;

/**
 * Several callbacks and listeners read this activity's fields directly, so these fields are
 * package-visible rather than private.
 */
public class BindPhoneAct extends LoginBaseAct {

    /**
     * 验证码提示语提示语
     */
    TextView mHintText;
    /**
     * 验证码注册无效时的提示
     */
    RegisterInvalidTipView mInvalidTipView;
    /**
     * 国家代号、手机号
     */
    PhoneAccPwdLayout mAccountLayout;
    /**
     * 验证码发送按钮布局
     */
    TextView mCodeButton;
    /**
     * 重新发送短信按钮布局
     */
    TextView mResendButton;
    /**
     * 填写验证码的布局
     */
    LinearLayout mFillCodeLayout;
    /**
     * 验证码输入框
     */
    IdentifyingCodeView mIdentifyingCodeView;
    /**
     * 保存手机号：国家代号、手机号
     */
    AccountInfo mAccountInfo;

    /**
     * 页面类型
     */
    int mLoginType;
    /**
     * 倒计时剩余时间
     */
    volatile int mCountdownSeconds;
    /**
     * 倒计时任务
     */
    ScheduledExecutorService mCountdownExecutor;
    /**
     * 弹出对话框
     */
    MyAlertDialog mAlertDialog;

    /**
     * Called by both the token-expiry dialog's click and dismiss listeners, so
     * showTokenExpiredDialog can build a new dialog next time. The return value is always null.
     */
    static MyAlertDialog clearAlertDialog(BindPhoneAct act) {
        act.mAlertDialog = null;
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_phone);

        // Must run before the title setup below, because the title buttons depend on the
        // mLoginType it reads from the intent.
        loadPageFrom();

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setTitleClickListener(new CloseTitleClickListener(this));
        // Type 1 shows only the right title button and type 2 only the back button; any other
        // value leaves the layout's default visibility.
        if (mLoginType == 1) {
            titleLayout.setBackVisibility(View.GONE);
            titleLayout.setRightVisibility(View.VISIBLE);
        } else if (mLoginType == 2) {
            titleLayout.setBackVisibility(View.VISIBLE);
            titleLayout.setRightVisibility(View.GONE);
        }

        mHintText = (TextView) findViewById(R.id.tv_hint);
        mInvalidTipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);
        mAccountLayout = (PhoneAccPwdLayout) findViewById(R.id.layout_account);
        mAccountLayout.setOnPhoneListener(new PhoneInputListener(this));
        mAccountLayout.setPasswordLayoutVisibility(View.GONE);
        // Hides the loading state 200 ms after setup through HideLoadingRunnable.
        mainHandler.postDelayed(new HideLoadingRunnable(this), 200L);
        // The SIM country pair gives the default: its first element is used as the display name
        // and its second as the dialing code.
        Pair<String, String> countryPair = SimUtils.getSimCountry();
        mAccountLayout.setCountryName(countryPair.first);
        mAccountLayout.setCountryCode(countryPair.second);

        mCodeButton = (TextView) findViewById(R.id.txt_get_code);
        // Stays disabled until PhoneInputListener.onValidChanged reports a valid number.
        mCodeButton.setEnabled(false);
        mCodeButton.setOnClickListener(new GetCodeClickListener(this));

        mResendButton = (TextView) findViewById(R.id.txt_resend);
        // Enabled only when the resend countdown ends or stopResendCountdown runs after a failed
        // send.
        mResendButton.setEnabled(false);
        mResendButton.setOnClickListener(new ResendClickListener(this));

        mFillCodeLayout = (LinearLayout) findViewById(R.id.layout_fill_code);

        mIdentifyingCodeView = (IdentifyingCodeView) findViewById(R.id.view_code);
        mIdentifyingCodeView.setEtSize(DimenUtils.dpToPx(48.0F));
        mIdentifyingCodeView.setInputCompleteListener(new CodeInputCompleteListener(this));

        // Can be null; the reports below only run when it is set, but requestSmsCode and
        // submitBindCode write into it without checking.
        mAccountInfo = AccountManager.getInstance().getCurrentAccount();
        if (mAccountInfo != null) {
            LoginReportUtil.report(2, mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(mAccountInfo.loginType), 0, "");
        }
        addNotHideSoftInputView(mAccountLayout);
        addNotHideSoftInputView(mIdentifyingCodeView);
        addNotHideSoftInputView(mResendButton);
        addNotHideSoftInputView(mCodeButton);
    }

    /**
     * 在页面被系统回收时，保存和恢复数据
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the same key as the launch intent extra, so the saved type replaces the value
            // loadPageFrom read from the intent.
            mLoginType = savedInstanceState.getInt("LOGIN_PARAM_TYPE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("LOGIN_PARAM_TYPE", mLoginType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown thread so it does not keep ticking after the screen is gone; the
        // null assignment lets the countdown task see it as stopped.
        if (mCountdownExecutor != null) {
            mCountdownExecutor.shutdownNow();
            mCountdownExecutor = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fourth report argument is 2 here, the same value the title back button uses, so both
        // count as one kind of close.
        if (mAccountInfo != null) {
            LoginReportUtil.report(1, mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(mAccountInfo.loginType), 2, "");
        }
        onClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2305:// 选择国家的返回
                // A new country is applied only when both the code and the name come back
                // non-empty, but the loading state is hidden after 200 ms either way, provided the
                // extras bundle exists.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String countryCode = bundle.getString("country_code_key");
                        String countryName = bundle.getString("country_name_key");
                        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryName)) {// 国家选择
                            mAccountLayout.setCountryName(countryName);
                            mAccountLayout.setCountryCode(countryCode);
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        }, 200);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 载入页面参数
     */
    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 1, the start() type, when the extra is missing.
            mLoginType = intent.getIntExtra("LOGIN_PARAM_TYPE", 1);
        }
        return super.loadPageFrom();
    }

    /**
     * 界面关闭
     */
    final void onClose() {
        // When Commons.checkValue on the shared elapsedTime returns true, the close is ignored.
        // Otherwise the current time is stored, which also gates the click listeners and the
        // country picker through the same field.
        if (Commons.checkValue(elapsedTime)) return;
        elapsedTime = System.currentTimeMillis();
        if (mLoginType == 1) {
            // Type 1 opens FillInfoAct with the inherited loginFrom and does not finish this
            // activity here; type 2 returns RESULT_CANCELED to its caller. Other types only update
            // elapsedTime.
            FillInfoAct.start(BindPhoneAct.this, loginFrom);
        } else if (mLoginType == 2) {
            setResult(RESULT_CANCELED);
            finishWithBackwardTransition();
        }
    }

    /**
     * Does nothing for a null context. positionId travels as the LOGIN_PARAM_FROM extra.
     */
    public static void start(Context context, int positionId) {
        if (context == null) return;
        Intent intent = BaseActivity.createIntentWithPageFrom(context, BindPhoneAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_TYPE", 1);
        intent.putExtra("LOGIN_PARAM_FROM", positionId);
        context.startActivity(intent);
    }

    /**
     * Uses request code 1; the caller gets RESULT_CANCELED from onClose or -1 from
     * BindSuccessFinishRunnable.
     */
    public static void startForResult(Activity activity) {
        if (activity == null) return;
        Intent intent = BaseActivity.createIntentWithPageFrom(activity, BindPhoneAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_TYPE", 2);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 倒计时
     */
    Runnable mCountdownTask = new Runnable() {
        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // startResendCountdown sets 60 and schedules with zero delay, so the first
                    // tick shows 59. After 59 more ticks, about a minute, the value reaches 0 and
                    // the resend button comes back.
                    mCountdownSeconds--;
                    if (mCountdownSeconds <= 0) {
                        mResendButton.setEnabled(true);
                        mResendButton.setText(getString(R.string.resent));
                        // The null check covers a tick still queued on mainHandler after the
                        // executor was already shut down and cleared.
                        if (mCountdownExecutor != null) {
                            mCountdownExecutor.shutdownNow();
                            mCountdownExecutor = null;
                        }
                    } else {
                        mResendButton.setEnabled(false);
                        mResendButton.setText(getString(R.string.resent_sms, mCountdownSeconds));
                    }
                }
            });
        }
    };

    /**
     * 请求发送验证码
     */
    static void requestSmsCode(BindPhoneAct act, boolean hideCodeButton) {
        act.showLoading();
        // The number is stored in mAccountInfo before sending, so the success callback can build
        // its hint from the number the code was actually sent to. hideCodeButton is true from the
        // get-code button and false from resend.
        act.mAccountInfo.countryCode = act.mAccountLayout.getCountryCode();
        act.mAccountInfo.mobile = act.mAccountLayout.getAccount();
        PhoneLoginRunner.sendSmsCode(act.mAccountInfo, "1", new SendSmsCodeCallback(act, hideCodeButton));
    }

    /**
     * 提交验证码，绑定手机号
     */
    static void submitBindCode(BindPhoneAct act) {
        act.showLoading();
        // Runs when the code input reports completion, so the keyboard is closed and the country,
        // number and typed code are copied into mAccountInfo before the bind call.
        act.hideSoftInput();
        act.mAccountInfo.countryCode = act.mAccountLayout.getCountryCode();
        act.mAccountInfo.mobile = act.mAccountLayout.getAccount();
        act.mAccountInfo.loginOrRegisterCode = act.mIdentifyingCodeView.getTextContent();
        PhoneLoginRunner.bindMobile(act.mAccountInfo, new BindMobileCallback(act));
    }

    /**
     * 绑定成功，保存账号信息
     */
    static void onBindSuccess(BindPhoneAct act) {
        if (act.mAccountInfo != null) {
            LoginReportUtil.report(1, act.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(act.mAccountInfo.loginType), 5, "");
        }

        String countryCode = act.mAccountLayout.getCountryCode();
        String mobile = act.mAccountLayout.getAccount();

        // The phone is stored as a bound social account whose uid and display name are both the
        // formatted country code plus number, and whose bindStatus is "1".
        SnsAccountBO snsAccountBO = new SnsAccountBO();
        snsAccountBO.snsName = SocialConst.SnsName.Phone.displayName;
        snsAccountBO.snsUid = ContactsManager.formatPhone(countryCode, mobile);
        snsAccountBO.userName = ContactsManager.formatPhone(countryCode, mobile);
        snsAccountBO.bindStatus = "1";
        snsAccountBO.uid = AccountManager.getInstance().getUserId();
        DBInstanceController.getSnsAcManager().save(BeanUtil.convertToPo(snsAccountBO));
        // The report result goes to BindReportCallback, whose onResult does nothing, so the screen
        // does not wait on it.
        SnsBindPresenter.getInstance().reportBind(act.mAccountInfo, snsAccountBO, new BindReportCallback(act));
        AccountManager.getInstance().setCurrentAccount(act.mAccountInfo);

        act.mIdentifyingCodeView.showStatus(true);
        // The 500 ms delay leaves the success state of the code view on screen before
        // BindSuccessFinishRunnable leaves the page.
        act.mainHandler.postDelayed(new BindSuccessFinishRunnable(act), 500L);
    }

    /**
     * 显示错误提示
     */
    static void showInvalidTip(BindPhoneAct act, String tip) {
        TextView textView = act.mInvalidTipView.getTipTv();
        textView.setText(tip);
        // LinkMovementMethod makes links inside the tip text clickable, and the transparent
        // highlight hides the press color on them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(act.getResources().getColor(R.color.transparent));
        act.mInvalidTipView.show(RegisterInvalidTipView.TipType.NORMAL);
    }

    /**
     * 显示填写验证码的布局
     */
    static void showFillCodeLayout(BindPhoneAct act) {
        // Replaces the get-code button with the code-entry layout; only the first successful send
        // does this, while resends keep the layout as it is.
        act.mCodeButton.setVisibility(View.GONE);
        act.mFillCodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开始重发倒计时
     */
    static void startResendCountdown(BindPhoneAct act) {
        // An old executor is shut down first so only one countdown ticks. Two running together
        // would each decrement mCountdownSeconds, halving the wait.
        if (act.mCountdownExecutor != null) {
            act.mCountdownExecutor.shutdownNow();
            act.mCountdownExecutor = null;
        }
        // The executor has a single thread, so ticks run one at a time on that thread.
        act.mCountdownExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("BindPhone"));
        act.mCountdownSeconds = 60;
        act.mCountdownExecutor.scheduleAtFixedRate(act.mCountdownTask, 0L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止倒计时，恢复重发按钮
     */
    static void stopResendCountdown(BindPhoneAct act) {
        // Used when a send fails, so the user can retry at once instead of waiting out the
        // remaining seconds.
        if (act.mCountdownExecutor != null) {
            act.mCountdownExecutor.shutdownNow();
            act.mCountdownExecutor = null;
        }
        act.mResendButton.setEnabled(true);
        act.mResendButton.setText(act.getString(R.string.resent));
    }

    /**
     * token过期了，到时用户要重新登录
     */
    static void showTokenExpiredDialog(BindPhoneAct act) {
        // While mAlertDialog is set, repeated token-expiry errors do not stack dialogs; the click
        // and dismiss listeners clear it so a later expiry can show a new one.
        if (act.mAlertDialog == null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            builder.setMessage(R.string.bind_phone_invalid_token_tip);
            builder.setPositiveButton(R.string.bind_phone_invalid_token_btn, new TokenExpiredDialogClickListener(act));
            act.mAlertDialog = builder.create();
            act.mAlertDialog.setOnDismissListener(new TokenExpiredDialogDismissListener(act));
            act.mAlertDialog.show();
        }
    }

    /**
     * 输入框监听
     */
    static final class PhoneInputListener implements PhoneAccPwdLayout.OnPhoneListener {
        final BindPhoneAct bindPhoneAct;

        PhoneInputListener(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public final void onErrorTip(int i) {
            // Zero means no error and hides the tip; any other value is passed to showResText.
            if (i == 0) {
                this.bindPhoneAct.mInvalidTipView.hide();
            } else {
                this.bindPhoneAct.mInvalidTipView.showResText(i);
            }
        }

        @Override
        public final void onValidChanged(boolean z) {
            this.bindPhoneAct.mCodeButton.setEnabled(z);
        }

        @Override
        public final void onCountryCodeClick() {
            // Shares the elapsedTime gate with onClose and the click listeners, so the picker only
            // opens when Commons.checkValue returns false.
            if (!Commons.checkValue(this.bindPhoneAct.elapsedTime)) {
                this.bindPhoneAct.elapsedTime = System.currentTimeMillis();
                BindPhoneAct bindPhoneAct = this.bindPhoneAct;
                // mLoginType is passed to the picker. A country it returns is applied in
                // onActivityResult's country branch.
                SelectCountryAct.start(bindPhoneAct, bindPhoneAct.mLoginType);
            }
        }
    }

    static final class HideLoadingRunnable implements Runnable {
        final BindPhoneAct bindPhoneAct;

        HideLoadingRunnable(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public final void run() {
            this.bindPhoneAct.hideLoading();
        }
    }

    /**
     * 验证码输入完成
     */
    static final class CodeInputCompleteListener implements IdentifyingCodeView.InputCompleteListener {
        final BindPhoneAct bindPhoneAct;

        CodeInputCompleteListener(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public final void onInputComplete() {
            BindPhoneAct.submitBindCode(this.bindPhoneAct);
        }
    }

    /**
     * 验证码输入完成，绑定手机号的结果
     */
    static final class BindMobileCallback implements AsyncActionCallback {
        final BindPhoneAct bindPhoneAct;

        BindMobileCallback(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public final void onResult(final int resultCode, final Object param) {
            // The callback may arrive on another thread, so all view work is posted to
            // mainHandler.
            this.bindPhoneAct.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    BindMobileCallback.this.bindPhoneAct.hideLoading();
                    if (resultCode == 1) {
                        BindPhoneAct.onBindSuccess(BindMobileCallback.this.bindPhoneAct);
                        return;
                    }
                    if (resultCode == 2) {
                        // The typed code is cleared on every failure so the user can enter a new
                        // one, which in turn fires a new submit when complete.
                        BindMobileCallback.this.bindPhoneAct.mIdentifyingCodeView.clear();
                        if (param != null && (param instanceof CmRawObject)) {
                            // The server's "ret" value may be a String or an Integer; any other
                            // type, or a missing key, leaves -1. For example, ret "12102" parses
                            // to 12102 and selects the code-error tip, while a missing ret gives
                            // -1 and the server-error tip.
                            int errorCode = -1;
                            Object obj = ((CmRawObject) param).asMap().get("ret");
                            if (obj instanceof String) {
                                errorCode = Integer.parseInt((String) obj);
                            } else if (obj instanceof Integer) {
                                errorCode = ((Integer) obj).intValue();
                            }
                            if (BindMobileCallback.this.bindPhoneAct.mAccountInfo != null) {
                                LoginReportUtil.report(3, BindMobileCallback.this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(BindMobileCallback.this.bindPhoneAct.mAccountInfo.loginType), 0, String.valueOf(errorCode));
                            }
                            switch (errorCode) {
                                case 12102:// 验证码错误
                                    BindPhoneAct.showInvalidTip(BindMobileCallback.this.bindPhoneAct,
                                            BindMobileCallback.this.bindPhoneAct.getString(R.string.login_code_error));
                                    break;
                                default:
                                    BindPhoneAct.showInvalidTip(BindMobileCallback.this.bindPhoneAct,
                                            BindMobileCallback.this.bindPhoneAct.getString(R.string.login_server_error));
                                    break;
                            }
                        } else {
                            BindPhoneAct.showInvalidTip(BindMobileCallback.this.bindPhoneAct,
                                    BindMobileCallback.this.bindPhoneAct.getString(R.string.login_server_error));
                        }
                        // Marks the code view as failed after the tip is shown.
                        BindMobileCallback.this.bindPhoneAct.mIdentifyingCodeView.showStatus(false);
                    }
                }
            });
        }
    }

    /**
     * Receives the bind report from onBindSuccess. Its result is ignored, so a failed report does
     * not change the screen.
     */
    static final class BindReportCallback implements AsyncActionCallback {
        final BindPhoneAct bindPhoneAct;

        BindReportCallback(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public final void onResult(int i, Object obj) {
        }
    }

    /**
     * Runs 500 ms after a successful bind, when the success status has been shown.
     */
    static final class BindSuccessFinishRunnable implements Runnable {
        final BindPhoneAct bindPhoneAct;

        BindSuccessFinishRunnable(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public final void run() {
            // Third-party accounts, which still need a password, go to SetPwdAct, carrying the page type on; this
            // page finishes without a result.
            if (this.bindPhoneAct.mAccountInfo.loginType.valid) {
                BindPhoneAct bindPhoneAct = this.bindPhoneAct;
                // Any type other than 1 is passed on as 2, so SetPwdAct gets the same two-way
                // split as this page.
                SetPwdAct.start(bindPhoneAct, bindPhoneAct.mLoginType != 1 ? 2 : 1);
                this.bindPhoneAct.finish();
                return;
            }
            // -1 is Activity.RESULT_OK, so a startForResult caller sees success.
            this.bindPhoneAct.setResult(-1);
            this.bindPhoneAct.finish();
        }
    }

    /**
     * 请求验证码结果
     */
    static final class SendSmsCodeCallback implements AsyncActionCallback {
        final BindPhoneAct bindPhoneAct;
        /**
         * 是否需要隐藏请求验证码按钮
         */
        final boolean hideCodeButton;

        SendSmsCodeCallback(BindPhoneAct bindPhoneAct, boolean z) {
            this.bindPhoneAct = bindPhoneAct;
            this.hideCodeButton = z;
        }

        @Override
        public final void onResult(final int resultCode, final Object param) {
            this.bindPhoneAct.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    SendSmsCodeCallback.this.bindPhoneAct.hideLoading();
                    if (resultCode != 1) {
                        if (resultCode == 2) {
                            // The countdown is stopped on every failure before the error is
                            // examined, so the resend button is enabled even when the token-expiry
                            // dialog follows.
                            BindPhoneAct.stopResendCountdown(SendSmsCodeCallback.this.bindPhoneAct);
                            if (param != null && (param instanceof CmRawObject)) {
                                int errorCode = -1;
                                // Parsed the same way as in BindMobileCallback: a String or
                                // Integer "ret", otherwise -1, which falls to the default failure
                                // tip.
                                Object ret = ((CmRawObject) param).asMap().get("ret");
                                if (ret instanceof String) {
                                    errorCode = Integer.parseInt((String) ret);
                                } else if (ret instanceof Integer) {
                                    errorCode = ((Integer) ret).intValue();
                                }
                                if (SendSmsCodeCallback.this.bindPhoneAct.mAccountInfo != null) {
                                    LoginReportUtil.report(3, SendSmsCodeCallback.this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(SendSmsCodeCallback.this.bindPhoneAct.mAccountInfo.loginType), 0, String.valueOf(errorCode));
                                }

                                switch (errorCode) {
                                    // Token expiry shows the dialog instead of an inline tip; the
                                    // dialog is built once and reused until cleared.
                                    case 4035:// token过期了，到时用户要重新登录
                                        BindPhoneAct.showTokenExpiredDialog(SendSmsCodeCallback.this.bindPhoneAct);
                                        return;
                                    case 12001:
                                    case 12021:// 手机号无效
                                        BindPhoneAct.showInvalidTip(SendSmsCodeCallback.this.bindPhoneAct,
                                                SendSmsCodeCallback.this.bindPhoneAct.getString(R.string.phone_format_error));
                                        return;
                                    case 12007:// 手机被其他账号创建
                                        BindPhoneAct.showInvalidTip(SendSmsCodeCallback.this.bindPhoneAct,
                                                SendSmsCodeCallback.this.bindPhoneAct.getString(R.string.phone_has_registered));
                                        return;
                                    case 12028:// 手机已绑定
                                        BindPhoneAct.showInvalidTip(SendSmsCodeCallback.this.bindPhoneAct,
                                                SendSmsCodeCallback.this.bindPhoneAct.getString(R.string.phone_has_bound));
                                        return;
                                    default:
                                        BindPhoneAct.showInvalidTip(SendSmsCodeCallback.this.bindPhoneAct,
                                                SendSmsCodeCallback.this.bindPhoneAct.getString(R.string.failed_to_get_verification_code));
                                        return;
                                }
                            }
                            // Reached only when the failure carries no CmRawObject, so the user
                            // still sees the generic send failure.
                            BindPhoneAct.showInvalidTip(SendSmsCodeCallback.this.bindPhoneAct,
                                    SendSmsCodeCallback.this.bindPhoneAct.getString(R.string.failed_to_get_verification_code));
                        }
                        return;
                    }
                    if (SendSmsCodeCallback.this.hideCodeButton) {// 填写验证码
                        BindPhoneAct.showFillCodeLayout(SendSmsCodeCallback.this.bindPhoneAct);
                    }
                    // A new code invalidates any digits typed for an earlier one, so the input is
                    // cleared before the countdown restarts at 60.
                    SendSmsCodeCallback.this.bindPhoneAct.mIdentifyingCodeView.clear();
                    BindPhoneAct.startResendCountdown(SendSmsCodeCallback.this.bindPhoneAct);
                    // Uses the number stored in requestSmsCode, so the hint matches the number the code
                    // was sent to.
                    String account = AccountUtil.formatNumberWithCode(SendSmsCodeCallback.this.bindPhoneAct.mAccountInfo.countryCode, SendSmsCodeCallback.this.bindPhoneAct.mAccountInfo.mobile);
                    SendSmsCodeCallback.this.bindPhoneAct.mHintText.setText(SendSmsCodeCallback.this.bindPhoneAct.getString(R.string.send_sms_hint, account));
                }
            });
        }
    }

    /**
     * Handles the get-code tap; the tap is passed to the click-tracking aspect in the finally
     * block even when the body throws.
     */
    static class GetCodeClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickStaticPart;
        final BindPhoneAct bindPhoneAct;

        static {
            Factory factory = new Factory("BindPhoneAct.java", GetCodeClickListener.class);
            // The signature text and the trailing number identify this click for the tracking
            // aspect; they are passed as given.
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.BindPhoneAct$5", "android.view.View", "v", "", "void"), 238);
        }

        GetCodeClickListener(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
                try {
                    if (!Commons.checkValue(this.bindPhoneAct.elapsedTime)) {
                        this.bindPhoneAct.elapsedTime = System.currentTimeMillis();
                        // The report is only sent when mAccountInfo is set. The fourth argument 3
                        // marks this button, compared with 4 for resend and 1 or 2 for the title
                        // buttons.
                        if (this.bindPhoneAct.mAccountInfo != null) {
                            LoginReportUtil.report(1, this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.bindPhoneAct.mAccountInfo.loginType), 3, "");
                        }
                        // Checked again because a tap can arrive after the number became invalid;
                        // true means the code layout replaces this button on success.
                        if (this.bindPhoneAct.mCodeButton.isEnabled()) {
                            BindPhoneAct.requestSmsCode(this.bindPhoneAct, true);
                        }
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                // Rethrows the caught Throwable unchanged. The helper's generic throws clause lets
                // a checked exception leave onClick without being declared.
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Always throws, so the caller's throw statement is never reached; the RuntimeException
         * return type only lets the call be written after throw.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Handles the resend tap with the same elapsedTime gate and tracking wrapper as the get-code
     * listener.
     */
    static class ResendClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickStaticPart;
        final BindPhoneAct bindPhoneAct;

        static {
            Factory factory = new Factory("BindPhoneAct.java", ResendClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.BindPhoneAct$6", "android.view.View", "v", "", "void"), 257);
        }

        ResendClickListener(BindPhoneAct bindPhoneAct) {
            this.bindPhoneAct = bindPhoneAct;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
                try {
                    if (!Commons.checkValue(this.bindPhoneAct.elapsedTime)) {
                        this.bindPhoneAct.elapsedTime = System.currentTimeMillis();
                        // The resend button is disabled during the countdown, so the report and
                        // the request only happen once it has ended or a send has failed.
                        if (this.bindPhoneAct.mResendButton.isEnabled()) {
                            if (this.bindPhoneAct.mAccountInfo != null) {
                                LoginReportUtil.report(1, this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.bindPhoneAct.mAccountInfo.loginType), 4, "");
                            }
                            // Passes false so the code layout stays as it is and only the
                            // countdown and hint refresh on success.
                            BindPhoneAct.requestSmsCode(this.bindPhoneAct, false);
                        }
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Dialog click listener for the bind-phone screen; the click runs clearAlertDialog on the activity,
     * then always passes the join point to the click-tracking aspect, even when the action throws.
     */
    static class TokenExpiredDialogClickListener implements android.content.DialogInterface.OnClickListener {
        private static final JoinPoint.StaticPart onClickStaticPart;
        final BindPhoneAct act;

        static {
            Factory factory;
            onClickStaticPart = (factory = new Factory("BindPhoneAct.java", TokenExpiredDialogClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.BindPhoneAct$13",
                    "android.content.DialogInterface:int", "dialog:which", "", "void"), 548);
        }

        TokenExpiredDialogClickListener(BindPhoneAct act) {
            this.act = act;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The int which is boxed with Conversions.intObject because the join point takes
                // its arguments as objects.
                JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, dialog, Conversions.intObject(which));
                try {
                    BindPhoneAct.clearAlertDialog(this.act);
                } finally {
                    // Dialog click tracking hook
                    DialogOnClickAspectj.aspectOf().onClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw rethrowUnchecked(throwable);
            }
        }

        /**
         * Rethrows the caught Throwable unchanged, the same way as the sneakyThrow helpers in the
         * click listeners.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Clears mAlertDialog however the token-expiry dialog is closed, including by back or touching
     * outside, not only by its button.
     */
    static final class TokenExpiredDialogDismissListener implements android.content.DialogInterface.OnDismissListener {
        final BindPhoneAct act;

        TokenExpiredDialogDismissListener(BindPhoneAct act) {
            this.act = act;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            BindPhoneAct.clearAlertDialog(this.act);
        }
    }

    /**
     * Routes both title buttons to onClose after a report; only the fourth report argument
     * differs, 2 for back and 1 for the right button.
     */
    static final class CloseTitleClickListener implements TitleLayout.TitleClickListener {
        final BindPhoneAct activity;

        CloseTitleClickListener(BindPhoneAct activity) {
            this.activity = activity;
        }

        @Override
        public final void onBackClick() {
            if (this.activity.mAccountInfo != null) {
                String str = "";
                LoginReportUtil.report(1, this.activity.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.activity.mAccountInfo.loginType), 2, str);
            }
            // Goes through onClose, so the elapsedTime gate and the type-based exit apply to title
            // buttons as to the system back key.
            this.activity.onClose();
        }

        @Override
        public final void onRightClick() {
            if (this.activity.mAccountInfo != null) {
                String str = "";
                LoginReportUtil.report(1, this.activity.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.activity.mAccountInfo.loginType), 1, str);
            }
            this.activity.onClose();
        }
    }
}
