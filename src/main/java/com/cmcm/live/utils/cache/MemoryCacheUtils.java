/*
 * Builds cache keys from a URI and a target size. For example, "a.jpg" at 200×100 becomes
 * "a.jpg_200x100", so each size gets its own entry.
 */
package com.cmcm.live.utils.cache;

import com.cmcm.live.utils.ImageSize;

public final class MemoryCacheUtils {
    private MemoryCacheUtils() {
    }

    public static String generateKey(String imageUri, ImageSize targetSize) {
        return new StringBuilder(imageUri).append("_").append(targetSize.width).append("x").append(targetSize.height).toString();
    }
}
