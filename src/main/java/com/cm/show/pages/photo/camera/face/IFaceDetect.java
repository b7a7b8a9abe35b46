package com.cm.show.pages.photo.camera.face;

import android.app.Activity;

import com.ralviria.recordlib.service.core.KsyRecordClient;

/**
 * A face detector fed with the camera's preview frames; the recorder uses it only once its
 * licence check passes.
 */
public interface IFaceDetect extends KsyRecordClient.PreviewFrameCallback {
    boolean checkLicense(Activity activity);
}
