/*
 * The host's image decoder: Robolectric's ImageDecoder shadow decodes a file descriptor only in
 * the native's older form, while SDK 35 calls nCreate(fd, length, preferAnimation, source), so an
 * ImageView's setImageURI got no decoder. This form reads the file through the shadow's stream
 * decoder (its fd decoder is not written). Native graphics mode keeps Robolectric's native shadow,
 * which decodes every form.
 */
package com.live.royal.host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28,
        shadowPicker = ShadowImageDecoderFd.Picker.class)
public class ShadowImageDecoderFd extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowImageDecoderFd.class, ShadowNativeImageDecoder.class);
        }
    }
}
