/*
 * Event object with no fields; its type alone carries the signal.
 */
package com.cmcm.homepage;

public class HideFondRedPointEvent {

    public HideFondRedPointEvent() {}
}
