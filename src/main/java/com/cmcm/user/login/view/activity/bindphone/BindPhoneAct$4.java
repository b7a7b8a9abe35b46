package com.cmcm.user.login.view.activity.bindphone;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.util.AccountUtil;
import com.live.royal.R;

/**
 * 请求验证码结果
 */
final class BindPhoneAct$4 implements AsyncActionCallback {
    final BindPhoneAct bindPhoneAct;
    /**
     * 是否需要隐藏请求验证码按钮
     */
    final boolean hideCodeButton;

    BindPhoneAct$4(BindPhoneAct bindPhoneAct, boolean z) {
        this.bindPhoneAct = bindPhoneAct;
        this.hideCodeButton = z;
    }

    @Override
    public final void onResult(final int resultCode, final Object param) {
        this.bindPhoneAct.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                BindPhoneAct$4.this.bindPhoneAct.hideLoading();
                // Only 1 (success) and 2 (failure) are handled; other codes just end the loading.
                if (resultCode != 1) {
                    if (resultCode == 2) {
                        // Any failure stops the countdown and enables resend at once.
                        BindPhoneAct.access$7800(BindPhoneAct$4.this.bindPhoneAct);
                        if (param != null && (param instanceof CmRawObject)) {
                            int errorCode = -1;
                            Object ret = ((CmRawObject) param).asMap().get("ret");
                            if (ret instanceof String) {
                                // "ret" may arrive as a String or an Integer; a non-numeric string
                                // throws, and any other type leaves -1, which falls to the default
                                // message.
                                errorCode = Integer.parseInt((String) ret);
                            } else if (ret instanceof Integer) {
                                errorCode = ((Integer) ret).intValue();
                            }
                            if (BindPhoneAct$4.this.bindPhoneAct.mAccountInfo != null) {
                                LoginReportUtil.report(3, BindPhoneAct$4.this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(BindPhoneAct$4.this.bindPhoneAct.mAccountInfo.loginType), 0, String.valueOf(errorCode));
                            }

                            switch (errorCode) {
                                case 4035:// token过期了，到时用户要重新登录
                                    // Shows the re-login prompt instead of the inline tip.
                                    BindPhoneAct.access$7900(BindPhoneAct$4.this.bindPhoneAct);
                                    return;
                                case 12001:
                                case 12021:// 手机号无效
                                    BindPhoneAct.access$7500(BindPhoneAct$4.this.bindPhoneAct,
                                            BindPhoneAct$4.this.bindPhoneAct.getString(R.string.phone_format_error));
                                    return;
                                case 12007:// 手机被其他账号创建
                                    BindPhoneAct.access$7500(BindPhoneAct$4.this.bindPhoneAct,
                                            BindPhoneAct$4.this.bindPhoneAct.getString(R.string.phone_has_registered));
                                    return;
                                case 12028:// 手机已绑定
                                    BindPhoneAct.access$7500(BindPhoneAct$4.this.bindPhoneAct,
                                            BindPhoneAct$4.this.bindPhoneAct.getString(R.string.phone_has_bound));
                                    return;
                                default:
                                    BindPhoneAct.access$7500(BindPhoneAct$4.this.bindPhoneAct,
                                            BindPhoneAct$4.this.bindPhoneAct.getString(R.string.failed_to_get_verification_code));
                                    return;
                            }
                        }
                        // Reached when the failure carries no parseable response object.
                        BindPhoneAct.access$7500(BindPhoneAct$4.this.bindPhoneAct,
                                BindPhoneAct$4.this.bindPhoneAct.getString(R.string.failed_to_get_verification_code));
                    }
                    return;
                }
                // Only the first request switches to the code-entry layout; a resend is already on
                // it.
                if (BindPhoneAct$4.this.hideCodeButton) {// 填写验证码
                    BindPhoneAct.access$7600(BindPhoneAct$4.this.bindPhoneAct);
                }
                // Clears any earlier digits, then starts a new 60 s countdown.
                BindPhoneAct$4.this.bindPhoneAct.mIdentifyingCodeView.clear();
                BindPhoneAct.access$7700(BindPhoneAct$4.this.bindPhoneAct);
                // Uses the number stored in access$7200, so the hint matches the number the code
                // was sent to.
                String account = AccountUtil.formatNumberWithCode(BindPhoneAct$4.this.bindPhoneAct.mAccountInfo.countryCode, BindPhoneAct$4.this.bindPhoneAct.mAccountInfo.mobile);
                BindPhoneAct$4.this.bindPhoneAct.mHintText.setText(BindPhoneAct$4.this.bindPhoneAct.getString(R.string.send_sms_hint, account));
            }
        });
    }
}
