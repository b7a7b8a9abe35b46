package com.cmcm.user.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class OtherShareFragmentDialogCreateViewClosure extends AroundClosure {
    public OtherShareFragmentDialogCreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        Object[] state = this.state;
        return OtherShareFragmentDialog.createView((OtherShareFragmentDialog) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
    }
}
