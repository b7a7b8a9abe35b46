package com.cmcm.cmim;

import org.json.JSONObject;

/**
 * The logical module of the SDK: keeps the session going on the core layer (log in, reconnect
 * with back-off from the work thread's loop, drop, reset) and hands messages to it.
 */
public final class CMIMLogic {
    static final long RETRY_BASE_MILLIS = 1000L;
    static final long RETRY_MAX_MILLIS = 60000L;
    static final long IDLE_SLEEP_MILLIS = 50L;

    /** Given once by CMIMSDK.init. */
    public CMIMConfig config = null;
    /** Earliest time of the next connect attempt; 0 lets the next loop try at once. */
    public long retryTime = 0L;
    private int retryCount = 0;

    /**
     * One turn of the work thread: reconnects when logged in but not connected and the back-off
     * has passed, lets the core handle its events, then sleeps when the core is idle.
     */
    public final void runLoop(int networkCheckResult) {
        CMIMConfig cfg = this.config;
        long now = System.currentTimeMillis();
        if (null != cfg && null != cfg.uid && !CMIMCore.isConnected() && !CMIMCore.isConnecting()
                && now >= this.retryTime) {
            CMIMCore.updateUserData(cfg.uid, cfg.enabled ? 1 : 0, true, cfg.token, true);
            long delay = Math.min(RETRY_MAX_MILLIS, RETRY_BASE_MILLIS << Math.min(this.retryCount, 6));
            this.retryCount++;
            this.retryTime = now + delay;
        } else if (CMIMCore.isConnected()) {
            this.retryCount = 0;
        }
        CMIMCore.handle();
        if (CMIMCore.isRunLoopNeedSleep()) {
            try {
                Thread.sleep(IDLE_SLEEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Hands the user to the core layer; the work loop connects with it.
     */
    public final int login(String uid, String token, boolean allowSos, String extra) {
        if (null == this.config) {
            return -1;
        }
        this.retryCount = 0;
        this.retryTime = 0L;
        CMIMCore.updateUserData(uid, allowSos ? 1 : 0, true, token, false);
        return 0;
    }

    public final int sendMessage(CMIMMsg message, CMIMBridger.CMIMSendMessageListener listener) {
        CMIMBridger.CMIMSendMessageContext ctx = new CMIMBridger.CMIMSendMessageContext();
        ctx.listener = listener;
        ctx.msg = message;
        return CMIMCore.sendMessage(message.type, message.subType, message.sender, message.contentBytes,
                message.payloadBytes, message.dataBytes, null, null, message.extraBytes1, ctx);
    }

    public static int sendHttpMessage(String path, String method, String body, int type, int subType,
                                      Object target, CMIMBridger.CMIMSendMessageListener listener) {
        CMIMBridger.CMIMSendMessageContext ctx = new CMIMBridger.CMIMSendMessageContext();
        ctx.isHttpMessage = true;
        ctx.listener = listener;
        ctx.context = target;
        ctx.msg = new CMIMMsg();
        ctx.msg.type = type;
        ctx.msg.subType = subType;
        return CMIMCore.sendHttpMessage(method, path, body, type, subType, ctx);
    }

    public static void disconnect() {
        CMIMCore.disconnect(false);
    }

    /** Forgets the back-off of the SDK's logic module, as after logout. */
    public static void reset() {
        CMIMLogic logic = CMIMSDK.getInstance().logic;
        if (null != logic) {
            logic.retryCount = 0;
            logic.retryTime = 0L;
        }
    }

    /** The chat room the core layer is in, or null outside any room. */
    public static CMIMRoomState getChatroomState() {
        String json = CMIMCore.getCurrentChatroomState();
        if (null == json || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            CMIMRoomState state = new CMIMRoomState();
            state.roomName = obj.optString("roomName", null);
            state.roomType = obj.optInt("roomType", 0);
            state.joinTime = obj.optLong("joinTime", 0L);
            return state.roomName == null ? null : state;
        } catch (Exception e) {
            return null;
        }
    }
}
