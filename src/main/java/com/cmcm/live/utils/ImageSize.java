package com.cmcm.live.utils;

/**
 * The width and height, in px, an image is to be loaded at.
 */
public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
