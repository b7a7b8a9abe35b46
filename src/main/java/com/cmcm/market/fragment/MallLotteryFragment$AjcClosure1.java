package com.cmcm.market.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure for onCreateView. Its state array holds the fragment, inflater, container, bundle
 * and join point, in that order.
 */
public class MallLotteryFragment$AjcClosure1 extends AroundClosure {
    public MallLotteryFragment$AjcClosure1(Object[] args)
    {
        super(args);
    }
    
    /**
     * Unpacks the first three state entries and performs the real inflation.
     */
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        return MallLotteryFragment.inflateFragmentView((MallLotteryFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
    }
}
