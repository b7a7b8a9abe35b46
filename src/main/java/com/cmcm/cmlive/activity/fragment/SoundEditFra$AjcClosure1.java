package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure whose a() runs SoundEditFra.createView with the fragment and inflater from the
 * state array.
 */
public class SoundEditFra$AjcClosure1 extends AroundClosure {
    public SoundEditFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        Object[] args = this.state;
        return SoundEditFra.createView((SoundEditFra) args[0], (LayoutInflater) args[1]);
    }
}
