/*
 * The host's bitmap decoder: a device decodes into the bitmap that BitmapFactory.Options.inBitmap
 * hands it and returns that bitmap, which Fresco's decoder checks (a pooled bitmap per decode);
 * Robolectric's legacy BitmapFactory ignores inBitmap and returns a new one. This form decodes as
 * the legacy shadow does, then moves the pixels into the given bitmap. Native graphics mode keeps
 * Robolectric's native shadow.
 */
package com.live.royal.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.InputStream;

@Implements(value = BitmapFactory.class, isInAndroidSdk = false, shadowPicker = ShadowBitmapFactoryReuse.Picker.class)
public class ShadowBitmapFactoryReuse extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        Bitmap target = opts == null ? null : opts.inBitmap;
        if (decoded == null || target == null || target == decoded || !target.isMutable()) {
            return decoded;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] pixels = new int[width * height];
        decoded.getPixels(pixels, 0, width, 0, 0, width, height);
        target.reconfigure(width, height, decoded.getConfig());
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowBitmapFactoryReuse.class, ShadowNativeBitmapFactory.class);
        }
    }
}
