package com.cmcm.game.match;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure: args holds the dialog, inflater, container, bundle and join point in that
 * order; only the first three are used.
 */
public class GameResultDialog$AjcClosure1 extends AroundClosure {
    public GameResultDialog$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        args = this.state;
        return GameResultDialog.inflateView((GameResultDialog) args[0], (LayoutInflater) args[1], (ViewGroup)
                args[2]);
    }
}
