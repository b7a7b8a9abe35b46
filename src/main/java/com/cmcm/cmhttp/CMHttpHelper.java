/*
 * Static entry points that turn a URL, an optional config and a parameter map into a prepared
 * CMHttpRequest and hand it to the CMHttpClient singleton, plus a standalone MD5 helper for files.
 * Each request method validates the URL and calls prepare with a method code that indexes
 * CMHttpRequest.methodNames (1 for GET, 2 for POST). It then merges any parameters and reports
 * true only when the client returns 0. The download variant differs by carrying the target path in
 * a CMHttpResponse and by raising the read timeout. The application is held through a soft
 * reference set by setApplication.
 */
package com.cmcm.cmhttp;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class CMHttpHelper {
    /**
     * Held softly, so the garbage collector may clear it under memory pressure; anything reading
     * it must allow get() to return null.
     */
    private static SoftReference<Application> applicationRef;

    public static void setApplication(Application application) {
        applicationRef = new SoftReference<Application>(application);
    }

    /**
     * Returns the lowercase hex MD5 of the file, or null when the path is null or empty, is not a
     * regular file, is empty, or cannot be opened or read.
     */
    public static String getFileMd5(String filePath) {
        // Starts as null so each early return below yields null, and it stays null if the hex
        // conversion at the end throws.
        String crc = null;

        if (null == filePath || filePath.isEmpty()) {
            return crc;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return crc;
        }

        if (file.length() <= 0) {
            return crc;
        }

        MessageDigest md5 = null;
        try {
            // MD5 is looked up by name; if no provider supplies it, md5 stays null and the method
            // returns null.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (null == md5) {
            return crc;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (null == fis) {
            return crc;
        }

        // The buffer grows with the file: up to 65535 bytes uses 32 KiB, 65536 to 262144 bytes
        // uses 64 KiB, and anything larger uses 256 KiB; a 100000-byte file, for example, gets a
        // 65536-byte buffer.
        int bufferSize = 32768;
        if (file.length() > 262144) {
            bufferSize = 262144;
        } else if (file.length() > 65535) {
            bufferSize = 65536;
        }
        byte[] buffer = new byte[bufferSize];
        int readLen = 0;
        boolean readFailed = false;
        // keeps reading until end of stream unless a single read covers the whole file
        while (readLen < file.length()) {
            try {
                readLen = fis.read(buffer, 0, bufferSize);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure stops the loop, and null is returned instead of a partial digest.
                readFailed = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                readFailed = true;
                break;
            } catch (Throwable t) {
                t.printStackTrace();
                readFailed = true;
                break;
            }

            // A negative count marks end of stream; a zero count is skipped without updating the
            // digest.
            if (readLen < 0) {
                break;
            }
            if (0 == readLen) {
                continue;
            }
            md5.update(buffer, 0, readLen);
        }

        // The stream is closed before the failure check, so it is released on both the success and
        // the failure path.
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (readFailed) {
            return crc;
        }

        try {
            // Signum 1 makes the 16 digest bytes read as a non-negative number; toString(16) drops
            // leading zero digits, so the loop left-pads to the fixed 32 hex characters, e.g. a
            // digest starting with byte 0x0f yields 31 digits and gets one zero.
            BigInteger bi = new BigInteger(1, md5.digest());
            crc = bi.toString(16);
            while (crc.length() < 32) {
                crc = "0" + crc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return crc;
    }

    public static boolean get(String url, CMHttpClient.CMHttpEventListener listener) {
        // Plain GET with the default config and no parameters beyond those already in the link's
        // query.
        return getWithParams(null, url, null, listener);
    }

    public static boolean getWithParams(CMHttpConfig config, String url, Map<String, String> params, CMHttpClient.CMHttpEventListener listener) {
        if (null == url || url.isEmpty()) {
            return false;
        }

        CMHttpRequest request = new CMHttpRequest(config);
        // Code 1 selects GET; any nonzero prepare result, such as an empty host, ends the call
        // with false before anything is handed to the client.
        if (0 != request.prepare(1, url)) {
            return false;
        }

        if (null != params && !params.isEmpty()) {
            // On a prepared GET request each added parameter rebuilds the URL's query string, so
            // these end up in the URL rather than in a body.
            if (!request.addParams(params)) {
                return false;
            }
        }

        CMHttpResponse response = null;

        // A false return covers both local validation failures and a nonzero client result; the
        // listener is passed to the client unchanged.
        int result = CMHttpClient.getInstance().executeGet(request, response, listener);
        if (0 == result) {
            return true;
        }

        return false;
    }

    public static boolean post(String url, Map<String, String> params, CMHttpClient.CMHttpEventListener listener) {
        // Same as postWithConfig with the default config.
        return postWithConfig(null, url, params, listener);
    }
    public static boolean postWithConfig(CMHttpConfig config, String url, Map<String, String> params, CMHttpClient.CMHttpEventListener listener) {
        if (null == url || url.isEmpty()) {
            return false;
        }

        CMHttpRequest request = new CMHttpRequest(config);
        // Code 2 selects POST, so prepare keeps the parameters out of the URL and
        // CMHttpRequest.writeBody can emit them as the body.
        if (0 != request.prepare(2, url)) {
            return false;
        }

        if (null != params && !params.isEmpty()) {
            if (!request.addParams(params)) {
                return false;
            }
        }

        int result = CMHttpClient.getInstance().executePost(request, listener);
        if (0 == result) {
            return true;
        }

        return false;
    }

    public static boolean downloadToFile(String url, String filePath, CMHttpClient.CMHttpEventListener listener) {
        if (null == url || url.isEmpty()) {
            return false;
        }

        if (null == filePath || filePath.isEmpty()) {
            return false;
        }

        if (null == url || url.isEmpty()) {
            return false;
        }

        // Downloads always use the default config; the 180000 ms read timeout is twelve times the
        // 15000 ms default.
        CMHttpRequest request = new CMHttpRequest(null);
        if (0 != request.prepare(1, url)) {
            return false;
        }
        request.readTimeout = 180 * 1000;

        CMHttpResponse response = new CMHttpResponse();
        // The destination path travels to the client inside the response object rather than the
        // request.
        response.filePath = filePath;
        int result = CMHttpClient.getInstance().executeGet(request, response, listener);
        if (0 == result) {
            return true;
        }

        return false;
    }

    public interface CMHttpCommonParamListener {
    }
}
