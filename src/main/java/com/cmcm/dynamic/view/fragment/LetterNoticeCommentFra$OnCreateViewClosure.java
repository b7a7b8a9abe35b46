package com.cmcm.dynamic.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class LetterNoticeCommentFra$OnCreateViewClosure extends AroundClosure {
    public LetterNoticeCommentFra$OnCreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        // Slots 0 to 2 hold the fragment, inflater and container, in the order onCreateView packed
        // them.
        Object[] state = this.state;
        return LetterNoticeCommentFra.createView((LetterNoticeCommentFra) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
    }
}
