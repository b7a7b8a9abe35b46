/*
 * Runs a loopback HTTP proxy that serves remote media through an ExoPlayer disk cache and measures
 * download bandwidth for each media URL. getProxyUrl turns a remote URL into a local one whose
 * path is the encoded original. serve reads that path and the Range header, opens a cache-backed
 * HTTP DataSource and returns it wrapped in a CacheInputStream. Requests for the same URL share
 * one BandwidthEstimator in activeSessions, which the HTTP source's transfer callbacks feed. When
 * the last open stream for that URL closes with an estimate ready, the BandwidthListener is told
 * and the entry is dropped. startServer must run before serve, because it creates the cache and
 * user agent that serve uses.
 */
package com.cmcm.kewlplayer;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.SlidingPercentile;
import com.google.android.exoplayer2.util.Util;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCacheServer extends NanoHTTPD {
    /**
     * Keyed by the upstream URL string taken from the request path. All concurrent requests for
     * one URL share its estimator, and CacheInputStream.close removes the entry once its
     * open-stream count reaches zero with an estimate available.
     */
    private final ConcurrentHashMap<String, BandwidthEstimator> activeSessions = new ConcurrentHashMap();
    private SimpleCache simpleCache;
    private String userAgent;
    /**
     * May be null. It is only called from CacheInputStream.close.
     */
    public BandwidthListener bandwidthListener;

    public interface BandwidthListener {
        /**
         * Receives, in order, the URL, the longest open time in ms among that URL's streams, and
         * the median bitrate estimate in bits per second.
         */
        void onBandwidthEstimated(String u, long l, long l2);
    }

    private LocalCacheServer() {
        // Loopback only, port 0: the system picks a free port, read back with getListeningPort.
        super("127.0.0.1", 0);
    }

    /**
     * The holder idiom: the JVM creates the single instance when InstanceHolder is first
     * initialised.
     */
    public static LocalCacheServer getInstance() {
        return InstanceHolder.instance;
    }

    public static File getCacheDirectory(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, so the app's
        // internal cache dir is used instead.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        return new File(cacheDir, "media-cache");
    }

    public final void startServer(Context context) {
        synchronized(this) {
            if(simpleCache == null) {
                this.userAgent = Util.getUserAgent(context, context.getPackageName());
                // The cache is created only on the first call. The LRU evictor caps it at
                // 268435456 bytes (256 MiB).
                this.simpleCache = new SimpleCache(getCacheDirectory(context), new LeastRecentlyUsedCacheEvictor(268435456L));
            }

            try {
                // 5000 ms socket read timeout, daemon listener thread
                super.start(5000);
                new StringBuilder("start: ").append(super.getListeningPort());
            } catch (Exception e) {
                ;
            }
        }
    }

    @Override
    public final void stop() {
        super.stop();
        // Clears the estimators so a restarted server begins sampling afresh. Streams that are
        // still open then find no estimator in close and report nothing.
        this.activeSessions.clear();
    }

    public final String getProxyUrl(String url) {
        return !super.isAlive()?url:"http://127.0.0.1:" + super.getListeningPort() + "/" + Uri.encode(url, "UTF-8");
    }

    @Override
    public final Response serve(IHTTPSession session) {
        String url = session.getUri();
        if(url.startsWith("/")) {
            url = url.substring(1);
        }

        // Holds the start and the exclusive end of the range. An end of -1 means open-ended.
        long[] range = new long[]{0L, -1L};
        Map headers = session.getHeaders();
        String rh = null;
        if(headers != null) {
            // Tries the lower-case key first, then scans every key case-insensitively.
            rh = (String) headers.get("range");
            if(rh == null) {
                Iterator iterator = headers.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if("range".equalsIgnoreCase((String)entry.getKey())) {
                        rh = (String)entry.getValue();
                        break;
                    }
                }
            }
        }

        if(rh != null && rh != null) {
            try {
                rh = rh.toLowerCase();
                if (rh.startsWith("bytes=")) {
                    rh = rh.substring(6);
                }

                // For "bytes=100-199" the split gives ["100","199"], so range becomes {100,200}.
                // For "bytes=100-" split drops the trailing empty string, so range is {100,-1}. A
                // value such as "-500" throws on the empty start and leaves range at {0,-1}.
                String[] ranges = rh.split("-");
                if(ranges.length > 0) {
                    range[0] = Long.valueOf(ranges[0]).longValue();
                }

                // The range end in the header is inclusive
                if(ranges.length > 1) {
                    range[1] = Long.valueOf(ranges[1]).longValue() + 1L;
                }
            } catch (Exception e) {
                ;
            }
        }

        // putIfAbsent followed by get makes concurrent first requests for a URL share a single
        // estimator.
        this.activeSessions.putIfAbsent(url, new BandwidthEstimator());
        BandwidthEstimator bandwidthEstimator = (BandwidthEstimator)this.activeSessions.get(url);

        try {
            // The estimator listens only to the HTTP source, so only network reads are sampled and
            // cache hits are not. The arguments are a 15 s connect timeout, a 30 s read timeout,
            // and cross-protocol redirects allowed.
            DefaultHttpDataSourceFactory collectingSourceFactory = new DefaultHttpDataSourceFactory(this.userAgent, bandwidthEstimator, 15000, 30000, true);
            CacheDataSourceFactory cacheSourceFactory = new CacheDataSourceFactory(this.simpleCache, collectingSourceFactory);
            CacheDataSource upstreamSource = cacheSourceFactory.createDataSource();
            CacheInputStream cacheInputStream = new CacheInputStream();
            // The requested length is end minus start, so {100,200} gives 100. With no end it is
            // -1, meaning unknown.
            DataSpec dataSpec = new DataSpec(Uri.parse(url), range[0], range[1] > range[0]?range[1] - range[0]:-1L, (String)null);
            cacheInputStream.dataSource = upstreamSource;
            cacheInputStream.dataUri = dataSpec.uri.toString();
            long openStart = System.currentTimeMillis();
            // Returns the resolved length, which may be -1 when neither the request nor the source
            // knows it.
            long length = cacheInputStream.dataSource.open(dataSpec);
            cacheInputStream.position = dataSpec.absoluteStreamPosition;
            cacheInputStream.openDurationMillis = System.currentTimeMillis() - openStart;
            // Counted only after a successful open. close() decrements it.
            ++bandwidthEstimator.openStreams;
            new StringBuilder("open  ").append(url).append(", hash=").append(cacheInputStream.hashCode()).append(": pos=").append(cacheInputStream.position).append(", len=").append(length).append(", open=").append(cacheInputStream.openDurationMillis);
            // A range asked for is answered as a part: the body starts at range[0].
            boolean partial = rh != null && length != -1L;
            Response response = super.newFixedLengthResponse(partial?Response.Status.PARTIAL_CONTENT:Response.Status.OK, "video/mp4", cacheInputStream, length);
            response.addHeader("Accept-Ranges", "bytes");
            if(partial) {
                // Example: "bytes=100-" opened with length 900 gives "bytes 100-999/1000". When
                // the request gave an end, the total size is sent as "*".
                response.addHeader("Content-Range", "bytes " + range[0] + "-" + (range[0] + length - 1L) + "/" + (range[1] > range[0]?"*":String.valueOf(range[0] + length)));
            }
            return response;
        } catch (Exception e) {
            // Any failure while building the source or opening it becomes a 503 response carrying
            // the exception message.
            return super.newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", e.getMessage());
        }
    }

    static final class InstanceHolder {
        private static final LocalCacheServer instance = new LocalCacheServer();
    }

    /**
     * Adapts a DataSource to InputStream for the HTTP response. Closing nulls dataSource, so later
     * reads return -1 and a second close does nothing.
     */
    static final class CacheInputStream extends InputStream {
        long position;
        DataSource dataSource;
        String dataUri;
        long openDurationMillis;

        public final int read() throws IOException {
            byte[] oneByteBuffer = new byte[1];
            // Masking to 0..255 keeps a 0xFF byte from looking like the -1 end-of-stream value.
            return this.read(oneByteBuffer, 0, 1) == 1?oneByteBuffer[0] & 0xFF:-1;
        }

        public final synchronized int read(byte[] buffer, int offset, int length) throws IOException {
            return this.dataSource != null?this.dataSource.read(buffer, offset, length):-1;
        }

        public final void close() throws IOException {
            DataSource dataSource = this.dataSource;
            this.dataSource = null;
            if (dataSource != null) {
                dataSource.close();
                LocalCacheServer localCacheServer = LocalCacheServer.getInstance();
                // dataUri is Uri.parse(url).toString(), which is the same string that serve used
                // as the key.
                LocalCacheServer.BandwidthEstimator estimator = localCacheServer.activeSessions.get(this.dataUri);
                if (estimator != null) {
                    long bitrateEstimate = estimator.getBitrateEstimate();
                    estimator.maxOpenMillis = Math.max(estimator.maxOpenMillis, this.openDurationMillis);
                    --estimator.openStreams;
                    // Reports only when the last stream for the URL closes and an estimate exists.
                    // Otherwise the entry stays, so later requests keep adding samples to it.
                    if (estimator.openStreams == 0 && bitrateEstimate != -1L) {
                        BandwidthListener listener = localCacheServer.bandwidthListener;
                        if (listener != null) {
                            listener.onBandwidthEstimated(this.dataUri, estimator.maxOpenMillis, bitrateEstimate);
                        }
                        localCacheServer.activeSessions.remove(this.dataUri);
                    }

                    new StringBuilder("close ").append(this.dataUri).append(", hash=").append(hashCode()).append(": pos=").append(this.position).append(", bandwidth=").append(bitrateEstimate);
                }
            }
        }
    }

    /**
     * Produces a median bitrate from per-transfer samples. Each sample is weighted by the square
     * root of its byte count, and the sliding window holds a total weight of 2000.
     */
    static final class BandwidthEstimator implements BandwidthMeter, TransferListener<Object> {
        private final SlidingPercentile bitrateSamples = new SlidingPercentile(2000);
        private int activeTransfers;
        private long transferStartMillis;
        private long bitrateEstimate;
        private long totalBytes;
        private long totalTransferMillis;
        private long transferredBytes;
        /**
         * Touched from serve and from CacheInputStream.close, outside this object's lock.
         */
        private volatile int openStreams;
        private volatile long maxOpenMillis;

        private BandwidthEstimator() {
            this.bitrateEstimate = -1L;
        }

        public final synchronized long getBitrateEstimate() {
            return this.bitrateEstimate;
        }

        public final synchronized void onTransferStart(Object source, DataSpec dataSpec) {
            // Overlapping transfers share one timing window, which starts when the first of them
            // begins.
            if(this.activeTransfers == 0) {
                this.transferStartMillis = SystemClock.elapsedRealtime();
            }

            ++this.activeTransfers;
        }

        public final synchronized void onBytesTransferred(Object source, int bytes) {
            this.transferredBytes += (long)bytes;
        }

        public final synchronized void onTransferEnd(Object source) {
            Assertions.checkState(this.activeTransfers > 0);
            long nowMillis = SystemClock.elapsedRealtime();
            // Example: 65536 bytes in 500 ms gives 8000*65536/500 = 1048576 bits/s, weighted by
            // sqrt(65536) = 256. The division is in long arithmetic, so it truncates before the
            // float conversion.
            int sampleElapsedMillis = (int)(nowMillis - this.transferStartMillis);
            this.totalTransferMillis += (long)sampleElapsedMillis;
            this.totalBytes += this.transferredBytes;
            // A transfer ending in the same millisecond it started adds no sample, though its
            // bytes still count toward totalBytes.
            if(sampleElapsedMillis > 0) {
                float bitsPerSecond = (8000L * this.transferredBytes) / (long)sampleElapsedMillis;
                this.bitrateSamples.addSample((int)Math.sqrt((double)this.transferredBytes), bitsPerSecond);
                // The estimate stays -1 until at least 1000 ms or 524288 bytes (512 KiB) have been
                // seen in total.
                if(this.totalTransferMillis >= 1000L || this.totalBytes >= 524288L) {
                    float bitrateEstimateFloat = this.bitrateSamples.getPercentile(0.5F);
                    this.bitrateEstimate = Float.isNaN(bitrateEstimateFloat)?-1L:(long)bitrateEstimateFloat;
                }
            }

            --this.activeTransfers;
            if(this.activeTransfers > 0) {
                // While other transfers are still active, the next sample's window starts at this
                // end time.
                this.transferStartMillis = nowMillis;
            }

            // The byte count is shared by overlapping transfers, so it restarts for each sample.
            this.transferredBytes = 0L;
        }
    }
}
