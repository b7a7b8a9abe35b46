/*
 * Lets the analytics aspect run around view creation: run ignores its parameters, reads the
 * fragment, inflater and container from the captured state array, and calls createContentView.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class CreateViewClosure extends AroundClosure {
    public CreateViewClosure(final Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] params) {
        final Object[] state = this.state;
        final Object obj = state[0];
        return ((TextCharletFragment) obj).createContentView(
                (LayoutInflater) state[1], (ViewGroup) state[2]);
    }
}
