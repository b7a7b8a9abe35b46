package com.cmcm.user;

import android.view.View;

import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Record button handler: opens the recorder, passing the current share title.
 */
class VideoFunctionActivity$3 implements View.OnClickListener {
    private final VideoFunctionActivity activity;

    VideoFunctionActivity$3(final VideoFunctionActivity activity) {
        super();
        this.activity = activity;
    }

    // Click tracking join point for the analytics aspect.
    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoFunctionActivity.java", VideoFunctionActivity$3.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity$3", "android.view.View", "v", "", "void"), 112);
    }

    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        try {
            int from;
            // Recorder launch source 1 with 0 as the third argument; the share title is empty
            // until a result supplies one.
            from = 1;
            ShortVideoRecorderActivity.launchRecorderWithFrom(activity, from, 0 ,activity.shareTitle);
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
