package com.cmcm.game.pkgame_nonscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.util.MyCountDownTimer;

import java.util.List;

/**
 * Runs one non-screen PK on the panel in container (entry animation in animContainer): shows it on
 * start, counts the PK time down, applies refreshed and final scores, and hides it on end or stop.
 */
public class PKNonSrceenManager {

    /**
     * Told when a PK starts and when it stops.
     */
    public interface PkNonSrceenListener {
        void onNonscreenStarted();

        void onNonscreenStopped();
    }

    public PkNonSrceenListener listener;

    private final ViewGroup container;
    private final PKNonSrceenUIControl uiControl;
    private MyCountDownTimer timer;
    private boolean active;

    public PKNonSrceenManager(ViewGroup container, Context context, boolean isHost, String hostId, ViewGroup animContainer) {
        this.container = container;
        this.uiControl = new PKNonSrceenUIControl(context, container, isHost, hostId,
                new Handler(Looper.getMainLooper()), animContainer);
    }

    /**
     * Binds both sides, shows the panel with its entry animation and counts down pkTime seconds.
     */
    public final void start(List<PKGameUserData> list, PKGameInfoData info) {
        active = true;
        uiControl.reset();
        uiControl.bindPkData(list, info);
        container.setVisibility(View.VISIBLE);
        uiControl.startAnimations();
        if (timer != null) {
            timer.cancel();
        }
        long millis = info.pkTime * 1000;
        uiControl.updateTime(millis);
        timer = new MyCountDownTimer(millis, 1000);
        timer.setListener(new MyCountDownTimer.CountDownLitener() {
            @Override
            public void onFinish() {
                uiControl.updateTime(0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                uiControl.updateTime(millisUntilFinished);
            }
        });
        timer.start();
        if (listener != null) {
            listener.onNonscreenStarted();
        }
    }

    public final void handleRefresh(PKNonscreenRefreshMsgContent content) {
        uiControl.updateScores(content.getmPkListData());
    }

    /**
     * Shows the final scores, then ends the PK.
     */
    public final void handleEnd(PKNonscreenEndMsgContent content) {
        uiControl.updateScores(content.getmPkUserList());
        stop();
    }

    /**
     * Ends the PK: stops the countdown and the animation and hides the panel.
     */
    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        uiControl.cancelAnimations();
        container.setVisibility(View.GONE);
        boolean wasActive = active;
        active = false;
        if (wasActive && listener != null) {
            listener.onNonscreenStopped();
        }
    }

    public final boolean isActive() {
        return active;
    }
}
