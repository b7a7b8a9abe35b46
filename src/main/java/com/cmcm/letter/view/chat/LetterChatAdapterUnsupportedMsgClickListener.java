package com.cmcm.letter.view.chat;

import android.view.View;

import com.cmcm.letter.util.LetterVersionUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shows the update prompt when a tapped message cannot be shown by this app version.
 */
class LetterChatAdapterUnsupportedMsgClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterUnsupportedMsgClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$33", "android.view.View", "v",
                "", "void"), 2494);
    }

    LetterChatAdapterUnsupportedMsgClickListener(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                // Only views tagged with a LetterChatInfo are checked; a null view or any other
                // tag does nothing here.
                if (v != null && v.getTag() != null && (v.getTag() instanceof LetterChatInfo)) {
                    if (!LetterVersionUtil.isShowableMessage((LetterChatInfo) v.getTag())) {
                        // Static call, so it does not depend on this adapter.
                        LetterChatAdapter.showUpdateDialog();
                    }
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
