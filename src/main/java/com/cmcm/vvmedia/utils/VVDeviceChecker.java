/*
 * Scans MediaCodecList once, lazily, for decoders (codecs that are not encoders) that declare AVC
 * or MPEG-4 video, and caches the results in static flags. Each public query runs the scan if
 * needed, then reports false on systems older than KitKat. isVVMediaSupportedHWDecoder reports
 * only the AVC result.
 */
package com.cmcm.vvmedia.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

public class VVDeviceChecker {
    
    // vars
    
    private static volatile boolean mIsSupportedChecked = false;
    private static boolean mIsSupportedH264Avcc = false;
    private static boolean mIsSupportedMpeg4Esds = false;
    /**
     * The API level below which both queries return false, even when a matching decoder was found.
     */
    private static int mHWDecoderMinimumSystemVersion = Build.VERSION_CODES.KITKAT;
    
    // check
    
    private static void checkDeviceSupport() {
        // Double-checked fast path. The flag is volatile, so a thread that sees it set also sees
        // the support flags written before it, and the work inside still runs only once.
        if (mIsSupportedChecked)
            return;
        synchronized (VVDeviceChecker.class) {
            if (false == mIsSupportedChecked) {
                int count = MediaCodecList.getCodecCount();
                // With no codecs, both flags stay false but the check is still marked done, so the
                // scan is never repeated.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
                        if (mediaCodecInfo.isEncoder())
                            continue;
                        String[] types = mediaCodecInfo.getSupportedTypes();
                        for (int j = 0; j < types.length; j++) {
                            // Each flag is set at most once, and the comparison ignores case.
                            // Because of the else-if, one type string can set only one flag.
                            if (!mIsSupportedH264Avcc && types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                                mIsSupportedH264Avcc = true;
                            } else if (!mIsSupportedMpeg4Esds && types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_MPEG4)) {
                                mIsSupportedMpeg4Esds = true;
                            }
                        }
                    }
                }
                mIsSupportedChecked = true;
            }
        }
    }
    
    public static boolean isSupportedDecoder_H264_AVCC() {
        checkDeviceSupport();
        if (mIsSupportedH264Avcc) {
            // The downgrade writes the cached flag itself, so every later call also returns false.
            if (Build.VERSION.SDK_INT < mHWDecoderMinimumSystemVersion)
                mIsSupportedH264Avcc = false;
        }
        return mIsSupportedH264Avcc;
    }
    
    public static boolean isSupportedDecoder_MPEG4_ESDS() {
        checkDeviceSupport();
        if (mIsSupportedMpeg4Esds) {
            if (Build.VERSION.SDK_INT < mHWDecoderMinimumSystemVersion)
                mIsSupportedMpeg4Esds = false;
        }
        return mIsSupportedMpeg4Esds;
    }
    
    public static boolean isVVMediaSupportedHWDecoder() {
        return isSupportedDecoder_H264_AVCC();
    }
}
