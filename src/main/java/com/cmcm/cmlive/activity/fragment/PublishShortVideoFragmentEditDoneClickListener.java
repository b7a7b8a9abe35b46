package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * AspectJ-instrumented click listener. Its static part describes PublishShortVideoFragment$5, so
 * renaming or moving the class leaves the reported signature stale.
 */
class PublishShortVideoFragmentEditDoneClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    static {
        Factory factory = new Factory("PublishShortVideoFragment.java", PublishShortVideoFragmentEditDoneClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.PublishShortVideoFragment$5", "android.view.View", "v", "", "void"), 285);
    }
    final PublishShortVideoFragment fragment;

    PublishShortVideoFragmentEditDoneClickListener(PublishShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
                // Editing is finished before action 325 is reported. The report only fires when
                // the host activity is a VideoEditActivity, and it reads no state from that
                // activity.
                this.fragment.onEditFinished2();
                if (this.fragment.activity instanceof VideoEditActivity) {
                    BaseActivity baseActivity = this.fragment.activity;
                    VideoEditActivity.reportAction(325);
                }
            } finally {
                // The analytics hook runs whether or not the body above threw.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
