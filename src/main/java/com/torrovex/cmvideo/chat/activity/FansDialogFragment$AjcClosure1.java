package com.torrovex.cmvideo.chat.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the aspect runs to perform the wrapped onCreateView.
 */
public class FansDialogFragment$AjcClosure1 extends AroundClosure {
    public FansDialogFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        // Slot order follows the array built in onCreateView: fragment, inflater, container.
        return FansDialogFragment.configureView((FansDialogFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2]);
    }
}
