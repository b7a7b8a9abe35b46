/*
 * Converts a Bitmap to PNG bytes, decodes bytes back into a Bitmap and wraps a Bitmap in a
 * Drawable; BlurType names three blur ranges.
 */
package com.cm.common.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	public enum BlurType {
		BLUR_SMALL, // 短距离模糊
		BLUR_MID, // 中距离模糊
		BLUR_FULL; // 全图模糊
	}
	
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        // An empty array returns null without calling the decoder; a null array throws on the
        // length check.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

}
