package com.cmcm.game.trivia.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure that runs the original onCreateView body, inflateView, with arguments unpacked by
 * position.
 */
public class TriviaShareFragment$AjcClosure1 extends AroundClosure {
    public TriviaShareFragment$AjcClosure1(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        // The order must match closureArgs in onCreateView: fragment, inflater, container. The
        // Bundle and join point are not used here.
        Object[] objArr = this.state;
        TriviaShareFragment triviaShareFragment = (TriviaShareFragment) objArr[0];
        LayoutInflater layoutInflater = (LayoutInflater) objArr[1];
        ViewGroup viewGroup = (ViewGroup) objArr[2];
        return TriviaShareFragment.inflateView(triviaShareFragment, layoutInflater, viewGroup);
    }
}
