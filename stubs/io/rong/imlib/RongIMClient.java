// Stand-in for the RongCloud IM SDK (io.rong.imlib): the client; it keeps the registered message types and is never connected to a server.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.LinkedHashMap;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        PARAMETER_ERROR(-3, "the parameter is error."),
        IPC_DISCONNECT(-2, "IPC is not connected"),
        UNKNOWN(-1, "unknown"),
        RC_MSG_SEND_FAIL(30003, "message send failed"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_MSG_BLOCKED_SENSITIVE_WORD(21501, "message blocked: sensitive word");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return UNKNOWN;
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            DISCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(4, "Token incorrect."),
            SERVER_INVALID(5, "Server invalid.");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new LinkedHashMap<>();

    private final ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Registers a message body class under the type name of its MessageTag. */
    public static void registerMessageType(Class<? extends MessageContent> messageContentClass) {
        MessageTag tag = messageContentClass.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("No MessageTag on " + messageContentClass.getName());
        }
        synchronized (sMessageTypes) {
            sMessageTypes.put(tag.value(), messageContentClass);
        }
    }

    /** No server can be reached, so the client never leaves DISCONNECTED. */
    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }
}
