package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure: state[0] is the fragment and state[1] the inflater, in that order, as
 * passed when the closure is created.
 */
public class ShortVidFraCreateViewClosure extends AroundClosure {
    public ShortVidFraCreateViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] params) {
        Object[] state = this.state;
        return ShortVidFra.inflateView((ShortVidFra) state[0], (LayoutInflater) state[1]);
    }
}
