/*
 * Holds one guide video's path and numeric order; compareTo sorts ascending by order, so lower
 * numbers play first and equal orders compare as 0.
 */
package com.cmcm.homepage.guide;

import android.support.annotation.NonNull;

public class GuideBO implements Comparable{
    /**
     * 视频地址
     */
    String videoPath = "";
    /**
     * 顺序
     */
    int order;

    @Override
    public int compareTo(@NonNull Object o) {
        GuideBO other = (GuideBO)o;
        if (this.order > other.order) {
            return 1;
        } else if (this.order < other.order) {
            return -1;
        } else {
            return 0;
        }
    }
}
