/*
 * A tracer that stamps each event with the user's login state. Logged-in users get logintype2 "1"
 * and their account id; others get "2" and the Android ID from InfoCommonImpl. setLoginKid also
 * sets kid from the account's login type code and returns this, so calls can be chained.
 */
package com.app.infoc;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class LoginBaseTracerImp extends BaseTracerImpl {
    public LoginBaseTracerImp(String name) {
        super(name);
    }

    private static final int LOGIN_KID_NOT_LOGIN = 4;//未登陆
    private static final int LOGIN_KID_FACEBOOK = 1;
    private static final int LOGIN_KID_GOOGLE = 2;
    private static final int LOGIN_KID_TWITER = 3;
    private static final int LOGIN_KID_PHONE = 5;
    private static final int LOGIN_KID_MAIL = 6;
    private static final int LOGIN_KID_WECHAT = 9;
    private static final int LOGIN_KID_ANONYMOUS = 10;

    public final BaseTracer setLoginKid() {
        if (AccountManager.getInstance().isLoggedIn()) {
            setValue("logintype2", "1");
            setValue("userid2", AccountManager.getInstance().getUserId());
        } else {
            setValue("logintype2", "2");
            setValue("userid2", InfoCommonImpl.getAndroidId());
        }

        int kid = LOGIN_KID_NOT_LOGIN;
        if(AccountManager.getInstance().isLoggedIn()) {
            // 104, 106 and 107 all map to 6, and 108 and 109 map to 9. Any unlisted code gets 4,
            // the same value as not logged in.
            switch (AccountManager.getInstance().getCurrentAccount().loginType.type) {
                case 101:
                    kid = LOGIN_KID_FACEBOOK; break;
                case 102:
                    kid = LOGIN_KID_TWITER; break;
                case 103:
                    kid = LOGIN_KID_GOOGLE; break;
                case 104:
                case 106:
                case 107:
                    kid = LOGIN_KID_MAIL; break;
                case 105:
                    kid = LOGIN_KID_PHONE; break;
                case 108:
                case 109:
                    kid = 9; break;
                case 110:
                    kid = LOGIN_KID_ANONYMOUS; break;
                default:
                    kid = LOGIN_KID_NOT_LOGIN; break;
            }
        }
        setIntValue("kid", kid);
        return this;
    }


}
