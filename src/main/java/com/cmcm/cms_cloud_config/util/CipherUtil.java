/*
 * Decrypts a Base64 string with a caller-chosen cipher transformation, building the key and IV
 * straight from the UTF-8 bytes of plain strings. Any failure, from malformed Base64 to a wrong
 * key length or bad block size, is printed and turned into a null result, so callers must check
 * for null.
 */
package com.cmcm.cms_cloud_config.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    /**
     * @param encryptedBase64           要解密的base64密文
     * @param keyProtocol               密钥协议
     * @param transformation            加密算法/工作模式/填充模式
     * @param secretKeyString           密钥
     * @param iv                        IV向量
     */
    public static byte[] decryptBase64(String encryptedBase64, String keyProtocol, String transformation, String secretKeyString, String iv) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // null.
            byte[] decode = Base64.decode(encryptedBase64, Base64.DEFAULT);
            SecretKey secretKey = createSecretKey(secretKeyString, keyProtocol);
            Cipher cipher = Cipher.getInstance(transformation);
            // The IV is the raw UTF-8 bytes of the string, so for AES/CBC it must encode to
            // exactly 16 bytes or init throws.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            return cipher.doFinal(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the UTF-8 key bytes unchanged, with no hashing; for AES the length must be 16, 24 or
     * 32 bytes or cipher.init fails.
     */
    private static SecretKey createSecretKey(String key, String keyProtocol){
        SecretKey secretKey = null;
        try {
            secretKey = new SecretKeySpec(key.getBytes("UTF-8"), keyProtocol);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return secretKey;
    }
}
