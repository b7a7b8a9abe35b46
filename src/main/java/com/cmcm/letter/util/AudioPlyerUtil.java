/*
 * Holds one shared slot for a MediaPlayer, the path being played and a listener for playback
 * events. isPlaying and stopPlaying read that state, while callers set the player, path and
 * listener.
 */
package com.cmcm.letter.util;

import android.media.MediaPlayer;

public class AudioPlyerUtil {
    public static AudioPlyerUtil instance;
    public MediaPlayer player;
    public AudioPlayListener listener;
    public String currentPath;

    public interface AudioPlayListener {
        public void onCompletion(String path);
        public void onStart();
        public void onStopped(String path);
        public void onPlayError(String path);
    }

    /**
     * Checks the instance without creating it, so it returns false before getInstance has run.
     */
    public static boolean isPlaying() {
        if (instance != null && instance.player != null && instance.player.isPlaying())
            return true;
        else
            return false;
    }

    public static AudioPlyerUtil getInstance() {
        if (instance == null) {
            synchronized (AudioPlyerUtil.class) {
                if (instance == null) {
                    instance = new AudioPlyerUtil();
                }
            }
        }

        return instance;
    }

    public final void stopPlaying() {
        // Only a player that is playing is stopped, so onStopped fires only when playback was
        // actually halted, and it receives the path stored in currentPath.
        if (this.player != null && this.player.isPlaying()){
            this.player.stop();
            if (this.listener != null){
                this.listener.onStopped(this.currentPath);
            }
        }
    }
}
