/*
 * Declares cache state for HTTP responses: a namespace, a read-write lock, and two maps from
 * string keys to soft references, which the garbage collector may clear under memory pressure.
 * CMHttpCacheItem has no members.
 */
package com.cmcm.cmhttp;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CMHttpCacheManager {
    private String cacheNamespace = null;
    private ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    private Map<String, SoftReference<CMHttpCacheItem>> softCache = new HashMap<String, SoftReference<CMHttpCacheItem>>();
    private Map<String, SoftReference<CMHttpCacheItem>> backupCache = new HashMap<String, SoftReference<CMHttpCacheItem>>();

    public static class CMHttpCacheItem {
    }
}
