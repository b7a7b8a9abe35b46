/*
 * Turns an encrypted paid-live payload back into text. It AES/CBC-decrypts the payload with key
 * strings built from the given key, gunzips the plaintext, and returns it as UTF-8.
 */
package com.cmcm.live.pay;

import android.text.TextUtils;

import com.cmcm.util.CipherUtil;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class PaidLiveDecipher {
    private static final String TAG = "PaidLiveDecipher";

    public static String decrypt(String encrypt, String key) {
        new StringBuilder("encryptText: ").append(encrypt).append(", privateKey: ").append(key);
        // If either argument is empty, the input is returned unchanged and no decryption is
        // attempted.
        if (!TextUtils.isEmpty(encrypt) && !TextUtils.isEmpty(key)) {
            // Both key strings come from the caller's key with a fixed prefix each, and are passed
            // to CipherUtil as its two key arguments.
            String key1 = "<secret-prefix-1>" + key;
            String key2 = "<secret-prefix-2>" + key;
            String res = null;
            GZIPInputStream gzipStream = null;
            try {
                // With NoPadding, the decrypted bytes go straight into the GZIP reader, so any
                // trailing bytes must not break the gzip stream.
                byte[] bytes = CipherUtil.decrypt(encrypt, "AES", "AES/CBC/NoPadding", key1, key2);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                gzipStream = new GZIPInputStream(byteStream);
                // Decompresses in 1024-byte chunks into a growing buffer until read returns -1.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream jsonResult = new ByteArrayOutputStream();
                for (; ; ) {
                    int i = gzipStream.read(buffer);
                    if (i == -1) {
                        // decode all bytes at once so multi-byte characters split across reads stay intact
                        return jsonResult.toString("UTF-8");
                    }
                    jsonResult.write(buffer, 0, i);
                }
            } catch (UnsupportedEncodingException e) {
                new StringBuilder("decrypt failed: ").append(e);
                KewlLiveLogger.log(TAG, e);
            } catch (Exception e) {
                KewlLiveLogger.log(TAG, e);
            } finally {
                // The finally block closes the gzip stream on both the success and the failure
                // path. A failed close is ignored.
                if (gzipStream != null) {
                    try {
                        gzipStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Reached only after an exception, so a failed decrypt or decompress returns null.
            return res;
        }
        return encrypt;
    }
}
