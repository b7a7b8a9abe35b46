package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Back arrow handler, routed through onBackPressed so back key and arrow behave alike.
 */
class VideoFunctionActivity$8 implements View.OnClickListener {
    private final VideoFunctionActivity activity;

    VideoFunctionActivity$8(final VideoFunctionActivity activity) {
        super();
        this.activity = activity;
    }

    // Click tracking join point for the analytics aspect.
    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoFunctionActivity.java", VideoFunctionActivity$8.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity$8", "android.view.View", "v", "", "void"), 206);
    }

    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        try {
            activity.onBackPressed();
        } finally {
            // Logged in finally so a failure in onBackPressed still records the click.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
