package com.cmcm.letter.view.gallery;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Swallows taps on the page background so they do not reach the views underneath.
 */
class LetterPictureFragment$1 implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    final LetterPictureFragment fragment;

    static {
        Factory factory;
        ON_CLICK_JOIN_POINT = (factory = new Factory("LetterPictureFragment.java", LetterPictureFragment$1.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.gallery.LetterPictureFragment$1", "android.view.View",
                "v", "", "void"), 39);
    }

    LetterPictureFragment$1(LetterPictureFragment fragment) {
        this.fragment = fragment;
    }

    // Consumes clicks on the root view; only the analytics hook runs.
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, v);
            // Unlike the fragment's own onClick, nothing runs before the hook, so no finally block
            // is needed.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
