/*
 * Stand-in for the live push servers (RTMP ingest): a plain RTMP server on this machine. It does the
 * handshake, accepts connect, createStream and publish of any stream (answering NetStream.Publish.Start),
 * then reads and drops the media. Nothing is stored, transcoded or played out.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class RtmpIngest {
    private static ServerSocket listening;

    private RtmpIngest() {
    }

    /** "rtmp://127.0.0.1:PORT": the ingest of this process, started once. */
    public static synchronized String url() throws IOException {
        if (listening == null) {
            listening = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = listening.accept();
                        Thread session = new Thread(() -> serve(client), "rtmp ingest session");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "rtmp ingest");
            accept.setDaemon(true);
            accept.start();
        }
        return "rtmp://127.0.0.1:" + listening.getLocalPort();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            if (in.readUnsignedByte() != 3) {
                return;
            }
            byte[] c1 = new byte[1536];
            in.readFully(c1);
            out.write(3);
            out.write(new byte[1536]); // S1: time 0, zeros
            out.write(c1); // S2 echoes C1
            out.flush();
            in.readFully(new byte[1536]); // C2
            int chunkSize = 128;
            Map<Integer, int[]> headers = new HashMap<>(); // csid -> {length, type}
            Map<Integer, ByteArrayOutputStream> partial = new HashMap<>();
            while (true) {
                int basic = in.readUnsignedByte();
                int fmt = basic >> 6;
                int csid = basic & 0x3F;
                if (csid == 0) {
                    csid = 64 + in.readUnsignedByte();
                } else if (csid == 1) {
                    csid = 64 + in.readUnsignedByte() + in.readUnsignedByte() * 256;
                }
                int[] header = headers.computeIfAbsent(csid, k -> new int[2]);
                int ts = fmt <= 2 ? readInt(in, 3) : 0;
                if (fmt <= 1) {
                    header[0] = readInt(in, 3);
                    header[1] = in.readUnsignedByte();
                }
                if (fmt == 0) {
                    in.readFully(new byte[4]); // message stream id
                }
                if (ts == 0xFFFFFF) {
                    readInt(in, 4);
                }
                ByteArrayOutputStream body = partial.computeIfAbsent(csid, k -> new ByteArrayOutputStream());
                byte[] part = new byte[Math.min(chunkSize, header[0] - body.size())];
                in.readFully(part);
                body.write(part);
                if (body.size() < header[0]) {
                    continue;
                }
                byte[] message = body.toByteArray();
                body.reset();
                if (header[1] == 1) {
                    chunkSize = ((message[0] & 0x7F) << 24) | ((message[1] & 0xFF) << 16) | ((message[2] & 0xFF) << 8) | (message[3] & 0xFF);
                } else if (header[1] == 20) {
                    answer(out, message);
                }
            }
        } catch (IOException e) {
            // the broadcaster went away
        }
    }

    /** Answers a command: connect and createStream get their _result, publish its start. */
    private static void answer(OutputStream out, byte[] message) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(message));
        if (in.readUnsignedByte() != 2) {
            return;
        }
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        String command = new String(name, StandardCharsets.UTF_8);
        double id = in.readUnsignedByte() == 0 ? in.readDouble() : 0;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (command.equals("connect") || command.equals("createStream")) {
            string(reply, "_result");
            number(reply, id);
            reply.write(5); // null
            if (command.equals("createStream")) {
                number(reply, 1);
            } else {
                reply.write(5);
            }
        } else if (command.equals("publish")) {
            string(reply, "onStatus");
            number(reply, 0);
            reply.write(5);
            reply.write(3); // object {level, code}
            key(reply, "level");
            string(reply, "status");
            key(reply, "code");
            string(reply, "NetStream.Publish.Start");
            reply.write(new byte[] {0, 0, 9});
        } else {
            return;
        }
        byte[] payload = reply.toByteArray();
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write(3); // fmt 0, chunk stream 3
        chunk.write(new byte[] {0, 0, 0});
        chunk.write(new byte[] {(byte) (payload.length >> 16), (byte) (payload.length >> 8), (byte) payload.length});
        chunk.write(20);
        chunk.write(new byte[] {1, 0, 0, 0});
        for (int at = 0; at < payload.length; at += 128) {
            if (at > 0) {
                chunk.write(0xC3);
            }
            chunk.write(payload, at, Math.min(128, payload.length - at));
        }
        out.write(chunk.toByteArray());
        out.flush();
    }

    private static int readInt(DataInputStream in, int bytes) throws IOException {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | in.readUnsignedByte();
        }
        return v;
    }

    private static void key(ByteArrayOutputStream out, String key) {
        byte[] b = key.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    private static void string(ByteArrayOutputStream out, String value) {
        out.write(2);
        key(out, value);
    }

    private static void number(ByteArrayOutputStream out, double value) {
        out.write(0);
        long bits = Double.doubleToLongBits(value);
        for (int i = 7; i >= 0; i--) {
            out.write((int) (bits >> (i * 8)));
        }
    }
}
