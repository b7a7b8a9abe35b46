/*
 * Holds an HTTP host and path with an alive flag that HTTPListener sets from each request outcome:
 * true only for a short reply containing pong, and false for empty replies, other text, errors and
 * timeouts.
 */
package com.cm.network.checker.tunnel;

import android.text.TextUtils;

import com.cm.common.http.HttpMsg;
import com.cm.network.NetworkModule;

import java.util.HashMap;

public class HttpTunnel implements BaseTunnel {

    /**
     * Written by the HTTPListener callbacks; it stays false until a matching reply arrives.
     */
    public boolean alive;

    public String host;

    public String path;

    public HttpTunnel(String host, String path) {
        this.host = host;
        this.path = path;
    }

    public static final class HTTPListener extends HttpMsg.AbstractHttpMsgListener {
        HttpTunnel tunnel;

        public HTTPListener(HttpTunnel tunnel, byte ignored) {
            this(tunnel);
        }

        private HTTPListener(HttpTunnel tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public final void onResponse(int code, HashMap<String, String> headers, int errorCode, String response) {
            // No reply
            if (TextUtils.isEmpty(response)) {
                tunnel.alive = false;
                return;
            }

            // A reply counts only if it contains pong and is under 15 characters, so "pong" passes
            // but a long page that mentions pong fails.
            if (response.contains("pong") && response.length() < 15) {
                tunnel.alive = true;
            } else {
                tunnel.alive = false;
            }
        }

        @Override
        public final void onError(Exception e) {
            tunnel.alive = false;

            // Only errors are traced; timeouts just clear the flag.
            NetworkModule.trace();
        }

        @Override
        public final void onTimeout(Exception e) {
            tunnel.alive = false;
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onConnected() {
        }

        @Override
        public final void onRequestSent() {
        }

        @Override
        public final void onResponseStart() {
        }
    }

}
