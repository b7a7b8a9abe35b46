/*
 * Wraps an encoded AAC or H.264 frame into one complete FLV tag in this frame's own buffer: an
 * 11-byte tag header, the audio or video tag body header, the payload and a 4-byte
 * previous-tag-size trailer. The constructor picks the audio or video writer by stream type. Video
 * configuration frames are first rebuilt as an AVCDecoderConfigurationRecord, taken from the
 * MediaFormat csd buffers or found by scanning the frame for SPS and PPS units. Non-configuration
 * key frames may get an extra SEI unit carrying a time string. createFlvCSDFrame builds a
 * configuration tag from a frame's format alone.
 */
package com.ralviria.recordlib.service.model.frame;

import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Pair;

import com.cm.common.util.NetTimeHelper;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.util.NaluInjector;

import java.nio.ByteBuffer;

public class FLVEncodedFrame extends EncodedFrame {

    /**
     * Bytes between the tag header and the payload: one AUDIODATA byte plus one AAC packet-type
     * byte for audio, and one VIDEODATA byte plus four AVC packet bytes (packet type and a 24-bit
     * composition time) for video.
     */
    private static final int AUDIODATA_HEADER_SIZE = 1;
    private static final int AACAUDIODATA_HEADER_SIZE = 1;
    private static final int VIDEODATA_HEADER_SIZE = 1;
    private static final int AVCVIDEOPACKET_HEADER_SIZE = 4;

    /**
     * Every tag spends 15 bytes outside its body: the 11-byte header and the 4-byte trailer.
     */
    private static final int FLV_TAG_HEADER_SIZE = 11;
    private static final int FLV_TAG_PREVTAGSIZE_SIZE = 4;

    /**
     * Streams other than audio and video write no tag bytes, yet still take over the flags,
     * timestamp and format of the source.
     */
    public FLVEncodedFrame(EncodedFrame frame, long tagTimestamp) {
        StreamType streamType = frame.streamType();
        if (streamType == StreamType.AUDIO) {
            writeAACAudioFrame(frame, tagTimestamp);
        } else if (streamType == StreamType.VIDEO) {
            writeAVCVideoFrame(frame, tagTimestamp);
        }
        streamType(streamType);
        dataFlag(frame.dataFlag());
        // The frame keeps the source's nanosecond timestamp; only the tag header carries the
        // millisecond value relative to tagTimestamp.
        timeStamp(frame.timeStamp());
        format(frame.format());
    }

    private void writeAACAudioFrame(EncodedFrame frame, long tagTimestamp) {
        // For a 100-byte AAC frame, size = 11 + 1 + 1 + 100 + 4 = 117, and the header's body
        // length is 117 - 11 - 4 = 102.
        int size = FLV_TAG_HEADER_SIZE
                + AACAUDIODATA_HEADER_SIZE + AUDIODATA_HEADER_SIZE
                + frame.dataSize() + FLV_TAG_PREVTAGSIZE_SIZE;
        // The buffer must hold the whole tag before the writes below, since every writer indexes
        // mData directly.
        realloc(size);
        dataSize(size);
        writeFlvTagHeader(mData, 0, false,
                size - FLV_TAG_HEADER_SIZE - FLV_TAG_PREVTAGSIZE_SIZE,
                flvTimeStamp(frame.timeStamp(), tagTimestamp));
        writeAACFrame(mData, FLV_TAG_HEADER_SIZE, frame);
        // The trailer holds the tag size excluding itself, 113 in the example above.
        writeInt(mData, size - FLV_TAG_PREVTAGSIZE_SIZE, size - FLV_TAG_PREVTAGSIZE_SIZE,
                FLV_TAG_PREVTAGSIZE_SIZE);
    }

    /**
     * Returns null when the time source gives 0 or less, so no SEI is added; otherwise it returns
     * a string such as {et:<time>}.
     */
    private String getKeyframeInfo() {
        String keyframeInfo = null;
        long serverTime = NetTimeHelper.currentTime();
        if (serverTime > 0) {
            keyframeInfo = "{et:" + serverTime + "}";
        }
        return keyframeInfo;
    }

    private void writeAVCVideoFrame(EncodedFrame frame, long tagTimestamp) {
        EncodedFrame realFrame = frame;
        // Configuration frames are rebuilt as a decoder config record; if neither the format nor
        // the data yields both SPS and PPS, the method returns and no tag is written.
        if (frame.isCSD()) {
            realFrame = createAVCDecoderConfigRecord(frame);
            if (realFrame == null) {
                return;
            }
        }
        byte[] seiData = null;
        int size = FLV_TAG_HEADER_SIZE
                + AVCVIDEOPACKET_HEADER_SIZE + VIDEODATA_HEADER_SIZE + realFrame.dataSize()
                + FLV_TAG_PREVTAGSIZE_SIZE;
        // Body length for the tag header, which excludes the header and the trailer.
        int tagSize = size - FLV_TAG_HEADER_SIZE - FLV_TAG_PREVTAGSIZE_SIZE;

        // Only real key frames get the SEI, and configuration frames that are also flagged IDR are
        // skipped. For a 1000-byte IDR and a 20-byte SEI, size = 11 + 5 + 1000 + 4 + 24 = 1044 and
        // tagSize = 1029.
        if (frame.isIDR() && !frame.isCSD()) {
            String keyframeInfo = getKeyframeInfo();
            if (!TextUtils.isEmpty(keyframeInfo)) {
                seiData = NaluInjector.seiKeyframeInfo(keyframeInfo);
                if (seiData != null) {
                    // The extra 4 bytes hold the SEI length prefix that
                    // writeAVCFrameWithKeyframeInfo writes before it.
                    size += seiData.length + 4;
                    tagSize += seiData.length + 4;
                }
            }
        }

        realloc(size);
        dataSize(size);

        // The timestamp comes from realFrame; a rebuilt record carries the source frame's
        // timestamp.
        writeFlvTagHeader(mData, 0, true,
                tagSize,
                flvTimeStamp(realFrame.timeStamp(), tagTimestamp));
        if (seiData != null) {
            writeAVCFrameWithKeyframeInfo(mData, FLV_TAG_HEADER_SIZE, realFrame, seiData);
        } else {
            writeAVCFrame(mData, FLV_TAG_HEADER_SIZE, realFrame);
        }
        // The trailer is size minus 4, which is 1040 in the 1044-byte example.
        writeInt(mData, size - FLV_TAG_PREVTAGSIZE_SIZE, size - FLV_TAG_PREVTAGSIZE_SIZE,
                FLV_TAG_PREVTAGSIZE_SIZE);
    }

    // nanoseconds to milliseconds
    private static int flvTimeStamp(long frameTimestamp, long tagTimestamp) {
        // Divides by one million and keeps 32 bits; a frame 1500000000 ns after tagTimestamp gets
        // 1500 ms, and frames before it get negative values.
        return (int) ((frameTimestamp - tagTimestamp) / 1000000L);
    }

    /**
     * Layout written below: version, the profile, constraint and level bytes, 0xFF for 4-byte NAL
     * lengths, 0xE1 for one SPS, then the SPS length and bytes, a PPS count of 1, and the PPS
     * length and bytes. Returns null when no SPS and PPS are found.
     */
    private static EncodedFrame createAVCDecoderConfigRecord(EncodedFrame frame) {
        byte[] sps = null;
        byte[] pps = null;
        boolean csdValid = false;
        MediaFormat mediaFormat = frame.format();
        if (mediaFormat != null) {
            ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
            ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");
            // Each csd buffer must be longer than its 4-byte start code; only the bytes after it
            // are copied.
            if (csd0 != null && csd1 != null && csd0.limit() > 4 && csd1.limit() > 4) {
                sps = new byte[csd0.limit() - 4];
                pps = new byte[csd1.limit() - 4];
                csd0.position(4);
                csd0.get(sps);
                // Rewinding leaves the MediaFormat buffers at position 0 for later reads.
                csd0.rewind();
                csd1.position(4);
                csd1.get(pps);
                csd1.rewind();
                csdValid = true;
            }
        }

        if (!csdValid) {
            byte[] data = frame.data();
            int size = frame.dataSize();
            if (data != null && size > 0) {
                // Types 7 and 8 are the H.264 SPS and PPS NAL types; each pair holds the unit's
                // start, just past its start code, and its length up to the next start code.
                Pair<Integer, Integer> seq = findAVCNaluData(data, 0, size, 7);
                Pair<Integer, Integer> pic = findAVCNaluData(data, 0, size, 8);
                if (seq != null && pic != null) {
                    sps = new byte[seq.second];
                    pps = new byte[pic.second];
                    System.arraycopy(data, seq.first, sps, 0, sps.length);
                    System.arraycopy(data, pic.first, pps, 0, pps.length);

                    csdValid = true;
                }

            }
        }

        if (csdValid) {
            final int AVCDecoderConfigRecordBaseLen = 11;
            // 11 fixed bytes plus both units; a 10-byte SPS and a 4-byte PPS make 25 bytes, with
            // the PPS count at 18, the PPS length at 19 and 20, and the PPS bytes from 21.
            byte[] avcDecoderConfigRecord = new byte[AVCDecoderConfigRecordBaseLen
                    + sps.length + pps.length];
            writeInt(avcDecoderConfigRecord, 6, sps.length, 2);
            System.arraycopy(sps, 0, avcDecoderConfigRecord, 8, sps.length);
            avcDecoderConfigRecord[8 + sps.length] = 1;
            writeInt(avcDecoderConfigRecord, 9 + sps.length, pps.length, 2);
            System.arraycopy(pps, 0, avcDecoderConfigRecord, 11 + sps.length, pps.length);

            avcDecoderConfigRecord[0] = 1;
            // Bytes 9 to 11 are SPS bytes 1 to 3, already copied at offset 8, so these lines must
            // run after the SPS copy.
            avcDecoderConfigRecord[1] = avcDecoderConfigRecord[9];
            avcDecoderConfigRecord[2] = avcDecoderConfigRecord[10];
            avcDecoderConfigRecord[3] = avcDecoderConfigRecord[11];
            avcDecoderConfigRecord[4] = (byte) 0xFF;
            avcDecoderConfigRecord[5] = (byte) 0xE1;

            return new EncodedFrame(mediaFormat, avcDecoderConfigRecord, 0,
                    avcDecoderConfigRecord.length,
                    frame.timeStamp(),
                    StreamType.VIDEO,
                    DATA_FLAG_CSD);
        }

        return null;
    }

    /**
     * Walks from start code to start code until the byte after one has the requested type in its
     * low 5 bits; returns null if no unit matches.
     */
    private static Pair<Integer, Integer> findAVCNaluData(byte[] data, int offset, int len, int type) {
        Pair<Integer, Integer> description = null;
        int end = offset + len;
        int index = -1;
        while (true) {
            index = findAVCNalu(data, offset, end - offset);
            if (index < 0) {
                index = -1;
                break;
            }
            // Skips the 4-byte start code so that index points at the NAL header byte.
            index += 4;
            if ((data[index] & 0x1f) == type) {
                break;
            } else {
                // The next search starts at this unit's header, past the start code just found.
                offset = index;
            }
        }

        if (index >= 0) {
            // The unit ends at the next start code, or at end when there is none.
            int next = findAVCNalu(data, index, end - index);
            if (next < 0) {
                next = end;
            }

            // For 00 00 00 01 67 followed by 9 bytes and then 00 00 00 01 68, the SPS pair is (4,
            // 10).
            description = new Pair<>(index, next - index);
        }

        return description;
    }

    /**
     * Returns the index of the first 00 00 00 01 start code at or after offset, or -1; three-byte
     * start codes are not matched, and out-of-range arguments also give -1.
     */
    private static int findAVCNalu(byte[] data, int offset, int len) {
        int position = -1;
        if (data != null && offset >= 0 && offset < data.length
                && len >= 5 && len <= data.length && offset + len <= data.length) {
            byte[] seq = new byte[]{0, 0, 0, 1};
            int find;
            for (int i = 0, b = offset, end = len - 5; i < end; i++, b++) {
                find = 1;
                for (int j = 0; j < 4; j++) {
                    if (seq[j] != data[b + j]) {
                        find = 0;
                        break;
                    }
                }

                if (find == 1) {
                    position = b;
                    break;
                }

            }
        }

        return position;
    }

    /**
     * Writes type 9 for video or 8 for audio, the 24-bit body length, the lower 24 timestamp bits,
     * the upper 8 bits as the extended byte, and then a zero stream id.
     */
    private static void writeFlvTagHeader(byte[] data, int offset, boolean isVideo, int len, int timestamp) {
        data[offset++] = (byte) (isVideo ? 9 : 8);// data type
        offset = writeInt(data, offset, len, 3);// data length
        offset = writeInt(data, offset, timestamp, 3);// timestamp
        // A timestamp of 16777216 ms writes 00 00 00 and then 01 here.
        data[offset++] = (byte) ((timestamp >> 24) & 0xFF);
        offset = writeInt(data, offset, 0, 3);// stream id
    }

    private static void writeAACFrame(byte[] data, int offset, EncodedFrame frame) {
        // AAC, 44 kHz, 16-bit, stereo
        data[offset++] = (byte) 0xAF;
        // AAC packet type 0 marks the configuration header and 1 marks raw AAC data.
        data[offset++] = (byte) (frame.isCSD() ? 0 : 1);
        // Audio payload is copied unchanged, start bytes included.
        writeFrameData(data, offset, frame, false);
    }

    private static void writeAVCFrame(byte[] data, int offset, EncodedFrame frame) {
        boolean isCSD = frame.isCSD();
        // Configuration and IDR frames are tagged as key frames (1) and all others as inter frames
        // (2).
        boolean isIDR = frame.isIDR();

        // frame type in the high nibble, codec id 7 (AVC) in the low nibble
        data[offset++] = (byte) ((!isCSD && !isIDR ? 2 : 1) << 4 | 7);
        // AVC packet type 0 marks the decoder config record and 1 marks NAL unit data.
        data[offset++] = (byte) (!isCSD ? 1 : 0);

        offset = writeInt(data, offset, 0, 3);// composition time

        // Non-configuration data starts with a 4-byte start code, which writeFrameData swaps for a
        // 4-byte length.
        writeFrameData(data, offset, frame, !isCSD);
    }

    /**
     * Same layout as writeAVCFrame, but with the SEI unit, prefixed by its 4-byte length, placed
     * before the frame's own unit.
     */
    private static void writeAVCFrameWithKeyframeInfo(byte[] data, int offset, EncodedFrame frame, byte[] seiData) {
        boolean isCSD = frame.isCSD();
        boolean isIDR = frame.isIDR();

        // frame type in the high nibble, codec id 7 (AVC) in the low nibble
        data[offset++] = (byte) ((!isCSD && !isIDR ? 2 : 1) << 4 | 7);
        data[offset++] = (byte) (!isCSD ? 1 : 0);

        offset = writeInt(data, offset, 0, 3);// composition time

        offset = writeInt(data, offset, seiData.length, 4);
        System.arraycopy(seiData, 0, data, offset, seiData.length);
        offset += seiData.length;

        writeFrameData(data, offset, frame, !isCSD);
    }


    /**
     * With stripStartCode set, the first 4 bytes are dropped and replaced by the remaining length
     * in big-endian; 1000 bytes become the length 996 followed by 996 bytes. Only the leading
     * start code is replaced, and empty frames write nothing.
     */
    private static void writeFrameData(byte[] data, int offset, Frame frame, boolean stripStartCode) {
        int len = frame.dataSize();
        if (len > 0) {
            // Too short to hold a start code, so the payload area is left unwritten.
            if (stripStartCode && len < 4) {
                return;
            }
            int realLen = len;
            int realOffset = offset;
            int frameOffset = 0;
            if (stripStartCode) {
                realLen -= 4;
                realOffset = writeInt(data, offset, realLen, 4);
                frameOffset = 4;
            }
            System.arraycopy(frame.data(), frameOffset, data, realOffset, len - frameOffset);
        }
    }

    /**
     * Writes the low len bytes of value in big-endian order and returns the offset after them;
     * 0x012345 with len 3 gives 01 23 45.
     */
    private static int writeInt(byte[] data, int offset, int value, int len) {
        int shift = (len - 1) * 8;
        for (int i = 0; i < len; i++) {
            data[offset + i] = (byte) ((value >> shift) & 0xFF);
            shift -= 8;
        }
        return offset + len;
    }

    /**
     * Wraps a copy of csd-0 as an audio configuration frame, or returns null for non-audio frames
     * and a missing or empty csd-0.
     */
    private static EncodedFrame createAACCSDFrame(EncodedFrame frame) {
        if (frame == null || !frame.isAudio()) {
            return null;
        }
        EncodedFrame out = null;
        MediaFormat mediaFormat = frame.format();
        ByteBuffer info = mediaFormat != null ? mediaFormat.getByteBuffer("csd-0") : null;
        if (info != null && info.limit() > 0) {
            byte[] data = new byte[info.limit()];
            // The buffer is rewound before and after the read so it stays at position 0.
            info.rewind();
            info.get(data).rewind();
            out = new EncodedFrame(mediaFormat, data, 0, data.length, frame.timeStamp(),
                    StreamType.AUDIO, DATA_FLAG_CSD);
        }
        return out;
    }

    /**
     * Joins csd-0 and csd-1 as they are, start codes included, into one video configuration frame;
     * createAVCDecoderConfigRecord later reads both buffers again from the same format.
     */
    private static EncodedFrame createAVCCSDFrame(EncodedFrame frame) {
        if (frame == null || frame.isAudio()) return null;
        EncodedFrame out = null;
        MediaFormat mediaFormat = frame.format();
        ByteBuffer sps = mediaFormat != null ? mediaFormat.getByteBuffer("csd-0") : null;
        ByteBuffer pps = mediaFormat != null ? mediaFormat.getByteBuffer("csd-1") : null;
        if (sps != null && sps.limit() > 0
                && pps != null && pps.limit() > 0) {
            int spsSize = sps.limit();
            int ppsSize = pps.limit();
            byte[] data = new byte[spsSize + ppsSize];
            sps.rewind();
            sps.get(data, 0, spsSize).rewind();
            pps.rewind();
            pps.get(data, spsSize, ppsSize).rewind();
            out = new EncodedFrame(mediaFormat, data, 0, data.length, frame.timeStamp(),
                    StreamType.VIDEO, DATA_FLAG_CSD);
        }
        return out;
    }

    /**
     * Frames already flagged CSD are wrapped directly, and others are replaced by configuration
     * frames built from their MediaFormat. Returns null for null input or when the format lacks
     * that data. A CSD video frame without SPS and PPS still yields a frame with no tag written.
     */
    public static FLVEncodedFrame createFlvCSDFrame(EncodedFrame frame, long tagTimestamp) {
        if (frame != null) {
            if (!frame.isCSD()) {
                if (frame.isAudio()) {
                    frame = createAACCSDFrame(frame);
                } else {
                    frame = createAVCCSDFrame(frame);
                }
            }
            if (frame != null) {
                return new FLVEncodedFrame(frame, tagTimestamp);
            }
        }
        return null;
    }
}
