package com.cmcm.letter.view.gallery;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the arguments of onCreateView into the aspect. Slot 0 is the fragment, slot 1 the
 * inflater and slot 2 the container.
 */
public class LetterPictureFragment$AjcClosure1 extends AroundClosure {
    public LetterPictureFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        // Slot 3, the saved state, is not used by createView.
        Object[] state = this.state;
        return LetterPictureFragment.createView((LetterPictureFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
    }
}
