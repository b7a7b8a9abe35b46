/*
 * Event object with one public flag, enabled, which defaults to true.
 */
package com.cmcm.dynamic.model;

public class RefreshFollowEvent {

    public boolean enabled = true;

}
