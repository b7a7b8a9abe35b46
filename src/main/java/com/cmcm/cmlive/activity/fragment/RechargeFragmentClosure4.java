/*
 * Click listener that starts the VIP service through LetterChatAct.startVipService, passing the
 * fragment's activity and 7. It does this only while the fragment reports its activity as alive.
 * Either way, the click is reported to the analytics aspect in finally.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cmcm.letter.view.chat.LetterChatAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RechargeFragmentClosure4 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    final RechargeFragment fragment;

    static {
        Factory factory = new Factory("RechargeFragment.java", RechargeFragmentClosure4.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeFragment$4", "android.view.View", "v", "", "void"), 355);
    }

    RechargeFragmentClosure4(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
        try {
            // When this check fails, the click is only reported and no screen is started.
            if (this.fragment.isActivityAlive()) {
                LetterChatAct.startVipService(this.fragment.activity, 7);
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
