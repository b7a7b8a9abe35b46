package com.cmcm.letter.view.chat;

import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Runs a system message's skip action when it has a URL.
 */
class LetterChatAdapterSysSkipClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;
    final LetterChatInfo info;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterSysSkipClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$6", "android.view.View", "v", "",
                "void"), 823);
    }

    LetterChatAdapterSysSkipClickListener(LetterChatAdapter letterChatAdapter, LetterChatInfo letterChatInfo) {
        this.adapter = letterChatAdapter;
        this.info = letterChatInfo;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                // rectImageAndText and its skipInfo are read without null checks, so system messages must
                // carry both.
                if (!TextUtils.isEmpty(this.info.rectImageAndText.skipInfo.url)) {
                    // The action value 1 and the message id are passed along for the adapter to
                    // handle the skip.
                    this.adapter.handleSysSkipClick(this.info, this.info.rectImageAndText.skipInfo, 1, this.info.msgId);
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
