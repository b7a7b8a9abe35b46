/*
 * Keeps one shared SoundPool and sound id, both filled in from outside, and plays that sound once,
 * 350 ms after each request, if both are set.
 */
package com.torrovex.cmvideo.chat;

import android.media.SoundPool;
import android.os.Handler;

public class LiveSoundManager {
    public SoundPool soundPool;
    public int soundId = -1;
    public Handler handler = new Handler();

    private LiveSoundManager() {
    }

    /**
     * The holder class is initialised on the first call, so the instance and its Handler are
     * created then, on the calling thread's Looper.
     */
    public static LiveSoundManager getInstance() {
        return SingletonHolder.instance;
    }

    public final void playSoundDelayed() {
        handler.postDelayed(new Runnable() {
            public final void run() {
                if (LiveSoundManager.this.soundPool != null && LiveSoundManager.this.soundId != -1) {
                    LiveSoundManager.this.soundPool.play(LiveSoundManager.this.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                }
            }
        }, 350);
    }

    static final class SingletonHolder {
        private static LiveSoundManager instance = new LiveSoundManager();
    }
}
