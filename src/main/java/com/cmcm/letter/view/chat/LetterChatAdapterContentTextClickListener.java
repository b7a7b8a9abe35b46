package com.cmcm.letter.view.chat;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener whose only work is handing the click to the analytics aspect; it does nothing
 * else on tap.
 */
class LetterChatAdapterContentTextClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterContentTextClickListener.class);
        // The static part is built once per class load and shared by every click, so only the
        // per-click join point is allocated in onClick.
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$1", "android.view.View", "v", "",
                "void"), 445);
    }

    LetterChatAdapterContentTextClickListener(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            // Reports the click to the analytics aspect.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        } catch (Throwable throwable) {
            // Any throwable from the aspect escapes unchanged, so a failure in reporting reaches
            // the caller of onClick.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
