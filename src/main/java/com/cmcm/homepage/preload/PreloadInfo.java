/*
 * Mutable record for one preloaded request: its progress state, the response code and payload, and
 * an optional listener for delivery.
 */
package com.cmcm.homepage.preload;

/**
 * 缓存预拉取请求数据的类
 */
public class PreloadInfo {

    /**
     * 数据请求的状态
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_REQUEST = 1;
    public static final int STATE_DONE = 2;

    /**
     * 请求得到回包时的回调
     */
    public PreloadListener listener;


    /**
     * 当前状态，0: 初始状态，1: 预拉取请求已发出， 2: 请求得到回包
     */
    public int state = STATE_NONE;

    /**
     * 预加载返回的code码
     */
    public int code = 2;

    /**
     * 预加载返回的数据包
     */
    public Object data;

    public PreloadInfo() {
    }

    /**
     * True once storeResult has recorded a response, whatever its code.
     */
    public final boolean isResponded() {
        return state == STATE_DONE;
    }

    public final boolean isRequested() {
        return state == STATE_REQUEST;
    }
}
