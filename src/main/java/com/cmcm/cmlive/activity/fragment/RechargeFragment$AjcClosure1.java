/*
 * Runs as the AspectJ around-closure: it takes the RechargeFragment held as its first state
 * element and returns whatever RechargeFragment.createRootView builds for it.
 */
package com.cmcm.cmlive.activity.fragment;

import org.aspectj.runtime.internal.AroundClosure;

public class RechargeFragment$AjcClosure1 extends AroundClosure {
    public RechargeFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        return RechargeFragment.createRootView((RechargeFragment) this.state[0]);
    }
}
