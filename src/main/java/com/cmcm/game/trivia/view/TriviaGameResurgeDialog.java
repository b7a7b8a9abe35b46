/*
 * Shows a fixed-size resurrection prompt with a round progress bar that counts down whole seconds.
 * The countdown starts only when startCountdown is called. It then ticks once per second on a
 * handler bound to the constructing thread's Looper and dismisses the dialog when time runs out.
 * OK calls onResurge and clears the callback, so the following dismissal does not also report
 * onDismissed. Cancel, timeout and the back key report onDismissed instead. The constructor needs
 * a thread with a Looper.
 */
package com.cmcm.game.trivia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.RoundProgressBar;
import com.ixvatra.security.util.MemoryDialog;

/**
 * Диалоговое окно воскрешения с обратным отсчётом
 */
public class TriviaGameResurgeDialog {
    public Dialog dialog;
    public TriviaGameResurgeDialogCallBack callBack;

    private Handler handler;
    private RoundProgressBar progressBar;
    /**
     * elapsedSeconds counts completed one-second ticks against countdownSeconds.
     */
    private int countdownSeconds = 5, elapsedSeconds = 0;

    public TriviaGameResurgeDialog(Context context, int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
        handler = new Handler(Looper.myLooper());

        // Zero or negative lengths fall back to five seconds, so passing 0 gives a 5-second
        // countdown.
        if (this.countdownSeconds <= 0) {
            this.countdownSeconds = 5;
        }

        dialog = new MemoryDialog(context, R.style.cashDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_triviagame_resurge);

        // Установить положение диалогового окна
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = DimenUtils.dpToPx(244.0F);
        win.setAttributes(params);

        progressBar = (RoundProgressBar) dialog.findViewById(R.id.trivia_dia_pro);
        // The bar starts full, with max and progress both equal to the countdown length.
        progressBar.setMax(this.countdownSeconds);
        progressBar.setProgress(this.countdownSeconds);
        progressBar.setTextStr(this.countdownSeconds + "");

        dialog.findViewById(R.id.trivia_dia_bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing queued ticks keeps a pending tick from updating or dismissing the
                // dialog after it closes.
                handler.removeCallbacksAndMessages(null);
                dismiss();
            }
        });
        dialog.findViewById(R.id.trivia_dia_bottom_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                if (callBack != null) {
                    callBack.onResurge();
                    // Nulling the callback here stops the dismiss listener from also calling
                    // onDismissed.
                    callBack = null;
                }
                dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public final void onDismiss(DialogInterface it) {
                if (callBack != null) {
                    callBack.onDismissed();
                }
                dialog = null;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface it) {
                dialog = null;
            }
        });
    }

    public interface TriviaGameResurgeDialogCallBack {

        void onResurge();

        void onDismissed();
    }

    public final void dismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Each call schedules one tick 1000 ms later, and the tick reschedules itself until time is
     * up. With a 3-second countdown: tick 1 shows 2, tick 2 shows 1, and tick 3 reaches elapsed 3
     * and dismisses.
     */
    public final void startCountdown() {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                elapsedSeconds++;
                // The bar is never set to 0; the last value shown is 1 before the dialog closes.
                if (countdownSeconds - elapsedSeconds > 0) {
                    progressBar.setProgress(countdownSeconds - elapsedSeconds);
                    progressBar.setTextStr((countdownSeconds - elapsedSeconds) + "");
                }
                if (elapsedSeconds < countdownSeconds) {
                    startCountdown();
                } else {
                    dismiss();
                }
            }
        }, 1000);
    }
}
