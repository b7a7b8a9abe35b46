package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The logo listener only reports the click to the tracking aspect and does nothing else.
 */
class AboutActivity$2 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickPoint;
    final AboutActivity activity;

    static {
        Factory factory = new Factory("AboutActivity.java", AboutActivity$2.class);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$2", "android.view.View", "v", "", "void"), 107);
    }

    AboutActivity$2(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
            // This is not inside a finally block because there is no handler body to protect.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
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
