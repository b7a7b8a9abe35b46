/*
 * Handles a click on the recommended name. It shows the loading indicator, asks FillInfoAct to
 * submit with mode 1, and sends a fill-info report when account info is present. The finally block
 * gives the analytics click aspect this click's join point.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class FillInfoActRecommendNameClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final FillInfoAct activity;

    // Join point for the analytics click aspect
    static {
        Factory factory = new Factory("FillInfoAct.java", FillInfoActRecommendNameClickListener.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.FillInfoAct$2", "android.view.View", "v", "", "void"), 219);
    }

    FillInfoActRecommendNameClickListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
        try {
            this.activity.showLoading();
            this.activity.submitInfo(1);
            // accountInfo may be null; in that case the report is skipped, but the submission has
            // already been requested.
            if (this.activity.accountInfo != null) {
                // This is the same report the profile update callback sends on success, but with 3
                // as the first argument instead of 1. The changed flags map to 1 when set and 2
                // when not.
                LoginReportUtil.reportFillInfo(3, this.activity.accountInfo.loginType.valid ? 1 : 3, LoginReportUtil.getLoginTypeValue(this.activity.accountInfo.loginType), 2, this.activity.genderChanged ? 1 : 2, this.activity.avatarChanged ? 1 : 2, LoginReportUtil.getGenderType(this.activity.accountInfo.sex), this.activity.birthdayChanged ? 1 : 2);
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
