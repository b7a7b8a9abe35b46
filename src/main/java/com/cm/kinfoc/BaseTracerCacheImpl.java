package com.cm.kinfoc;

/**
 * A record for the infoc reporter that is cached and sent with the next batch, never at once.
 */
public class BaseTracerCacheImpl extends BaseTracerImpl {

    public BaseTracerCacheImpl(String tableName) {
        super(tableName);
        forceReport = false;
    }
}
