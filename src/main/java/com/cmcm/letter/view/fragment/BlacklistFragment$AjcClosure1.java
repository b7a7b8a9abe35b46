package com.cmcm.letter.view.fragment;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure for onCreateView. Slot 0 of the state array holds the fragment, as built in
 * onCreateView.
 */
public class BlacklistFragment$AjcClosure1 extends AroundClosure {

    public BlacklistFragment$AjcClosure1 (Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        // Ignores inflater, container and savedInstanceState; the layout is inflated separately.
        return BlacklistFragment.inflateLayout((BlacklistFragment) this.state[0]);
    }

}
