package com.ralviria.recordlib.service.glrecoder.util;

/**
 * Texture coordinates for a full-screen quad whose vertices run bottom-left, bottom-right,
 * top-left, top-right.
 */
public class TextureRotationUtil {

    /** The texture unrotated and unflipped: v = 0 at the bottom vertices, 1 at the top ones. */
    public static final float TEXTURE_NO_ROTATION_NEW[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }
}
