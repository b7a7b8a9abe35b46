package com.cmcm.user.anchor.level;

import android.text.TextUtils;
import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.dialog.DialogUtils;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AnchorApplyActCaptureClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart joinPoint;
    final AnchorApplyAct activity;

    static {
        Factory factory = new Factory("AnchorApplyAct.java", AnchorApplyActCaptureClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.anchor.level.AnchorApplyAct$3", "android.view.View", "v", "", "void"), 169);
    }

    AnchorApplyActCaptureClickListener(AnchorApplyAct anchorApplyAct) {
        this.activity = anchorApplyAct;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            try {
                // Shares the activity-wide elapsedTime throttle with the other buttons, so a
                // recent click on any of them blocks this one.
                if (!Commons.checkValue(this.activity.elapsedTime)) {
                    this.activity.elapsedTime = System.currentTimeMillis();
                    // The head dialog opens only when no capture URL is set yet.
                    if (TextUtils.isEmpty(this.activity.captureUrl)) {
                        // The callback ignores its result; whatever the dialog yields is handled
                        // elsewhere through cropParams.
                        DialogUtils.showChangeHeadDialog(this.activity, this.activity.cropParams, new AsyncActionCallback() {
                            @Override
                            public final void onResult(int status, Object obj) {
                            }
                        }).show();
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
