package com.cmcm.game.trivia.controller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.game.trivia.view.TriviaGameFragment;
import com.cmcm.game.trivia.view.TriviaGameFragmentClosure14;
import com.cmcm.livesdk.R;

import java.util.TimerTask;

/**
 * Runs once per tick on the timer's thread; each run counts one more elapsed second, and all view
 * work is posted to the controller's handler so it happens on the thread that owns the fragment's
 * views.
 */
final class TriviaGameControllerClosure4 extends TimerTask {
    final /* synthetic */ TriviaGameController gameController;

    TriviaGameControllerClosure4(TriviaGameController controller) {
        this.gameController = controller;
    }

    @Override
    public final void run() {
        // The increment happens off the handler thread, so the posted runnable reads whatever
        // value elapsedTime holds when it runs, not a captured copy.
        this.gameController.elapsedTime = this.gameController.elapsedTime + 1;
        // This message is built but never logged or shown anywhere in this method.
        StringBuilder stringBuilder = new StringBuilder("   倒计时: ");
        stringBuilder.append(this.gameController.elapsedTime);
        stringBuilder.append("    总时间: ");
        stringBuilder.append(this.gameController.config.answerLength);
        this.gameController.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (TriviaGameControllerClosure4.this.gameController.gameFragment != null) {
                    if (TriviaGameControllerClosure4.this.gameController.canJoinGame) {
                        TriviaGameFragment fragment = TriviaGameControllerClosure4.this.gameController.gameFragment;
                        int parseInt = Integer.parseInt(TriviaGameControllerClosure4.this.gameController.elapsedTime + "");
                        int warningSecond = (int) TriviaGameControllerClosure4.this.gameController.config.alertLength;
                        // Seconds left, for example answerLength 10 and elapsedTime 7 give 3; the
                        // label switches to the warning colours once this drops to warningTime or
                        // below.
                        int sec = TriviaGameFragment.toInt(fragment.controller.config.answerLength - parseInt);
                        if (sec <= warningSecond) {
                            fragment.answerTopCount.setText(String.valueOf(sec));
                            fragment.answerTopCount.setTextColor(-56730);
                            fragment.countDownView.setColors(-56730, 872358502);
                        } else {
                            fragment.answerTopCount.setText(String.valueOf(sec));
                            fragment.answerTopCount.setTextColor(-14302721);
                            fragment.countDownView.setColors(-14302721, 858112511);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.answerTopCount.getLayoutParams();
                        // -2 is WRAP_CONTENT, so the label resizes to fit one or two digits.
                        layoutParams.width = -2;
                        layoutParams.height = -2;
                        fragment.answerTopCount.setLayoutParams(layoutParams);
                        ObjectAnimator decideEnlargeX = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_X, new float[]{0.0f, 1.2f, 1.0f});
                        decideEnlargeX.setDuration(500);
                        ObjectAnimator decideEnlargeY = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_Y, new float[]{0.0f, 1.2f, 1.0f});
                        decideEnlargeY.setDuration(500);
                        ObjectAnimator reduceX = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_X, new float[]{1.0f, 1.0f, 0.0f});
                        reduceX.setDuration(500);
                        ObjectAnimator reduceY = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_Y, new float[]{1.0f, 1.0f, 0.0f});
                        reduceY.setDuration(500);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.addListener(new TriviaGameFragmentClosure14(fragment));
                        // Each tick pops the number in from zero, overshooting to 1.2, then
                        // shrinks it back to zero after the grow animations end, so each second
                        // gets a fresh pulse.
                        animatorSet.playTogether(decideEnlargeX, decideEnlargeY);
                        animatorSet.play(reduceX).after(decideEnlargeX);
                        animatorSet.play(reduceX).with(reduceY);
                        animatorSet.start();
                    }
                }
            }
        });
        // Exact equality means the time-up branch fires only on the tick where elapsedTime reaches
        // answerLength; a count that skipped past it would never end here.
        if (this.gameController.config.answerLength == this.gameController.elapsedTime) {
            this.gameController.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (TriviaGameControllerClosure4.this.gameController.gameFragment != null) {
						final TriviaGameFragment fragment = TriviaGameControllerClosure4.this.gameController.gameFragment;
						fragment.countDownLayout.setVisibility(View.INVISIBLE);
						fragment.hintText.setVisibility(View.VISIBLE);
						fragment.headLayout.setVisibility(View.VISIBLE);
						if (fragment.controller.canJoinGame) {
							fragment.headImage.setBackgroundResource(R.drawable.trivia_watch_dialog_head_watch);
							fragment.headEarImage.setVisibility(View.VISIBLE);
							TriviaGameFragment.shakeView(fragment.headEarImage);
						} else {
							TriviaGameFragment.hideView(fragment.headEarImage);
							fragment.headImage.setBackgroundResource(R.drawable.trivia_watch_dialog_head_watch_peo);
						}
						fragment.hintText.setText(R.string.trivia_dialog_timeup);
						fragment.hintText.setTextColor(fragment.getResources().getColor(R.color.trivia_dialog_hint));
						fragment.answerList.setOnItemClickListener(null);
                    }
                }
            });
            // Message 7 is queued two seconds out so the time-up state stays on screen first; the
            // timer is then cancelled so no further ticks count past the total.
            this.gameController.handler.sendEmptyMessageDelayed(7, 2000);
            this.gameController.cancelTimer();
            if (this.gameController.callback != null) {
                this.gameController.callback.onAnswerChosen(5);
            }
            // A player who could join but never picked an option still submits, with index -1.
            if (this.gameController.answerIndex == -1 && this.gameController.canJoinGame) {
                this.gameController.submitAnswer(this.gameController.answerIndex);
            }
        } else if (this.gameController.callback != null) {
            this.gameController.callback.onAnswerChosen(4);
        }
    }
}
