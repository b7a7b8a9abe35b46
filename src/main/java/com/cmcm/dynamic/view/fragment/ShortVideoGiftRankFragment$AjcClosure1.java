package com.cmcm.dynamic.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that calls createView with the packed fragment, inflater and container.
 */
public class ShortVideoGiftRankFragment$AjcClosure1 extends AroundClosure {

    public ShortVideoGiftRankFragment$AjcClosure1(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] args) {
        Object[] objArr = this.state;
        // Slot order must match the array built in onCreateView.
        return ShortVideoGiftRankFragment.createView((ShortVideoGiftRankFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
    }
}
