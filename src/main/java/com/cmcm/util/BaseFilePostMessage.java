package com.cmcm.util;

import com.cmcm.user.account.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A session request that posts form fields and files; with files the body is sent as
 * multipart/form-data, else as a form-encoded text.
 */
public abstract class BaseFilePostMessage extends SessionManager.BaseSessionHttpMsg2 {
    private static final String BOUNDARY = "----CMFileBoundary7MA4YWxkTrZu0gW";

    protected final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public BaseFilePostMessage() {
        super(false);
    }

    public void addParam(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
    }

    @Override
    protected Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    protected String getPostTextParam() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /** With files, the body becomes a multipart form of the fields and files when it is queued. */
    @Override
    public void onMsgAddToQueue() {
        super.onMsgAddToQueue();
        if (!files.isEmpty()) {
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            setReqBinaryData(multipartBody());
        }
    }

    private byte[] multipartBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (FilePart part : files.values()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.fieldName
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.contentType + "\r\n\r\n").getBytes("UTF-8"));
                out.write(part.data);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException ignored) {
            // A ByteArrayOutputStream does not fail.
        }
        return out.toByteArray();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The whole file, or null when it cannot be read. */
    protected static byte[] readFileBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
