/*
 * Carries one compressed audio or video unit: the bytes and timestamp live in Frame, while this
 * class adds the MediaFormat it came from and a bit set of flags. The flags mark key frames (IDR),
 * codec configuration data (CSD) and end of stream (EOS). Each flag can be read or toggled on its
 * own, and several may be set at once.
 */
package com.ralviria.recordlib.service.model.frame;

import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.base.Frame;

import java.nio.ByteBuffer;

public class EncodedFrame extends Frame {

    /**
     * Each flag is a separate bit, so dataFlag may combine them; for example IDR together with EOS
     * is 5.
     */
    public static final int DATA_FLAG_IDR = (1 << 0);
    public static final int DATA_FLAG_CSD = (1 << 1);
    public static final int DATA_FLAG_EOS = (1 << 2);

    private MediaFormat mFormat;
    private int mDataFlag;

    public EncodedFrame(MediaFormat format, ByteBuffer byteBuffer, long nanosTimeStamp,
                        StreamType streamType, int dataFlag) {
        super(nanosTimeStamp, streamType);
        update(byteBuffer);
        mDataFlag = dataFlag;
        mFormat = format;
    }

    public EncodedFrame(MediaFormat format, byte[] data, int offset, int size, long nanosTimeStamp,
                        StreamType streamType, int dataFlag) {
        super(nanosTimeStamp, streamType);
        update(data, offset, size);
        mDataFlag = dataFlag;
        mFormat = format;
    }

    /**
     * Leaves flags at 0 and the format null; copy() starts from this state and fills the fields
     * afterwards.
     */
    public EncodedFrame() {
    }

    public MediaFormat format() {
        return mFormat;
    }

    public void format(MediaFormat format) {
        mFormat = format;
    }

    public int dataFlag() {
        return mDataFlag;
    }

    public void dataFlag(int dataFlag) {
        mDataFlag = dataFlag;
    }

    public boolean isIDR() {
        return (mDataFlag & DATA_FLAG_IDR) != 0;
    }

    public boolean isCSD() {
        return (mDataFlag & DATA_FLAG_CSD) != 0;
    }

    public boolean isEOS() {
        return (mDataFlag & DATA_FLAG_EOS) != 0;
    }

    /**
     * Touches only the given bit; for example flags 3 with DATA_FLAG_CSD cleared becomes 1.
     */
    private void setFlag(int flag, boolean set) {
        if (set) {
            mDataFlag |= flag;
        } else {
            mDataFlag &= (~flag);
        }
    }

    public void isIDR(boolean set) {
        setFlag(DATA_FLAG_IDR, set);
    }

    public void isCSD(boolean set) {
        setFlag(DATA_FLAG_CSD, set);
    }

    public void isEOS(boolean set) {
        setFlag(DATA_FLAG_EOS, set);
    }

    /**
     * The MediaFormat reference is assigned, so both frames point at the same format object.
     */
    public void copy(EncodedFrame frame) {
        super.copy(frame);
        dataFlag(frame.dataFlag());
        format(frame.format());
    }


    @Override
    public EncodedFrame copy() {
        EncodedFrame frame = new EncodedFrame();
        frame.copy(this);
        return frame;
    }
}
