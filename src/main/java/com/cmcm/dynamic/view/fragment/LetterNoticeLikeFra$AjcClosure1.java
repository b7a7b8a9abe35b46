package com.cmcm.dynamic.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the body of onCreateView for the analytics aspect that wraps it.
 */
public class LetterNoticeLikeFra$AjcClosure1 extends AroundClosure {
    public LetterNoticeLikeFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        // Slot order follows the args array built in onCreateView: fragment, inflater, container.
        Object[] props = this.state;
        return LetterNoticeLikeFra.createView((LetterNoticeLikeFra) props[0], (LayoutInflater) props[1], (ViewGroup) props[2]);
    }
}
