package com.cmcm.user.login.view.activity.bindphone;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.live.royal.R;

/**
 * 验证码输入完成，绑定手机号的结果
 */
final class BindPhoneAct$14 implements AsyncActionCallback {
    final BindPhoneAct bindPhoneAct;

    BindPhoneAct$14(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public final void onResult(final int resultCode, final Object param) {
        // The callback may arrive off the main thread; view updates are posted.
        this.bindPhoneAct.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                BindPhoneAct$14.this.bindPhoneAct.hideLoading();
                // 1 is success and 2 is failure; other codes only hide the loading.
                if (resultCode == 1) {
                    BindPhoneAct.access$7400(BindPhoneAct$14.this.bindPhoneAct);
                    return;
                }
                if (resultCode == 2) {
                    // Clears the input so the user can type the code again.
                    BindPhoneAct$14.this.bindPhoneAct.mIdentifyingCodeView.clear();
                    if (param != null && (param instanceof CmRawObject)) {
                        int errorCode = -1;
                        Object obj = ((CmRawObject) param).asMap().get("ret");
                        if (obj instanceof String) {
                            // "ret" may arrive as a String or an Integer; a non-numeric string
                            // throws here, and any other type leaves -1.
                            errorCode = Integer.parseInt((String) obj);
                        } else if (obj instanceof Integer) {
                            errorCode = ((Integer) obj).intValue();
                        }
                        if (BindPhoneAct$14.this.bindPhoneAct.mAccountInfo != null) {
                            LoginReportUtil.report(3, BindPhoneAct$14.this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(BindPhoneAct$14.this.bindPhoneAct.mAccountInfo.loginType), 0, String.valueOf(errorCode));
                        }
                        switch (errorCode) {
                            // Only a wrong code gets its own message; every other code, -1
                            // included, shows the generic server error.
                            case 12102:// 验证码错误
                                BindPhoneAct.access$7500(BindPhoneAct$14.this.bindPhoneAct,
                                        BindPhoneAct$14.this.bindPhoneAct.getString(R.string.login_code_error));
                                break;
                            default:
                                BindPhoneAct.access$7500(BindPhoneAct$14.this.bindPhoneAct,
                                        BindPhoneAct$14.this.bindPhoneAct.getString(R.string.login_server_error));
                                break;
                        }
                    } else {
                        BindPhoneAct.access$7500(BindPhoneAct$14.this.bindPhoneAct,
                                BindPhoneAct$14.this.bindPhoneAct.getString(R.string.login_server_error));
                    }
                    BindPhoneAct$14.this.bindPhoneAct.mIdentifyingCodeView.showStatus(false);
                }
            }
        });
    }
}
