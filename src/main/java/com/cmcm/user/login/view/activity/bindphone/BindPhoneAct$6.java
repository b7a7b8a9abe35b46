package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the resend button, wrapped by the analytics aspect.
 */
class BindPhoneAct$6 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    final BindPhoneAct bindPhoneAct;

    static {
        Factory factory = new Factory("BindPhoneAct.java", BindPhoneAct$6.class);
        // The static join point names this onClick so the click aspect can match it.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.BindPhoneAct$6", "android.view.View", "v", "", "void"), 257);
    }

    BindPhoneAct$6(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                if (!Commons.checkValue(this.bindPhoneAct.elapsedTime)) {
                    this.bindPhoneAct.elapsedTime = System.currentTimeMillis();
                    // The button stays disabled while the countdown runs, so taps are ignored
                    // until it ends or a request fails.
                    if (this.bindPhoneAct.mResendButton.isEnabled()) {
                        if (this.bindPhoneAct.mAccountInfo != null) {
                            LoginReportUtil.report(1, this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.bindPhoneAct.mAccountInfo.loginType), 4, "");
                        }
                        // false: the code-entry layout is already shown, so nothing is swapped.
                        BindPhoneAct.access$7200(this.bindPhoneAct, false);
                    }
                }
            } finally {
                // In finally so the click event is passed to the aspect even when the body throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // Rethrows the original Throwable unchanged, without wrapping checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
