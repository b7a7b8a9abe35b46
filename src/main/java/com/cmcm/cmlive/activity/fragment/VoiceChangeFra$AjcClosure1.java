package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure for the onCreateView aspect. The state array holds this fragment, the inflater,
 * the container, the bundle and the join point, in that order.
 */
public class VoiceChangeFra$AjcClosure1 extends AroundClosure {
    public VoiceChangeFra$AjcClosure1(Object[] state) {
        super(state);
    }

    /**
     * Only indices 0 to 2 are read. The bundle and join point in the state array are not passed
     * on.
     */
    public final Object run(Object[] params) {
        Object[] state = this.state;
        VoiceChangeFra voiceChangeFra = (VoiceChangeFra) state[0];
        return VoiceChangeFra.createView(voiceChangeFra, (LayoutInflater) state[1], (ViewGroup) state[2]);
    }
}
