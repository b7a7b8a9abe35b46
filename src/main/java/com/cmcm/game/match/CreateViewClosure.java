/*
 * Around-closure holding the onCreateView arguments. When run, it calls
 * GameBoardDialog.createContentView with the dialog, inflater and container taken from its stored
 * state.
 */
package com.cmcm.game.match;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class CreateViewClosure extends AroundClosure {
    public CreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        args = this.state;
        return GameBoardDialog.createContentView((GameBoardDialog)args[0], (LayoutInflater)args[1], (ViewGroup)args[2]);
    }
}
