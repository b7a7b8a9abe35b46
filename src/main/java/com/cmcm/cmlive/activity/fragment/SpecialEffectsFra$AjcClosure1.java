package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure that runs the fragment's createView with the arguments packed by onCreateView.
 */
public class SpecialEffectsFra$AjcClosure1 extends AroundClosure {
    public SpecialEffectsFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        Object[] args = this.state;
        return SpecialEffectsFra.createView((SpecialEffectsFra) args[0], (LayoutInflater) args[1]);
    }
}
