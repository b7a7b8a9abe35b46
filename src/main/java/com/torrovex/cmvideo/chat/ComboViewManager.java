/*
 * Holds the ComboTimerListener interface, which declares no methods.
 */
package com.torrovex.cmvideo.chat;

public class ComboViewManager {
    public interface ComboTimerListener {
    }
}
