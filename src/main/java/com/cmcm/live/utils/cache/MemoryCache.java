/*
 * An interface with no members, which LruMemoryCache declares as its type.
 */
package com.cmcm.live.utils.cache;

public interface MemoryCache {
}
