// Stand-in for the native face-tracking library (com.cmcm.orionface): this host has no tracker, so no device is supported, no face is found and its licence check refuses.
package com.cmcm.orionface;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.ralviria.recordlib.service.glrecoder.filter.Rotation;

public class OrionFaceDetect implements IFaceDetect {

    public OrionFaceDetect(Context context, Object listener) {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    @Override
    public boolean checkLicense(Activity activity) {
        return false;
    }

    @Override
    public void getPreviewFrameData(byte[] data, boolean isFront, Rotation angle) {
    }

    @Override
    public void setCameraInfo(Camera.CameraInfo cameraInfo, int cameraID) {
    }

    @Override
    public void onCameraPreviewSize(int width, int height) {
    }
}
