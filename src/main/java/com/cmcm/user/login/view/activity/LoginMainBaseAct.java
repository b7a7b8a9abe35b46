/*
 * Drives the login screen: it binds the views, builds the login-channel buttons from
 * LoginChannel.getChannel(), picks between a new-user panel and a returning-user panel, and shows
 * whichever status dialog the loginStatusFlags bits call for. Subclasses are expected to call
 * onFallback first (it assigns the layouts, backImg and bgPicture), then onFirstLoad,
 * initAnimators and setBackgroundImage, which use those fields, and onReplay for dialogs and
 * device checks. Clicks on any channel button end in onLoginChannelClick, which does nothing here
 * and is meant to be overridden. EventBus and the privacy-authorize listener tie the screen to
 * outside events: a login-status result rebuilds the buttons, and authorization runs the device
 * check and fetches tmxId.
 */
package com.cmcm.user.login.view.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.http.check.HostCheckManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.AboutWebViewActivity;
import com.cmcm.cmlive.activity.DeepLinkChecker;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.notification.ActivityAct;
import com.cmcm.notification.LocalPicPushMgr;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.model.CheckLoginStatusMessage;
import com.cmcm.user.login.model.LoginChannel;
import com.cmcm.user.login.model.LoginConfig;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ForbidDevPresenter;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.LoginUtil;
import com.cmcm.user.login.view.ui.ForbidUserDialog;
import com.cmcm.user.login.view.ui.LoginItemView;
import com.cmcm.user.login.view.ui.LoginRewardTipDialog;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.PressAlphaImageView;
import com.cmcm.view.ServerImageView;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import android.content.DialogInterface;

/**
 * 登录主界面
 */
public class LoginMainBaseAct extends LoginBaseAct implements Commons.OnAuthorizeListener{
    /**
     * Tag for LogHelper output; it is taken from LoginMainAct's class name rather than this class.
     */
    protected static final String logTag = LoginMainAct.class.getCanonicalName();
    ///默认的登录icon资源，从左往右依次是：facebook、twitter、google、phone、instagram、email、line
    protected static final int [] loginIconRes = new int[]{R.drawable.ic_facebook_small_white, R.drawable.ic_twitter_small_white, R.drawable.ic_google_small_white, R.drawable.ic_phone_small_white, R.drawable.ic_ins_small_white, R.drawable.ic_email_small_white, R.drawable.ic_line_login_exist};
    //默认的登录背景资源，从左往右依次是：facebook、twitter、google、phone、instagram、email、line
    protected static final int [] loginBgRes = new int[]{R.drawable.bg_facebook_login_btn, R.drawable.bg_twitter_login_btn, R.drawable.bg_google_login_btn, R.drawable.bg_phone_login_btn, R.drawable.bg_ins_login_btn, R.drawable.bg_email_login_btn, R.drawable.bg_line_login_btn};
    /**
     * Holds full-width LoginItemView rows built from the channel's bigButtons list.
     */
    protected LinearLayout topLoginLayout;     //大图标登录区域
    protected LinearLayout dividerLayout;   //分割线
    /**
     * Holds the 40dp icon row; it is rebuilt by refreshLoginChannels in its collapsed form and by
     * refreshBottomLoginIcons in its expanded form.
     */
    protected LinearLayout bottomLoginLayout;  //小图标登录区域

    protected RoundImageView avatarImg;

    protected boolean autoLogin = true;
    
    protected ValueAnimator slideInAnimator;    
    
    protected ValueAnimator slideOutAnimator;
    /**
     * The channel configuration last read by refreshLoginChannels; refreshBottomLoginIcons returns
     * early while it is still null.
     */
    private LoginChannel loginChannel;
    private TextView loginTipsTxt;

    protected Dialog pendingDialog;
    
    protected Dialog loginDialog;

    protected ForbidUserDialog forbidUserDialog;

    private TextView privacyTxt;
    private TextView existUserPrivacyTxt;
    
    /**
     * Decides in onFirstLoad which panel is shown; when it is null, the new-user panel is always
     * used.
     */
    protected AccountInfo accountInfo;

    protected ViewGroup newUserLayout;
    
    protected ViewGroup existUserLayout;
    
    protected ViewGroup loginChannelLayout;

    protected ImageView backImg;    

    /**
     * Bit field read by onReplay: bit 0x1 restores the session on its own, and bits 0x10, 0x20,
     * 0x40 and 0x200 are checked in that order, so only the first one set produces a dialog or
     * toast.
     */
    protected int loginStatusFlags;

    protected TextView otherAccountsTxt;
    
    /**
     * Source of the text and status for the forbid dialog; onReplay writes the suffixed message
     * back into its reason field.
     */
    protected UserForbidBO userForbidInfo;
    
    protected ServerImageView bgPicture;

    protected long timestamp;
    
    protected boolean isLoginRunning = false;
    
    protected boolean isRewardShown = false;
    
    protected boolean forbidDevInitDone = false;
    
    protected ForbidDevPresenter forbidDevPresenter;
    
    protected String forbidTips = "";
    
    protected AbstractLoginRunner loginRunner;
    
    /**
     * Filled about one second after onAuthorized runs, on a background thread, so it stays null
     * until then.
     */
    public String tmxId;
    /**
     * Set only while a reward dialog is showing; onReplay builds a new one only when this is null,
     * so the dismiss listener must clear it.
     */
    LoginRewardTipDialog rewardTipDialog;

    /**
     * Called from the dismiss listener so that a later onReplay can build and show the reward
     * dialog again. It always returns null.
     */
    static LoginRewardTipDialog clearRewardTipDialog(LoginMainBaseAct act) {
        act.rewardTipDialog = null;
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventMainThread to receive CheckLoginStatusMessage.Result;
        // onDestroy removes it.
        EventBus.getDefault().register(this);
        Commons.requestAuthorize(LoginMainBaseAct.this, new Commons.OnAuthorizeListener() {
            @Override
            public void onAuthorized() {
                // The deep-link check runs off the main thread and only when DeepLinkChecker
                // already holds an activity.
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        DeepLinkChecker checker = DeepLinkChecker.getInstance();
                        if (checker.activity != null) {
                            checker.checkFromDeepLink(checker.activity);
                        }
                    }
                });
            }
        });
        // Cleared on every create; onReplay sets it to true once it shows the reward dialog.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("has_show_login_reward_dialog", false);
    }

    protected final void onReplay() {
        // Runs first, before any flag is read.
        loadPageFrom();
        // Checked on its own, so the session is restored even when one of the dialog bits below is
        // also set.
        if((loginStatusFlags & 0x1) != 0){
            AbstractLoginRunner.restoreSession(this);
        }
        if((loginStatusFlags & 0x10) != 0){
            // A failed-login dialog that is already showing is reused rather than stacked.
            if(loginDialog == null || !loginDialog.isShowing()) {
                String failTips = getString(R.string.sign_another) + " (living)";
                loginDialog = DialogUtils.showLoginFailedDialog(this, failTips);
                loginDialog.show();
            }
        }else if((loginStatusFlags & 0x20) != 0){
            // The forbid dialog is skipped while a login dialog is showing or when there is no
            // forbid info.
            if((loginDialog != null && loginDialog.isShowing()) || userForbidInfo == null) {

            }else {
                // Starts with the default text; a non-empty reason from userForbidInfo replaces
                // it.
                String tips = BloodEyeApplication.getInstance().getString(R.string.account_forbid_default_tips);
                if (!TextUtils.isEmpty(userForbidInfo.reason)) {
                    tips = userForbidInfo.reason;
                }
                if (!TextUtils.isEmpty(tips)) {
                    // Any earlier forbid dialog is dismissed first, so at most one is held.
                    if (forbidUserDialog != null) {
                        forbidUserDialog.dismiss();
                        forbidUserDialog = null;
                    }
                    // The SDK string is added in parentheses, and the result is written back to
                    // userForbidInfo.reason so that the dialog gets the suffixed text.
                    tips = tips + "(" + Commons.getSdkString() + ")";
                    userForbidInfo.reason = tips;
                    // A status of zero or less falls back to 1; for example, a status of 0 shows
                    // the dialog with 1, and a status of 3 is passed as 3.
                    int status = 1;
                    if(userForbidInfo.status > 0){
                        status = userForbidInfo.status;
                    }
                    forbidUserDialog = new ForbidUserDialog(this, userForbidInfo, status);
                    forbidUserDialog.show();
                }
            }
        }else if((loginStatusFlags & 0x40) != 0){
            //show failed dialog
            if(loginDialog == null || !loginDialog.isShowing()) {
                String failTips = getString(R.string.sign_another) + " (error)";
                loginDialog = DialogUtils.showLoginFailedDialog(this, failTips);
                loginDialog.show();
            }
        }else if((loginStatusFlags & 0x200) != 0){
            showToastRes(R.string.token_expire_hint);
        }
        else if (Commons.isPrivacyAuthorized() && LocalPicPushMgr.isSpecialRegion()) {
            // The reward dialog is suppressed on a first run, in mode 2, or once a login has
            // happened, unless loginFrom is 13, which always lets it through.
            if (loginFrom != 13 && (BloodEyeApplication.getInstance().isFirstRun() || BloodEyeApplication.getInstance().mode == 2
                    || LocalPicPushMgr.getInstance().hasLoggedIn())) {
                //不弹奖励框
            } else {
                // Guards against a second dialog while one is still held; the dismiss listener
                // resets the field.
                if (rewardTipDialog == null) {
                    rewardTipDialog = new LoginRewardTipDialog(this, 1);
                    rewardTipDialog.dialogClickListener = new RewardTipConfirmListener(this);
                    rewardTipDialog.setOnDismissListener(new RewardTipDismissListener(this));
                    rewardTipDialog.show();
                    //弹过弹框设一个标识符
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("has_show_login_reward_dialog", true);
                    LoginReportUtil.reportRewardDialog(1, 1);
                }
            }
        }
        // Without authorization the device check is deferred: this activity registers as a
        // listener, and onAuthorized later runs onClose.
        if(Commons.isPrivacyAuthorized()){
            onClose();
        }else {
            Commons.addAuthorizeListener(this);
        }
        // Runs on every call and replaces the current account with a fresh AccountInfo.
        AccountManager.getInstance().setCurrentAccount(new AccountInfo());
    }
    
    /**
     * Runs the logged-out pre-init and then the device status check each time it is called; the
     * presenter is created once and reused.
     */
    private void onClose() {
        onReplay2();
        if(forbidDevPresenter == null){
            forbidDevPresenter = new ForbidDevPresenter();
        }
        forbidDevPresenter.checkDeviceStatus();
        
        if(!forbidDevInitDone){
            forbidDevInitDone = true;
        }
    }

    /**
     * Does nothing while an account is logged in; otherwise it sends the "preInit" call through a
     * ShareMgr built with null and 0.
     */
    private static void onReplay2() {
        if(!AccountManager.getInstance().isLoggedIn()){
            ShareMgr shareMgr = new ShareMgr(null, 0);
            shareMgr.dispatchJsCall("preInit");
        }
    }

    /**
     * Assigns newUserLayout, backImg and bgPicture, which onFirstLoad and setBackgroundImage use,
     * so it has to run before them.
     */
    protected final void onFallback(){

        bgPicture = (ServerImageView) this.findViewById(R.id.bg_picture);
        backImg = (ImageView) this.findViewById(R.id.img_back);
        loginTipsTxt = (TextView) this.findViewById(R.id.txt_login_tips);
        // Underlines the tips link and keeps its text antialiased.
        loginTipsTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginTipsTxt.getPaint().setAntiAlias(true);
        loginTipsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAct.launchWithUrl(LoginMainBaseAct.this,LoginUtil.getLoginTipsTarget(),false);
            }
        });
        newUserLayout  = (ViewGroup) this.findViewById(R.id.layout_new_user);
        topLoginLayout = (LinearLayout) this.findViewById(R.id.top_login_layout);
        dividerLayout = (LinearLayout) this.findViewById(R.id.divider_layout);
        bottomLoginLayout = (LinearLayout) this.findViewById(R.id.bottom_login_layout);
        privacyTxt = (TextView) this.findViewById(R.id.privacy_txt);
        existUserPrivacyTxt = (TextView) this.findViewById(R.id.exist_user_privacy_txt);
        // Both policy views are filled; setPolicyText returns at once for a view the layout does
        // not have.
        setPolicyText(privacyTxt);
        setPolicyText(existUserPrivacyTxt);
        // Needs topLoginLayout, bottomLoginLayout and dividerLayout, which are assigned just
        // above.
        refreshLoginChannels();
    }
    
    /**
     * Puts the two policy terms into the login_policy_tip format string and makes each one a link
     * that opens AboutWebViewActivity with code 1 or 3.
     */
    private void setPolicyText(TextView privacyTxt){
        if(privacyTxt == null){
            return;
        }
        ForegroundColorSpan colotNormal = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
        String policyTerm = getString(R.string.policy_login_term_of_service);
        String policyPrivacy = getString(R.string.policy_login_privacy_policy);
        String allPolicyStr = getString(R.string.login_policy_tip, policyTerm, policyPrivacy);
        SpannableString policySpannableStr = new SpannableString(allPolicyStr);
        // The whole string gets opaque white first; the link spans below then set their own color
        // and underline.
        policySpannableStr.setSpan(colotNormal, 0, allPolicyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf finds only the first match; if a translation drops the term, that part stays
        // plain text with no link.
        int termStart = allPolicyStr.indexOf(policyTerm);
        if(termStart >= 0){
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FFFFFFFF"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    AboutWebViewActivity.startWebViewActivity(BloodEyeApplication.getInstance(), 1);
                }
            };
            policySpannableStr.setSpan(span, termStart, termStart + policyTerm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int privacyStart = allPolicyStr.indexOf(policyPrivacy);
        if(privacyStart >= 0){
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FFFFFFFF"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    AboutWebViewActivity.startWebViewActivity(BloodEyeApplication.getInstance(), 3);
                }
            };
            policySpannableStr.setSpan(span, privacyStart, privacyStart + policyPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        // ClickableSpan only gets clicks once LinkMovementMethod is set, and the transparent
        // highlight hides the tap background.
        privacyTxt.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTxt.setHighlightColor(getResources().getColor(R.color.transparent));
        privacyTxt.setText(policySpannableStr);
    }

    /**
     * Rebuilds both button areas from LoginChannel.getChannel(), so it also resets an expanded
     * icon row to its collapsed form with a single "more" icon.
     */
    private void refreshLoginChannels() {
        //1. 先加载配置
        loginChannel = LoginChannel.getChannel();
        ArrayList<LoginConfig> topList = loginChannel.bigButtons;
        // Views are cleared before being added, so repeated calls do not duplicate buttons.
        topLoginLayout.removeAllViews();
        for (int i=0; i<topList.size(); i++){
            final LoginConfig config = topList.get(i);
            LoginItemView view = new LoginItemView(this);
            LinearLayout.LayoutParams layoutParams = createFullWidthParams();
            view.setLayoutParams(layoutParams);
            view.setData(config);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button passes its own config.type; the final local copy keeps a
                    // separate config for each listener.
                    onLoginChannelClick(config.type);
                }
            });
            topLoginLayout.addView(view);
        }

        ArrayList<LoginConfig> smallList = loginChannel.smallButtons;
        ArrayList<LoginConfig> moreList = loginChannel.hiddenButtons;
        bottomLoginLayout.removeAllViews();
        int width = DimenUtils.getScreenWidth();
        // The hidden buttons count as a single slot, which is the "more" icon.
        int itemCount = smallList.size() + (moreList.size()>0?1:0);
        float remainWidth = width-DimenUtils.dpToPx(40)*itemCount-0;
        // Icons take a margin on both sides and the row gets the same padding at both ends. For
        // example, with a width of 1080 px, 40dp equal to 120 px and 5 slots: remaining width =
        // 1080 - 600 = 480 and margin = 480 / 12 = 40, so 5*120 + 10*40 + 2*40 = 1080 fills the
        // row.
        float margin = remainWidth*1f/((itemCount+1)*2);
        // When the icons are wider than the screen the margin would be negative, so it is replaced
        // by 8dp.
        if(margin < 0){
            margin = DimenUtils.dpToPx(8);
        }
        for (int i=0; i<smallList.size(); i++){
            PressAlphaImageView imageView = new PressAlphaImageView(this);
            imageView.setLayoutParams(createIconParams((int) margin));
            final LoginConfig config = smallList.get(i);
            imageView.setImageResource(config.smallIcon);
            imageView.setContentDescription(config.name);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginChannelClick(config.type);
                }
            });
            bottomLoginLayout.addView(imageView);
        }

        if(moreList.size() > 0){
            PressAlphaImageView moreImgView = new PressAlphaImageView(this);
            moreImgView.setLayoutParams(createIconParams((int) margin));
            moreImgView.setImageResource(R.drawable.login_icon_big_more);
            moreImgView.setContentDescription(getString(R.string.signin_more));
            moreImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands the row in place so that every hidden channel appears as its own
                    // icon.
                    refreshBottomLoginIcons();
                }
            });
            bottomLoginLayout.addView(moreImgView);
        }

        bottomLoginLayout.setPaddingRelative((int) margin, 0, (int) margin, 0);
        // The divider shows only when there is at least one top button and at least one bottom
        // icon.
        dividerLayout.setVisibility((smallList.isEmpty() && moreList.isEmpty())||topList.isEmpty()?View.GONE:View.VISIBLE);
    }

    private static LinearLayout.LayoutParams createFullWidthParams() {
        // Rows are 48dp tall with 30dp side margins and 8dp above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(48));
        params.setMarginStart(DimenUtils.dpToPx(30));
        params.setMarginEnd(DimenUtils.dpToPx(30));
        params.topMargin = DimenUtils.dpToPx(8);
        params.bottomMargin = DimenUtils.dpToPx(8);
        return params;
    }

    /**
     * Makes a 40dp square icon; the margin goes on both the start and end sides.
     */
    private static LinearLayout.LayoutParams createIconParams(int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dpToPx(40), DimenUtils.dpToPx(40));
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        return params;
    }

    /**
     * Called on the main thread by EventBus after the onCreate registration; it is ignored once
     * the activity is finishing or destroyed.
     */
    public void onEventMainThread(CheckLoginStatusMessage.Result result){
       if (isFinishing() || isDestroyed()){
            return;
        }
        refreshLoginChannels();
    }

    /**
     * Chooses between the returning-user panel and the new-user panel. It relies on backImg and
     * newUserLayout from onFallback, and the back click relies on slideInAnimator from
     * initAnimators.
     */
    protected final void onFirstLoad(){
        existUserLayout = (ViewGroup) this.findViewById(R.id.layout_exist_user);
        avatarImg = (RoundImageView) this.findViewById(R.id.img_avatar);
        loginChannelLayout = (ViewGroup) findViewById(R.id.layout_login_channel);
        otherAccountsTxt = (TextView) this.findViewById(R.id.txt_other_accounts);

        ImageView imgLogo = (ImageView) this.findViewById(R.id.img_login_channel_logo);
        TextView txtUserName = (TextView) this.findViewById(R.id.txt_user_name);
        if(backImg != null) {
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both panels are made visible before the slide, so one can move out while the
                    // other moves in.
                    existUserLayout.setVisibility(View.VISIBLE);
                    newUserLayout.setVisibility(View.VISIBLE);
                    slideInAnimator.start();
                }
            });
        }
        // The returning-user panel is used only when loginFrom is 11, accountInfo is present, and
        // its login type is not 100 and passes isValidType; every other case gets the new-user
        // panel.
        if(loginFrom != 11 || accountInfo == null || accountInfo.loginType.type == 100 ||
                !ILoginRunner.LOGIN_TYPE.isValidType(accountInfo.loginType.type)){
            newUserLayout.setVisibility(View.VISIBLE);
            existUserLayout.setVisibility(View.GONE);
            backImg.setVisibility(View.GONE);
            HostCheckManager hostCheckManager = HostCheckManager.INSTANCE;
            // The host-check toast is attached to the container of the panel that is shown.
            HostCheckManager.INSTANCE.attachToast(BloodEyeApplication.getInstance(), (FrameLayout) this.findViewById(R.id.layout_host_check));
            new BaseTracerImpl("kewl_20005").putString("kid","1").report();
        }else{
            newUserLayout.setVisibility(View.GONE);
            existUserLayout.setVisibility(View.VISIBLE);
            backImg.setVisibility(View.VISIBLE);

            avatarImg.loadImage(accountInfo.face, R.drawable.default_icon);
            avatarImg.setVirefiedImg(accountInfo.wornBadge);
            txtUserName.setText(accountInfo.nickname);
            HostCheckManager hostCheckManager = HostCheckManager.INSTANCE;
            HostCheckManager.INSTANCE.attachToast(BloodEyeApplication.getInstance(), (FrameLayout) this.findViewById(R.id.layout_host_check_exist_user));
            // Each type picks the same index in loginIconRes and loginBgRes; for example, 104 uses
            // index 3 for both. The background id is also stored as a tag on the channel layout
            // and on the avatar.
            switch (accountInfo.loginType.type){    //修改UI
                case 101:
                    imgLogo.setImageResource(loginIconRes[0]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[0]);
                    loginChannelLayout.setTag(loginBgRes[0]);
                    avatarImg.setTag(loginBgRes[0]);
                    break;
                case 103:
                    imgLogo.setImageResource(loginIconRes[1]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[1]);
                    loginChannelLayout.setTag(loginBgRes[1]);
                    avatarImg.setTag(loginBgRes[1]);
                    break;
                case 102:
                    imgLogo.setImageResource(loginIconRes[2]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[2]);
                    loginChannelLayout.setTag(loginBgRes[2]);
                    avatarImg.setTag(loginBgRes[2]);
                    // Only type 102 also changes the user name color, to dark grey.
                    txtUserName.setTextColor(Color.parseColor("#333333"));
                    break;
                case 104:
                    imgLogo.setImageResource(loginIconRes[3]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[3]);
                    loginChannelLayout.setTag(loginBgRes[3]);
                    avatarImg.setTag(loginBgRes[3]);
                    break;
                case 105:
                    imgLogo.setImageResource(loginIconRes[4]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[4]);
                    loginChannelLayout.setTag(loginBgRes[4]);
                    avatarImg.setTag(loginBgRes[4]);
                    break;
                case 108:
                    imgLogo.setImageResource(loginIconRes[5]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[5]);
                    loginChannelLayout.setTag(loginBgRes[5]);
                    avatarImg.setTag(loginBgRes[5]);
                    break;
                case 110:
                    imgLogo.setImageResource(loginIconRes[6]);
                    loginChannelLayout.setBackgroundResource(loginBgRes[6]);
                    loginChannelLayout.setTag(loginBgRes[6]);
                    avatarImg.setTag(loginBgRes[6]);
                    break;
                // An unknown type leaves the default logo and background; it is logged, and it
                // throws only in a DEBUG build.
                default:
                    LogHelper.d(logTag, "error login type : " + accountInfo.loginType.type);
                    if(CommonConflict.DEBUG){
                        throw new IllegalArgumentException("error login type : " + accountInfo.loginType.type);
                    }
            }
        }
    }

    /**
     * Empty hook that receives the config.type of whichever channel button was tapped.
     */
    protected void onLoginChannelClick(int loginChannel) {}

    /**
     * Builds two 250 ms slides that move the panels horizontally by BloodEyeApplication.cachedTime
     * pixels.
     */
    protected final void initAnimators(){
        slideInAnimator = ValueAnimator.ofInt(-(int)BloodEyeApplication.cachedTime, 0).setDuration(250);
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Slide-in keeps the two panels one offset apart. With an offset of 1080: at the
                // start the existing-user panel is at -1080 and the new-user panel at 0; at the
                // end they are at 0 and 1080.
                existUserLayout.setX((int) animation.getAnimatedValue());
                newUserLayout.setX((int) animation.getAnimatedValue() + BloodEyeApplication.cachedTime);
            }
        });
        slideInAnimator.setInterpolator(new LinearInterpolator());
        
        // The reverse slide moves the new-user panel in from the right and the existing-user panel
        // out to the left. It sets no interpolator, so ValueAnimator's default easing applies
        // instead of the linear one.
        slideOutAnimator = ValueAnimator.ofInt((int)BloodEyeApplication.cachedTime, 0).setDuration(250);
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                newUserLayout.setX((int) animation.getAnimatedValue());
                existUserLayout.setX((int) animation.getAnimatedValue() - BloodEyeApplication.cachedTime);
            }
        });
    }

    /**
     * Needs bgPicture from onFallback; the image is chosen by whether the ISO country code counts
     * as Middle East.
     */
    protected final void setBackgroundImage(){
        if(GlobalEnv.isMiddleEastCountry(GlobalEnv.getIsoCountryCode())){
            bgPicture.setImageResource(R.drawable.login_for_middle_east_bg);
        }else{
            bgPicture.setImageResource(R.drawable.login_bg);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the listener added in onReplay when privacy was not yet authorized.
        Commons.removeAuthorizeListener(this);
    }

    @Override
    public final void onAuthorized() {
        onClose();
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                tmxId = TmxUtils.getSessionId();
            }
        },1000);
    }

    /***刷更多按钮配置*/
    protected final void refreshBottomLoginIcons() {
        // Both reports are sent before the null check, so a tap is reported even when no
        // configuration has loaded yet.
        SensorsTracerUtils.trackLoginSimple((byte) 2, SensorsTracerUtils.toLoginTypeCode(9));
        LoginReportUtil.reportLoginClick(8, 1);
        if (loginChannel == null) {
            return;
        }
        ArrayList<LoginConfig> smallList = loginChannel.smallButtons;
        ArrayList<LoginConfig> moreList = loginChannel.hiddenButtons;
        // The row is hidden only when both lists are empty.
        if ((smallList.isEmpty() && moreList.isEmpty())) {
            bottomLoginLayout.setVisibility(View.GONE);
        } else {
            bottomLoginLayout.setVisibility(View.VISIBLE);
        }
        bottomLoginLayout.removeAllViews();
        int width = DimenUtils.getScreenWidth();
        // Unlike the collapsed layout, every hidden button counts; for example, 3 small and 2
        // hidden give 5 icons and the same spacing formula.
        int itemCount = smallList.size() + moreList.size();
        float remainWidth = width-DimenUtils.dpToPx(40)*itemCount-0;
        float margin = remainWidth*1f/((itemCount+1)*2);
        if(margin < 0){
            margin = DimenUtils.dpToPx(8);
        }
        for (int i=0; i<smallList.size(); i++){
            PressAlphaImageView imageView = new PressAlphaImageView(this);
            imageView.setLayoutParams(createIconParams((int) margin));
            final LoginConfig config = smallList.get(i);
            imageView.setImageResource(config.smallIcon);
            imageView.setContentDescription(config.name);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginChannelClick(config.type);
                }
            });
            bottomLoginLayout.addView(imageView);
        }
        // Hidden channels are appended after the small ones and take the place of the "more" icon.
        for (int i=0; i<moreList.size(); i++) {
            PressAlphaImageView imageView = new PressAlphaImageView(this);
            imageView.setLayoutParams(createIconParams((int) margin));
            final LoginConfig config = moreList.get(i);
            imageView.setImageResource(config.smallIcon);
            imageView.setContentDescription(config.name);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginChannelClick(config.type);
                }
            });
            bottomLoginLayout.addView(imageView);
        }
        bottomLoginLayout.setPaddingRelative((int) margin, 0, (int) margin, 0);
    }

    /**
     * Opens the phone login screen with the activity's loginFrom and reports the click when the
     * reward dialog's confirm action is used.
     */
    static final class RewardTipConfirmListener implements LoginRewardTipDialog.OnDialogClickListener
    {
        final LoginMainBaseAct activity;

        RewardTipConfirmListener(LoginMainBaseAct loginmainbaseact)
        {
            activity = loginmainbaseact;
        }

        @Override
        public final void onDialogClick() {
            PhoneAct.start(activity, activity.loginFrom);
            LoginReportUtil.reportLoginClick(10, 1);
            LoginReportUtil.reportRewardTip(1, 2);
        }
    }

    /**
     * Dismissing the dialog hands control back to the activity through its clearRewardTipDialog method.
     */
    static final class RewardTipDismissListener implements DialogInterface.OnDismissListener
    {
        final LoginMainBaseAct activity;

        RewardTipDismissListener(LoginMainBaseAct loginmainbaseact)
        {
            activity = loginmainbaseact;
        }

        @Override
        public final void onDismiss(DialogInterface dialoginterface) {
            // Clearing the field lets the next onReplay build and show a new reward dialog.
            LoginMainBaseAct.clearRewardTipDialog(activity);
        }
    }
}
