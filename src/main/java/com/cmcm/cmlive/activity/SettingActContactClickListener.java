package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.view.View;

import com.cmcm.log.LogUploadManager;
import com.cmcm.user.ContactActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that opens ContactActivity, calls reportSettingClick with 10 and then asks for a log
 * upload.
 */
class SettingActContactClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActContactClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$18", "android.view.View", "v", "",
                        "void"), 442);
    }

    SettingActContactClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * Steps run in order; a throw from startActivity skips reportSettingClick and the upload, while the
     * finally block still reports the click.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
            try {
                Intent intent = new Intent(this.settingAct, ContactActivity.class);
                this.settingAct.startActivity(intent);
                SettingAct.reportSettingClick(10);
                // Runs after the activity has been started, on the click thread; whether anything
                // uploads is decided by uploadIfDue.
                LogUploadManager.INSTANCE.uploadIfDue();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
