// Publishes the encoders' FLV packets to an RTMP URL (plain handshake, AMF0 commands, media chunks); leaves out the digest handshake, RTMPS and onMetaData.
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ralviria.recordlib.service.data.SenderStatData;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.frame.FLVEncodedFrame;
import com.ralviria.recordlib.service.model.processor.BaseProcessor;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class KsyRecordSender {
    private static final String TAG = "KsyRecordSender_publish";

    /** Messages sent to the state monitor; the numbers are those KsyRecordClient.RecordHandler handles. */
    private static final int PUBLISH_ERROR = 11;
    private static final int SEND_PEROID_STATE = 21;

    private static final int DEFAULT_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int OUT_CHUNK_SIZE = 4096;
    private static final int MAX_POOL_PACK = 300;
    private static final int UNSTABLE_POOL_PACK = 60;
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY_MS = 1000;
    private static final long PERIOD_STATE_MS = 2000;

    private static final int CSID_CONTROL = 2;
    private static final int CSID_COMMAND = 3;
    private static final int CSID_AUDIO = 4;
    private static final int CSID_VIDEO = 6;

    /** Told of each reconnect attempt after the stream broke: its number and whether it worked. */
    public interface RunReconnectCallback {
        void onReTry(int retryCount, boolean success);
    }

    private final StatSender2 mStatSender2 = new StatSender2(this);
    private final SenderProcessor mProcessor = new SenderProcessor();
    private final ArrayDeque<KSYFlvData> mPool = new ArrayDeque<>();
    private final Object mWriteLock = new Object();

    private Handler mStateMonitor;
    private RunReconnectCallback mReconnectCallback;
    private Context mContext;
    private String mInputUrl;

    private volatile boolean mRunning;
    private volatile boolean mPublishing;
    private volatile String mServerIP = "";
    private Thread mSendThread;
    private Socket mSocket;
    private OutputStream mOut;
    private DataInputStream mIn;
    private int mStreamId;
    private int mInChunkSize = 128;
    private double mTransactionId;

    // Codec headers are kept apart from the pool: they are sent first on every (re)connect.
    private volatile KSYFlvData mAudioHeader;
    private volatile KSYFlvData mVideoHeader;
    private volatile boolean mHeadersDirty;
    private long mBaseTimeStamp = -1;
    private boolean mWaitKeyFrame = true;
    private long mLastPeriodStateTick;

    public void setStateMonitor(Handler handler) {
        mStateMonitor = handler;
    }

    public void setRunReconnectCallback(RunReconnectCallback callback) {
        mReconnectCallback = callback;
    }

    public void setInputUrl(String url) {
        mInputUrl = url;
    }

    public Processor asProcessor() {
        return mProcessor;
    }

    public StatSender2 getStatSender2() {
        return mStatSender2;
    }

    public SenderStatData getStatData() {
        return new SenderStatData();
    }

    public long getPoolPackNumber() {
        synchronized (mPool) {
            return mPool.size();
        }
    }

    public String getServerIP() {
        return mServerIP;
    }

    public boolean isStreamPushStable() {
        return mPublishing && getPoolPackNumber() < UNSTABLE_POOL_PACK;
    }

    /**
     * Checks the URL and starts connecting on the sender thread; readiness or failure reaches the
     * processor's InfoListener once the server has accepted the publish.
     */
    public void start(Context context) throws IOException {
        if (TextUtils.isEmpty(mInputUrl) || !mInputUrl.startsWith("rtmp://")) {
            throw new IOException("not an rtmp url: " + mInputUrl);
        }
        mContext = context;
        synchronized (mPool) {
            mPool.clear();
            mBaseTimeStamp = -1;
            mWaitKeyFrame = true;
        }
        mStatSender2.start();
        mProcessor.start();
    }

    public void disconnect() {
        mRunning = false;
        mPublishing = false;
        Thread thread = mSendThread;
        mSendThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        closeSocket();
        synchronized (mPool) {
            mPool.clear();
            mPool.notifyAll();
        }
        mStatSender2.end();
        mProcessor.stop();
    }

    private void notifyMonitor(int what) {
        Handler monitor = mStateMonitor;
        if (monitor != null) {
            monitor.sendEmptyMessage(what);
        }
    }

    /** Turns encoded frames into FLV packets and queues them. */
    private void addFrame(EncodedFrame frame) {
        if (frame.dataSize() <= 0 && !frame.isCSD()) {
            return;
        }
        boolean video = frame.isVideo();
        if (frame.isCSD()) {
            FLVEncodedFrame tag = FLVEncodedFrame.createFlvCSDFrame(frame, frame.timeStamp());
            if (tag != null && tag.dataSize() > 0) {
                KSYFlvData d = toFlvData(tag, 0, video, false);
                if (video) {
                    mVideoHeader = d;
                } else {
                    mAudioHeader = d;
                }
                mHeadersDirty = true;
            }
            return;
        }
        KSYFlvData d;
        synchronized (mPool) {
            if (mBaseTimeStamp < 0) {
                mBaseTimeStamp = frame.timeStamp();
            }
            FLVEncodedFrame tag = new FLVEncodedFrame(frame, mBaseTimeStamp);
            long dts = (frame.timeStamp() - mBaseTimeStamp) / 1000000L;
            d = toFlvData(tag, (int) Math.max(0, dts), video, frame.isIDR());
            if (mPool.size() >= MAX_POOL_PACK) {
                dropToKeyFrame();
            }
            if (video && mWaitKeyFrame) {
                if (!d.isKeyframe()) {
                    mStatSender2.drop(d);
                    return;
                }
                mWaitKeyFrame = false;
            }
            mPool.addLast(d);
            mPool.notifyAll();
        }
        mStatSender2.add(d);
    }

    /**
     * Empties the pool up to its first video key frame, so what stays still decodes; with no key
     * frame queued, video waits for the next one.
     */
    private void dropToKeyFrame() {
        boolean keyFound = false;
        while (!mPool.isEmpty()) {
            KSYFlvData head = mPool.peekFirst();
            if (head.type == KSYFlvData.FLV_TYPE_VIDEO && head.isKeyframe() && keyFound) {
                break;
            }
            // The head key frame itself goes too, or the pool would never shrink.
            keyFound = true;
            mStatSender2.drop(mPool.pollFirst());
        }
        if (mPool.isEmpty()) {
            mWaitKeyFrame = true;
        }
    }

    private static KSYFlvData toFlvData(FLVEncodedFrame tag, int dts, boolean video, boolean idr) {
        KSYFlvData d = new KSYFlvData();
        d.type = video ? KSYFlvData.FLV_TYPE_VIDEO : KSYFlvData.FLV_TYTPE_AUDIO;
        d.size = tag.dataSize();
        d.byteBuffer = new byte[d.size];
        System.arraycopy(tag.data(), 0, d.byteBuffer, 0, d.size);
        d.dts = dts;
        d.frameType = idr ? KSYFlvData.NALU_TYPE_IDR : 1;
        return d;
    }

    private KSYFlvData takePacket() throws InterruptedException {
        synchronized (mPool) {
            while (mRunning && mPool.isEmpty() && !mHeadersDirty) {
                mPool.wait(200);
                if (mHeadersDirty) {
                    break;
                }
            }
            return mPool.pollFirst();
        }
    }

    private void sendLoop() {
        mStatSender2.startConnect();
        try {
            connect();
        } catch (IOException e) {
            KewlLiveLogger.log(TAG, "connect failed", e);
            closeSocket();
            mStatSender2.endConnect();
            if (mRunning) {
                mRunning = false;
                mProcessor.startFailed(e.toString());
            }
            return;
        }
        mStatSender2.endConnect();
        mProcessor.ready();
        mLastPeriodStateTick = System.currentTimeMillis();
        KSYFlvData pending = null;
        while (mRunning) {
            try {
                if (mHeadersDirty) {
                    mHeadersDirty = false;
                    sendHeaders();
                }
                if (pending == null) {
                    pending = takePacket();
                }
                if (pending != null) {
                    sendPacket(pending);
                    mStatSender2.sent(pending);
                    pending = null;
                }
                checkPeriodState();
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (!mRunning) {
                    break;
                }
                KewlLiveLogger.log(TAG, "send failed", e);
                if (!reconnect()) {
                    mRunning = false;
                    mPublishing = false;
                    notifyMonitor(PUBLISH_ERROR);
                    break;
                }
                // The new stream resumes at a key frame; the packet held from the old one goes too.
                pending = null;
            }
        }
        closeSocket();
    }

    private void checkPeriodState() {
        long now = System.currentTimeMillis();
        if (now - mLastPeriodStateTick >= PERIOD_STATE_MS) {
            mLastPeriodStateTick = now;
            if (getPoolPackNumber() >= UNSTABLE_POOL_PACK) {
                notifyMonitor(SEND_PEROID_STATE);
            }
        }
    }

    private boolean reconnect() {
        mPublishing = false;
        for (int retry = 1; retry <= MAX_RETRY && mRunning; retry++) {
            closeSocket();
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return false;
            }
            boolean success;
            try {
                connect();
                mHeadersDirty = true;
                synchronized (mPool) {
                    // The server starts a new stream: resume at a key frame.
                    mPool.clear();
                    mWaitKeyFrame = true;
                }
                success = true;
            } catch (IOException e) {
                KewlLiveLogger.log(TAG, "reconnect " + retry + " failed", e);
                success = false;
            }
            RunReconnectCallback callback = mReconnectCallback;
            if (callback != null) {
                callback.onReTry(retry, success);
            }
            if (success) {
                return true;
            }
        }
        return false;
    }

    private void closeSocket() {
        mPublishing = false;
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closing a broken socket.
            }
        }
    }

    // ---- RTMP ----

    private void connect() throws IOException {
        URI uri = URI.create(mInputUrl);
        String host = uri.getHost();
        if (host == null) {
            throw new IOException("no host in " + mInputUrl);
        }
        int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.lastIndexOf('/');
        if (slash <= 0) {
            throw new IOException("no app/stream in " + mInputUrl);
        }
        String app = path.substring(0, slash);
        String stream = path.substring(slash + 1);
        if (uri.getRawQuery() != null) {
            stream += "?" + uri.getRawQuery();
        }
        String tcUrl = "rtmp://" + host + (uri.getPort() > 0 ? ":" + port : "") + "/" + app;

        Socket socket = new Socket();
        mSocket = socket;
        InetSocketAddress address = new InetSocketAddress(host, port);
        if (address.getAddress() != null) {
            mServerIP = address.getAddress().getHostAddress();
        }
        socket.connect(address, CONNECT_TIMEOUT_MS);
        socket.setTcpNoDelay(true);
        socket.setSoTimeout(CONNECT_TIMEOUT_MS);
        mOut = socket.getOutputStream();
        mIn = new DataInputStream(socket.getInputStream());
        mInChunkSize = 128;
        mInStreams.clear();
        mTransactionId = 0;

        handshake();
        writeMessage(CSID_CONTROL, 1, 0, 0, int32(OUT_CHUNK_SIZE));

        Map<String, Object> props = new LinkedHashMap<>();
        props.put("app", app);
        props.put("type", "nonprivate");
        props.put("flashVer", "FMLE/3.0 (compatible; FMSc/1.0)");
        props.put("tcUrl", tcUrl);
        double connectId = sendCommand(0, "connect", props);
        waitResult(connectId);

        sendCommand(0, "releaseStream", null, stream);
        sendCommand(0, "FCPublish", null, stream);
        double createId = sendCommand(0, "createStream", null);
        Object[] result = waitResult(createId);
        mStreamId = result.length > 3 && result[3] instanceof Double ? ((Double) result[3]).intValue() : 1;

        sendCommand(mStreamId, "publish", null, stream, "live");
        waitPublishStart();

        // Media flows from here on; the reader keeps answering pings and notices a closed link.
        socket.setSoTimeout(0);
        mPublishing = true;
        final DataInputStream in = mIn;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mPublishing) {
                        readMessage(in);
                    }
                } catch (IOException e) {
                    closeSocket();
                }
            }
        }, "KsyRecordSender.Reader");
        reader.start();
    }

    private void handshake() throws IOException {
        byte[] c1 = new byte[1536];
        new Random().nextBytes(c1);
        int time = (int) (System.currentTimeMillis() / 1000);
        System.arraycopy(int32(time), 0, c1, 0, 4);
        for (int i = 4; i < 8; i++) {
            c1[i] = 0;
        }
        synchronized (mWriteLock) {
            mOut.write(3);
            mOut.write(c1);
            mOut.flush();
        }
        int version = mIn.readUnsignedByte();
        if (version != 3) {
            throw new IOException("rtmp version " + version);
        }
        byte[] s1 = new byte[1536];
        mIn.readFully(s1);
        synchronized (mWriteLock) {
            mOut.write(s1);
            mOut.flush();
        }
        byte[] s2 = new byte[1536];
        mIn.readFully(s2);
    }

    private double sendCommand(int streamId, String name, Map<String, Object> object, Object... args)
            throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeAmf(body, name);
        double id = ++mTransactionId;
        writeAmf(body, id);
        writeAmf(body, object);
        for (Object arg : args) {
            writeAmf(body, arg);
        }
        writeMessage(CSID_COMMAND, 20, streamId, 0, body.toByteArray());
        return id;
    }

    private Object[] waitResult(double transactionId) throws IOException {
        while (true) {
            Object[] command = readCommand();
            if (command == null || command.length < 2) {
                continue;
            }
            if (command[1] instanceof Double && (Double) command[1] == transactionId) {
                if ("_result".equals(command[0])) {
                    return command;
                }
                if ("_error".equals(command[0])) {
                    throw new IOException("rtmp command refused: " + statusCode(command));
                }
            }
        }
    }

    private void waitPublishStart() throws IOException {
        while (true) {
            Object[] command = readCommand();
            if (command != null && "onStatus".equals(command[0])) {
                String code = statusCode(command);
                if ("NetStream.Publish.Start".equals(code)) {
                    return;
                }
                if (code != null && (code.contains("Failed") || code.contains("BadName")
                        || code.contains("Rejected"))) {
                    throw new IOException("rtmp publish refused: " + code);
                }
            }
        }
    }

    private static String statusCode(Object[] command) {
        for (Object value : command) {
            if (value instanceof Map) {
                Object code = ((Map<?, ?>) value).get("code");
                if (code instanceof String) {
                    return (String) code;
                }
            }
        }
        return null;
    }

    private void sendHeaders() throws IOException {
        KSYFlvData audio = mAudioHeader;
        KSYFlvData video = mVideoHeader;
        if (audio != null) {
            sendPacket(audio);
        }
        if (video != null) {
            sendPacket(video);
        }
    }

    /** Sends the body of one FLV tag (without its 11-byte header and 4-byte trailer). */
    private void sendPacket(KSYFlvData d) throws IOException {
        if (!mPublishing) {
            throw new IOException("not publishing");
        }
        int bodySize = d.size - 11 - 4;
        if (bodySize <= 0) {
            return;
        }
        byte[] body = new byte[bodySize];
        System.arraycopy(d.byteBuffer, 11, body, 0, bodySize);
        boolean video = d.type == KSYFlvData.FLV_TYPE_VIDEO;
        writeMessage(video ? CSID_VIDEO : CSID_AUDIO, video ? 9 : 8, mStreamId, d.dts, body);
    }

    /** Writes one message with a type 0 header on its first chunk and type 3 headers after. */
    private void writeMessage(int csid, int type, int streamId, int timestamp, byte[] payload)
            throws IOException {
        OutputStream out = mOut;
        if (out == null) {
            throw new IOException("not connected");
        }
        boolean extended = timestamp >= 0xFFFFFF;
        ByteArrayOutputStream buf = new ByteArrayOutputStream(payload.length + 64);
        buf.write(csid & 0x3F);
        writeInt(buf, extended ? 0xFFFFFF : timestamp, 3);
        writeInt(buf, payload.length, 3);
        buf.write(type);
        // The message stream id is little-endian.
        buf.write(streamId & 0xFF);
        buf.write((streamId >> 8) & 0xFF);
        buf.write((streamId >> 16) & 0xFF);
        buf.write((streamId >> 24) & 0xFF);
        if (extended) {
            writeInt(buf, timestamp, 4);
        }
        for (int offset = 0; offset < payload.length; offset += OUT_CHUNK_SIZE) {
            if (offset > 0) {
                buf.write(0xC0 | (csid & 0x3F));
                if (extended) {
                    writeInt(buf, timestamp, 4);
                }
            }
            buf.write(payload, offset, Math.min(OUT_CHUNK_SIZE, payload.length - offset));
        }
        synchronized (mWriteLock) {
            out.write(buf.toByteArray());
            out.flush();
        }
    }

    // ---- reading: chunk stream reassembly ----

    private static final class InChunkStream {
        int timestamp;
        int length;
        int type;
        int streamId;
        boolean extended;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
    }

    private final Map<Integer, InChunkStream> mInStreams = new HashMap<>();
    private int mLastMessageType;
    private byte[] mLastMessage;

    /** Reads messages until an AMF0 command arrives and returns its values. */
    private Object[] readCommand() throws IOException {
        while (true) {
            readMessage(mIn);
            if (mLastMessageType == 20) {
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(mLastMessage));
                java.util.List<Object> values = new java.util.ArrayList<>();
                while (in.available() > 0) {
                    values.add(readAmf(in));
                }
                return values.toArray();
            }
        }
    }

    /** Reads chunks until one message is whole, and handles the protocol control messages. */
    private void readMessage(DataInputStream in) throws IOException {
        while (true) {
            int basic = in.readUnsignedByte();
            int fmt = basic >> 6;
            int csid = basic & 0x3F;
            if (csid == 0) {
                csid = 64 + in.readUnsignedByte();
            } else if (csid == 1) {
                csid = 64 + in.readUnsignedByte() + in.readUnsignedByte() * 256;
            }
            InChunkStream cs = mInStreams.get(csid);
            if (cs == null) {
                cs = new InChunkStream();
                mInStreams.put(csid, cs);
            }
            int ts = 0;
            if (fmt <= 2) {
                ts = readInt(in, 3);
            }
            if (fmt <= 1) {
                cs.length = readInt(in, 3);
                cs.type = in.readUnsignedByte();
            }
            if (fmt == 0) {
                cs.streamId = Integer.reverseBytes(in.readInt());
            }
            if (fmt <= 2) {
                cs.extended = ts == 0xFFFFFF;
            }
            if (cs.extended) {
                // Type 3 chunks repeat the extended timestamp of the header they continue.
                ts = in.readInt();
            }
            if (fmt <= 2) {
                cs.timestamp = fmt == 0 ? ts : cs.timestamp + ts;
            }
            int left = cs.length - cs.payload.size();
            byte[] data = new byte[Math.min(left, mInChunkSize)];
            in.readFully(data);
            cs.payload.write(data);
            if (cs.payload.size() < cs.length) {
                continue;
            }
            byte[] message = cs.payload.toByteArray();
            cs.payload.reset();
            handleControl(cs.type, message);
            mLastMessageType = cs.type;
            mLastMessage = message;
            return;
        }
    }

    private void handleControl(int type, byte[] message) throws IOException {
        if (type == 1 && message.length >= 4) {
            mInChunkSize = readInt(message, 0) & 0x7FFFFFFF;
        } else if (type == 4 && message.length >= 6 && ((message[0] << 8) | (message[1] & 0xFF)) == 6) {
            // Ping request: answer with a ping response carrying the same time.
            byte[] pong = new byte[6];
            pong[1] = 7;
            System.arraycopy(message, 2, pong, 2, 4);
            writeMessage(CSID_CONTROL, 4, 0, 0, pong);
        }
    }

    // ---- AMF0 ----

    private static void writeAmf(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0x05);
        } else if (value instanceof Number) {
            out.write(0x00);
            writeLong(out, Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof Boolean) {
            out.write(0x01);
            out.write((Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            out.write(0x02);
            writeUtf(out, (String) value);
        } else if (value instanceof Map) {
            out.write(0x03);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                writeUtf(out, String.valueOf(e.getKey()));
                writeAmf(out, e.getValue());
            }
            out.write(0);
            out.write(0);
            out.write(0x09);
        } else {
            out.write(0x06);
        }
    }

    private static Object readAmf(DataInputStream in) throws IOException {
        int marker = in.readUnsignedByte();
        switch (marker) {
            case 0x00:
                return in.readDouble();
            case 0x01:
                return in.readUnsignedByte() != 0;
            case 0x02:
                return readUtf(in, in.readUnsignedShort());
            case 0x03:
                return readAmfObject(in);
            case 0x08:
                in.readInt();
                return readAmfObject(in);
            case 0x0A: {
                int count = in.readInt();
                Object[] array = new Object[count];
                for (int i = 0; i < count; i++) {
                    array[i] = readAmf(in);
                }
                return array;
            }
            case 0x0B:
                in.readDouble();
                in.readShort();
                return null;
            case 0x0C:
                return readUtf(in, in.readInt());
            case 0x05:
            case 0x06:
                return null;
            default:
                throw new IOException("amf0 marker " + marker);
        }
    }

    private static Map<String, Object> readAmfObject(DataInputStream in) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        while (true) {
            String key = readUtf(in, in.readUnsignedShort());
            if (key.isEmpty()) {
                // The end marker 0x09 follows the empty key.
                in.readUnsignedByte();
                return map;
            }
            map.put(key, readAmf(in));
        }
    }

    private static String readUtf(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeUtf(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeInt(out, bytes.length, 2);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeLong(ByteArrayOutputStream out, long v) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.write((int) (v >> shift) & 0xFF);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((v >> shift) & 0xFF);
        }
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int readInt(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    private static int readInt(InputStream in, int bytes) throws IOException {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("rtmp stream closed");
            }
            v = (v << 8) | b;
        }
        return v;
    }

    /** The sender as a stage of the recorder's processor chain: encoded frames in, nothing out. */
    private final class SenderProcessor extends BaseProcessor {
        SenderProcessor() {
            super(1);
        }

        /** Frames are queued while connecting; ready is reported once the publish is accepted. */
        @Override
        protected void onStart() {
            mStarted.set(true);
            mStarting.set(false);
            mQosMgr.startStats();
            mRunning = true;
            mSendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendLoop();
                }
            }, "KsyRecordSender.Send");
            mSendThread.start();
        }

        void ready() {
            if (mInfoListener != null) {
                mInfoListener.onProcessorReady();
            }
        }

        void startFailed(String msg) {
            onStartFailed(PUBLISH_ERROR, msg);
        }

        @Override
        protected void processFrame(Frame frame) {
            if (frame instanceof EncodedFrame) {
                addFrame((EncodedFrame) frame);
            }
        }
    }
}
