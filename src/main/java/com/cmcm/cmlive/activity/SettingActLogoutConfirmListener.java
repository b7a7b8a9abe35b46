package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.AccountUtil;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dialog button handler that logs the user out, with login tracking before and after the logout
 * call.
 */
class SettingActLogoutConfirmListener implements DialogInterface.OnClickListener {
    // Join point used by the dialog click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActLogoutConfirmListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$20",
                        "android.content.DialogInterface:int", "dialog:which", "", "void"), 535);
    }

    SettingActLogoutConfirmListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * Order matters: code 102 is tracked before logout and 103 after, so the two events bracket
     * AccountUtil.logout.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
            try {
                // The login type is read again on each call; getCurrentAccount() must not be
                // null. A missing "is_new_user" flag
                // counts as false, giving 2.
                SensorsTracerUtils.trackLoginBasic((byte) 102, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), ServiceConfigManager.getInstance(ApplicationDelegate.getAppContext()).getBoolean("is_new_user", false) ? (byte) 1 : (byte) 2);
                new BaseTracerImpl("kewl_40018").report();
                AccountUtil.logout(this.settingAct);
                // This reads the current account after logout, so its login type can differ from
                // the one tracked with 102.
                SensorsTracerUtils.trackLoginBasic((byte) 103, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), ServiceConfigManager.getInstance(ApplicationDelegate.getAppContext()).getBoolean("is_new_user", false) ? (byte) 1 : (byte) 2);
            } finally {
                DialogOnClickAspectj.aspectOf().onClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged; a throw from any step skips the steps
            // after it, but tracking still runs.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
