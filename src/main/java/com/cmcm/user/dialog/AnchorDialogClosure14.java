package com.cmcm.user.dialog;

import android.app.Activity;
import android.view.View;

import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.util.UaHelper;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * "Three privileges" entry click; the click is always reported to the tracking aspect, even when
 * the body throws.
 */
class AnchorDialogClosure14 implements View.OnClickListener {
    // join point used to report the click to the tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final AnchorDialog dialog;

    static {
        Factory factory = new Factory("AnchorDialog.java", AnchorDialogClosure14.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.dialog.AnchorDialog$14", "android.view.View", "v", "", "void"), 1836);
    }

    AnchorDialogClosure14(AnchorDialog anchorDialog) {
        this.dialog = anchorDialog;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                Activity activity = this.dialog.activity;
                // Does nothing unless a callback exists and the host is a BaseActivity.
                if (this.dialog.callback != null && activity instanceof BaseActivity) {
                    this.dialog.callback.onDialogClosed();
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onThreePrivilegesClickAgain();
                    dialog.onShow3();
                    PostALGDataUtil.postFunctionActive(2005);
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows the caught throwable unchanged, checked ones included, without declaring
            // them.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows the original throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
