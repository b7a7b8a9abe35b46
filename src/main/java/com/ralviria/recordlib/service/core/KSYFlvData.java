/*
 * Holds one encoded media packet: its type (audio or video), payload bytes and size, decode
 * timestamp, and frame type.
 */
package com.ralviria.recordlib.service.core;

public class KSYFlvData {
    public static final int FLV_TYTPE_AUDIO = 12;
    public static final int FLV_TYPE_VIDEO = 11;

    public static final int NALU_TYPE_IDR = 5;


    public int type;
    public int size;
    public byte[] byteBuffer;


    public int dts;

    public int frameType;

    /**
     * True only when frameType equals NALU_TYPE_IDR (5).
     */
    public boolean isKeyframe() {
        return frameType == NALU_TYPE_IDR;
    }
}
