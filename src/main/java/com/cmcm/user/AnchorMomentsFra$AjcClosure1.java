package com.cmcm.user;

import org.aspectj.runtime.internal.AroundClosure;

public class AnchorMomentsFra$AjcClosure1 extends AroundClosure {
    public AnchorMomentsFra$AjcClosure1(Object[] args) {
        super(args);
    }

    public final Object run(Object[] args) {
        // Expects the fragment at index 0 of the argument array.
        return AnchorMomentsFra.inflateGiftView((AnchorMomentsFra) this.state[0]);
    }
}
