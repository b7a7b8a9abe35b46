package com.cmcm.user.lib_zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Reads the screen and the camera's preview sizes, and picks the preview size and format the
 * scanner decodes.
 */
public final class CameraConfigurationManager {

    private final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the screen size and picks the supported preview size nearest to it; the preview is
     * landscape, so the screen's long side is matched with the preview's width.
     */
    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        cameraResolution = findPreviewSize(parameters.getSupportedPreviewSizes(), longSide, shortSide);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // The screen is portrait while the preview is landscape.
        camera.setDisplayOrientation(90);
    }

    private static Point findPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return new Point(width, height);
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs(size.width - width) + (long) Math.abs(size.height - height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
