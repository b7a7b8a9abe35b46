/*
 * Around closure that calls SongSelectFra.inflateView with the fragment and inflater stored in its
 * state, ignoring the params passed to run.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

public class SongSelectFra$AjcClosure1 extends AroundClosure {
    public SongSelectFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        Object[] args = this.state;
        return SongSelectFra.inflateView((SongSelectFra) args[0], (LayoutInflater) args[1]);
    }
}
