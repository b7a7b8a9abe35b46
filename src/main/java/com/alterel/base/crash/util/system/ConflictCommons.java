package com.alterel.base.crash.util.system;

/**
 * The crash module's addresses for the product set at start: the upload addresses of the crash,
 * minidump, ANR and system ANR files, on com.cm.crash.ConflictCommons' dump address, over https
 * in the alternate mode.
 */
public class ConflictCommons extends com.cm.crash.ConflictCommons {
    public static String prodId = "";

    public static void setProductId(String productId) {
        prodId = productId;
    }

    public static String getCrashSuffix(boolean alt) {
        return uploadUrl(alt, "crash");
    }

    public static String getMdSuffix(boolean alt) {
        return uploadUrl(alt, "md");
    }

    public static String getAnrSuffix(boolean alt) {
        return uploadUrl(alt, "anr");
    }

    public static String getDataAnrSuffix(boolean alt) {
        return uploadUrl(alt, "data_anr");
    }

    private static String uploadUrl(boolean alt, String kind) {
        String url = getDumpUrl() + "&kind=" + kind + "&prod_id=" + prodId;
        if (alt && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        return url;
    }
}
