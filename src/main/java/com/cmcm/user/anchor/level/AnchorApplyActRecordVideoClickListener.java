package com.cmcm.user.anchor.level;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.live.utils.Commons;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AnchorApplyActRecordVideoClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart joinPoint;
    final AnchorApplyAct activity;

    static {
        Factory factory = new Factory("AnchorApplyAct.java", AnchorApplyActRecordVideoClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.anchor.level.AnchorApplyAct$2", "android.view.View", "v", "", "void"), 144);
    }

    AnchorApplyActRecordVideoClickListener(AnchorApplyAct anchorApplyAct) {
        this.activity = anchorApplyAct;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            try {
                // Commons.checkValue on elapsedTime acts as a click throttle shared across the
                // activity's buttons; a blocked click does nothing and leaves the timestamp
                // untouched.
                if (!Commons.checkValue(this.activity.elapsedTime)) {
                    // The timestamp is updated before the URL check, so even a click that launches
                    // nothing starts the throttle window.
                    this.activity.elapsedTime = System.currentTimeMillis();
                    if (TextUtils.isEmpty(this.activity.talentVideoUrl)) {
                        // The recorder opens only while no talent video is set; once a URL exists
                        // this button does nothing until the video is deleted.
                        ShortVideoRecorderActivity.launchRecorderWithFrom(this.activity, 6, 4, "");
                    }
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }
}
