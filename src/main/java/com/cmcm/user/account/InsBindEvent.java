package com.cmcm.user.account;

/**
 * Event holding one flag, bound, which its constructor sets.
 */
public class InsBindEvent {
    public boolean bound;

    public InsBindEvent(boolean bound) {
        this.bound = bound;
    }
}
