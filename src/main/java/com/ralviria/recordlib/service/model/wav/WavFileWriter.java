package com.ralviria.recordlib.service.model.wav;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM data into a WAV file: a 44-byte header first, then the data, and on close the
 * header again with the final sizes.
 */
public class WavFileWriter {

    private RandomAccessFile mFile;
    private WavFileHeader mHeader;
    private int mDataSize;

    public void openFile(String fileName, int sampleRate, int bitsPerSample, int numChannel) throws IOException {
        if (mFile != null) {
            closeFile();
        }
        mHeader = new WavFileHeader(sampleRate, bitsPerSample, numChannel);
        mDataSize = 0;
        mFile = new RandomAccessFile(fileName, "rw");
        mFile.setLength(0);
        writeHeader();
    }

    /**
     * @return false when no file is open or the write fails
     */
    public boolean writeData(byte[] buffer, int offset, int count) {
        if (mFile == null) {
            return false;
        }
        try {
            mFile.write(buffer, offset, count);
            mDataSize += count;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void closeFile() throws IOException {
        if (mFile == null) {
            return;
        }
        try {
            mHeader.mSubChunk2Size = mDataSize;
            mHeader.mChunkSize = WavFileHeader.WAV_CHUNK_SIZE_EXCLUDE_DATA + mDataSize;
            mFile.seek(0);
            writeHeader();
        } finally {
            mFile.close();
            mFile = null;
        }
    }

    private void writeHeader() throws IOException {
        WavFileHeader h = mHeader;
        mFile.writeBytes(h.mChunkID);
        writeIntLE(h.mChunkSize);
        mFile.writeBytes(h.mFormat);
        mFile.writeBytes(h.mSubChunk1ID);
        writeIntLE(h.mSubChunk1Size);
        writeShortLE(h.mAudioFormat);
        writeShortLE(h.mNumChannel);
        writeIntLE(h.mSampleRate);
        writeIntLE(h.mByteRate);
        writeShortLE(h.mBlockAlign);
        writeShortLE(h.mBitsPerSample);
        mFile.writeBytes(h.mSubChunk2ID);
        writeIntLE(h.mSubChunk2Size);
    }

    private void writeIntLE(int value) throws IOException {
        mFile.write(value & 0xFF);
        mFile.write((value >> 8) & 0xFF);
        mFile.write((value >> 16) & 0xFF);
        mFile.write((value >> 24) & 0xFF);
    }

    private void writeShortLE(short value) throws IOException {
        mFile.write(value & 0xFF);
        mFile.write((value >> 8) & 0xFF);
    }
}
