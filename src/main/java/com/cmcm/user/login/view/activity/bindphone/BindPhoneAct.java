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

/**
 * Screen that binds a phone number to the current account: request an SMS code, enter it, then
 * save the binding. mLoginType 1 comes from start() and forwards to FillInfoAct on close; 2 comes
 * from startForResult() and returns RESULT_CANCELED on close.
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
     * Only clears mAlertDialog and always returns null; used from the dialog's dismiss listener so
     * a later token-expiry prompt can build a new dialog.
     */
    static MyAlertDialog access$7100(BindPhoneAct act) {
        act.mAlertDialog = null;
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_phone);

        // Must run before the title setup below, which branches on mLoginType read from the
        // intent.
        loadPageFrom();

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.layout_title);
        titleLayout.setTitleClickListener(new BindPhoneActClosure9(this));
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
        mAccountLayout.setOnPhoneListener(new BindPhoneAct$10(this));
        mAccountLayout.setPasswordLayoutVisibility(View.GONE);
        // Hides any loading shown while the page opened, after a 200 ms delay.
        mainHandler.postDelayed(new BindPhoneAct$11(this), 200L);
        Pair<String, String> countryPair = SimUtils.getSimCountry();
        mAccountLayout.setCountryName(countryPair.first);
        mAccountLayout.setCountryCode(countryPair.second);

        mCodeButton = (TextView) findViewById(R.id.txt_get_code);
        // Stays disabled until the phone listener reports a valid number through onValidChanged.
        mCodeButton.setEnabled(false);
        mCodeButton.setOnClickListener(new BindPhoneAct$5(this));

        mResendButton = (TextView) findViewById(R.id.txt_resend);
        mResendButton.setEnabled(false);
        mResendButton.setOnClickListener(new BindPhoneAct$6(this));

        mFillCodeLayout = (LinearLayout) findViewById(R.id.layout_fill_code);

        mIdentifyingCodeView = (IdentifyingCodeView) findViewById(R.id.view_code);
        mIdentifyingCodeView.setEtSize(DimenUtils.dpToPx(48.0F));
        mIdentifyingCodeView.setInputCompleteListener(new BindPhoneAct$12(this));

        // Assumes a current account exists; mAccountInfo may still be null, which is why the
        // reports below check it.
        mAccountInfo = AccountManager.getInstance().getCurrentAccount();
        if (mAccountInfo != null) {
            LoginReportUtil.report(2, mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(mAccountInfo.loginType), 0, "");
        }
        // Taps on these views keep the soft keyboard open.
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
            // Restores the page type so onClose and the reports keep the same branch after the
            // system recreates the page.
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
        if (mAccountInfo != null) {
            LoginReportUtil.report(1, mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(mAccountInfo.loginType), 2, "");
        }
        onClose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 2305 is the request code used for the country picker result.
            case 2305:// 选择国家的返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String countryCode = bundle.getString("country_code_key");
                        String countryName = bundle.getString("country_name_key");
                        // The previous country is kept unless both code and name came back
                        // non-empty.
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
            mLoginType = intent.getIntExtra("LOGIN_PARAM_TYPE", 1);
        }
        return super.loadPageFrom();
    }

    /**
     * 界面关闭
     */
    final void onClose() {
        // Debounce: a repeat tap is dropped while Commons.checkValue accepts the last elapsedTime.
        if (Commons.checkValue(elapsedTime)) return;
        elapsedTime = System.currentTimeMillis();
        // Any other mLoginType leaves the page open.
        if (mLoginType == 1) {
            FillInfoAct.start(BindPhoneAct.this, loginFrom);
        } else if (mLoginType == 2) {
            setResult(RESULT_CANCELED);
            finishWithBackwardTransition();
        }
    }

    public static void start(Context context, int positionId) {
        if (context == null) return;
        Intent intent = BaseActivity.createIntentWithPageFrom(context, BindPhoneAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_TYPE", 1);
        intent.putExtra("LOGIN_PARAM_FROM", positionId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity) {
        if (activity == null) return;
        Intent intent = BaseActivity.createIntentWithPageFrom(activity, BindPhoneAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_TYPE", 2);
        // Request code 1; on success the page finishes with RESULT_OK (-1).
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
                    mCountdownSeconds--;
                    if (mCountdownSeconds <= 0) {
                        mResendButton.setEnabled(true);
                        mResendButton.setText(getString(R.string.resent));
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
    static void access$7200(BindPhoneAct act, boolean hideCodeButton) {
        act.showLoading();
        act.mAccountInfo.countryCode = act.mAccountLayout.getCountryCode();
        act.mAccountInfo.mobile = act.mAccountLayout.getAccount();
        // hideCodeButton is true for the first request, which also swaps the button for the
        // code-entry layout, and false for a resend.
        PhoneLoginRunner.sendSmsCode(act.mAccountInfo, "1", new BindPhoneAct$4(act, hideCodeButton));
    }

    /**
     * 提交验证码，绑定手机号
     */
    static void access$7300(BindPhoneAct act) {
        act.showLoading();
        act.hideSoftInput();
        // The phone fields are copied again because the user may edit them after the code was
        // sent.
        act.mAccountInfo.countryCode = act.mAccountLayout.getCountryCode();
        act.mAccountInfo.mobile = act.mAccountLayout.getAccount();
        act.mAccountInfo.loginOrRegisterCode = act.mIdentifyingCodeView.getTextContent();
        PhoneLoginRunner.bindMobile(act.mAccountInfo, new BindPhoneAct$14(act));
    }

    /**
     * 绑定成功，保存账号信息
     */
    static void access$7400(BindPhoneAct act) {
        if (act.mAccountInfo != null) {
            LoginReportUtil.report(1, act.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(act.mAccountInfo.loginType), 5, "");
        }

        String countryCode = act.mAccountLayout.getCountryCode();
        String mobile = act.mAccountLayout.getAccount();

        SnsAccountBO snsAccountBO = new SnsAccountBO();
        snsAccountBO.snsName = SocialConst.SnsName.Phone.displayName;
        // The same formatted number is stored as both the id and the nickname.
        snsAccountBO.snsUid = ContactsManager.formatPhone(countryCode, mobile);
        snsAccountBO.userName = ContactsManager.formatPhone(countryCode, mobile);
        snsAccountBO.bindStatus = "1";
        snsAccountBO.uid = AccountManager.getInstance().getUserId();
        DBInstanceController.getSnsAcManager().save(BeanUtil.convertToPo(snsAccountBO));
        // Runs without waiting: the callback ignores the result, and the account is saved straight
        // away.
        SnsBindPresenter.getInstance().reportBind(act.mAccountInfo, snsAccountBO, new BindPhoneAct$2(act));
        AccountManager.getInstance().setCurrentAccount(act.mAccountInfo);

        act.mIdentifyingCodeView.showStatus(true);
        // The 500 ms delay leaves the success state visible before the page moves on or finishes.
        act.mainHandler.postDelayed(new BindPhoneAct$3(act), 500L);
    }

    /**
     * 显示错误提示
     */
    static void access$7500(BindPhoneAct act, String tip) {
        TextView textView = act.mInvalidTipView.getTipTv();
        textView.setText(tip);
        // Link movement lets links in the tip text be tapped; a transparent highlight hides the
        // press color.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(act.getResources().getColor(R.color.transparent));
        act.mInvalidTipView.show(RegisterInvalidTipView.TipType.NORMAL);
    }

    /**
     * 显示填写验证码的布局
     */
    static void access$7600(BindPhoneAct act) {
        act.mCodeButton.setVisibility(View.GONE);
        act.mFillCodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开始重发倒计时
     */
    static void access$7700(BindPhoneAct act) {
        // Stops any earlier countdown first so two timers can't decrement the same counter.
        if (act.mCountdownExecutor != null) {
            act.mCountdownExecutor.shutdownNow();
            act.mCountdownExecutor = null;
        }
        act.mCountdownExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("BindPhone"));
        // Set before scheduling: the first run, at delay 0, already decrements it.
        act.mCountdownSeconds = 60;
        act.mCountdownExecutor.scheduleAtFixedRate(act.mCountdownTask, 0L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止倒计时，恢复重发按钮
     */
    static void access$7800(BindPhoneAct act) {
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
    static void access$7900(BindPhoneAct act) {
        // Only one token-expiry dialog at a time; mAlertDialog is cleared on dismiss.
        if (act.mAlertDialog == null) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(act);
            builder.setMessage(R.string.bind_phone_invalid_token_tip);
            builder.setPositiveButton(R.string.bind_phone_invalid_token_btn, new BindPhoneActClosure7(act));
            act.mAlertDialog = builder.create();
            act.mAlertDialog.setOnDismissListener(new BindPhoneActClosure8(act));
            act.mAlertDialog.show();
        }
    }
}
