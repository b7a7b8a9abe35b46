/*
 * Holds the options that configure an image browser; apart from the defaults set on its fields it
 * carries no logic.
 */
package com.cmcm.letter.view.gallery.model;

import android.view.View;

import com.cmcm.letter.view.chat.LetterChatInfo;

import java.util.ArrayList;

public class ImageBrowserConfig {
    public int currentIndex;
    public ArrayList<LetterChatInfo> chatInfos;
    public View sourceView;
    /**
     * Defaults to a numeric page indicator rather than circles.
     */
    public IndicatorType indicatorType = IndicatorType.Indicator_Number;
    public boolean fullScreen = false;
    public boolean swipeEnabled = true;
    public boolean hideIndicator = false;
    /** Shown in place of the page indicator when set. */
    public View customView;

    public enum IndicatorType {
        Indicator_Circle, Indicator_Number
    }
}
