package com.cmcm.search.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Back button listener that asks the host activity to go back, wrapped in click tracking.
 */
class SearchFragmentClosure1 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPoint;
    final SearchFragment fragment;

    static {
        Factory factory = new Factory("SearchFragment.java", SearchFragmentClosure1.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.search.fragment.SearchFragment$1", "android.view.View", "v", "", "void"), 140);
    }

    SearchFragmentClosure1(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
            try {
                this.fragment.activity.goBack();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
