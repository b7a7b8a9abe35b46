package com.cmcm.user;

import android.view.View;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Share button handler bound to the VideoDataInfo built from the latest result; each result
 * installs a new instance.
 */
class VideoFunctionActivity$9 implements View.OnClickListener {
    final VideoFunctionActivity activity;
    final VideoDataInfo info;

    VideoFunctionActivity$9(final VideoFunctionActivity activity, final VideoDataInfo info) {
        super();
        this.activity = activity;
        this.info = info;
    }

    // Click tracking join point for the analytics aspect.
    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoFunctionActivity.java", VideoFunctionActivity$9.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.VideoFunctionActivity$9", "android.view.View", "v", "", "void"), 347);
    }

    @Override
    public void onClick(final View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        try {
            final VideoDataInfo info1 = info;
            // Ignores the click while the dialog is already showing, preventing a second add of
            // the same fragment.
            if (activity.shareDialog != null&&activity.shareDialog.isAdded()) {
                return;
            } else if (info1 != null) {
                if (activity.shareDialog == null) {
                    // Created once with source type 526 and reused afterwards; the fields below
                    // are set on every open.
                    activity.shareDialog = ShareDialogFragment.newInstance(526);
                } else {
                    // This transaction is never committed, so the removal has no effect; show()
                    // below adds the existing fragment again.
                    activity.getSupportFragmentManager().beginTransaction().remove(activity.shareDialog);
                }
                activity.shareDialog.sourceType = 526;
                activity.shareDialog.shareMode = 0;
                activity.shareDialog.videoInfo = info1;
                activity.shareDialog.show(activity.getSupportFragmentManager(), "ShareDialog");
            }

        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
