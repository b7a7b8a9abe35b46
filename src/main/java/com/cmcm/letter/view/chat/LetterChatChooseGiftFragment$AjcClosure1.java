package com.cmcm.letter.view.chat;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * An AspectJ around-closure that carries this fragment as state[0] for the onCreateView advice.
 */
public class LetterChatChooseGiftFragment$AjcClosure1
        extends AroundClosure {
    public LetterChatChooseGiftFragment$AjcClosure1(Object[] arguments) {
        super(arguments);
    }

    @Override
    public final Object run(Object[] args) {
        return LetterChatChooseGiftFragment.inflateGiftView((LetterChatChooseGiftFragment) this.state[0]);
    }
}
