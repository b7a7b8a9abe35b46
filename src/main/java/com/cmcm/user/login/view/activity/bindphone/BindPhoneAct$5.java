package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the get-code button, wrapped by the analytics aspect.
 */
class BindPhoneAct$5 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    final BindPhoneAct bindPhoneAct;

    static {
        Factory factory = new Factory("BindPhoneAct.java", BindPhoneAct$5.class);
        // The static join point names this onClick so the click aspect can match it.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.bindphone.BindPhoneAct$5", "android.view.View", "v", "", "void"), 238);
    }

    BindPhoneAct$5(BindPhoneAct bindPhoneAct) {
        this.bindPhoneAct = bindPhoneAct;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                // Debounced by the shared elapsedTime; the report runs before the enabled check,
                // so a tap on a disabled button is still reported.
                if (!Commons.checkValue(this.bindPhoneAct.elapsedTime)) {
                    this.bindPhoneAct.elapsedTime = System.currentTimeMillis();
                    if (this.bindPhoneAct.mAccountInfo != null) {
                        LoginReportUtil.report(1, this.bindPhoneAct.mLoginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(this.bindPhoneAct.mAccountInfo.loginType), 3, "");
                    }
                    if (this.bindPhoneAct.mCodeButton.isEnabled()) {
                        // true: on success, hide this button and show the code-entry layout.
                        BindPhoneAct.access$7200(this.bindPhoneAct, true);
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
