package com.cmcm.cmlive.activity;

import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.user.account.AccountManager;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that tracks event 101 for login, then calls showLogoutDialog on the activity and
 * reportSettingClick with 11.
 */
class SettingActLogoutClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActLogoutClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$6", "android.view.View", "v", "", "void"),
                253);
    }

    SettingActLogoutClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * Tracking runs first, so it is recorded even if showLogoutDialog throws afterwards.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                // getCurrentAccount() and its login type must not be null here. A missing
                // "is_new_user" flag gives 2.
                SensorsTracerUtils.trackLoginBasic((byte) 101, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), ServiceConfigManager.getInstance(ApplicationDelegate.getAppContext()).getBoolean("is_new_user", false) ? (byte) 1 : (byte) 2);
                SettingAct.showLogoutDialog(this.settingAct);
                // Runs only after showLogoutDialog returns normally.
                SettingAct.reportSettingClick(11);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
