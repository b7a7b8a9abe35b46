/*
 * Declares the Java side of the native "cmim" library as one final class of static native methods.
 * The static initializer loads that library once, when the class is first initialized, before any
 * method here can run. A failed load is only printed, so the class still initializes and the first
 * native call then throws UnsatisfiedLinkError. Calls fall into groups: setup (initialize,
 * setLogState, release), connection state, message send, state updates, chatroom, server
 * configuration, tokens and cache cleanup.
 */
package com.cmcm.cmim;

// CMIM核心功能的native接口
public final class CMIMCore {
    // 加载so, 提供基本的CMIM功能
    static {
        // Every failure is caught and only printed, so loading this class never fails because of
        // the library.
        try {
            // The JVM maps the bare name to the platform file name, such as libcmim.so on Linux or
            // Android, and searches java.library.path.
            System.loadLibrary("cmim");
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is the usual failure here: the library file was not found, or
            // it could not be linked.
            e.printStackTrace();
        } catch (Exception e) {
            // The handlers run from narrowest to widest, which Java requires at compile time. This
            // one takes exceptions such as SecurityException, and the Throwable handler takes any
            // remaining Error.
            e.printStackTrace();
        } catch (Throwable e) {
            // 处理加载库出现的异常
            e.printStackTrace();
        }
    }

    // 初始化cmim核心业务
    public static native int initialize(Object iCallback, Object iRCIMAgent);
	// 设置是否写入日志信息
	public static native void setLogState(boolean enabled);

    // 释放cmim核心业务
    public static native void release();
    /* cmim连接/断开服务器相关 */
    // 当前是否已连接服务器
    public static native boolean isConnected();
    // 断开与服务器的连接
    public static native void disconnect(boolean immediate);
    // 当前是否正在连接服务器
    public static native boolean isConnecting();
    // 重连失败次数是否已达上限
    public static native boolean isRingConnectFailedMax();
    // 当前状态是否无效
    public static native boolean isInvalid();
    // 检测服务配置是否无效
    public static native int isInvalidServiceConfig();
    // 是否启用http消息
    public static native int isHttpMessageEnabled();
    // 检测cmim是否已经完成登录验证
    public static native boolean isAuthed();
    
    /**
     * Takes no arguments and returns an int status from the native side.
     */
    public static native int handle();

    /**
     * Returns a flag from the native side that callers can pair with the needsleep argument of
     * threadLifeState.
     */
    public static native boolean isRunLoopNeedSleep();
    /**
     * Reports the caller's thread state to the native side as four flags and an int; it returns
     * nothing.
     */
    public static native void threadLifeState(boolean startstate, boolean busy, 
    		boolean needsleep, boolean pausethread, int state);
    
    // cmim发送消息
    public static native int sendMessage(int cmim_cmd, int attachmsg_cmd, String toid, 
            byte[] content, byte[] payload, byte[] attachment_data, byte[] sms, byte[] apns, byte[] extra, 
            Object cmim_sender_listener);

    // 刷新排序序号
    public static native void flushSequence();
    
    /* 字符串编码解码 */
    // 进行base64编码
    public static native String base64Encode(byte[] data, int off, int len);
    // 进行base64解码
    public static native byte[] base64Decode(byte[] data, int off, int len);
    
    // 设置文件缓存路径
    public static native void setCachePath(String path);

    /* CMIM关键状态数据更新接口 */
    public static native void updateAppData(String appid, String channel, String publicKey);
    /**
     * These update calls return void, so a caller gets no sign of whether a value was accepted.
     */
    public static native void updateDevData(int did, String umid);
    public static native void updateUserData(String uid, int oscil, boolean screen, String sid, boolean resume);
    public static native void updateNetData(int type, boolean roam, int signal, int contype, boolean proxy);
    
    /* 接收历史消息处理 */
    // 处理http推送过来的消息内容
    public static native int handleHttpReceivedUnReadMessageList(byte[] data);
    
    /* http消息 */
    public static native int sendHttpMessage(String postt, String phost, String url, int type, int sel, Object cmim_sender_listener);
    
    /*CMIM聊天室*/
    //sCharRoomID是string类型
    public static native int createChatroom(String sCharRoomID, Object cmim_sender_listener);
    /**
     * Join and leave take the same string room id and sender listener as createChatroom and return
     * an int.
     */
    public static native int joinChatroom(String sCharRoomID, Object cmim_sender_listener);
    public static native int leaveChatroom(String sCharRoomID, Object cmim_sender_listener);
    public static native String getCurrentChatroomState();
    public static native void dispatchUnReadPacket(int pid);
    
    public static native long getCurrentPID();
    public static native String getClientIP();
    public static native void setClientIP(String clientip);
    /**
     * Works on the slice of buffer that starts at bufferoffset and holds bufferlen bytes, not
     * always the whole array.
     */
    public static native int getBufferCRC32(byte[] buffer, int bufferoffset, int bufferlen);

    // 应用服务器配置
    public static native int applyCMIMServerConfig();
    /**
     * Reads the stored configuration string; setCMIMServerConfig writes it, and
     * applyCMIMServerConfig applies it.
     */
    public static native String getCMIMServerConfig(boolean bDirect);
    public static native void setCMIMServerConfig(String sData);
    public static native String getCMIMMonitorConfig();
    public static native int setCMIMMonitorConfig(String url);
    
    /* 网络连接控制处理 */
    public static native String parseDomainTxtConfig(String url);
    /**
     * Returns several strings for one url, where parseDomainTxtConfig returns a single string.
     */
    public static native String[] parseDomain(String url);
    public static native int handleUnProcessReceivedMessages();
    /* 未完全消息处理接口 */
    public static native int handleUnCompleteReceivedMessage();
    
    /**
     * Takes no arguments and returns nothing.
     */
    public static native void flushLogFile();
    
    public static native String getSystemProperty(String sPropertyName, String sDefValue);

    public static native void showSimGsmInfo();
    public static native void writeLogContent(boolean bWarningInfo, String strContent);
    public static native void setCMIMSequence(String field, long value);

    // token读写
    public static native String getCMIMToken(String realm);
    /**
     * Tokens are keyed by the realm string, so a get must use the same realm as the set that
     * stored the token.
     */
    public static native void setCMIMToken(String realm, String token);
    // 清理客户端缓存
    public static native void reset(boolean config, boolean session, boolean cache);
    /**
     * Each boolean selects one target, and all is a separate fourth flag.
     */
    public static native void clearCache(boolean memory, boolean disk, boolean db, boolean all);

    // 获取消息监控配置URL
    public static native String getMessageMonitorConfigUrl();
    // 应用消息监控配置
    public static native int applyMessageMonitorConfig(String data);

}
