package com.cmcm.util;

/**
 * The broadcast in progress, registered by the broadcasting page, which answers the
 * commands (such as a screenshot) that other code sends to it.
 */
public class VideoUtil {
    private static final VideoUtil INSTANCE = new VideoUtil();

    private String videoId;
    private String hostUid;
    private boolean isHost;
    private CommandDelegate delegate;

    public enum Command {
        CMD_SCREENSHOT
    }

    public interface CommandDelegate {
        void onCommand(Command cmd, Callback callback);

        interface Callback {
            void onResult(boolean success, Object object);
        }
    }

    public static VideoUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String videoId, String hostUid, boolean isHost, CommandDelegate delegate) {
        this.videoId = videoId;
        this.hostUid = hostUid;
        this.isHost = isHost;
        this.delegate = delegate;
    }

    /** Forgets the broadcast, if it is the registered one. */
    public synchronized void unregister(String videoId) {
        if (this.videoId != null && this.videoId.equals(videoId)) {
            this.videoId = null;
            this.hostUid = null;
            this.isHost = false;
            this.delegate = null;
        }
    }

    /** The id of the broadcast in progress, null when none. */
    public synchronized String getKey() {
        return videoId;
    }

    /** Asks the broadcasting page for a screenshot; fails at once when no broadcast is registered. */
    public void screenshot(CommandDelegate.Callback callback) {
        CommandDelegate current;
        synchronized (this) {
            current = delegate;
        }
        if (current == null) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        current.onCommand(Command.CMD_SCREENSHOT, callback);
    }
}
