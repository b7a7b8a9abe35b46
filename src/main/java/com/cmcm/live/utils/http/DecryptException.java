package com.cmcm.live.utils.http;

/**
 * An encrypted response that could not be decrypted.
 */
public class DecryptException extends Exception {
    public DecryptException(String message) {
        super(message);
    }
}
