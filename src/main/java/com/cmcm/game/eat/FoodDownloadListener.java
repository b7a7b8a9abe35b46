/*
 * Single-method callback through which download progress is reported as an int, a float and a
 * string.
 */
package com.cmcm.game.eat;

public interface FoodDownloadListener {
    void onDownloadProgress(int i, float f, String str);
}
