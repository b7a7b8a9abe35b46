/*
 * Accepts ints and byte arrays but stores nothing, since every method body is empty.
 */
package com.ralviria.recordlib.service.recoder;

public class RecorderDiskBak {
    public RecorderDiskBak() {
    }

    public void writeInt(int d) {
    }

    public void write(byte[] data) {
    }
}
