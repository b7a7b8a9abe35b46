/*
 * Stand-in for Fresco 1.13's NativeMemoryChunk, whose memory lives in libimagepipeline (not in the
 * tree; the SoLoader stand-in loads nothing): the same chunk, kept in a Java byte array, so the
 * pipeline's pooled buffers (a local file's bytes on their way to the decoder) work on the JVM.
 * It is compiled into target/classes, ahead of the Fresco jar on the class path.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public class NativeMemoryChunk implements MemoryChunk, Closeable {
    private static final AtomicLong IDS = new AtomicLong(1);
    private final long id = IDS.getAndIncrement();
    private final byte[] bytes;
    private boolean closed;

    public NativeMemoryChunk(int size) {
        bytes = new byte[size];
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    @Override
    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /** Copies up to count bytes of the array into this chunk at offset; answers how many it copied. */
    @Override
    public synchronized int write(int offset, byte[] from, int fromOffset, int count) {
        int n = span(offset, count);
        System.arraycopy(from, fromOffset, bytes, offset, n);
        return n;
    }

    @Override
    public synchronized int read(int offset, byte[] to, int toOffset, int count) {
        int n = span(offset, count);
        System.arraycopy(bytes, offset, to, toOffset, n);
        return n;
    }

    @Override
    public synchronized byte read(int offset) {
        span(offset, 1);
        return bytes[offset];
    }

    @Override
    public void copy(int offset, MemoryChunk other, int otherOffset, int count) {
        byte[] part = new byte[Math.max(0, Math.min(count, bytes.length - offset))];
        other.write(otherOffset, part, 0, read(offset, part, 0, part.length));
    }

    private int span(int offset, int count) {
        if (closed || offset < 0 || offset > bytes.length || count < 0) {
            throw new IllegalStateException("chunk closed or out of bounds: " + offset + "+" + count);
        }
        return Math.min(count, bytes.length - offset);
    }

    /** No native address: the chunk's id stands for it, as callers only compare them. */
    @Override
    public long getNativePtr() {
        return id;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return null;
    }

    @Override
    public long getUniqueId() {
        return id;
    }
}
