package com.cmcm.user.anchor.level;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AnchorApplyActUploadErrorRetryClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart joinPoint;
    final AnchorApplyActUploadErrorRunnable runnable;

    static {
        Factory factory = new Factory("AnchorApplyAct.java", AnchorApplyActUploadErrorRetryClickListener.class);
        // The static part names the callback by its nested name and source line so the click
        // aspect can attribute the event; it is built once per class, not per click.
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.anchor.level.AnchorApplyAct$9$2$1", "android.view.View", "v", "", "void"), 461);
    }

    AnchorApplyActUploadErrorRetryClickListener(AnchorApplyActUploadErrorRunnable errorRunnable) {
        this.runnable = errorRunnable;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            try {
                AnchorApplyAct.retryVideoUpload(this.runnable.listener.activity, this.runnable.listener.info);
            } finally {
                // In finally so the analytics hook runs even when the retry throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    /**
     * Generic sneaky-throw: rethrows any checked or unchecked throwable unchanged without
     * wrapping, since onClick cannot declare checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }
}
