package com.cmcm.letter.view.chat;

import android.view.View;

import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.notification.ActivityAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the host page for the adapter's user after tracking the task tap.
 */
class LetterChatAdapterHostPageClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterHostPageClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$8", "android.view.View", "v", "",
                "void"), 974);
    }

    LetterChatAdapterHostPageClickListener(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, view);
            try {
                // A null userInfo makes the tap do nothing but the analytics report.
                if (this.adapter.userInfo != null) {
                    // Tracking runs before the launch, so it is recorded even if the launch then
                    // fails.
                    SensorsTracerUtils.trackFamTask(this.adapter.userInfo.userId, 2, 2);
                    ActivityAct.launchWithHostInfo(this.adapter.context, this.adapter.userInfo.userId, this.adapter.userInfo);
                }
            } finally {
                // Reports the click to the analytics aspect.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
