package com.cmcm.game;

/**
 * Notified once a GameBaseDialog has been dismissed, by either dismiss path.
 */
public interface BaseResolveListener {

    /**
     * callback when dialog dismiss
     */
    void onResolved(GameBaseDialog sender);
}
