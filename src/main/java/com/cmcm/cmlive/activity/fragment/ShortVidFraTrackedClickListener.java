package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ShortVidFraTrackedClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;

    final ShortVidFra fragment;

    static {
        // Static join point data for the click tracking aspect, built once per class.
        Factory factory = new Factory("ShortVidFra.java", ShortVidFraTrackedClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.cmcm.cmlive.activity.fragment.ShortVidFra$3", "android.view.View", "v", "", "void"), 365);
    }

    ShortVidFraTrackedClickListener(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public void onClick(View view) {
        try {
            // The click itself only produces the tracking call; no fragment state changes here.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Passes on exceptions declared by the tracking aspect without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
