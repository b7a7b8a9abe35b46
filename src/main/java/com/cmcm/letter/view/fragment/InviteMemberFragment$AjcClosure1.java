package com.cmcm.letter.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the analytics aspect calls to run the real onCreateView body; holds fragment, inflater,
 * container, bundle and join point.
 */
public class InviteMemberFragment$AjcClosure1 extends AroundClosure {
    public InviteMemberFragment$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] args) {
        // The saved state bundle and join point are carried in the closure state but not passed to
        // initView.
        return InviteMemberFragment.initView((InviteMemberFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2]);
    }
}
