package com.cmcm.market;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets the analytics aspect invoke CheckInFragment.createView; argument order must match the array
 * built in onCreateView.
 */
public class CheckInFragmentCreateViewClosure extends AroundClosure {

     public CheckInFragmentCreateViewClosure(Object[] objs) {
        super(objs);
    }


     @Override
     public final Object run(Object[] args) {
        args = this.state;
        return CheckInFragment.createView((CheckInFragment) args[0], (LayoutInflater) args[1], (ViewGroup) args[2]);
    }

}
