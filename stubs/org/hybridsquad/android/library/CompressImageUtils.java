// Stand-in for the photo cropper library (org.hybridsquad.android.library): whether and how the photo is compressed.
package org.hybridsquad.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImageUtils {

    private static final long SMALL_HEAP = 128L * 1024 * 1024;
    private static final int QUALITY = 80;

    /** Whether photos should be compressed here: on devices whose app heap is small. */
    public static boolean a() {
        return Runtime.getRuntime().maxMemory() <= SMALL_HEAP;
    }

    /** Writes a JPEG copy of the image at source to target; its uri, or null when that fails. */
    static Uri compress(Context context, Uri source, File target) {
        Bitmap bitmap = BitmapUtil.a(context, source);
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(target);
    }
}
