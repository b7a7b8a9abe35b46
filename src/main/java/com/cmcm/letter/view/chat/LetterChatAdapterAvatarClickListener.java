package com.cmcm.letter.view.chat;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Passes a tap on a message to the adapter's callback.
 */
class LetterChatAdapterAvatarClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;
    final LetterChatInfo info;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterAvatarClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$5", "android.view.View", "v", "",
                "void"), 750);
    }

    LetterChatAdapterAvatarClickListener(LetterChatAdapter letterChatAdapter, LetterChatInfo letterChatInfo) {
        this.adapter = letterChatAdapter;
        this.info = letterChatInfo;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                // With no callback set, the tap only reaches the analytics report.
                if (this.adapter.callBack != null) {
                    // The message given is the one bound when this listener was made, not anything
                    // read from the view, so a reused view must get a new listener.
                    this.adapter.callBack.onInfoClick(this.info);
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
