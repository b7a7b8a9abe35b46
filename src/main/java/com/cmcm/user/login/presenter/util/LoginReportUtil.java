package com.cmcm.user.login.presenter.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.login.presenter.ILoginRunner;

/**
 * Reports the steps of the sign-in, bind-phone, e-mail and fill-info pages. Each method sends one
 * event whose fields are the values the page passes.
 */
public class LoginReportUtil {

    /**
     * The report value of a login type: its code less 100 (1 Facebook ... 10 LINE), 0 for none.
     */
    public static int getLoginTypeValue(ILoginRunner.LOGIN_TYPE loginType) {
        if (loginType == null || !ILoginRunner.LOGIN_TYPE.isValidType(loginType.type)) {
            return 0;
        }
        return loginType.type - 100;
    }

    /**
     * 1 for a man ("1"), 2 for a woman ("0"), 0 when unknown.
     */
    public static int getGenderType(String sex) {
        if ("1".equals(sex)) {
            return 1;
        }
        if ("0".equals(sex)) {
            return 2;
        }
        return 0;
    }

    /**
     * The sign-in prompt: action 1 shown and clicked, 2 the result, with its type.
     */
    public static void report(int action, int type) {
        report(action, type, "");
    }

    public static void report(int action, int type, String code) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_prompt");
        tracer.put("action", action);
        tracer.put("type", type);
        tracer.putString("code", code);
        tracer.report();
    }

    /**
     * The bind-phone page: the step, where it was opened from (1 sign-in, 2 other), the login type,
     * the result and the error code.
     */
    public static void report(int step, int from, int loginType, int result, String code) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_bindphone");
        tracer.put("step", step);
        tracer.put("source", from);
        tracer.put("logintype", loginType);
        tracer.put("result", result);
        tracer.putString("code", code);
        tracer.report();
    }

    public static void reportBindPhoneShow(int from, int loginType) {
        report(2, from, loginType, 0, "");
    }

    public static void reportBindPhoneClick(int from, int loginType) {
        report(1, from, loginType, 0, "");
    }

    /**
     * The fill-info page: the step, the source (1 third party, 3 other), the login type, the
     * result, and whether gender, avatar and birthday were changed (1 yes, 2 no) with the gender.
     */
    public static void reportFillInfo(int step, int source, int loginType, int result, int genderChanged,
                                      int avatarChanged, int gender, int birthdayChanged) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_fillinfo");
        tracer.put("step", step);
        tracer.put("source", source);
        tracer.put("logintype", loginType);
        tracer.put("result", result);
        tracer.put("gender_change", genderChanged);
        tracer.put("avatar_change", avatarChanged);
        tracer.put("gender", gender);
        tracer.put("birthday_change", birthdayChanged);
        tracer.report();
    }

    /**
     * The phone sign-in page: the page, the action and its result, and the kind of account.
     */
    public static void reportLogin(int page, int action, int result) {
        reportLogin(page, action, result, 0);
    }

    public static void reportLogin(int page, int action, int result, int category) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_phone");
        tracer.put("page", page);
        tracer.put("action", action);
        tracer.put("result", result);
        tracer.put("category", category);
        tracer.report();
    }

    /**
     * A click on an entry of the sign-in pages.
     */
    public static void reportLoginClick(int item, int action) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_click");
        tracer.put("item", item);
        tracer.put("action", action);
        tracer.report();
    }

    public static void reportPhoneStep(int page, int step, String code) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_phone_step");
        tracer.put("page", page);
        tracer.put("step", step);
        tracer.putString("code", code);
        tracer.report();
    }

    public static void reportEmailStep(int page, int step, int result) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_email_step");
        tracer.put("page", page);
        tracer.put("step", step);
        tracer.put("result", result);
        tracer.report();
    }

    public static void reportEmailLogin(int page, int action) {
        reportEmailStep(page, action, 0);
    }

    public static void reportEmailVerify(int action, int result) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_email_verify");
        tracer.put("action", action);
        tracer.put("result", result);
        tracer.report();
    }

    public static void reportResetPassword(int action) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_resetpwd");
        tracer.put("action", action);
        tracer.report();
    }

    public static void reportSetPwdPage(int source, int action) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_setpwd");
        tracer.put("source", source);
        tracer.put("action", action);
        tracer.report();
    }

    /**
     * The sign-in reward, shown as a dialog (place 1), a tip (2) or on the reward page (3).
     */
    public static void reportRewardDialog(int action, int result) {
        reportReward(1, action, result);
    }

    public static void reportRewardTip(int action, int result) {
        reportReward(2, action, result);
    }

    public static void reportLoginReward(int action, int result) {
        reportReward(3, action, result);
    }

    private static void reportReward(int place, int action, int result) {
        BaseTracer tracer = new BaseTracerImpl("kewl_login_reward");
        tracer.put("place", place);
        tracer.put("action", action);
        tracer.put("result", result);
        tracer.report();
    }
}
