package com.cmcm.letter.view.adapter;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener whose only action is reporting the click to the analytics aspect.
 */
class GroupNoticeAdapterClosure9 implements View.OnClickListener {
    // Join point handed to the analytics click aspect.
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    final GroupNoticeAdapter adapter;

    static {
        Factory factory;
        // Built once per class; the signature and position must match the listener method for the
        // aspect.
        ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", GroupNoticeAdapterClosure9.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$9", "android.view.View", "v",
                "", "void"), 708);
    }

    GroupNoticeAdapterClosure9(GroupNoticeAdapter groupNoticeAdapter) {
        this.adapter = groupNoticeAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        } catch (Throwable thrown) {
            // Checked throwables from the aspect pass through unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
