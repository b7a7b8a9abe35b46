package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.view.View;

import com.cmcm.notification.ActivityAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the invite page with the built invite URL.
 */
class SettingActInviteClickListener implements View.OnClickListener
{
    private static final JoinPoint.StaticPart onClickStaticPart;
    final SettingAct activity;

    static {
        Factory factory;
        onClickStaticPart = (factory = new Factory("SettingAct.java", SettingActInviteClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$13", "android.view.View", "v", "",
                "void"), 357);
    }

    @Override
    public void onClick(View p1)
    {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, p1);
            try {
                Intent intent = new Intent();
                intent.setClass(SettingActInviteClickListener.this.activity, ActivityAct.class);
                // The item is hidden when inviteUrl is empty, so a visible item always sends a
                // non-empty URL.
                intent.putExtra("url", SettingActInviteClickListener.this.activity.inviteUrl);
                SettingActInviteClickListener.this.activity.startActivity(intent);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    SettingActInviteClickListener(SettingAct activity) {
        super();
        this.activity = activity;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
