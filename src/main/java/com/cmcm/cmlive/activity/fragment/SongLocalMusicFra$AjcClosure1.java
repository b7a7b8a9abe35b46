package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

public class SongLocalMusicFra$AjcClosure1 extends AroundClosure {
    public SongLocalMusicFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public final Object run(Object[] params) {
        Object[] args = this.state;
        // args[0] is the fragment and args[1] the inflater, in the order expected by createView.
        return SongLocalMusicFra.createView((SongLocalMusicFra)args[0], (LayoutInflater)args[1]);
    }
}
