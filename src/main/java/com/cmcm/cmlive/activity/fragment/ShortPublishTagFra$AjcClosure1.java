package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure. a() runs the fragment's real view creation using state[0] as the fragment
 * and state[1] as the inflater.
 */
public class ShortPublishTagFra$AjcClosure1 extends AroundClosure {
    public ShortPublishTagFra$AjcClosure1(final Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        final Object[] state = this.state;
        return ShortPublishTagFra.createView((ShortPublishTagFra) state[0], (LayoutInflater) state[1]);
    }
}
