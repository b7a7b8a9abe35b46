package com.cmcm.vcall;

/**
 * A video call between the host and a guest: the callbacks a call reports through and the reasons
 * it stops for.
 */
public class VCall {

    /**
     * Why a call stopped.
     */
    public enum StopReason {
        USER_QUIT,
        HOST_QUIT,
        HOST_LAGGY,
        CAMERA_FAIL
    }

    /**
     * What a running call reports: its states, warnings and errors, stats and events.
     */
    public interface IVCallCallback {
        void onReady();

        void onConnected();

        void onClosed();

        void onCameraOpened();

        void onWarning(String warning);

        void onError(int errorCode, Exception ex);

        void onStop(StopReason reason);

        void onEvent(String event, int reason);

        void onStats(int level, String userId, String ip, long ping, long averageSend, long averageReceive);

        void onReport(String platform, String sid, Double value);

        void onInfo(int what, String extra);

        void onMessage(String message);

        /**
         * The speaker came on; most callers have nothing to do then.
         */
        default void onSpeakerEnabled() {
        }
    }
}
