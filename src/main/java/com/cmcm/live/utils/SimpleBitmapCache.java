/*
 * Holds a read-write lock, a map from string keys to weakly referenced bitmaps and a queue of
 * keys. The weak references let the collector reclaim bitmaps while their keys remain.
 */
package com.cmcm.live.utils;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleBitmapCache {

    /**
     * Being static, this one monitor object is shared by every SimpleBitmapCache instance.
     */
    private static final Object monitor = new Object();

    private ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();

    private Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    private Queue<String> pendingKeys = new LinkedList<String>();
}
