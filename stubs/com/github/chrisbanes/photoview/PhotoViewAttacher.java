// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): the zoom state of a photo view; s tells whether it is zoomed.
package com.github.chrisbanes.photoview;

public class PhotoViewAttacher {

    /** Whether the photo is shown at another scale than 1. */
    public boolean s;
    float scale = 1f;

    void setScale(float scale) {
        this.scale = scale;
        s = Math.abs(scale - 1f) > 0.001f;
    }
}
