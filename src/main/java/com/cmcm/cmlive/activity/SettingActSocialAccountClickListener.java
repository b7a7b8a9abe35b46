package com.cmcm.cmlive.activity;

import android.view.View;

import com.cm.crash.ServiceConfigManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.social.view.activity.SnsConnectActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the social account binding screen.
 */
class SettingActSocialAccountClickListener implements View.OnClickListener
{
    private static final JoinPoint.StaticPart onClickStaticPart;
    final SettingAct activity;

    static {
        Factory factory;
        onClickStaticPart = (factory = new Factory("SettingAct.java", SettingActSocialAccountClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$14", "android.view.View", "view", "",
                "void"), 369);
    }

    @Override
    public void onClick(View view)
    {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                // Clears the "new" badge on the first click.
                if (activity.socialAccountNewBadge.getVisibility() == View.VISIBLE)
                    activity.socialAccountNewBadge.setVisibility(View.INVISIBLE);
                PostALGDataUtil.postFunctionActive(1526);
                // Records that the binding screen has been visited. It is written only while still
                // false.
                boolean firstTimeVisitSns = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("sns_bind_hint", false);
                if(!firstTimeVisitSns) {
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("sns_bind_hint",true);
                }
                SnsConnectActivity.launch(activity);
                // 3 is the button number used in the click report.
                SettingAct.reportSettingClick(3);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    SettingActSocialAccountClickListener(SettingAct activity) {
        super();
        this.activity = activity;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
