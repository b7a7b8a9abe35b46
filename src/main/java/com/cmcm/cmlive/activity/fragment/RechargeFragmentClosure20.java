/*
 * Click listener that does the same as RechargeFragmentClosure19: it calls
 * RechargeFragment.access$8700 on the fragment and reports the click to the analytics aspect in
 * finally. Only its static join-point part differs, because its method signature names a different
 * enclosing listener.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RechargeFragmentClosure20 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final RechargeFragment fragment;

    static {
        Factory factory = new Factory("RechargeFragment.java", RechargeFragmentClosure20.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeFragment$20", "android.view.View", "v", "", "void"), 1306);
    }

    RechargeFragmentClosure20(RechargeFragment rechargeFragment) {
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
