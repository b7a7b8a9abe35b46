/*
 * Click listener that calls RechargeFragment.access$8700 on its fragment. It then passes the click
 * join point to the analytics aspect in finally, so the click is reported even if that call
 * throws.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RechargeFragmentClosure19 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final RechargeFragment fragment;

    static {
        Factory factory = new Factory("RechargeFragment.java", RechargeFragmentClosure19.class);
        // Made once when the class loads; each click reuses it to build a fresh join point holding
        // the clicked view.
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeFragment$19", "android.view.View", "v", "", "void"), 1273);
    }

    RechargeFragmentClosure19(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
        try {
            RechargeFragment.access$8700(this.fragment);
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
