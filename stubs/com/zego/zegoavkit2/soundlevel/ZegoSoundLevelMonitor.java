// Stand-in for the Zego live video SDK (com.zego.*): reports, every cycle, the sound level of the streams played and of the capture (silent: nothing is captured or decoded here).
package com.zego.zegoavkit2.soundlevel;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.List;

public class ZegoSoundLevelMonitor {

    private static final ZegoSoundLevelMonitor INSTANCE = new ZegoSoundLevelMonitor();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoSoundLevelCallback callback;
    private int cycle = 200;
    private boolean running;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            IZegoSoundLevelCallback target = callback;
            if (target != null) {
                List<String> playing = ZegoLiveRoom.playingStreams();
                ZegoSoundLevelInfo[] infos = new ZegoSoundLevelInfo[playing.size()];
                for (int i = 0; i < infos.length; i++) {
                    infos[i] = new ZegoSoundLevelInfo();
                    infos[i].streamID = playing.get(i);
                    infos[i].soundLevel = 0f;
                }
                target.onSoundLevelUpdate(infos);
                ZegoSoundLevelInfo capture = new ZegoSoundLevelInfo();
                capture.streamID = "";
                capture.soundLevel = 0f;
                target.onCaptureSoundLevelUpdate(capture);
            }
            handler.postDelayed(this, cycle);
        }
    };

    public static ZegoSoundLevelMonitor getInstance() {
        return INSTANCE;
    }

    public void setCallback(IZegoSoundLevelCallback callback) {
        this.callback = callback;
    }

    /** The report period in ms, 100 to 3000. */
    public boolean setCycle(int ms) {
        if (ms < 100 || ms > 3000) {
            return false;
        }
        cycle = ms;
        return true;
    }

    public boolean start() {
        if (!running) {
            running = true;
            handler.postDelayed(report, cycle);
        }
        return true;
    }

    public boolean stop() {
        running = false;
        handler.removeCallbacks(report);
        return true;
    }
}
