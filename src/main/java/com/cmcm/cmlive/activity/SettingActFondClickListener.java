package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.view.View;

import com.cmcm.homepage.activity.FondListActivity;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler that opens FondListActivity, then updates the red point state and calls
 * reportSettingClick.
 */
class SettingActFondClickListener implements View.OnClickListener {
    // Join point used by the click tracking aspect
    private static final JoinPoint.StaticPart clickStaticPart;
    final SettingAct settingAct;

    static {
        Factory factory = new Factory("SettingAct.java", SettingActFondClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$17", "android.view.View", "view", "",
                        "void"), 426);
    }

    SettingActFondClickListener(SettingAct settingAct) {
        this.settingAct = settingAct;
    }

    /**
     * The order matters: the activity starts first, so if that throws, neither the red point
     * update nor reportSettingClick runs, but tracking still does.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
            try {
                Intent intent = new Intent(this.settingAct, FondListActivity.class);
                this.settingAct.startActivity(intent);
                // Passes 2 to updateRedPointState and 1 to reportSettingClick; these values are fixed for
                // this entry.
                GuideDataManager.getInstance().updateRedPointState(2);
                SettingAct.reportSettingClick(1);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged; a failure anywhere in the block still
            // reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
