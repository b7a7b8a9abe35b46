package com.cmcm.dynamic.view.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener on the root layout.
 */
class ShortVideoGiftRankFragment$3 implements View.OnClickListener {

    private static final JoinPoint.StaticPart clickJoinPoint;
    final ShortVideoGiftRankFragment fragment;

    static {
        Factory factory = new Factory("ShortVideoGiftRankFragment.java", ShortVideoGiftRankFragment$3.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment$3", "android.view.View", "v", "", "void"), 106);
    }

    ShortVideoGiftRankFragment$3(ShortVideoGiftRankFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The click event is only reported through the analytics aspect.
     */
    @Override
    public void onClick(View v) {
        try {
            // The click itself does nothing; it is only reported
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(Factory.makeJP(clickJoinPoint, this, this, v));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
