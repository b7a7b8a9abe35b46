/*
 * Builds a QR code bitmap on a background thread, with dark modules in one fixed color over a logo
 * scaled to fill the square, and hands it to an AsyncActionCallback on that thread. A single
 * static bitmap caches the first success for every later call until clearCache drops it.
 */
package com.cmcm.user.lib_zxing.view;

import android.graphics.Bitmap;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.BackgroundThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";
    private static int moduleSize = 50;

    private static Bitmap cachedBitmap;

    /***
     * Encodes the url as a QR code drawn over the scaled logo on a background thread.
     * The callback gets 1 and the bitmap on success, 2 and null on failure.
     * The result is cached until {@link #clearCache()}.
     */
    public static void generateQrCode(final String url, final int size, final Bitmap logo, final QRCardCreateUtil.QRCardType type, final AsyncActionCallback callback) {
        // Everything here, including the callback, runs on BackgroundThread, so callers must move
        // to their UI thread themselves.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // A cached bitmap is returned as is, whatever url, size, logo or type this call
                // passed.
                if (cachedBitmap != null) {
                    callback.onResult(1, cachedBitmap);
                    return;
                }

                try {
                    moduleSize = size / 10;
                    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    // H is zxing's highest error-correction level, which needs more modules for
                    // the same url than the lower levels.
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    // MARGIN is the quiet zone in modules: 1 for NORMAL, 0 for OBLATE and SQUEAR,
                    // and zxing's own default for any other type.
                    if (type.equals(QRCardCreateUtil.QRCardType.NORMAL)) {
                        hints.put(EncodeHintType.MARGIN, 1);
                    } else if (type.equals(QRCardCreateUtil.QRCardType.OBLATE)) {
                        hints.put(EncodeHintType.MARGIN, 0);
                    } else if (type.equals(QRCardCreateUtil.QRCardType.SQUEAR)) {
                        hints.put(EncodeHintType.MARGIN, 0);
                    }
                    // zxing scales the modules to fill at least size by size pixels, so the matrix
                    // can be read at every x and y below size.
                    BitMatrix tempMatrix = new QRCodeWriter().encode(url,
                            BarcodeFormat.QR_CODE, size, size, hints);

                    // Filtering is off, so the logo is resized by nearest neighbour rather than
                    // smoothed.
                    Bitmap logoMatrix = Bitmap.createScaledBitmap(logo, size, size, false);


                    // QR modules get a fixed color, all other pixels come from the scaled logo
                    int[] pixels = new int[size * size];
                    // The array is filled row by row: with size 120, pixel x 3, y 2 lands at index
                    // 2 * 120 + 3 = 243.
                    for (int y = 0; y < size; y++) {
                        for (int x = 0; x < size; x++) {
                            if (tempMatrix.get(x, y)) {
                                pixels[y * size + x] = 0xff6a24c8;
                            } else {
                                pixels[y * size + x] = logoMatrix.getPixel(x, y);
                            }
                        }
                    }

                    cachedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    cachedBitmap.setPixels(pixels, 0, size, 0, 0, size, size);
                    callback.onResult(1, cachedBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                    callback.onResult(2, null);
                }
            }
        });
    }

    /**
     * This must run before generateQrCode can produce a bitmap for a different url, size, logo or
     * type.
     */
    public static void clearCache() {
        if (cachedBitmap != null) {
            cachedBitmap = null;
        }

    }

}
