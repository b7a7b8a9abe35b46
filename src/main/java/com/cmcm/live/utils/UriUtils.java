package com.cmcm.live.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Makes URIs of files, paths and URL text.
 */
public class UriUtils {

    public static Uri fromFile(File file) {
        return file == null ? null : Uri.fromFile(file);
    }

    /** A file URI for a local path, the parsed URI for anything with a scheme. */
    public static Uri fromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("/")) {
            return Uri.fromFile(new File(path));
        }
        return Uri.parse(path);
    }

}
