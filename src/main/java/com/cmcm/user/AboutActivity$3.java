package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Debug tap counter: ten taps, each within 200 ms of the previous one, flip the test switch entry
 * and save its state.
 */
class AboutActivity$3 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickPoint;
    final AboutActivity activity;

    static {
        Factory factory = new Factory("AboutActivity.java", AboutActivity$3.class);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$3", "android.view.View", "v", "", "void"), 120);
    }

    AboutActivity$3(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
            try {
                /* 触发条件：连续点10次，且每次点击间隔小于200毫秒 */
                if (System.currentTimeMillis() - activity.lastDebugClickTime < 200) {
                    activity.debugClickCount++;
                    if (activity.debugClickCount == 10) {
                        activity.testSwitchView.setVisibility(activity.testSwitchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        // The count resets after a toggle, so another full sequence is needed to
                        // toggle it back.
                        activity.debugClickCount = 0;
                        if (activity.serviceConfigManager != null) {
                            // The new visibility is saved so onCreate restores it next time.
                            activity.serviceConfigManager.setTestSwitchShow(activity.testSwitchView.getVisibility() == View.VISIBLE ? true : false);
                        }
                    }
                } else {
                    activity.debugClickCount = 0;
                }
                // The time is updated on every tap, including the ones that reset the count.
                activity.lastDebugClickTime = System.currentTimeMillis();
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
