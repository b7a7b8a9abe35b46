package com.cmcm.homepage.fragment;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that the fragment aspect runs in place of onCreateView; state[0] is the fragment.
 */
public class FondGuideFragment$AjcClosure1 extends AroundClosure {
	public FondGuideFragment$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] params) {
		FondGuideFragment fragment = (FondGuideFragment) state[0];
		return FondGuideFragment.inflateRootView(fragment);
	}
}
