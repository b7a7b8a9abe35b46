/*
 * Encrypts text to Base64 and decrypts Base64 back to raw bytes, using an algorithm,
 * transformation, key string and IV string chosen by the caller. The UTF-8 bytes of the two
 * strings become the key and the IV. A round trip needs the same four settings on both sides.
 * encrypt reports failure or empty input as an empty string, and decrypt reports any failure as
 * null.
 */
package com.cmcm.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class CipherUtil {


    public static byte[] decrypt(String content, String algorithm, String cryptoTranformation, String aesPre, String ivKey) {
        try {
            // DEFAULT decoding also accepts line-wrapped input, while encrypt produces single-line
            // NO_WRAP output.
            byte[] decode = Base64.decode(content, Base64.DEFAULT);
            SecretKey secretKey = createSecretKey(aesPre, algorithm);
            Cipher cipher = Cipher.getInstance(cryptoTranformation);
            // For block modes such as AES-CBC the IV must be 16 bytes; another length makes init
            // throw, and null is returned.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivKey.getBytes("UTF-8")));
            byte[] result = cipher.doFinal(decode);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String encrypt(String content, String algorithm, String cryptoTranformation, String aesPre, String ivKey) {

        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            SecretKey secretKey = createSecretKey(aesPre, algorithm);
            Cipher cipher = Cipher.getInstance(cryptoTranformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivKey.getBytes("UTF-8")));
            byte[] encryptStr = cipher.doFinal(content.getBytes("utf-8"));
            return Base64.encodeToString(encryptStr, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * The key length is not checked here, so a length the algorithm rejects fails later inside
     * encrypt or decrypt and is caught there.
     */
    private static SecretKey createSecretKey(String key, String algorithm) {
        try {
            return new SecretKeySpec(key.getBytes("UTF-8"), algorithm);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
