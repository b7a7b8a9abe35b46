/*
 * Locates an avcC tag in a file and pulls two length-prefixed byte runs out of it. The constructor
 * first scans forward from offset plus 8 until the bytes 'a','v','c','C' appear, which leaves the
 * file pointer just past them. It then reads the SPS block and the PPS block from that position
 * into spsData and ppsData. I/O errors are swallowed, so the fields may stay null after a failure.
 */
package com.ralviria.recordlib.service.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @Description: 从文件中读取avcC配置里面的sps和pps数据
 */
final class AvcConfigReader {
    private RandomAccessFile file;
    private byte[] tagBuffer = new byte[4];
    private long offset = 0;

    byte[] ppsData;
    int ppsCount;

    byte[] spsData;
    int spsCount;

    public AvcConfigReader(RandomAccessFile file, long offset) {
        this.file = file;
        this.offset = offset;
        findAvcCBox();
        readParameterSets();
    }

    private boolean readParameterSets() {
        boolean result = false;
        try {
            file.skipBytes(7);
            // Masking with 0xff reads the count as unsigned, so a stored byte of -1 becomes 255.
            spsCount = (int) file.readByte() & 0xff;
            spsData = new byte[spsCount];
            file.read(spsData, 0, spsCount);
            file.skipBytes(2);
            ppsCount = (int) file.readByte() & 0xff;
            ppsData = new byte[ppsCount];
            file.read(ppsData, 0, ppsCount);
            result = true;
        } catch (IOException e) {

        }
        return result;
    }

    private boolean findAvcCBox() {
        boolean result = false;
        try {
            file.seek(offset + 8);
            while (true){
                int value = file.read();
                // end of file reached without finding the box
                if(value < 0){
                    break;
                }
                if(value == 'a'){
                    file.read(tagBuffer, 0, 3);
                    if(tagBuffer[0] == 'v' && tagBuffer[1] == 'c' && tagBuffer[2] == 'C'){
                        result = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {

        }
        return result;
    }
}
