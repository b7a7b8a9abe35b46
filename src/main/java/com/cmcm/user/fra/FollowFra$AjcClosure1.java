package com.cmcm.user.fra;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around-closure; a[0..2] must hold the fragment, inflater and container in that order, or
 * the casts fail.
 */
public class FollowFra$AjcClosure1 extends AroundClosure {
    public FollowFra$AjcClosure1(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object a() {
        return FollowFra.initView((FollowFra) this.a[0], (LayoutInflater) this.a[1], (ViewGroup) this.a[2]);
    }
}
