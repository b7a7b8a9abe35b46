package com.cm.kinfoc;

/**
 * One encoded record on its way to the server, with its retry state.
 */
public class KHttpData {
    public byte[] data;
    public String tableName;
    public boolean urgent;
    public long delay;
    public Object extra;
    public int retryCount;
}
