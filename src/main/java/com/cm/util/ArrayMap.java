package com.cm.util;

/**
 * The support library's memory-saving map, under the name the app's classes use.
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {

    public ArrayMap() {
        super();
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
