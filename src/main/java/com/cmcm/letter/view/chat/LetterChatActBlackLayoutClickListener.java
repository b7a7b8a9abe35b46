package com.cmcm.letter.view.chat;

import android.view.View;

import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener that closes the chat screen with the dialog open and close animations and reports
 * each click to the click tracking aspect.
 */
class LetterChatActBlackLayoutClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    final LetterChatAct outer;

    // Join point used by the click tracking advice
    static {
        Factory factory;
        clickStaticPart = (factory = new Factory("LetterChatAct.java", LetterChatActBlackLayoutClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAct$1", "android.view.View", "v", "",
                "void"), 474);
    }

    LetterChatActBlackLayoutClickListener(LetterChatAct outer) {
        this.outer = outer;
    }

    /**
     * The tracking advice sits in a finally block, so the click is reported even when finishing
     * the activity throws.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
            try {
                // The transition is set before finishing so that it applies to this finish.
                this.outer.overridePendingTransition(R.anim.dialog_activity_open, R.anim.dialog_activity_close);
                this.outer.finishWithAnimation();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // A checked throwable from the advice is rethrown unchanged, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable from the advice without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
