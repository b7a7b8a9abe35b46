/*
 * Click listener that asks the fragment's first-recharge manager to show its dialog, passing 5,
 * and does nothing when no manager is set. The analytics aspect receives the click's join point in
 * finally, so the click is reported even when no dialog appears.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RechargeFragmentClosure3 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final RechargeFragment fragment;

    static {
        Factory factory = new Factory("RechargeFragment.java", RechargeFragmentClosure3.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeFragment$3", "android.view.View", "v", "", "void"), 340);
    }

    RechargeFragmentClosure3(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
        try {
            // The manager field can be null, and this check stops the click from throwing in that
            // case.
            if (this.fragment.firstRechargeManager != null) {
                this.fragment.firstRechargeManager.showFirstRechargeDialog(5);
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
