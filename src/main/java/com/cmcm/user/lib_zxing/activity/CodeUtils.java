package com.cmcm.user.lib_zxing.activity;

/**
 * QR code helpers of the scanner: the callback a scan reports its result through.
 */
public class CodeUtils {

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(String result);

        void onAnalyzeFailed();
    }
}
