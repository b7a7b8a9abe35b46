package com.cmcm.letter.view.activity;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Back-button listener that finishes the activity and reports the click to the analytics aspect.
 */
class GroupFindFriendActivity$1 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    final GroupFindFriendActivity activity;

    static {
        Factory factory = new Factory("GroupFindFriendActivity.java", GroupFindFriendActivity$1.class);
        // Describes onClick for the join point; it is built once per class, not per click.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupFindFriendActivity$1",
                        "android.view.View", "v", "", "void"), 79);
    }

    GroupFindFriendActivity$1(GroupFindFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The click is reported even if finish throws, and the throwable is then passed up
        // unchanged.
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                activity.finish();
            } finally {
                // lets the analytics aspect record the click
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape without being declared or wrapped.
        throw (T) thrown;
    }

}
