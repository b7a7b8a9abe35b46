package com.cmcm.market;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets the onCreateView aspect run the real inflation.
 */
public class ActivityHomeFra$AjcClosure1 extends AroundClosure {

    public ActivityHomeFra$AjcClosure1(Object aobj[]) {
        super(aobj);
    }

    @Override
    public final Object run(Object[] args) {
        // Array order is fragment, inflater, container, savedInstanceState, join point.
        Object aobj[] = state;
        return ActivityHomeFra.inflateView((ActivityHomeFra)aobj[0], (LayoutInflater)aobj[1], (ViewGroup)aobj[2]);
    }
}
