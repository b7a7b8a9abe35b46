/*
 * Wraps the fragment's view-building step as an AspectJ around closure, so an aspect can run it;
 * slot 0 of state holds the fragment.
 */
package com.cmcm.cmlive.activity.fragment;

import org.aspectj.runtime.internal.AroundClosure;

public class NewRechargeFragment$AjcClosure1 extends AroundClosure {
    public NewRechargeFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        return NewRechargeFragment.inflateFragmentView((NewRechargeFragment) this.state[0]);
    }
}
