package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that gives ShortVidEndFra.createView the fragment from state[0] and the inflater from
 * state[1].
 */
public class ShortVidEndFra$AjcClosure1 extends AroundClosure {
	public ShortVidEndFra$AjcClosure1(final Object[] args) {
		super(args);
	}
	
	@Override
	public final Object run(Object[] params) {
		final Object[] state = this.state;
		return ShortVidEndFra.createView((ShortVidEndFra) state[0], (LayoutInflater) state[1]);
	}
}
