/*
 * Uploads a local file in two stages. First, doUpload validates the arguments, builds a
 * CMIMUploaderContext and posts a token request carrying the file's service, type, suffix, size
 * and MD5. Then, when a token arrives, uploadToStorage PUTs the file to the token's upload URL
 * through writeFileBody and copyStream. The context is the state shared by every stage: it
 * collects timings, the error message and the byte count, and carries the listener that receives
 * progress, success or failure. doUpload's return value only reports whether the token request
 * could be issued; the upload outcome reaches the caller through the listener.
 */
package com.cmcm.cmim.uploader;

import android.text.TextUtils;

import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpConnection;
import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;
import com.cmcm.cmim.CMIMBaseHelper;
import com.cmcm.cmim.CMIMConfig;
import com.cmcm.cmim.CMIMJsonHelper;
import com.cmcm.cmim.CMIMSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;

public class CMIMUploaderHelper {

    /**
     * Resolves the SDK subdirectories named by fileTypeNames entries 1 to 3 (picture, audio,
     * video) and empties each one; a path that comes back null or empty is skipped.
     */
    public static final void clearMediaCache() {
        String pictureDir  = CMIMBaseHelper.getInstance().getSdkSubDir(fileTypeNames[1]);
        if (!TextUtils.isEmpty(pictureDir))
            CMIMBaseHelper.clearDirectory(pictureDir);

        String audioDir  = CMIMBaseHelper.getInstance().getSdkSubDir(fileTypeNames[2]);
        if (!TextUtils.isEmpty(audioDir))
        CMIMBaseHelper.clearDirectory(audioDir);

        String videoDir  = CMIMBaseHelper.getInstance().getSdkSubDir(fileTypeNames[3]);
        if (!TextUtils.isEmpty(videoDir))
        	CMIMBaseHelper.clearDirectory(videoDir);
    }

    /**
     * Service 0 and file type 0 are both "log" in the name tables.
     */
    public static final int uploadZipFile(String fileUri, CMIMUploadListener listener) {
        return doUpload(0, 0, "zip", fileUri, listener);
    }

    /**
     * Service 4 is "crashes" and file type 4 is "jnidump", with suffix "dmp".
     */
    public static final int uploadDumpFile(String fileUri, CMIMUploadListener listener) {
        return doUpload(4, 4, "dmp", fileUri, listener);
    }

    /**
     * The caller picks the service; an index outside 0 to 4 makes doUpload return -1 before
     * anything is read.
     */
    public static final int uploadPicture(int serviceIndex, String fileUri, CMIMUploadListener listener) {
        return doUpload(serviceIndex, 1, "jpg", fileUri, listener);
    }

    public static final int uploadAudio(int serviceIndex, String fileUri, CMIMUploadListener listener) {
        return doUpload(serviceIndex, 2, "amr", fileUri, listener);
    }

    /**
     * Indexes into these two tables are the service and file-type codes passed by the public
     * methods, so reordering entries changes what every upload sends.
     */
    public static final String[] serviceNames = { "log", "chatroom", "private", "group", "crashes" };
    public static final String[] fileTypeNames = { "log", "picture", "audio", "video", "jnidump" };

    /**
     * Returns 0 once the token request has been issued. Otherwise it returns a negative code: -1
     * to -7 or -10 for argument, config and file checks, and -20 when the token request cannot be
     * made.
     */
    private final static int doUpload(int serviceIndex, int fileTypeIndex, String fileSuffix, String fileUri, CMIMUploadListener listener) {
        /* 1. Check the service */
        if (serviceIndex < 0 || serviceIndex >= serviceNames.length) return -1;

        /* 2. Check the file type */
        if (fileTypeIndex < 0 || fileTypeIndex >= fileTypeNames.length) return -2;

        /* 3. Check the file suffix name */
        if (fileSuffix.isEmpty()) return -3;

        /* 4. Check the file uri */
        if (null == fileUri || fileUri.isEmpty()) return -4;

        /* 5. Check incomplete config */
        CMIMConfig cfg = CMIMSDK.getInstance().getConfig();
        if (null == cfg || cfg.isIncomplete()) return -5;

        /* 6. Setup the context */
        final CMIMUploaderContext cxt = new CMIMUploaderContext();
        cxt.userId = cfg.uid;
        cxt.appId = CMIMBaseHelper.getInstance().getAppId();
        cxt.appKey = CMIMBaseHelper.getInstance().getAppSign();
        cxt.fService = serviceNames[serviceIndex];
        cxt.fType = fileTypeNames[fileTypeIndex];
        cxt.fSuffix = fileSuffix;
        cxt.listener = listener;
        cxt.startTime = System.currentTimeMillis();
        try {
            URI uri = new URI(fileUri);
            cxt.localPath = uri.getPath();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        if (null == cxt.localPath || cxt.localPath.isEmpty()) return -6;

        // The MD5 is computed before any network work, so a file whose digest cannot be produced
        // fails here with -7.
        cxt.fMd5 = CMHttpHelper.getFileMd5(cxt.localPath);
        if (null == cxt.fMd5 || cxt.fMd5.isEmpty()) return -7;

        // Catches an empty user id or app id coming from the config or helper, which the earlier
        // checks do not cover.
        if (cxt.invalid()) return -10;

        /* 7. Define the token listener */
        final CMIMUploadTokenListener tokenListener = new CMIMUploadTokenListener() {

            @Override
            public void onTokenFailed(int statusCode, String statusMsg, int httpStatus, String httpMsg) {
                // notifyFailed stamps tokenResponseTime and finishTime with the current time when
                // they are still unset, then calls the listener if there is one.
                cxt.notifyFailed(statusCode, statusMsg, httpStatus, httpMsg);
            }

            @Override
            public void onTokenReceived(Object tokenModel) {
                cxt.tokenResponseTime = System.currentTimeMillis();
                cxt.tokenModel = (CMIMUploadTokenModel) tokenModel;

                // Check token and result
                if (null == cxt.tokenModel || cxt.tokenModel.invalid()) {
                    // A model with no data block, or with data lacking the upload or download URL,
                    // stops here with -1000.
                    cxt.notifyFailed(-1000, "AS3-TOKEN-MODEL-INVALID", 0, null);
                    return;
                }

                cxt.uploadStartTime = System.currentTimeMillis();
                // The upload runs synchronously inside this callback, writing its byte count,
                // timings and error text into the same context.
                final int uploadStatusCode = uploadToStorage(cxt);

                cxt.finishTime = System.currentTimeMillis();
                if (0 != uploadStatusCode) {
                    // Upload codes pass through unchanged. For example, a failed file open in
                    // writeFileBody arrives as -10 - 10000 = -10010. A null errorMessage is
                    // appended as the text "null".
                    cxt.notifyFailed(uploadStatusCode, "AS3-UPLOAD-FAILED " + cxt.errorMessage, 0, null);
                    return;
                }

                if (cxt.finishTime <= 0) cxt.finishTime = cxt.tokenResponseTime;
                if (null == cxt.listener) return;
                cxt.listener.onCMIMUploadSuccessed(cxt);
            }

        };

        /* 8. Request the token with current http client */
        int token_status_code = 0;
        // The do-while(false) lets each failed step break out with its own token status code.
        do {
            if (cxt.invalid()) {
                token_status_code = -1;
                break;
            }
            CMHttpClient client = CMHttpClient.getInstance();
            if (null == client) {
                token_status_code = -3;
                break;
            }
            Map<String, String> query = null;
            do {
                // Any break in this inner block leaves query null, or resets it to null, and the
                // check after the block turns that into status -4. A missing file or a zero-byte
                // file ends here.
                if (cxt.invalid()) break;
                File localFile = new File(cxt.localPath);
                if (!localFile.exists() || !localFile.isFile()) break;
                // writeFileBody later compares this size with the file's current length and fails
                // with -5 if they differ.
                cxt.fileSize = localFile.length();
                if (cxt.fileSize <= 0) break;
                query = CMIMBaseHelper.getInstance().getCommonParams();
                if (null == cxt.fMd5 || cxt.fMd5.isEmpty()) {
                    cxt.fMd5 = CMHttpHelper.getFileMd5(cxt.localPath);
                    if (null == cxt.fMd5 || cxt.fMd5.isEmpty()) {
                        query = null;
                        break;
                    }
                }
                // Concatenating with "" turns a null field into the text "null" rather than
                // failing.
                query.put("userId", "" + cxt.userId);
                query.put("appId", "" + cxt.appId);
                query.put("appKey", "" + cxt.appKey);
                query.put("fService", "" + cxt.fService);
                query.put("fType", "" + cxt.fType);
                query.put("fSuffix", "" + cxt.fSuffix);
                query.put("fSize", "" + cxt.fileSize);
                query.put("fMd5", "" + cxt.fMd5);
            } while (false);
            if (null == query) {
                token_status_code = -4;
                break;
            }
            CMHttpRequest request = new CMHttpRequest(null);
            CMIMBaseHelper.getInstance();
            request.prepare(2, CMIMBaseHelper.getServerAppId());
            request.addParams(query);
            // Both callbacks map the HTTP outcome onto tokenListener. They report -2000 to -2002
            // for a missing response, an empty body or unparsable JSON, and -1000 or -1001 for a
            // failed request with or without a response.
            token_status_code = client.executePost(request, new CMHttpClient.CMHttpEventListener() {

                @Override
                public void onCMHttpEventSuccessed(CMHttpRequest request, CMHttpResponse response) {
                    if (null == tokenListener) return;
                    if (null == response) {
                        tokenListener.onTokenFailed(-2000, "QUERY-UPLOAD-TOKEN-FAILED", 0, null);
                        return;
                    }
                    String data = response.getContent();
                    if (null == data || data.isEmpty()) {
                        tokenListener.onTokenFailed(-2001, "QUERY-UPLOAD-TOKEN-FAILED", response.responseCode, response.responseMessage);
                        return;
                    }
                    CMIMUploadTokenModel tokenModel = CMIMJsonHelper.fromJson(data, CMIMUploadTokenModel.class);
                    if (null == tokenModel) {
                        tokenListener.onTokenFailed(-2002, "QUERY-UPLOAD-TOKEN-FAILED", response.responseCode, response.responseMessage);
                        return;
                    }
                    tokenListener.onTokenReceived(tokenModel);
                }

                @Override
                public void onCMHttpEventFailed(CMHttpRequest request, CMHttpResponse response) {
                    if (null == tokenListener) return;
                    if (null != response)
                        tokenListener.onTokenFailed(-1000, "QUERY-UPLOAD-TOKEN-FAILED", response.responseCode, response.responseMessage);
                    else
                        tokenListener.onTokenFailed(-1001, "QUERY-UPLOAD-TOKEN-FAILED", 0, null);
                }

            });
            // A nonzero result from executePost is moved down by 1000, so -3 becomes -1003; the
            // earlier breaks keep their own -1, -3 or -4.
            if (0 != token_status_code) token_status_code -= 1000;
        } while (false);

        // Any nonzero token status returns -20 with the timings stamped, and this path does not
        // call the listener.
        if (0 != token_status_code) {
            cxt.tokenResponseTime = System.currentTimeMillis();
            cxt.finishTime = System.currentTimeMillis();
            return -20;
        }

        return 0;
    }

    /**
     * Returns 0 only when the PUT completes with HTTP 200. It returns -1 to -3 for context and
     * token checks, -10 or -11 when the connection cannot be opened, writeFileBody's code minus
     * 10000 when the body fails, and -20 for any other response.
     */
    private final static int uploadToStorage(CMIMUploaderContext cxt) {
        /* 1. Check the context */
        if (null == cxt || cxt.invalid()) return -1;

        /* 2. Check the token model */
        if (null == cxt.tokenModel) return -2;

        /* 3. Check the token data model */
        CMIMUploadTokenModel.CMIMUploadTokenDataModel d = cxt.tokenModel.data;
        if (null == d || d.invalid()) return -3;

        /* 4. Open the connection */
        String url = d.ful;
        CMHttpConnection conn = new CMHttpConnection();
        // The file goes to the token's upload URL ful; the download URL fdl is not used here.
        int status_code = conn.open("PUT", url);
        if (0 != status_code) {
            cxt.errorMessage = "INITIALIZE_CONN_FAILED " + status_code;
            conn.disconnect();
            return -10;
        }
        HttpURLConnection hConn = (HttpURLConnection) conn.getConnection();
        if (null == hConn) {
            conn.disconnect();
            return -11;
        }

        // connectTime marks when the connection object is ready, before any body byte is written.
        cxt.connectTime = System.currentTimeMillis();

        /* 5. Write the file to the body of connection */
        status_code = writeFileBody(hConn, cxt);
        if (0 != status_code) {
            conn.disconnect();
            // Shifting by 10000 keeps body errors apart from this method's own codes, so
            // writeFileBody's -30 becomes -10030.
            return status_code - 10000;
        }

        /* 6. Get the http status code */
        int statusCode = 0;
        // If reading the status throws, statusCode stays 0, so the result is -20 with errorMessage
        // holding the exception text.
        try {
            statusCode = hConn.getResponseCode();
        }
        catch (IOException e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        catch (Exception e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        catch (Throwable e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        cxt.responseTime = System.currentTimeMillis();

        conn.disconnect();

        if (200 != statusCode) return -20;
        return 0;
    }

    /**
     * Streams the local file into the connection's output. It returns -1 or -2 for bad arguments,
     * -4 for a missing file, -5 when the length differs from fileSize, -10 or -20 when a stream
     * cannot be opened, and -30 when the copy falls short. A fileSize of zero or less returns 0
     * without writing.
     */
    private final static int writeFileBody(URLConnection connection, CMIMUploaderContext cxt) {
        if (null == connection) return -1;
        if (null == cxt || cxt.invalid()) return -2;
        if (cxt.fileSize <= 0) return 0;
        File localFile = new File(cxt.localPath);
        if (!localFile.exists() || !localFile.isFile()) return -4;
        if (cxt.fileSize != localFile.length()) return -5;

        InputStream input = null;
        try {
            input = new FileInputStream(localFile);
        }
        catch (FileNotFoundException e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        catch (Exception e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        catch (Throwable e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        if (null == input) return -10;

        OutputStream output = null;
        try {
            output = connection.getOutputStream();
        }
        catch (IOException e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        catch (Exception e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        catch (Throwable e) {
            cxt.errorMessage = e.toString();
            e.printStackTrace();
        }
        // The input stream is closed before returning so the file handle is not left open.
        if (null == output) {
            try {
                input.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            return -20;
        }

        int status_code = copyStream(input, output, cxt);

        // Both streams are closed whether or not the copy succeeded; close failures are only
        // printed and do not change the result.
        try {
            input.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            output.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        if (0 != status_code) return -30;
        return 0;
    }

    /**
     * Copies in 64 KiB chunks until uploadedBytes reaches fileSize, calling onCMIMUploadProgress
     * after each chunk. For a 100000-byte file, the reads return 65536 then 34464 bytes, giving
     * two progress calls, and uploadedBytes ends at 100000, so the result is 0. An early end of
     * stream or any exception stops the loop, and with fewer than fileSize bytes copied the result
     * is -10.
     */
    private final static int copyStream(InputStream input, OutputStream output, CMIMUploaderContext cxt) {
        if (null == output) return -1;
        if (null == cxt || cxt.invalid()) return -2;
        if (cxt.fileSize <= 0) return 0;
        cxt.uploadedBytes = 0;
        byte[] buffer = new byte[65536]; // buffer with 64k
        int length = 0;
        while (cxt.uploadedBytes < cxt.fileSize) {
            try {
                length = input.read(buffer);
                if (-1 == length) break;
                // A zero-length read retries without counting or reporting progress.
                if (0 == length) continue;
                output.write(buffer, 0, length);
            }
            catch (IOException e) {
                cxt.errorMessage = e.toString();
                e.printStackTrace();
                break;
            }
            catch (Exception e) {
                cxt.errorMessage = e.toString();
                e.printStackTrace();
                break;
            }
            catch (Throwable e) {
                cxt.errorMessage = e.toString();
                e.printStackTrace();
                break;
            }
            cxt.uploadedBytes += length;
            if (null != cxt.listener) cxt.listener.onCMIMUploadProgress(cxt);
        }
        // length is reused as a success flag: it is 1 only when the context is still valid and at
        // least fileSize bytes were written.
        length = 0;
        if (!cxt.invalid()) {
            if (cxt.uploadedBytes >= cxt.fileSize)
                length = 1;
        }
        if (0 == length) return -10;
        return 0;
    }

}
