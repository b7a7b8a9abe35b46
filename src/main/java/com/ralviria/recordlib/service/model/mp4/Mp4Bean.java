/*
 * Serializable record of one cached recording: file name and directory, frame size, upload state
 * and start time, and string upload metadata; the bitmap is not serialized.
 */
package com.ralviria.recordlib.service.model.mp4;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Mp4Bean implements Serializable {

    public int width;
    public int height;
    public String name;
    public String path;
    public transient Bitmap firstFrame;

    public int state=-1;
    public String stickerid;
    public String tagName;
    public long uploadBegTime;
    public String description;

    public String smooth="0";
    public String nntime="0";
    public String rotation="0";

}
