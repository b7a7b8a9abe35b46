/*
 * Plain data for one filter cell: its image, unlock threshold, selection flag and type.
 */
package com.cmcm.filter.view;

public class FilterItem {
    public int type;  // 0 = no filter
    public String imageUrl;
    public int levelLimit;
    public boolean selected;

}
