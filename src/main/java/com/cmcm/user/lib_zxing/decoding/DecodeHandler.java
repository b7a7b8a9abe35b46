/*
 * Runs on the decode thread's looper and turns one camera preview frame into a decode attempt.
 * Each decode message carries a landscape frame in obj, with its width in arg1 and its height in
 * arg2. Its luminance plane is rotated into portrait and cropped to the framing rectangle, which
 * is scaled once into preview coordinates and cached on the shared CameraManager. The crop is then
 * binarized and decoded. The outcome goes back to the fragment's handler as decode_succeeded, with
 * the result and a rendered crop bitmap, or as decode_failed. A quit message ends the looper and
 * so the thread.
 */
package com.cmcm.user.lib_zxing.decoding;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cmcm.user.lib_zxing.activity.CaptureFragment;
import com.cmcm.user.lib_zxing.camera.CameraManager;
import com.cmcm.user.lib_zxing.camera.PlanarYUVLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

import java.util.Hashtable;

/**
 * One MultiFormatReader, configured once with the given hints, is reused for every frame.
 */
final class DecodeHandler extends Handler {

    private static final String TAG = "a";

    private final CaptureFragment fragment;
    private final MultiFormatReader reader;

    DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.decode) {
            // obj must be the frame bytes; arg1 and arg2 give its landscape width and height.
            byte[] oldData = (byte[]) msg.obj;
            int oldWidth = msg.arg1;
            int oldHeight = msg.arg2;
            long start = System.currentTimeMillis();
            Result rawResult = null;

            //修改成camera竖屏是时的数据（假设预览如往常一样是横屏的）
            byte[] data = new byte[oldData.length];
            // Rotates the luminance plane 90 degrees clockwise: the source pixel (x, y) lands at
            // row x, column oldHeight-1-y. For a 4x2 frame, (0,0) goes to index 0*2+2-0-1 = 1, the
            // top-right of the new 2x4 image. Only the first width*height bytes are copied; the
            // rest of the new array stays zero.
            for (int y = 0; y < oldHeight; y++) {
                for (int x = 0; x < oldWidth; x++) {
                    data[x * oldHeight + oldHeight - y - 1] = oldData[x + y * oldWidth];
                }
            }

            // After rotation the dimensions swap.
            int width = oldHeight;
            int height = oldWidth;

            CameraManager manager = CameraManager.get();
            // Compute the framing rect in preview coordinates once and remember the inputs for logging
            if (manager.framingRectInPreview == null) {
                Rect rect = new Rect(manager.getFramingRect());
                Point cameraResolution = manager.configManager.cameraResolution;
                Point screenResolution = manager.configManager.screenResolution;
                CameraManager.oldRectLeft = rect.left;
                CameraManager.oldRectRight = rect.right;
                CameraManager.oldRectBottom = rect.bottom;
                CameraManager.oldRectTop = rect.top;
                CameraManager.cameraResolutionX = cameraResolution.x;
                CameraManager.cameraResolutionY = cameraResolution.y;
                CameraManager.screenResolutionX = screenResolution.x;
                CameraManager.screenResolutionY = screenResolution.y;
                // Screen x maps to camera y and screen y to camera x, because the frame was
                // rotated. With a 720x1280 screen and a 1920x1080 camera, left 180 becomes
                // 180*1080/720 = 270 and top 400 becomes 400*1920/1280 = 600; integer division
                // truncates.
                rect.left = rect.left * cameraResolution.y / screenResolution.x;
                rect.right = rect.right * cameraResolution.y / screenResolution.x;
                rect.top = rect.top * cameraResolution.x / screenResolution.y;
                rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
                manager.framingRectInPreview = rect;
            }
            Rect rect = manager.framingRectInPreview;
            int previewFormat = manager.configManager.previewFormat;
            String previewFormatString = manager.configManager.previewFormatString;
            PlanarYUVLuminanceSource source;
            // Formats 16 and 17 are accepted, and any other format only if its string is yuv420p.
            // Anything else throws IllegalArgumentException out of handleMessage, because this
            // happens before the try. Both branches build the same source.
            if (previewFormat != 16 && previewFormat != 17) {
                if (!"yuv420p".equals(previewFormatString)) {
                    throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + "/" + previewFormatString);
                }
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
            } else {
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
            }

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            new StringBuilder("width = ").append(bitmap.getWidth()).append(" ,height = ").append(bitmap.getHeight());

            try {
                // A ReaderException means no code was found: rawResult stays null and
                // decode_failed is sent. An IllegalArgumentException is logged with the recorded
                // framing inputs and also ends as decode_failed.
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } catch (IllegalArgumentException ia) {
                ia.printStackTrace();
                LogHelper.d("DecodeHandler", "oldRectLeft = " + CameraManager.oldRectLeft + ", oldRectRight = " + CameraManager.oldRectRight + ", oldRectTop = " + CameraManager.oldRectTop + ", oldRectBottom" + CameraManager.oldRectBottom + ", \n" +
                        "cameraResolutionX = " + CameraManager.cameraResolutionX + ", cameraResolutionY = " + CameraManager.cameraResolutionY + ", screenResolutionX = " + CameraManager.screenResolutionX + ", screenResolutionY = " + CameraManager.screenResolutionY + ",\n" +
                        "frameWidth = " + CameraManager.frameWidth + ", frameHeight = " + CameraManager.frameHeight);
            } finally {
                // Clears the reader's state after every attempt, whether or not it succeeded.
                reader.reset();
            }

            // Replies only while the fragment is alive and has a handler; otherwise the frame is
            // dropped and nothing requests another.
            if (fragment != null && fragment.handler != null && fragment.isAlive()) {
                if (rawResult != null) {
                    long end = System.currentTimeMillis();
                    new StringBuilder("Found barcode (").append(end - start).append(" ms):\n").append(rawResult.toString());
                    Message message = Message.obtain(fragment.handler, R.id.decode_succeeded, rawResult);
                    Bundle bundle = new Bundle();
                    // Attaches the cropped luminance as a bitmap under the key that
                    // CaptureActivityHandler reads.
                    bundle.putParcelable("barcode_bitmap", source.renderBitmap());
                    message.setData(bundle);
                    message.sendToTarget();

                } else {
                    Message message = Message.obtain(fragment.handler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        } else if (msg.what == R.id.quit) {
            // Quits the looper of the thread handling this message, the decode thread, which lets
            // quitSynchronously's join return.
            Looper.myLooper().quit();
        }
    }

}
