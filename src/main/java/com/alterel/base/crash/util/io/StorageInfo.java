package com.alterel.base.crash.util.io;

/**
 * Used and total bytes of a storage volume.
 */
public class StorageInfo {
    public long used;
    public long total;
}
