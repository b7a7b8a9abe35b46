/*
 * Click listener that opens the URL from CloudConfigDefine.getTransactionUrl() in the fragment's
 * context, then records function-active event 1533. Each click gets a fresh join point holding
 * this listener and the clicked view. That join point is always passed to the analytics aspect,
 * even if launching or posting throws.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cm.util.PostALGDataUtil;
import com.cmcm.notification.ActivityAct;
import com.cmcm.util.CloudConfigDefine;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RechargeFragmentClosure implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final RechargeFragment fragment;

    static {
        Factory factory = new Factory("RechargeFragment.java", RechargeFragmentClosure.class);
        // Built once when the class loads and shared by every click; only the per-click join point
        // changes.
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeFragment$1", "android.view.View", "v", "", "void"), 280);
    }

    RechargeFragmentClosure(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
        try {
            ActivityAct.launchWithUrl(this.fragment.getContext(), CloudConfigDefine.getTransactionUrl(), true);
            PostALGDataUtil.postFunctionActive(1533);
        } finally {
            // Reporting sits in finally, so the aspect sees the click even when the URL launch or
            // the event post fails.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
