/*
 * Click listener that opens the URL from Commons.getInviteUrl() in the fragment's context through
 * ActivityAct.launchWithUrl. It passes false as the last argument, where the transaction listener
 * passes true. The analytics aspect gets the click's join point in finally, whether or not the
 * launch throws.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RechargeFragmentClosure2 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final RechargeFragment fragment;

    static {
        Factory factory = new Factory("RechargeFragment.java", RechargeFragmentClosure2.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeFragment$2", "android.view.View", "v", "", "void"), 327);
    }

    RechargeFragmentClosure2(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public void onClick(View v) {
        // The join point names this listener as both this and target, with the clicked view as its
        // single argument.
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
        try {
            ActivityAct.launchWithUrl(this.fragment.getContext(), Commons.getInviteUrl(), false);
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
