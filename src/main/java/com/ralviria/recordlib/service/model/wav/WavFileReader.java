/*
 * Opens a WAV file for random-access reading, parses its RIFF chunks into a WavFileHeader and
 * leaves the file pointer at the first byte of the data chunk's payload. openFile must succeed
 * first: readData then returns raw sample bytes, and the seek methods reposition the pointer.
 * seekToPos converts a time in microseconds into a byte offset using whole 1024-sample blocks. The
 * open stream, the parsed header and the cached block duration are shared state that each new
 * header read replaces or resets.
 */
package com.ralviria.recordlib.service.model.wav;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavFileReader {
	private static final String TAG = "WavFileReader";
	
    private RandomAccessFile mInputStream;
    private WavFileHeader mWavFileHeader;


    /**
     * Microseconds spanned by 1024 samples; 0 means not yet computed for the current header.
     */
    private long mDurationDuringOneKSample = 0;

    /**
     * open the wav file and read the file header.
     * @param fileName Wav file name
     * @return True if open and read the file header successfully.
     * @throws IOException If there is any I/O exception when we read the file.
     */
    public boolean openFile(String fileName) throws IOException {
        // Closes any previously opened file first, so reopening does not leave the old handle
        // open.
        if (mInputStream != null) {
            closeFile();
        }

        // Opening in read-only mode throws if the file cannot be opened, and that IOException
        // propagates to the caller.
        mInputStream = new RandomAccessFile(fileName, "r");
        return readHeader();
    }

    public void closeFile() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
            // Clearing the stream makes readData return -1 and both seek methods do nothing until
            // the next successful openFile.
            mInputStream = null;
        }
    }

    public WavFileHeader getWavFileHeader() {
        return mWavFileHeader;
    }

    public int readData(byte[] data, int offset, int size) {
        // Returns -1 before a successful open.
        if (mInputStream == null || mWavFileHeader == null) {
            return -1;
        }

        int readSize;
        try {
	        // May return fewer than size bytes; -1 marks the end of the file. Data is read from
	        // wherever the pointer stands, so anything after the data chunk is read too.
	        readSize = mInputStream.read(data, offset, size);
	        if(readSize == -1) return -1;
        } catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

        return readSize;
    }
    
    public long getPosByFrameTime(final long frameTime){
    	 // Integer.MAX_VALUE is a sentinel that is passed through unchanged rather than converted
    	 // into an offset.
    	 if (frameTime == Integer.MAX_VALUE) {
             return Integer.MAX_VALUE;
         }
         // Bytes per 1024 sample frames across all channels.
         int unitPerSec = mWavFileHeader.mBitsPerSample * mWavFileHeader.mNumChannel * 1024/ 8;
         // Truncates to whole blocks, then adds the data start offset. Example at 44100 Hz, 16-bit
         // stereo: a block is 23219 us and 4096 bytes, so 100000 us gives 4 blocks, 4 * 4096 + 44
         // = 16428.
         long skip2 =  (frameTime / getDurationDuringOneKSample()) * unitPerSec + mWavFileHeader.mHeaderSize;

         return skip2;
    }
    
    /**
     * 返回给定时间跨过了多少个 1024 采样块
     */
    public long getKCountsByFrameTime(final long frameTime){
    	// Uses the same truncating division as getPosByFrameTime; for example, 100000 us at 44100
    	// Hz gives 4.
    	return frameTime / getDurationDuringOneKSample();
    }
    
    /**
     * Caches the first result; the cache is cleared when a new header is read.
     */
    public long getDurationDuringOneKSample(){
    	if(mDurationDuringOneKSample == 0){
    		// 1024 * 1000 * 1000 fits in an int; at 44100 Hz the result is 1024000000 / 44100 =
    		// 23219, with integer division dropping the fraction.
    		mDurationDuringOneKSample = 1024 * 1000 * 1000 / mWavFileHeader.mSampleRate;
    	}
    	
    	return mDurationDuringOneKSample;
    }

    /**
     * Takes a time in microseconds, unlike seek, which takes an absolute byte offset.
     */
    public void seekToPos(long frameTime) throws IOException {
        if (mInputStream == null) {
            return;
        }

        long skip2 = getPosByFrameTime(frameTime);
        mInputStream.seek(skip2);

    }
    
    public void seek(long pos) throws IOException {
		if (mInputStream == null) {
			return;
		}
		mInputStream.seek(pos);
	}

    private boolean readHeader() {
        if (mInputStream == null) {
            return false;
        }

        WavFileHeader wavFileHeader = new WavFileHeader();
        byte[] buff32 = new byte[4];
        byte[] buff16 = new byte[2];
        String subChunkID = "";

        try {
            // The constructor's default text is cleared so that the four bytes read from the file
            // replace it, one char per byte.
            wavFileHeader.mChunkID = "";
            wavFileHeader.mChunkID += (char)mInputStream.readByte();
            wavFileHeader.mChunkID += (char)mInputStream.readByte();
            wavFileHeader.mChunkID += (char)mInputStream.readByte();
            wavFileHeader.mChunkID += (char)mInputStream.readByte();

            mInputStream.read(buff32);
            // All multi-byte header fields are little-endian, decoded by byteArrayToInt and
            // byteArrayToShort.
            wavFileHeader.mChunkSize = byteArrayToInt(buff32);

            wavFileHeader.mFormat = "";
            wavFileHeader.mFormat += (char)mInputStream.readByte();
            wavFileHeader.mFormat += (char)mInputStream.readByte();
            wavFileHeader.mFormat += (char)mInputStream.readByte();
            wavFileHeader.mFormat += (char)mInputStream.readByte();

            // Walks the chunks in file order until a "data" chunk is found; if none exists,
            // readByte eventually throws at end of file and the catch below returns false.
            while (true) {
                subChunkID = "";
                subChunkID += (char)mInputStream.readByte();
                subChunkID += (char)mInputStream.readByte();
                subChunkID += (char)mInputStream.readByte();
                subChunkID += (char)mInputStream.readByte();
                mInputStream.read(buff32);
                int subChunkSize = byteArrayToInt(buff32);
                // Chunks with an odd size are followed by one padding byte
                int paddedSize = subChunkSize % 2 == 1 ? subChunkSize + 1 : subChunkSize;

                // A "fmt " chunk overwrites the header's format fields in the standard field
                // order.
                if (TextUtils.equals(subChunkID, wavFileHeader.mSubChunk1ID)) {
                    wavFileHeader.mSubChunk1Size = subChunkSize;

                    mInputStream.read(buff16);
                    wavFileHeader.mAudioFormat = byteArrayToShort(buff16);

                    mInputStream.read(buff16);
                    wavFileHeader.mNumChannel = byteArrayToShort(buff16);

                    mInputStream.read(buff32);
                    wavFileHeader.mSampleRate = byteArrayToInt(buff32);

                    mInputStream.read(buff32);
                    wavFileHeader.mByteRate = byteArrayToInt(buff32);

                    mInputStream.read(buff16);
                    wavFileHeader.mBlockAlign = byteArrayToShort(buff16);

                    mInputStream.read(buff16);
                    wavFileHeader.mBitsPerSample = byteArrayToShort(buff16);

                    // Skip any extension bytes after the 16 standard fmt bytes
                    if (paddedSize > 16) {
                        // Example: a fmt chunk of size 18 skips 2 extension bytes; a size of 16
                        // skips nothing.
                        mInputStream.skipBytes(paddedSize - 16);
                    }
                } else if (TextUtils.equals(subChunkID, wavFileHeader.mSubChunk2ID)) {
                    wavFileHeader.mSubChunk2Size = subChunkSize;
                    // Stops with the pointer at the first byte of sample data, which is where
                    // readData starts.
                    break;
                } else {
                    // Any other chunk is skipped whole, including its padding byte.
                    mInputStream.skipBytes(paddedSize);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
        
        long begin = 0;
        try {
			// If this call fails, begin stays 0 and the default 44-byte header size is kept.
			begin = mInputStream.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // A plain 44-byte file leaves begin at exactly 44; extra or extended chunks push the data
        // start further, and mHeaderSize records it for time-based seeks.
        if(begin > wavFileHeader.mHeaderSize){
        	wavFileHeader.mHeaderSize = begin;
        }

        mWavFileHeader = wavFileHeader;
        // Resets the cache because the new file may have a different sample rate.
        mDurationDuringOneKSample = 0;

        return true;
    }

    // Convert a byte array to a short value
    private static short byteArrayToShort(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    // Convert a byte array to an int value
    private static int byteArrayToInt(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
