package com.cmcm.util;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The login and profile pages' view helpers, over UIUtil, with a file copy.
 */
public class ShineUIHelper extends UIUtil {

    public static void a(View view, int visibility) {
        setVisibility(view, visibility);
    }

    /** Trims the text and turns the escaped line breaks ("\n" as two characters) into real ones. */
    public static String formatText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.trim().replace("\\n", "\n");
    }

    public static class FileUtils {
        /** Copies src to dst, making dst's folder; false when src is missing or the copy fails. */
        public static boolean copyFile(String src, String dst) {
            File srcFile = new File(src);
            if (!srcFile.isFile()) {
                return false;
            }
            File dstFile = new File(dst);
            File parent = dstFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(dstFile);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}
