package com.cmcm.user.anchor.level;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AnchorApplyActUploadMessageRetryClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart joinPoint;
    final AnchorApplyActUploadMessageRunnable runnable;

    static {
        Factory factory = new Factory("AnchorApplyAct.java", AnchorApplyActUploadMessageRetryClickListener.class);
        // Same join point shape as the error retry listener, differing only in nested name and
        // line.
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.anchor.level.AnchorApplyAct$9$3$1", "android.view.View", "v", "", "void"), 491);
    }

    AnchorApplyActUploadMessageRetryClickListener(AnchorApplyActUploadMessageRunnable messageRunnable) {
        this.runnable = messageRunnable;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            try {
                AnchorApplyAct.retryVideoUpload(this.runnable.listener.activity, this.runnable.listener.info);
            } finally {
                // Runs in finally so analytics records the click even if the retry fails.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    /**
     * Rethrows the original throwable unchanged; the cast is unchecked, so no wrapping occurs.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }
}
