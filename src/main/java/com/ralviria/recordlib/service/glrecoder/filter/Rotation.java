package com.ralviria.recordlib.service.glrecoder.filter;

/**
 * A clockwise rotation of a frame in quarter turns; asInt gives the degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }
}
