package com.cmcm.search.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around-closure that calls SearchFragment.initView on the saved arguments.
 */
public class SearchFragmentInitClosure extends AroundClosure {
    public SearchFragmentInitClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] params) {
        // The argument order must stay fragment, inflater, container to match the casts below.
        Object[] objArr = this.state;
        return SearchFragment.initView((SearchFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
    }
}
