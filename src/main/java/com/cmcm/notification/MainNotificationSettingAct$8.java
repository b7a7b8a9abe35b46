package com.cmcm.notification;

import android.text.TextUtils;
import android.view.View;

import com.cm.common.util.ToastUtils;
import com.cmcm.GlobalEnvUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * OK button handler: closes the dialog, then stores the trimmed, upper-cased code if one was
 * entered.
 */
class MainNotificationSettingAct$8 implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MainNotificationSettingAct activity;

    static {
        Factory factory = new Factory("MainNotificationSettingAct.java", MainNotificationSettingAct$8.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$8", "android.view.View", "v", "", "void"), 161);
    }

    MainNotificationSettingAct$8(MainNotificationSettingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
            try {
                // The dialog is dismissed before the text is read. This works because
                // countryCodeInput is a separate field that dismissing does not clear.
                this.activity.debugDialog.dismiss();
                String code = this.activity.countryCodeInput.getText().toString().trim().toUpperCase();
                // Blank or all-space input only shows a toast and changes nothing.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(this.activity, "You did not enter anything!", 0);
                } else {
                    GlobalEnvUtil.setLocalCountryCode(code);
                    ToastUtils.show(this.activity, "you have set the country code to " + code, 0);
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
