package com.cmcm.user.login.presenter.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.live.utils.ServerAddressUtils;

/**
 * The page the sign-in tip opens, and the reports of the sign-in result and of the dialogs shown
 * around sign-in (reminders, the policy prompt).
 */
public class LoginUtil {

    /**
     * The tip under the sign-in buttons opens the terms of service.
     */
    public static String getLoginTipsTarget() {
        return ServerAddressUtils.getTermsUrl();
    }

    /**
     * The result of a sign-in: the step, the result and the error code. The extra info of the
     * account (the third party's token) is not sent.
     */
    public static void reportLoginResult(int step, int result, String code, String extra) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_result");
        tracer.put("step", step);
        tracer.put("result", result);
        tracer.putString("code", code);
        tracer.putString("extra", "");
        tracer.report();
    }

    /**
     * An action on a dialog: its type (3 reminder, 5 policy), the action (1 shown, 2 agreed, 3
     * refused), the page it links to and the user.
     */
    public static void reportAction(int type, int action, String url, String uid) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_dialog");
        tracer.put("type", type);
        tracer.put("action", action);
        tracer.putString("url", url);
        tracer.putString("uid", uid);
        tracer.report();
    }
}
