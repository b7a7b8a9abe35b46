package com.cmcm.dynamic.view.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Back button listener that reports the click after handling it.
 */
class ShortVideoGiftRankFragment$4 implements View.OnClickListener {

    private static final JoinPoint.StaticPart clickJoinPoint;
    final ShortVideoGiftRankFragment fragment;

    static {
        Factory factory = new Factory("ShortVideoGiftRankFragment.java", ShortVideoGiftRankFragment$4.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment$4", "android.view.View", "v", "", "void"), 112);
    }

    ShortVideoGiftRankFragment$4(ShortVideoGiftRankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            try {
                // Throws if the fragment is detached and getActivity() returns null; the report in
                // finally still runs.
                fragment.getActivity().onBackPressed();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
