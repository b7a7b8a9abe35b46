package com.torrovex.money.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) for the payment and upload code.
 */
public class Base64 {

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
