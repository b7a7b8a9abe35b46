package com.ralviria.recordlib.service.report;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connect probe to host:port within timeout ms; it succeeds when the socket connects.
 */
public class GoolgePingConfig extends PingConfig {
    private final Exception error;
    private final String host;
    private final int port;
    private final int timeout;
    private final boolean isForeground;

    public GoolgePingConfig(Exception error, String host, int port, int timeout, boolean isForeground) {
        this.error = error;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.isForeground = isForeground;
    }

    @Override
    protected boolean test() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return socket.isConnected();
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
