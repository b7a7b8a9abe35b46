/*
 * Sends protocol strings, optionally with a bitmap, to a native engine through two native methods.
 * onProtocolFailed passes a failed protocol string to one listener, which is kept in static state.
 * The public constants give key names plus numeric command and direction codes.
 */
package com.cmcm.cmlive.engine;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class CMEngine {

    public static final String KEY_ANIM_ID = "k_anim_id";
    public static final String KEY_DIRETION = "k_direction";
    public static final String KEY_COMMAND = "k_command";
    public static final String KEY_FRAME_ANIM_JSON = "k_frame_anim_json";
    public static final String KEY_PARTICLE_JSON = "k_particle_json";
    public static final String KEY_CHEST_DURATION = "duration";
    public static final String KEY_CHEST_TOTAL = "total";
    public static final String KEY_CHEST_ACCELVARIANCE = "radialAccelVariance";
    public static final String KEY_CHEST_SPEEDVARIANCE = "speedVariance";
    public static final String KEY_DURATION = "k_duration";
    public static final String KEY_RESOURCE_SUB_DIR = "k_res_sub_dir";

    /** 清除场景 */
    public static final int COMMAND_CLEAR_SCENE = 0;
    /** 显示粒子动画 */
    public static final int COMMAND_SHOW_PARTICLE = 1;
    /** 显示帧动画 */
    public static final int COMMAND_SHOW_FRAME_ANIM = 2;
    /** 显示弹幕 */
    public static final int COMMAND_SHOW_DANMAKU = 3;
    /** 显示宝箱 */
    public static final int COMMAND_SHOW_CHEST = 4;

    /** 从左侧飞入 */
    public static final int DIRECTION_FROM_LEFT = 1;
    /** 从右侧飞入 */
    public static final int DIRECTION_FROM_RIGHT = 2;
    /**
     * One listener serves the whole process and is held weakly, so once it has no other strong
     * reference it may be collected, and failures then reach no one.
     */
    private static WeakReference<ProtocolListener> mListener = null;

    public interface ProtocolListener {
        void onProtocolFailed(String protocol);
    }

    /**
     * A new listener replaces the previous one, and null clears the registration.
     */
    public static void setProtocolistener(ProtocolListener listener ) {
        if (listener != null) {
            mListener = new WeakReference<>(listener);
        } else {
            mListener = null;
        }
    }

    /**
     * Nothing happens when no listener is registered or when it has already been collected.
     */
    private static void onProtocolFailed(String protocol) {
        if (mListener != null && mListener.get() != null) {
            mListener.get().onProtocolFailed(protocol);
        }
    }

    public static native void sendProtocol(String protocol);
    public static native void sendProtocolWithBitmap(String protocol, Bitmap bitmap);
}
