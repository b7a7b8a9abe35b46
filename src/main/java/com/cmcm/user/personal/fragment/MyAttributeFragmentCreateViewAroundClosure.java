/*
 * Lets AspectJ around-advice invoke the fragment's onCreateView.
 */
package com.cmcm.user.personal.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class MyAttributeFragmentCreateViewAroundClosure extends AroundClosure {
    public MyAttributeFragmentCreateViewAroundClosure(Object[] args) {
        super(args);
    }

    /**
     * Ignores the args parameter and uses the state captured at construction. That state must hold
     * the fragment, inflater, container and saved Bundle at indexes 0 to 3.
     */
    @Override
    public final Object run(Object[] args) {
        args = this.state;
        return ((MyAttributeFragment) args[0]).onCreateView((LayoutInflater) args[1], (ViewGroup) args[2], (android.os.Bundle) args[3]);
    }
}
