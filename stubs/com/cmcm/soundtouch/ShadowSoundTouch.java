/*
 * Stand-in for libcmsoundtouch, the SoundTouch audio library the app uses through
 * com.cmcm.soundtouch.SoundTouch: 16-bit PCM (and 16-bit WAV files) with the tempo, the rate and
 * the pitch (in semitones) changed in plain Java. The tempo is changed by overlap-adding windowed
 * frames taken at a stretched step, each moved to where it best matches the last (as SoundTouch
 * does), the rate by linear resampling; a pitch shift is both (the tempo stretched by the pitch
 * factor, then resampled by it). Nothing is changed at the defaults.
 */
package com.cmcm.soundtouch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(SoundTouch.class)
public class ShadowSoundTouch {
    private static final Map<Long, Engine> handles = new HashMap<>();
    private static long lastHandle;

    /** A growing buffer of samples, consumed from its front. */
    private static final class Buf {
        float[] d = new float[4096];
        int n;

        void add(float[] s, int off, int len) {
            if (n + len > d.length) {
                d = Arrays.copyOf(d, Math.max(2 * d.length, n + len));
            }
            System.arraycopy(s, off, d, n, len);
            n += len;
        }

        void drop(int k) {
            System.arraycopy(d, k, d, 0, n - k);
            n -= k;
        }
    }

    /** The processing of one handle: interleaved samples of ch channels at the given rate. */
    private static final class Engine {
        final int rate;
        final int ch;
        float tempo = 1f;
        float speed = 1f;
        float semitones;
        boolean speech;
        private final Buf in = new Buf();
        private final Buf mid = new Buf();
        private double inPos;
        private double midPos;
        private float[] overlap;
        private float[] tail;

        Engine(int rate, int ch) {
            this.rate = rate;
            this.ch = ch;
        }

        /** Takes samples in and gives out what is ready; flush gives out all that is held. */
        float[] process(float[] samples, int len, boolean flush) {
            double pitch = Math.pow(2, semitones / 12.0);
            double stretch = tempo / pitch;
            double resample = speed * pitch;
            in.add(samples, 0, len);
            if (stretch == 1) {
                mid.add(in.d, 0, in.n);
                in.n = 0;
            } else {
                stretch(stretch, flush);
            }
            Buf out = new Buf();
            if (resample == 1) {
                out.add(mid.d, 0, mid.n);
                mid.n = 0;
            } else {
                resample(out, resample, flush);
            }
            return Arrays.copyOf(out.d, out.n);
        }

        /** Frames of w samples with a Hann window, taken about every h * stretch, added every h. */
        private void stretch(double stretch, boolean flush) {
            int w = 2 * Math.round(rate * (speech ? 0.02f : 0.04f) / 2);
            int h = w / 2;
            if (overlap == null) {
                overlap = new float[w * ch];
            }
            int real = in.n / ch;
            if (flush) {
                in.add(new float[w * ch], 0, w * ch);
            }
            for (int start = (int) Math.round(inPos); (start + w) * ch <= in.n && (!flush || start < real);
                 start = (int) Math.round(inPos)) {
                // Within half a hop of where the frame is due, the start whose first half is most
                // like the last frame's second half, so that the two add up in phase.
                double bestScore = -Double.MAX_VALUE;
                for (int at = Math.max(0, start - h / 2); tail != null && at <= start + h / 2 && (at + w) * ch <= in.n; at++) {
                    double dot = 0;
                    double energy = 1e-9;
                    for (int i = 0; i < h; i++) {
                        float x = mono(at + i);
                        dot += tail[i] * x;
                        energy += x * x;
                    }
                    if (dot / Math.sqrt(energy) > bestScore) {
                        bestScore = dot / Math.sqrt(energy);
                        start = at;
                    }
                }
                tail = new float[h];
                for (int i = 0; i < w; i++) {
                    float win = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / w));
                    for (int c = 0; c < ch; c++) {
                        overlap[i * ch + c] += in.d[(start + i) * ch + c] * win;
                    }
                    if (i >= h) {
                        tail[i - h] = mono(start + i);
                    }
                }
                mid.add(overlap, 0, h * ch);
                System.arraycopy(overlap, h * ch, overlap, 0, (w - h) * ch);
                Arrays.fill(overlap, (w - h) * ch, w * ch, 0f);
                inPos += h * stretch;
            }
            int used = Math.min((int) inPos, in.n / ch);
            in.drop(used * ch);
            inPos -= used;
            if (flush) {
                mid.add(overlap, 0, (w - h) * ch);
                in.n = 0;
                inPos = 0;
                overlap = null;
                tail = null;
            }
        }

        private float mono(int frame) {
            float sum = 0;
            for (int c = 0; c < ch; c++) {
                sum += in.d[frame * ch + c];
            }
            return sum;
        }

        /** Linear interpolation at a step of resample input samples per output sample. */
        private void resample(Buf out, double step, boolean flush) {
            int frames = mid.n / ch;
            float[] frame = new float[ch];
            while (midPos < frames - 1 || (flush && midPos < frames)) {
                int i = (int) midPos;
                float f = (float) (midPos - i);
                for (int c = 0; c < ch; c++) {
                    float a = mid.d[i * ch + c];
                    float b = i + 1 < frames ? mid.d[(i + 1) * ch + c] : a;
                    frame[c] = a + (b - a) * f;
                }
                out.add(frame, 0, ch);
                midPos += step;
            }
            int used = Math.min((int) midPos, frames);
            mid.drop(used * ch);
            midPos -= used;
            if (flush) {
                mid.n = 0;
                midPos = 0;
            }
        }
    }

    private static synchronized Engine engine(long handle) {
        return handles.get(handle);
    }

    private static float[] toSamples(byte[] data, int length) {
        ByteBuffer bytes = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        float[] samples = new float[length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = bytes.getShort() / 32768f;
        }
        return samples;
    }

    private static byte[] toBytes(float[] samples) {
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (float s : samples) {
            bytes.putShort((short) Math.max(-32768, Math.min(32767, Math.round(s * 32768))));
        }
        return bytes.array();
    }

    @Implementation
    protected static synchronized long native_createHandle(int sampleRate, int channels, int bytesPerSample) {
        handles.put(++lastHandle, new Engine(sampleRate, channels));
        return lastHandle;
    }

    @Implementation
    protected static synchronized void native_deleteHandle(long handle) {
        handles.remove(handle);
    }

    @Implementation
    protected static int native_initThreading() {
        return 0;
    }

    @Implementation
    protected static void native_setSpeech(long handle, boolean speech) {
        engine(handle).speech = speech;
    }

    @Implementation
    protected static void native_setRate(long handle, float rate) {
        engine(handle).speed = rate;
    }

    @Implementation
    protected static void native_setTempo(long handle, float tempo) {
        engine(handle).tempo = tempo;
    }

    @Implementation
    protected static void native_setPitch(long handle, float pitch) {
        engine(handle).semitones = pitch;
    }

    @Implementation
    protected static byte[] native_processData(long handle, byte[] data, int length, boolean flush) {
        float[] samples = data == null ? new float[0] : toSamples(data, length);
        return toBytes(engine(handle).process(samples, samples.length, flush));
    }

    /** Reads a 16-bit PCM WAV file and writes the processed sound as one of the same format. */
    @Implementation
    protected static void native_processFile(long handle, String inputFile, String outputFile) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(inputFile))) {
            byte[] riff = new byte[12];
            in.readFully(riff);
            byte[] fmt = null;
            byte[] data = null;
            byte[] head = new byte[8];
            while (data == null) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(head, 0, 4, "US-ASCII");
                byte[] body = new byte[h.getInt(4)];
                in.readFully(body);
                if (body.length % 2 == 1) {
                    in.skipBytes(1);
                }
                fmt = id.equals("fmt ") ? body : fmt;
                data = id.equals("data") ? body : null;
            }
            ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
            int channels = f.getShort(2);
            int rate = f.getInt(4);
            if (f.getShort(0) != 1 || f.getShort(14) != 16) {
                throw new IOException("not 16-bit PCM: " + inputFile);
            }
            Engine e = new Engine(rate, channels);
            Engine settings = engine(handle);
            e.tempo = settings.tempo;
            e.speed = settings.speed;
            e.semitones = settings.semitones;
            e.speech = settings.speech;
            float[] samples = toSamples(data, data.length);
            byte[] out = toBytes(e.process(samples, samples.length, true));
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes("US-ASCII")).putInt(36 + out.length).put("WAVEfmt ".getBytes("US-ASCII"))
                    .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                    .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                    .put("data".getBytes("US-ASCII")).putInt(out.length);
            try (FileOutputStream o = new FileOutputStream(outputFile)) {
                o.write(header.array());
                o.write(out);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
