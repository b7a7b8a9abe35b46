/*
 * Callbacks for a data request finishing and for its successful result.
 */
package com.cmcm.homepage;

public interface IDataRequestCallback {
    void onRequestFinished();

    void onRequestSucceeded(Object result) ;
}
