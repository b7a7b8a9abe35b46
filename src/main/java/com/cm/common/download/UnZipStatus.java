/*
 * Declares an empty public interface with no methods or constants.
 */
package com.cm.common.download;

public interface UnZipStatus {
}
