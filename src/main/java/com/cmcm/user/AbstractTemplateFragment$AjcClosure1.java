package com.cmcm.user;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for onCreateView; its state array holds fragment, inflater, container, saved
 * state and join point, in that order.
 */
public class AbstractTemplateFragment$AjcClosure1 extends AroundClosure {
    public AbstractTemplateFragment$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] args) {
        // Index 3, the saved state, and index 4, the join point, are not read here.
        Object[] state = this.state;
        AbstractTemplateFragment fragment = (AbstractTemplateFragment)state[0];
        LayoutInflater inflater = (LayoutInflater)state[1];
        ViewGroup container = (ViewGroup)state[2];
        return AbstractTemplateFragment.createView(fragment, inflater, container);
    }
}
