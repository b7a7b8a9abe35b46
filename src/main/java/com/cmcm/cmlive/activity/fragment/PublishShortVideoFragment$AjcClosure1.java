/*
 * Defers the fragment's onCreateViewBody call inside an AspectJ AroundClosure, replaying the
 * argument array captured at construction.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishShortVideoFragment$AjcClosure1 extends AroundClosure {
    public PublishShortVideoFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        Object[] args = this.state;
        // Expects state ordered fragment, inflater, parent; run ignores params.
        return PublishShortVideoFragment.onCreateViewBody((PublishShortVideoFragment) args[0], (LayoutInflater) args[1], (ViewGroup) args[2]);
    }
}
