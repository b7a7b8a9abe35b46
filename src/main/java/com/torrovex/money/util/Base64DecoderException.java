package com.torrovex.money.util;

/**
 * Thrown when text handed to {@link Base64#decode(String)} is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
