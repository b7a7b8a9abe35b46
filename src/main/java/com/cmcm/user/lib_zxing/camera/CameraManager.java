package com.cmcm.user.lib_zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.live.royal.R;

import java.io.IOException;

/**
 * The scanner's camera: opens it on a surface, runs the preview, hands single preview frames to
 * the decoder and asks for auto focus. The framing rect is where codes are read.
 */
public final class CameraManager {

    /** Auto focus is asked again this long after a pass ends. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /** Size of the framing rect on screen, set by the viewfinder. */
    public static int frameWidth = -1;
    public static int frameHeight = -1;
    /** Top of the framing rect on screen; -1 centres it. */
    public static int frameMargin = -1;

    /** The inputs of the last framing rect in preview coordinates, kept for logging. */
    public static int oldRectLeft;
    public static int oldRectRight;
    public static int oldRectTop;
    public static int oldRectBottom;
    public static int cameraResolutionX;
    public static int cameraResolutionY;
    public static int screenResolutionX;
    public static int screenResolutionY;

    private static CameraManager cameraManager;

    public final CameraConfigurationManager configManager;
    public Rect framingRectInPreview;
    private Camera camera;
    private Rect framingRect;
    private boolean initialized;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }
            configManager.setDesiredCameraParameters(camera);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Hands the next preview frame to the handler as a decode message: the frame's bytes, with its
     * width and height in arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera previewCamera) {
                    Point resolution = configManager.cameraResolution;
                    if (handler != null) {
                        Message message = handler.obtainMessage(R.id.decode, resolution.x, resolution.y, data);
                        message.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Focuses once, then tells the handler, a while later, so that it can ask again.
     */
    public void requestAutoFocus(final Handler handler) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera focusCamera) {
                        if (handler != null) {
                            handler.sendMessageDelayed(handler.obtainMessage(R.id.auto_focus, success), AUTO_FOCUS_INTERVAL_MS);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // The camera can't focus (fixed focus); frames are decoded as they come.
                e.printStackTrace();
            }
        }
    }

    /**
     * The framing rect on screen: frameWidth by frameHeight, centred across, and at frameMargin
     * from the top or centred down; null before the camera is open.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screenResolution = configManager.screenResolution;
            if (camera == null || screenResolution == null) {
                return null;
            }
            int width = frameWidth > 0 ? frameWidth : screenResolution.x * 3 / 4;
            int height = frameHeight > 0 ? frameHeight : width;
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = frameMargin != -1 ? frameMargin : (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }
}
