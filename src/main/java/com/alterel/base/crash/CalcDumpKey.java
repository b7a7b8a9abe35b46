package com.alterel.base.crash;

import java.util.zip.CRC32;

/**
 * The dump key of a crash: a CRC32 over the class names and stack frames of the throwable and
 * its causes, so that the same crash gets the same key on every device.
 */
public class CalcDumpKey {

    public static String calculate(Throwable ex) {
        CRC32 crc32 = new CRC32();
        for (Throwable t = ex; t != null; t = t.getCause()) {
            crc32.update(t.getClass().getName().getBytes());
            for (StackTraceElement element : t.getStackTrace()) {
                crc32.update(element.toString().getBytes());
            }
        }
        return Long.toString(crc32.getValue());
    }
}
