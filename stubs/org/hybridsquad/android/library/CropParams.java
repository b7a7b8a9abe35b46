// Stand-in for the photo cropper library (org.hybridsquad.android.library): the settings of one pick/capture/crop.
package org.hybridsquad.android.library;

import android.content.Context;
import android.net.Uri;

public class CropParams {

    /** Where the captured or cropped image is written. */
    public Uri b;
    /** Name of the cropper, used as the prefix of its cache files. */
    public String f;
    /** Crop the picked or captured image before it is handed on. */
    public boolean k;
    /** Compress the image after it was cropped, and hand the compressed one on too. */
    public boolean l;
    int outputX = 300;
    int outputY = 300;

    public CropParams(Context context) {
        this(context, "", "PhotoCropper");
    }

    public CropParams(Context context, String dirName, String name) {
        CropHelper.init(context, dirName);
        f = name;
        b = CropHelper.a();
    }

    /** Re-points the output at a new file of the cache dir dirName, for the cropper name. */
    public void a(String dirName, String name) {
        CropHelper.init(null, dirName);
        f = name;
        b = CropHelper.a();
    }
}
