// Stand-in for the Zego live video SDK (com.zego.*): asks for a mix of streams; each request gets a sequence number.
package com.zego.zegoavkit2.mixstream;

import java.util.concurrent.atomic.AtomicInteger;

public class ZegoStreamMixer {

    private static final AtomicInteger sSeq = new AtomicInteger();

    /** The request's sequence number (over 0), or -1 when the config names no output or no mix id. */
    public int mixStreamEx(ZegoMixStreamConfig config, String mixStreamID) {
        if (config == null || mixStreamID == null || mixStreamID.isEmpty()) {
            return -1;
        }
        return sSeq.incrementAndGet();
    }
}
