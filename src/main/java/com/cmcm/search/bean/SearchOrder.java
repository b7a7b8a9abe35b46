/*
 * Sorts objects by natural String order of their sortKey, which starts as an empty string rather
 * than null.
 */
package com.cmcm.search.bean;

import android.support.annotation.NonNull;

public class SearchOrder implements Comparable{

    // 排序keyword
    public String sortKey = "";

    @Override
    public int compareTo(@NonNull Object o) {
        // Casting throws ClassCastException when o is not a SearchOrder.
        return sortKey.compareTo(((SearchOrder)o).sortKey);
    }
}
