package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener instrumented through AspectJ. The join point's static part is built once per
 * class, and its signature names the nested class PublishShortVideoFragment$3.
 */
class PublishShortVideoFragmentTagInputClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    static {
        Factory factory = new Factory("PublishShortVideoFragment.java", PublishShortVideoFragmentTagInputClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.PublishShortVideoFragment$3", "android.view.View", "v", "", "void"), 265);
    }
    final PublishShortVideoFragment fragment;

    PublishShortVideoFragmentTagInputClickListener(PublishShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
                this.fragment.showKeyboard();
                this.fragment.tagInputLayout.setVisibility(View.VISIBLE);
            } finally {
                // Runs in finally, so click analytics are reported even when showKeyboard or
                // setVisibility throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Rethrows the original Throwable unchanged, so the caller sees the real exception
            // instead of a wrapper.
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
