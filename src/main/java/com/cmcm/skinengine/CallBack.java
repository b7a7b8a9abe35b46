/*
 * Generic callback that reports whether an operation succeeded, along with its result data.
 */
package com.cmcm.skinengine;

public interface CallBack<T> {
    void onResult(boolean success, T data);
}
