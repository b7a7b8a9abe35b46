package com.cmcm.util;

import java.lang.reflect.Field;

/**
 * Empties the platform's static TextLine cache, which can keep the text (and through
 * spans the views and activities) of the last laid-out lines alive after a page is gone.
 */
public class TextLineCacheWorkaround {

    public static void clear() {
        try {
            Class<?> textLine = Class.forName("android.text.TextLine");
            Field field = textLine.getDeclaredField("sCached");
            field.setAccessible(true);
            Object cached = field.get(null);
            if (cached instanceof Object[]) {
                Object[] array = (Object[]) cached;
                synchronized (array) {
                    for (int i = 0; i < array.length; i++) {
                        array[i] = null;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Not available on this platform version: nothing to clear.
        }
    }
}
