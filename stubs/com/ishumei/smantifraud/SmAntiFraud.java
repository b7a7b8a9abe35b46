// Stand-in for the Shumei anti-fraud SDK (com.ishumei.smantifraud): the device id, here a fingerprint of the device's build made on the device.
package com.ishumei.smantifraud;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SmAntiFraud {

    private static String sDeviceId;

    /** The device id: a hash of the build's fingerprint, model, maker and board, the same on every call. */
    public static synchronized String b() {
        if (sDeviceId == null) {
            String source = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.BOARD;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                sDeviceId = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                return "";
            }
        }
        return sDeviceId;
    }
}
