/*
 * A callback pair for an async result, where failure carries no detail.
 */
package com.cmcm.market;

public interface CommonActivityListerner<T> {

    void onSuccess(T t);

    void onFailure();
}
