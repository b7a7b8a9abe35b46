package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The back area closes the About page.
 */
class AboutActivity$4 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickPoint;
    final AboutActivity activity;

    static {
        Factory factory = new Factory("AboutActivity.java", AboutActivity$4.class);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$4", "android.view.View", "v", "", "void"), 153);
    }

    AboutActivity$4(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
            try {
                // finish runs inside try so the aspect in finally still logs the tap.
                activity.finish();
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
