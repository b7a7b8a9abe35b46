/*
 * Holds only a selected flag for an emotion index entry.
 */
package com.cmcm.cmlive.activity;

public class EmotionIndexModel {
    public boolean selected;
}
