package com.cmcm.cmim.utils;

import android.util.Base64;

/**
 * Base64 helpers (standard alphabet, no line wrap) for the IM and upload code.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
