/*
 * Changes the speed of raw audio by repeating or dropping 2-byte units, and rescales video
 * timestamps by the same speed.
 */
package com.ralviria.recordlib.service.core;

public class SoundUtil {
    /**
     * Only 0.5 and 2.0 are handled; any other speed returns the same array unchanged.
     */
    public static byte[] toSpeed(byte[] data, float speed) {
        byte[] result;
        // Each 2-byte unit is written twice, so bytes [a,b,c,d] become [a,b,a,b,c,d,c,d].
        if (speed == 0.5f) {
            result = new byte[(data.length * 2)];
            int out = 0;
            for (int in = 0; in < data.length; out += 4) {
                result[out] = data[in];
                result[out + 1] = data[in + 1];
                int next = out + 2;
                result[next] = data[in];
                result[out + 3] = data[in + 1];
                in += 2;
            }
        } else if (speed != 2.0f) {
            result = data;
        } else {
            // Every other 2-byte unit is kept: 8 bytes give units 0-1 and 4-5, 4 bytes in all.
            result = new byte[(data.length / 2)];
            for (int in = 0; in + 3 < data.length; in += 4) {
                int out = in / 2;
                result[out] = data[in];
                result[out + 1] = data[in + 1];
            }
        }
        return result;
    }

    /**
     * Dividing by speed shortens or stretches time: 1000000 us becomes 500000 at speed 2 and
     * 2000000 at speed 0.5.
     */
    public static long toSpeedVideo(long presentationTimeUs, float speed) {
        long newPresentationTimeUs;
        if (speed == 1.0f) {
            newPresentationTimeUs = presentationTimeUs;
        } else {
            newPresentationTimeUs = (long) (((float) presentationTimeUs) / speed);
        }
        StringBuilder sb = new StringBuilder("newpresentationTimeUs====");
        sb.append(newPresentationTimeUs);
        sb.append("------speed::");
        sb.append(speed);
        sb.append("-----------presentationTimeUs::");
        sb.append(presentationTimeUs);
        return newPresentationTimeUs;
    }
}
