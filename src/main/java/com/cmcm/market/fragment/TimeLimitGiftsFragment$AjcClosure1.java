package com.cmcm.market.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * The around-advice closure that forwards to the static createView.
 */
public class TimeLimitGiftsFragment$AjcClosure1 extends AroundClosure {
    public TimeLimitGiftsFragment$AjcClosure1(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] args) {
        // The slots match closureArgs in onCreateView: the fragment first, then the inflater.
        Object[] objArr = this.state;
        return TimeLimitGiftsFragment.createView((TimeLimitGiftsFragment) objArr[0], (LayoutInflater) objArr[1]);
    }
}
