package com.cmcm.market.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure that runs the fragment's real inflation for the aspect.
 */
public class DailyConsumerFragment$AjcClosure1 extends AroundClosure
{
    public DailyConsumerFragment$AjcClosure1(Object args[])
    {
        super(args);
    }

    @Override
    public final Object run(Object[] args)
    {
        Object aobj[] = (Object[])state;
        // Reads only the fragment and inflater; the container and bundle in the array are ignored.
        return DailyConsumerFragment.inflateContentView((DailyConsumerFragment)aobj[0], (LayoutInflater)aobj[1]);
    }
}
