/*
 * Event carrying a single refreshing flag, set at construction.
 */
package com.cmcm.cmlive.activity.event;

public class RefreshEvent {
    public boolean refreshing;

    public RefreshEvent(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
