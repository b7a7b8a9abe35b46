package com.ralviria.recordlib.service.util;

/**
 * Told of a recording client's errors: the kind of error and its code.
 */
public interface OnClientErrorListener {
    void onClientError(int what, int extra);
}
