/*
 * Stand-in for libcmpcmresample, the recorder's native PCM converter behind
 * com.ralviria.recordlib.service.util.PCMResampler: 16-bit, 8-bit or float PCM of any channel
 * count is mixed down to the output channels and resampled linearly to the output rate as 16-bit
 * PCM, carrying the position between calls, with the time of each output's first sample.
 */
package com.ralviria.recordlib.service.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

@Implements(PCMResampler.class)
public class ShadowPCMResampler {
    private static final Map<Long, Converter> handles = new HashMap<>();
    private static long lastHandle;

    private static final class Converter {
        int encoding;
        int inRate;
        int inChannels;
        int outRate;
        int outChannels;
        /** Where the next output sample falls, in input samples from the start of the next input. */
        double pos;
        float[] last;
        long outputPts;
    }

    private static synchronized Converter converter(long handle) {
        return handles.get(handle);
    }

    @Implementation
    protected static synchronized long native_create(int inputEncoding, int inputSampleRate, int inputChannelCount,
                                                     int bytesPerSample, int outputSampleRate, int outputChannelCount,
                                                     float minComp) {
        Converter c = new Converter();
        c.encoding = inputEncoding;
        c.inRate = inputSampleRate;
        c.inChannels = inputChannelCount;
        c.outRate = outputSampleRate;
        c.outChannels = outputChannelCount;
        handles.put(++lastHandle, c);
        return lastHandle;
    }

    @Implementation
    protected static synchronized void native_destroy(long handle) {
        handles.remove(handle);
    }

    /** Encoding 2 is 16-bit, 3 unsigned 8-bit, 4 float; the input's pts is its first sample's, in ns. */
    @Implementation
    protected static ByteBuffer native_convert(long handle, ByteBuffer buffer, long pts) {
        Converter c = converter(handle);
        if (buffer == null) {
            return null;
        }
        ByteBuffer in = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int size = c.encoding == 3 ? 1 : c.encoding == 4 ? 4 : 2;
        int frames = in.remaining() / (size * c.inChannels);
        float[][] samples = new float[frames][c.outChannels];
        for (int i = 0; i < frames; i++) {
            float[] one = new float[c.inChannels];
            for (int k = 0; k < c.inChannels; k++) {
                one[k] = c.encoding == 3 ? ((in.get() & 0xff) - 128) / 128f : c.encoding == 4 ? in.getFloat()
                        : in.getShort() / 32768f;
            }
            for (int k = 0; k < c.outChannels; k++) {
                float sum = 0;
                for (float s : one) {
                    sum += s;
                }
                samples[i][k] = c.inChannels == c.outChannels ? one[k] : sum / c.inChannels;
            }
        }
        if (frames == 0) {
            return null;
        }
        double step = (double) c.inRate / c.outRate;
        if (c.last == null) {
            c.pos = 0;
        }
        c.outputPts = pts + Math.round(c.pos * 1e9 / c.inRate);
        ByteBuffer out = ByteBuffer.allocate(((int) ((frames - c.pos) / step) + 2) * 2 * c.outChannels)
                .order(ByteOrder.LITTLE_ENDIAN);
        for (; c.pos <= frames - 1; c.pos += step) {
            int i = (int) Math.floor(c.pos);
            float f = (float) (c.pos - i);
            for (int k = 0; k < c.outChannels; k++) {
                float a = i < 0 ? c.last[k] : samples[i][k];
                float b = i + 1 < frames ? samples[i + 1][k] : a;
                out.putShort((short) Math.max(-32768, Math.min(32767, Math.round((a + (b - a) * f) * 32768))));
            }
        }
        c.pos -= frames;
        c.last = samples[frames - 1];
        out.flip();
        return out.hasRemaining() ? out : null;
    }

    @Implementation
    protected static long native_output_pts(long handle) {
        return converter(handle).outputPts;
    }
}
