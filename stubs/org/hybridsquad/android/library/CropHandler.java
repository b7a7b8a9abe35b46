// Stand-in for the photo cropper library (org.hybridsquad.android.library): the screen that asks for a photo and gets it back.
package org.hybridsquad.android.library;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

    /** The photo is ready (cropped, when cropping was asked for). */
    void a(Uri uri);

    /** The compressed copy of the photo is ready. */
    void b(Uri uri);

    /** Picking or cropping went wrong. */
    void a(String message);

    /** The user gave up. */
    void b();

    CropParams c();

    /** Starts the crop activity for the photo picked or captured (request code 127). */
    void a(Intent intent);
}
