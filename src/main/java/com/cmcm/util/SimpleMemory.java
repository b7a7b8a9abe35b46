/*
 * Keeps a process-wide, size-capped map of string flags guarded by a read-write lock, exposed only
 * as set-to-true and read-as-boolean. A linked list records keys in first-insertion order so the
 * oldest can be evicted.
 */
package com.cmcm.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleMemory {

    private static final Object lock = new Object();
    private static SimpleMemory instance = null;
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private HashMap<String, String> cache = new HashMap<String, String>();
    private LinkedList<String> keys = new LinkedList<String>();

    public static SimpleMemory getInstance() {
        // Synchronizing on the static lock makes the lazy creation yield one instance across
        // threads.
        synchronized (lock) {
            if(instance == null) {
                instance = new SimpleMemory();
            }
            return instance;
        }
    }

    private void put(String key, String value) {
        if(key != null && value != null) {
            boolean newCommit = false;
            rwLock.writeLock().lock();
            int oldCount = cache.size();
            cache.put(key, value);
            // A grown map means the key is new; overwriting an existing key leaves its place in
            // the eviction order unchanged.
            if(cache.size() > oldCount) {
                keys.add(key);
                newCommit = true;
            }
            oldCount = keys.size();
            // Eviction trims down to 1000 keys: when the 2000th new key arrives, the 1000 oldest
            // keys are polled and removed from the map.
            if(newCommit && oldCount >= 2000) {
                int size = oldCount - 1000;
                for (int i = 0; i < size; i++) {
                    key = keys.poll();
                    if(key != null) {
                        cache.remove(key);
                    }
                }
            }
            rwLock.writeLock().unlock();
        }
    }

    private String getOrDefault(String key, String defaultValue) {
        if(key != null) {
            rwLock.readLock().lock();
            String value = cache.get(key);
            if(value != null) {
                defaultValue = value;
            }
            rwLock.readLock().unlock();
        }
        return defaultValue;
    }

    public final void putTrue(String key) {
        put(key, Boolean.toString(true));
    }

    public final boolean getBoolean(String key) {
        // A key never set, or since evicted, reads as false.
        String value = getOrDefault(key, Boolean.toString(false));
        return Boolean.parseBoolean(value);
    }
}
