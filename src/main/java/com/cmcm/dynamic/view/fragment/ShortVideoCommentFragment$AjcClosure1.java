package com.cmcm.dynamic.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that calls inflateView with the packed fragment, inflater and container.
 */
public class ShortVideoCommentFragment$AjcClosure1 extends AroundClosure {

    public ShortVideoCommentFragment$AjcClosure1(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] args) {
        Object[] objArr = this.state;
        // Slots 0 to 2 must hold the fragment, inflater and container in that order, matching the
        // array built by the caller.
        return ShortVideoCommentFragment.inflateView((ShortVideoCommentFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
    }
}
