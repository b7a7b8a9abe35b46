package com.cmcm.user.login.view.activity;

import android.view.View;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Resend-code click listener; the body runs inside a click join point so the analytics aspect sees
 * every click.
 */
class PhoneVcodeActClosure7 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final PhoneVcodeAct activity;

    static {
        Factory factory = new Factory("PhoneVcodeAct.java", PhoneVcodeActClosure7.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.PhoneVcodeAct$7", "android.view.View", "v",
                "", "void"), 347);
    }

    PhoneVcodeActClosure7(PhoneVcodeAct act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
            try {
                // The check on elapsedTime guards the resend; when it passes, nothing is reported
                // or resent.
                if (!Commons.checkValue(this.activity.elapsedTime)) {
                    // Both timestamps are reset together so later duration tracking counts from
                    // this resend.
                    this.activity.requestStartTime = this.activity.elapsedTime = System.currentTimeMillis();
                    // A disabled resend view means a resend is not yet allowed, so the click is
                    // ignored.
                    if (this.activity.resendTv.isEnabled()) {
                        if (this.activity.loginType == PhoneVcodeAct.TYPE_RESET_PASSWORD) {
                            LoginReportUtil.reportPhoneStep(2, 3, "");
                        } else if (this.activity.loginType == PhoneVcodeAct.TYPE_SIGN_UP) {
                            LoginReportUtil.reportPhoneStep(1, 3, "");
                        }
                        this.activity.onReplay2();
                    }
                }
            } finally {
                // Runs in finally so the aspect is told about the click even when the body throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Throwables are rethrown unchanged, without wrapping, because onClick cannot declare
            // checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
