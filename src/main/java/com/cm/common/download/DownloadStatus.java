/*
 * An interface that declares no constants and no methods.
 */
package com.cm.common.download;

public interface DownloadStatus {
}
