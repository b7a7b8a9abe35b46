/*
 * An AspectJ around-closure that unpacks its saved argument array and calls
 * RechargeDialogFragment.inflateRechargeView with it.
 */
package com.cmcm.user.ad.view.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class RechargeDialogFragment$AjcClosure1 extends AroundClosure {
    public RechargeDialogFragment$AjcClosure1(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] args) {
        Object[] objArr = this.state;
        // Slots 0, 1 and 2 must hold the fragment, the inflater and the container, in that order.
        // Any other order fails the casts with a ClassCastException.
        return RechargeDialogFragment.inflateRechargeView((RechargeDialogFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
    }
}
