package com.cm.show.pages.photo.camera.face;

/**
 * The face-sticker layer of the camera picture; callers hear through FaceShowCallback which
 * sticker is shown.
 */
public class FaceLayer {

    /**
     * Told the URL of the sticker that is now shown on the face, or null when none is.
     */
    public interface FaceShowCallback {
        void onFaceShow(String url);
    }
}
