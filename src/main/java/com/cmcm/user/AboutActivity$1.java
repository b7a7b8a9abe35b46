package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the test switch page; it can be reached only when the test switch view is visible.
 */
class AboutActivity$1 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickPoint;
    final AboutActivity activity;

    static {
        Factory factory = new Factory("AboutActivity.java", AboutActivity$1.class);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$1", "android.view.View", "v", "", "void"), 57);
    }

    AboutActivity$1(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
            try {
                // The About activity is passed as the launch context.
                TestSwitchAct.start2(activity);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /** 不声明受检异常地重新抛出切面抛出的异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
