package com.ralviria.recordlib.service.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraUtil {

    /**
     * Returns the rotation to send to media recorder. The rotation has to take in count actual device rotation
     * and camera sensor so the media files have correct orientation
     *
     * @param cameraOrientation - sensor orientation for current camera
     * @param displayOrientation - rotation of device correct for current camera
     * @param innerRotation     - whether an extra 180 degrees is added when the display orientation is a non-zero multiple of 90
     */
    public static int getMediaRecordRotation(int cameraOrientation, int displayOrientation, boolean innerRotation) {
        // Adds 180 degrees only for non-zero right-angle display orientations. Example: camera 90
        // + display 90 with innerRotation gives (90+90+180)%360 = 0.
        boolean adaptRotation = innerRotation && displayOrientation != 0 && displayOrientation % 90 == 0;
        return (cameraOrientation + displayOrientation + (adaptRotation ? 180 : 0)) % 360;
    }

    public static int getDisplayOrientation(Activity activity, int cameraId, boolean sendMirroredVideo) {
        int originalRotation = getDisplayRotation(activity);
        int degrees = getDisplayOrientation(originalRotation, cameraId);
        // The result of this call is discarded, so it only queries the camera info again.
        getDisplayOrientation(0, cameraId);

        // Mirroring adds 180 before the modulo. Example: 270 becomes 450%360 = 90.
        return (sendMirroredVideo ? degrees + 180 : degrees) % 360;
    }

    public static int getDisplayOrientation(int degrees, int cameraId){
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        // Front cameras are mirrored, so the angle is negated after summing. Example: orientation
        // 270, rotation 90 gives 0. Back cameras subtract, with 360 added to keep the value
        // non-negative.
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }

    private static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // Unknown rotation values are treated as 0.
            default:
                return 0;
        }
    }
}
