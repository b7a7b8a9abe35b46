/*
 * A callback pair where failure carries an error code and reason text.
 */
package com.cmcm.market;

public interface CommonRequestListener<T> {

    void onSuccess(T t);

    void onError(int errorCode, String errorReason);

}
