package com.cmcm.market.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure that lets the aspect run the real view inflation; args are fragment, inflater,
 * container.
 */
public class AnchorExcitationFragment$AjcClosure1 extends AroundClosure
{
    public AnchorExcitationFragment$AjcClosure1(Object args[])
    {
        super(args);
    }

    @Override
    public final Object run(Object[] args)
    {
        Object aobj[] = (Object[])state;
        // The array order must match the one built in the fragment's onCreateView.
        return AnchorExcitationFragment.inflateContentView((AnchorExcitationFragment)aobj[0], (LayoutInflater)aobj[1], (ViewGroup)aobj[2]);
    }
}
