package com.cm.kinfoc;

/**
 * A service's activity report request and the callback told when the next one is due.
 */
public class ServiceActiveData {
    public Object service;
    public INRDCallback callback;
}
