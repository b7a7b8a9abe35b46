package com.ralviria.recordlib.service.model.wav;

/**
 * Field defaults describe a 44-byte mono 8-bit 44100 Hz PCM header; mByteRate and mBlockAlign stay
 * 0 unless the three-argument constructor is used.
 */
public class WavFileHeader {
    public static final int WAV_CHUNK_SIZE_OFFSET = 0x04;
    public static final int WAV_SUB_CHUNK_SIZE1_OFFSET = 0x10;
    public static final int WAV_SUB_CHUNK_SIZE2_OFFSET = 0x28;
    public static final int WAV_CHUNK_SIZE_EXCLUDE_DATA = 0x24;

    public static final int WAV_FILE_HEADER_SIZE = 44;

    /**
     * The size  will change when we parse the wav file.
     */
    public long mHeaderSize = WAV_FILE_HEADER_SIZE;

    public String mChunkID = "RIFF";

    /**
     * The size will change when we write all data to the wav file.
     */
    public int mChunkSize = 0;

    public String mFormat = "WAVE";

    public String mSubChunk1ID = "fmt ";

    public int mSubChunk1Size = 16;

    public short mAudioFormat = 1;

    public short mNumChannel = 1;

    public int mSampleRate = 44100;

    public int mByteRate = 0;

    public short mBlockAlign = 0;

    public short mBitsPerSample = 8;

    public String mSubChunk2ID = "data";

    /**
     * The size will change when we write all data to the wav file.
     */
    public int mSubChunk2Size = 0;

    public WavFileHeader(){
        
    }

    // sampleRate, bitsPerSample and numChannel are given to this constructor:
    public WavFileHeader(int sampleRate, int bitsPerSample, int numChannel) {
        mSampleRate = sampleRate;
        mBitsPerSample = (short)bitsPerSample;
        mNumChannel = (short)numChannel;
        // For 44100 Hz, 2 channels, 16 bits: 44100*2*16/8 = 176400 bytes per second. Done in int,
        // so very large inputs overflow.
        mByteRate = mSampleRate * mNumChannel * mBitsPerSample / 8;
        // Whole bytes per frame, e.g. 2 channels of 16 bits gives 4.
        mBlockAlign = (short)(mNumChannel * mBitsPerSample / 8);
    }

    /**
     * With mNumChannel, mSampleRate or mBitsPerSample at 0 this is a float division by zero and
     * gives infinity or NaN, not an exception.
     */
    public float getDuration() {
        float totalBits = mSubChunk2Size * 8.0f;
        float bitsPerSecond = (float) mNumChannel * mSampleRate * mBitsPerSample;
        return totalBits / bitsPerSecond;
    }

    public long getSampleNum() {
        // Counts samples over all channels, not frames. Int math: mBitsPerSample of 0 throws
        // ArithmeticException, and mSubChunk2Size*8 overflows above about 268 MB.
        return mSubChunk2Size * 8 / mBitsPerSample;
    }

    /**
     * 根据当前的采样率、声道数和采样位数，计算给定视频时长对应的音频数据字节数
     * @param audLen 视频时长 us
     * @return 对应的音频数据字节数
     */
    public long getAudLenByVidDuration(long audLen) {
        // Long math, multiply before divide: 1000000 us at 44100 Hz mono 16 bit gives 88200 bytes.
        // Dividing earlier would truncate short spans to 0.
        return audLen * mSampleRate * mNumChannel * mBitsPerSample / 8 / 1000 / 1000;
    }

    /**
     * 按默认参数（44100Hz，每个采样 2 字节）计算给定视频时长对应的音频数据字节数
     * @param audLen 视频时长 us
     * @return 对应的音频数据字节数
     */
    public static long getAudLenByVidDurationDefault(long audLen) {
        // Fixed 44100*2 bytes per second, so 1000000 us gives 88200 whatever the real header says.
        return audLen * 44100 * 2  / 1000 / 1000;
    }
}
