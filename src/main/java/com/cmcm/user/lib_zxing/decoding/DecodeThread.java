package com.cmcm.user.lib_zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.cmcm.user.lib_zxing.activity.CaptureFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes the preview frames: it runs a looper whose DecodeHandler decodes each
 * frame the camera hands it.
 */
final class DecodeThread extends Thread {

    private final CaptureFragment fragment;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    DecodeThread(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {
        this.fragment = fragment;
        handlerInitLatch = new CountDownLatch(1);
        hints = new Hashtable<>(3);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Waits until the thread has made its handler.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(fragment, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
