package com.cmcm.game.pkgame_nonscreen;

import com.cmcm.util.MyCountDownTimer;

/**
 * Countdown listener for the crit bar: each tick shows the whole seconds left, and on finish it
 * resets the panel.
 */
final class PKNonSrceenUIControlClosure implements MyCountDownTimer.CountDownLitener {
    final PKNonSrceenUIControl control;

    PKNonSrceenUIControlClosure(PKNonSrceenUIControl control) {
        this.control = control;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The cast applies before the division, so very long durations wrap; the bar is set in
        // seconds, e.g. 5400ms gives 5.
        int seconds = (int) millisUntilFinished / 1000;
        control.critProgressBar.setProgress(seconds);
    }

    @Override
    public void onFinish() {
        control.critProgressBar.setProgress(0);
        control.reset();

    }
}
