/*
 * Reads a fixed layout from a file at a given offset: 8 header bytes, then 36 skipped bytes, then
 * 24 matrix bytes into matrixItem, so the matrix covers offset+44 through offset+67. The read
 * happens once, in the constructor. On an I/O error it stops early, and matrixItem may be null.
 * The three 24-byte preset arrays have the same length as matrixItem, which lets compareBytes
 * match them.
 */
package com.ralviria.recordlib.service.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @Description: 从文件中读取header和矩阵数据
 */
final class MatrixHeaderReader {
    private RandomAccessFile file;
    private byte[] buffer = new byte[4];
    private long offset = 0;

    byte[] matrixItem;

    byte[] matrixPresetOne = {
            0,0,0,0 ,0,0,0,0, 0,1,0,0, 0,0,0,0,
            -1,-1,0,0, 0,0,0,0
    };
    byte[] matrixPresetTwo = {
            0,0,0,0 ,0,0,0,0, -1,-1,0,0, 0,0,0,0,
            0,1,0,0, 0,0,0,0
    };
    byte[] matrixPresetThree = {
            0,0,0,0 ,-1,-1,0,0, 0,0,0,0, 0,0,0,0,
            0,0,0,0, -1,-1,0,0
    };

    int matrixIndex = 0;

    public MatrixHeaderReader(RandomAccessFile file, long offset) {
        this.file = file;
        this.offset = offset;
        readHeaderAndMatrix();
    }


    /**
     * Returns true only for two non-null arrays of equal length with equal bytes at each index;
     * two empty arrays compare equal.
     */
    static boolean compareBytes(byte[] array1, byte[] array2) {
        if(array1 == null || array2 == null ||
                array1.length != array2.length) {
            return false;
        }
        int i = 0;
        for(byte value : array1){
            if(array2[i] != value){
                return false;
            }
            i++;
        }
        return true;
    }

    private boolean readHeaderAndMatrix(){
        boolean result = false;
        try {
            byte[] head = new byte[8];
            file.seek(offset);
            file.read(head, 0, 8);
            // Header and matrix bytes are rendered as space-separated signed decimals, so a byte
            // 0xFF appears as -1.
            StringBuilder builder = new StringBuilder();
            for (byte value : head) {
                builder.append(" ").append(value);
            }
            StringBuilder info = new StringBuilder();
            info.append(offset).append(" head= ").append(builder.toString());
            file.skipBytes(36);
            matrixItem = new byte[24];
            file.read(matrixItem, 0, 24);
            builder.setLength(0);

            for (byte value : matrixItem) {
                builder.append(" ").append(value);
            }
            info.append(offset).append(" matrixItem=").append(builder.toString());

            result = true;
        } catch (IOException e) {

        }
        return result;
    }
}
