package com.cmcm.cmhttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * An HTTP response: status, error, lengths and times, with the body kept in memory or
 * written to filePath when one is set.
 */
public class CMHttpResponse {
    public int responseCode;
    public String responseMessage;
    public int errorCode;
    public String errorMessage;
    public long contentLength = -1;
    public long receiveLength;
    public long finishTime;
    public String filePath;

    private OutputStream output;
    private ByteArrayOutputStream memoryBody;

    /** The stream the body is written to: the file at filePath, else memory; null if unopenable. */
    public final OutputStream getOutputStream() {
        if (output != null) {
            return output;
        }
        if (filePath != null && !filePath.isEmpty()) {
            try {
                File parent = new File(filePath).getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                output = new FileOutputStream(filePath);
            } catch (FileNotFoundException e) {
                return null;
            }
        } else {
            memoryBody = new ByteArrayOutputStream();
            output = memoryBody;
        }
        return output;
    }

    /** The body kept in memory, or null when it went to a file. */
    public final byte[] getBody() {
        return memoryBody == null ? null : memoryBody.toByteArray();
    }

    /** The in-memory body as UTF-8 text, "" when none. */
    public final String getContent() {
        byte[] body = getBody();
        if (body == null) {
            return "";
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    /** Closes the body stream; the in-memory body stays readable. */
    public final void recycle() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }
}
