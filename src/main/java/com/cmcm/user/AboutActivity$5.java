package com.cmcm.user;

import android.view.View;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * A quick double tap on the hidden title area flips the stored short-video flag and shows the new
 * state.
 */
class AboutActivity$5 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickPoint;
    final AboutActivity activity;

    static {
        Factory factory = new Factory("AboutActivity.java", AboutActivity$5.class);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$5", "android.view.View", "v", "", "void"), 170);
    }

    AboutActivity$5(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
            try {
                /* 触发条件：连续点2次，且点击间隔小于300毫秒 */
                if (System.currentTimeMillis() - activity.lastShortVideoClickTime < 300) {
                    // The first tap after a pause sets the count to 1, so the second quick tap
                    // reaches 2.
                    activity.shortVideoClickCount++;
                    if (activity.shortVideoClickCount == 2) {
                        boolean shortVideoOpen = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                .getBoolean("shortvideo_open", false);
                        // The toast text describes the state after the flip: when it was open, the
                        // message says closed.
                        if (shortVideoOpen) {
                            ToastUtils.show(activity, "Short Video is closed", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.show(activity, "Short Video is open", Toast.LENGTH_SHORT);
                        }
                        // The new value is written after the toast; getInstance is called again
                        // here instead of reusing activity.serviceConfigManager.
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                .setShortvideoOpen(!shortVideoOpen);
                        // The count resets so the next toggle needs another quick pair of taps.
                        activity.shortVideoClickCount = 0;
                    }
                } else {
                    activity.shortVideoClickCount = 1;
                }
                activity.lastShortVideoClickTime = System.currentTimeMillis();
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
