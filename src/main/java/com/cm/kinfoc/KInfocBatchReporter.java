package com.cm.kinfoc;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a group of cached record files in one request and deletes them once the server has
 * them; files older than their validity are dropped without sending.
 */
public class KInfocBatchReporter {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Makes sure the reporter's cache directory is there before a batch is read.
     */
    public static void prepare() {
        com.cm.kinfoc.base.InfocCommonBase common = com.cm.kinfoc.base.InfocCommonBase.getInstance();
        if (common != null) {
            KInfocUtil.getBatchDir(common.getContext(), 0);
        }
    }

    /**
     * @param validity days a cached record stays worth sending; 0 keeps records without limit
     * @return 0 when the group was sent (or had nothing left to send), -1 when it could not be
     */
    public final int report(String url, File[] files, String params, int product, String cacheDir, int validity) {
        if (TextUtils.isEmpty(url) || files == null) {
            return -1;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<File> sent = new ArrayList<File>();
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (validity > 0 && now - file.lastModified() > validity * DAY_MS) {
                file.delete();
                continue;
            }
            byte[] data = read(file);
            if (data != null) {
                body.write(data, 0, data.length);
                sent.add(file);
            }
        }
        if (body.size() == 0) {
            return 0;
        }
        if (!KInfocReporter.post(url, body.toByteArray())) {
            return -1;
        }
        for (File file : sent) {
            file.delete();
        }
        return 0;
    }

    private static byte[] read(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
