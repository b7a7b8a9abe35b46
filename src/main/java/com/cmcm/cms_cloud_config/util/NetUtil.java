/*
 * Downloads and unwraps the encrypted cloud-config payload over HTTP GET, and reports whether a
 * network is active. The response JSON's t field supplies a five-character suffix for both key and
 * IV, and its ct field holds Base64 AES/CBC ciphertext; decrypted bytes are gunzipped and parsed,
 * and the data array plus verify_code become a ResponseInfo. Status codes outside 200–207 and any
 * exception trigger a recursive retry with one fewer attempt, so retryTimes caps the total
 * requests.
 */
package com.cmcm.cms_cloud_config.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cmcm.cms_cloud_config.bean.ResponseInfo;
import com.cmcm.user.account.SessionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetUtil {
    public static final String TAG = "NetUtil";

    /**
     * 获取url请求回来的数据内容，包含重试
     * */
    public static ResponseInfo fetchResponseInfo(final String urlPath, final int timeoutMillis, final int retryTimes) {
        // 参数不合法返回失败
        if (urlPath == null || timeoutMillis <= 0 || retryTimes <= 0){
            // A retryTimes of 0 is where the recursion stops, so this null is also the final
            // result once every attempt has failed; e.g. retryTimes 3 allows at most three
            // requests.
            return null;
        }

        ResponseInfo responseInfo = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        try {
            // 连接
            URL url = new URL(urlPath);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reads fall back to the connection's default read
            // timeout.
            httpURLConnection.setConnectTimeout(timeoutMillis);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Charset", "utf8");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.connect();

            // Statuses 200 to 207 count as success; anything else, such as 404 or 500, retries
            // with one fewer attempt.
            final int statusCode = httpURLConnection.getResponseCode();
            // 请求失败，就重试
            if (statusCode < 200 || statusCode > 207) {
                // 重试
                responseInfo =  fetchResponseInfo(urlPath, timeoutMillis, retryTimes - 1);
            } else{
                // The body is read as characters in the platform default charset and concatenated,
                // skipping zero-length reads.
                StringBuilder sb = new StringBuilder();
                final char[] buffer = new char[1024];
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                int len;
                while ((len = bufferedReader.read(buffer)) >= 0) {
                    if (len > 0) {
                        sb.append(buffer, 0, len);
                    }
                }

                // An empty body gives an empty string, which makes the JSONObject constructor
                // throw and so leads into the retry path.
                final String responseStr = sb.length() > 0 ? sb.toString() : "";
                //处理json数据
                JSONObject jsonObject = new JSONObject(responseStr);
                String t = jsonObject.optString("t");
                String ct = jsonObject.optString("ct");
                String json = null;
                String hash = null;
                // Without a t of at least five characters nothing is decrypted, json stays null
                // and this attempt returns null without retrying.
                if (!TextUtils.isEmpty(t) && t.length() >= 5) {
                    // Example: t = "abcdefgh" gives the suffix "defgh", appended to both the key
                    // prefix and the IV prefix from SessionManager.
                    String secretKeyIv = t.substring(t.length() - 5, t.length());
                    // With NoPadding the plaintext is returned as-is; if decryptBase64 returns
                    // null, the ByteArrayInputStream constructor throws on it, which is caught and
                    // retried.
                    byte[] bytes = CipherUtil.decryptBase64(ct, "AES", "AES/CBC/NoPadding",
                            SessionManager.AES_KEY_PREFIX + secretKeyIv, SessionManager.AES_IV_PREFIX + secretKeyIv);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                    // The decrypted bytes must form a gzip stream; a bad header throws an
                    // IOException that leads to a retry.
                    GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
                    byte[] byteBuffer = new byte[1024];
                    int numBytesRead;
                    ByteArrayOutputStream decryptString = new ByteArrayOutputStream();
                    while ((numBytesRead = gzipInputStream.read(byteBuffer)) != -1) {
                        decryptString.write(byteBuffer, 0, numBytesRead);
                    }
                    gzipInputStream.close();
                    // The inflated bytes are decoded as UTF-8 before being parsed as JSON.
                    JSONObject responseJsonObj = new JSONObject(decryptString.toString("UTF-8"));
                    JSONArray jsonArray = responseJsonObj.optJSONArray("data");
                    // A missing or empty data array leaves json null, so no ResponseInfo is built
                    // for this attempt.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        json = jsonArray.toString();
                    }
                    hash = responseJsonObj.optString("verify_code");
                }

                // A result needs both the serialized data array and a non-empty verify_code;
                // otherwise the attempt returns null without retrying.
                if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(hash)) {
                    responseInfo = new ResponseInfo();
                    responseInfo.json = json;
                    responseInfo.hash = hash;
                }
            }
        } catch (final Exception ex) {
            LogUtil.log(TAG + ": doGetString-> Exception =" + ex.getMessage());
            //没读到数据，重试
            responseInfo = fetchResponseInfo(urlPath, timeoutMillis, retryTimes - 1);
        } finally {
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch(final Exception ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch(final Exception ignored) {
                }
            }
        }
        return responseInfo;
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager, no active network or any
     * exception; otherwise it reflects NetworkInfo.isAvailable().
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetAvailable = false;
        if (context == null){
            return  isNetAvailable;
        }

        try {
            final ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {

                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                if (networkInfo != null) {
                    isNetAvailable = networkInfo.isAvailable();
                }
            }
        } catch (Exception ignored) {
        }

        return isNetAvailable;
    }
}
