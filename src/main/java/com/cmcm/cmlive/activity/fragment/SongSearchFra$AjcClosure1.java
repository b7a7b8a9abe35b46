package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

public class SongSearchFra$AjcClosure1 extends AroundClosure {
    public SongSearchFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        // The argument array keeps the order built in onCreateView: the fragment first, then the
        // inflater.
        Object[] args=this.state;
        Object obj=args[0];
        LayoutInflater layoutInflater=(LayoutInflater)args[1];
        // Only the fragment and the inflater are used here. The container and saved state are not
        // passed on.
        return SongSearchFra.createView((SongSearchFra)obj , layoutInflater );
    }
}
