/*
 * Holds emoji page ranges: the private constructor fills the list with two pages, one with start 0
 * and end 5 and one with start 6 and end 7.
 */
package com.torrovex.cmvideo.chat.emoji.data;

import java.util.ArrayList;

public class IconConfig {
    private static IconConfig instance;
    private ArrayList<EmojPageConfigData> pageConfigs;

    private IconConfig() {
        pageConfigs = new ArrayList<>();
        pageConfigs.add(new EmojPageConfigData(0, 5));
        pageConfigs.add(new EmojPageConfigData(6, 7));
    }

    /**
     * Start and end index of one page, stored as given with no range check.
     */
    public static class EmojPageConfigData {
        public int startIndex;
        public int endIndex;

        public EmojPageConfigData(int s, int e) {
            startIndex = s;
            endIndex = e;
        }
    }
}
