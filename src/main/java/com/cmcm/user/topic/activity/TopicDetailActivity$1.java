package com.cmcm.user.topic.activity;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Handles the back button. Clicks are tracked the same way as in the activity.
 */
class TopicDetailActivity$1 implements View.OnClickListener {

    // Join point used by the click-tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;

    final TopicDetailActivity activity;

    static {
        Factory factory = new Factory("TopicDetailActivity.java", TopicDetailActivity$1.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.topic.activity.TopicDetailActivity$1",
                        "android.view.View", "v", "", "void"), 140);
    }

    TopicDetailActivity$1(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                // This runs inside the join point, and the aspect is notified in finally even if
                // finishing throws.
                activity.finishWithBackwardTransition();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
