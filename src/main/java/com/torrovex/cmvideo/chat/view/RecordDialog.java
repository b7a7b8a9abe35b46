/*
 * Runs a press-and-hold recording dialog anchored to the bottom of the screen. Touches on the
 * record button become messages on a main-looper handler, which move a state value from 1 (idle)
 * to 2 (recording) to 3 (ended). Holding starts a progress bar and a timeout after maxDuration.
 * Releasing inside the button finishes, releasing outside cancels, and sliding off or back on
 * swaps the hint texts. finishRecording tells the callback, sends a tracer report and dismisses;
 * the dismiss listener then resets views and state and drops the dialog, so the next show() builds
 * it again.
 */
package com.torrovex.cmvideo.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.UIUtil;
import com.ixvatra.security.util.MyAlertDialog;

public class RecordDialog {

    Context context;

    public MyAlertDialog dialog;
    TextView releaseText, cancelText;
    ProgressBar progressBar;
    private TextView despText;
    private ImageView cursorView;
    ImageView recordButton;
    AnimatorSet releaseAnimator;

    private ValueAnimator progressAnimator;
    private AnimatorSet pressAnimator;
    private ObjectAnimator cursorAnimator;
    /**
     * Limits in milliseconds, set by the constructor to 3000 and 10000; duration holds the
     * measured length of the last recording.
     */
    private long minDuration;
    private long maxDuration;
    private long duration;
    /**
     * Wall-clock time of the accepted press, used for the recorded duration and for the 3000 ms
     * check on message 260.
     */
    private long startTime;
    /**
     * 1 idle, 2 recording, 3 ended until the dismiss listener sets it back to 1; only 1 accepts a
     * press and only 2 lets finishRecording report.
     */
    private int state = 1;
    /**
     * Last of 259 or 260 sent, so move events post a message only when the finger crosses the
     * button edge; finishRecording resets it to 0.
     */
    private int touchState;
    private View contentView;
    public String liveId;
    public String ownerId;

    public DialogRecordCallback callback;
    // 256: press, 257: finish, 258: cancel, 259/260: finger moved off/back onto the button
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    // A press is taken only from idle, so a second down event or a press after
                    // recording has ended does nothing.
                    if (state == 1) {
                        if (callback != null) {
                            callback.onRecordStart();
                        }
                        state = 2;
                        startTime = System.currentTimeMillis();
                        // Ends the recording as a normal finish once maxDuration passes while
                        // still held; finishRecording removes it when the finger lifts first.
                        handler.sendEmptyMessageDelayed(257, maxDuration);
                        cancelText.setText(R.string.at_least_3s);
                        hideDesp();
                        hideCursor();
                        if (recordButton != null) {
                            // Both animator sets are built once per dialog; the dismiss listener
                            // ends and nulls them, and createDialog looks up a new recordButton,
                            // so the next dialog's sets target the new button.
                            if (pressAnimator == null) {
                                pressAnimator = new AnimatorSet();
                                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(recordButton, View.ALPHA, 1, 0);
                                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(recordButton,View.SCALE_X, 1, 0.5f);
                                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(recordButton,View.SCALE_Y, 1, 0.5f);
                                pressAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
                                // The press fades and halves the button, then swaps in the
                                // recording image without padding and starts the release set,
                                // which fades it back in and scales 0.5, 1.15, 0.85, 1.0 for a
                                // bounce.
                                pressAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public final void onAnimationEnd(Animator animation) {
                                        recordButton.setImageResource(R.drawable.live_rec_recording_logo);
                                        recordButton.setPaddingRelative(0, 0, 0, 0);
                                        if (releaseAnimator != null) {
                                            releaseAnimator.start();
                                        }
                                    }
                                });
                                pressAnimator.setDuration(200);
                            }
                            if (releaseAnimator == null) {
                                releaseAnimator = new AnimatorSet();
                                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(recordButton, View.ALPHA, 0, 1);
                                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(recordButton, View.SCALE_X, 0.5f, 1.15f, 0.85f, 1.0f);
                                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(recordButton, View.SCALE_Y, 0.5f, 1.15f, 0.85f, 1.0f);
                                releaseAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
                                releaseAnimator.setDuration(300);
                            }
                            pressAnimator.start();
                        }
                        progressAnimator.start();
                        // Op 2 marks a start, so the time field is 0.
                        reportRecord(2, liveId, AccountManager.getInstance().getUserId(), 0, getUserType(), 2);
                        return;
                    }
                    return;
                case 258:
                    finishRecording(2);
                    return;
                case 257:
                    finishRecording(1);
                    return;
                case 259:
                    cancelText.setVisibility(View.GONE);
                    releaseText.setText(context.getString(R.string.release_cancel));
                    return;
                case 260:
                    // Back on the button, the minimum-length hint is shown only under 3000 ms
                    // elapsed: at 1800 ms it is visible, at 3200 ms it stays hidden.
                    if (System.currentTimeMillis() - startTime >= 3000) {
                        cancelText.setVisibility(View.GONE);
                    } else {
                        cancelText.setVisibility(View.VISIBLE);
                    }
                    releaseText.setText("");
                    return;
                default:
                    return;
            }
        }
    };

    private Runnable showDespTask = new Runnable() {
        @Override
        public final void run() {
            despText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Durations are fixed here: a recording must last 3000 ms to count and is cut off at 10000 ms.
     */
    private RecordDialog(Context context, byte b) {
        this.context = context;
        minDuration = 3000;
        maxDuration = 10000;
    }

    public RecordDialog(Context context) {
        this(context, (byte) 0);
    }

    /**
     * Builds the dialog and its views, wires every listener and creates the animators; show()
     * calls it only while dialog is null.
     */
    private void createDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_record_layout, null);
        builder.setViewWithFlag(contentView).setViewZeroPadding(contentView);
        dialog = builder.create();
        dialog.applyLtrLayout();
        dialog.setCanceledOnTouchOutside(true);
        progressBar = (ProgressBar) contentView.findViewById(R.id.rec_horizontal_progressbar);
        cursorView = (ImageView) contentView.findViewById(R.id.record_cursor);
        recordButton = (ImageView) contentView.findViewById(R.id.record_btn);
        cancelText = (TextView) contentView.findViewById(R.id.cancel_tv);
        despText = (TextView) contentView.findViewById(R.id.record_desp);
        releaseText = (TextView) contentView.findViewById(R.id.release_tv);
        ((ViewGroup.MarginLayoutParams) releaseText.getLayoutParams())
                .setMarginEnd(DimenUtils.getScreenWidth() / 2 + DimenUtils.dpToPx(42.0f) + DimenUtils.dpToPx(10.0f));
        resetViews();
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Coordinates are relative to the button, so the finger counts as inside when 0 <=
                // x <= width and 0 <= y <= height.
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                int width = recordButton.getWidth();
                int height = recordButton.getHeight();
                StringBuilder stringBuilder = new StringBuilder("Touchevent:");
                stringBuilder.append(motionEvent.getAction());
                stringBuilder = new StringBuilder("X:");
                stringBuilder.append(x).append("  width:").append(width);
                stringBuilder.append("   Y:").append(y).append("   height:").append(height);
                // Actions 0, 1 and 2 are MotionEvent down, up and move; returning true for every
                // action keeps the rest of the gesture coming here, and any other action, cancel
                // included, does nothing.
                switch (motionEvent.getAction()) {
                    case 0:
                        handler.sendEmptyMessage(256);
                        return true;
                    case 1:
                        // With a 120 px button, lifting at x = -15 sends 258 and cancels, while
                        // lifting at x = 60 sends 257 and finishes.
                        if (x < 0.0f || x > ((float) width) || y < 0.0f || y > ((float) height)) {
                            handler.sendEmptyMessage(258);
                        } else {
                            handler.sendEmptyMessage(257);
                        }
                        return true;
                    case 2:
                        if (x < 0.0f || x > ((float) width) || y < 0.0f || y > ((float) height)) {
                            // Only a change of side posts a message, so a long drag outside sends
                            // 259 once, not on every move.
                            if (touchState != 259) {
                                handler.sendEmptyMessage(259);
                                touchState = 259;
                            }
                            return true;
                        } else if (touchState != 260) {
                            handler.sendEmptyMessage(260);
                            touchState = 260;
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        // Dismissing here also runs the dismiss listener, which cancels a recording that is in
        // progress.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        // Ends both animator sets first, then finishRecording(2) reports a recording still in
        // state 2 as cancelled before state returns to 1, and nulling dialog makes the next show()
        // rebuild everything.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDialogDismiss();
                }
                hideDesp();
                hideCursor();
                if (pressAnimator != null) {
                    pressAnimator.end();
                    pressAnimator = null;
                }
                if (releaseAnimator != null) {
                    releaseAnimator.end();
                    releaseAnimator = null;
                }
                finishRecording(2);
                state = 1;
                resetViews();
                dialog = null;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDialogShow();
                }
            }
        });
        // With one float value the animator runs from 0 to 100 over maxDuration, linearly, so each
        // unit is 100 ms of recording.
        progressAnimator = new ValueAnimator();
        progressAnimator.setDuration(maxDuration);
        progressAnimator.setFloatValues(100.0f);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (Float) valueAnimator.getAnimatedValue();
                // 30 of 100 is 3000 of 10000 ms, the minimum length, so from there the bar changes
                // drawable and the cancel hint is hidden.
                if (progress >= 30.0f) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.record_progress_second));
                    cancelText.setVisibility(View.GONE);
                }
                progressBar.setProgress((int) progress);
            }
        });
        // The cursor blinks once per second and repeats forever; when animation is skipped
        // cursorAnimator stays null, which show() and hideCursor() check.
        if (!UIUtil.shouldSkipAnimation(cursorView)) {
            cursorAnimator = ObjectAnimator.ofFloat(cursorView, View.ALPHA, 1, 0, 1);
            cursorAnimator.setDuration(1000);
            cursorAnimator.setRepeatCount(-1);
            cursorAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
    }

    /**
     * Flag 1 is a normal finish, 2 a cancel and 3 an error; only state 2 does this work, but the
     * dialog is dismissed in every case.
     */
    public final void finishRecording(int flag) {
        if (state == 2) {
            state = 3;
            // Removing the pending timeout keeps it from ending a later recording.
            handler.removeMessages(257);
            duration = System.currentTimeMillis() - startTime;
            progressAnimator.cancel();
            despText.setText(R.string.press_record);
            progressBar.setProgress(0);
            touchState = 0;
            StringBuilder stringBuilder = new StringBuilder("Duration time:");
            stringBuilder.append(duration);
            switch (flag) {
                case 1:
                    // Released at 2400 ms the result is false with the at-least hint and op 3; at
                    // 400 ms the shorter tip is shown instead; at 5000 ms it reports op 4 and
                    // true.
                    if (duration >= minDuration) {
                        int kid = 2;
                        // This value goes out as the keep field: 1 when the service config says to
                        // save the video for this user, else 2.
                        if(ServiceConfigManager.getInstance(context).isRecordShareSaveVideo(AccountManager.getInstance().getUserId()))
                            kid = 1;
                        reportRecord(4, liveId, AccountManager.getInstance().getUserId(), duration, getUserType(), kid);
                        if (callback != null) {
                            callback.onRecordFinish(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onRecordFinish(false);
                        }
                        if (duration <= 500) {
                            ToastUtils.show(context, context.getString(R.string.short_tip), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.show(context, context.getString(R.string.at_least_3s), Toast.LENGTH_SHORT);
                        }
                        reportRecord(3, liveId, AccountManager.getInstance().getUserId(), duration, getUserType(), 2);
                    }
                    break;
                case 2:
                    if (callback != null) {
                        callback.onRecordFinish(false);
                    }
                    reportRecord(3, liveId, AccountManager.getInstance().getUserId(), duration, getUserType(), 2);
                    break;
                // An error only shows a toast; neither the callback nor the tracer hears of it.
                case 3:
                    ToastUtils.show(context, context.getString(R.string.record_error), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
        dismissDialog();
    }

    /**
     * Restores the idle look, with full-size button, padded start image, empty progress and
     * default texts; it runs when the dialog is built and after each dismiss.
     */
    private void resetViews() {
        recordButton.setScaleX(1.0f);
        recordButton.setScaleY(1.0f);
        recordButton.setAlpha(1.0f);
        int padding = DimenUtils.dpToPx(5.5f);
        recordButton.setPaddingRelative(padding, padding, padding, padding);
        recordButton.setImageResource(R.drawable.record_btn_bg);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.record_progress));
        cursorView.setVisibility(View.VISIBLE);
        cancelText.setText(R.string.cancel);
        cancelText.setVisibility(View.VISIBLE);
        despText.setVisibility(View.INVISIBLE);
        releaseText.setText("");
    }

    /**
     * Removing the delayed task stops the hint from reappearing after a press or dismiss that
     * comes within 500 ms of show().
     */
    private void hideDesp() {
        despText.removeCallbacks(showDespTask);
        despText.setVisibility(View.INVISIBLE);
    }

    private void hideCursor() {
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
        }
        cursorView.setVisibility(View.GONE);
    }

    /**
     * Size, gravity and window animation are set after show(), with the width taken from the
     * application context's display.
     */
    public final void show() {
        if (dialog == null) {
            createDialog();
        }
        if (dialog != null) {
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
            dialogParams.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(dialogParams);
            dialogWindow.setWindowAnimations(R.style.bonus_dialog_anim);
            // The description hint appears half a second after showing unless hideDesp removes the
            // task first.
            despText.postDelayed(showDespTask, 500);
            if (cursorAnimator != null) {
                cursorAnimator.start();
            }
        }
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface DialogRecordCallback {
        void onRecordStart();

        void onRecordFinish(boolean z);

        void onDialogShow();

        void onDialogDismiss();
    }

    /**
     * Sends one kewl_record_op event; in this class op 2 is start, 3 failure or cancel, 4 success,
     * and kid carries getUserType().
     */
    public static void reportRecord(int op, String liveId, String userId, long time, int kid,int keep) {
        BaseTracer tracer = new BaseTracerImpl("kewl_record_op");
        tracer.put("op", op);
        BaseTracer chainedTracer = tracer.putString("userid2", userId).putString("liveid2",
                liveId).put("time2", time);
        chainedTracer.put("kid", kid);
        chainedTracer.put("keep", keep);
        chainedTracer.report();

    }

    /**
     * Returns 1 when the signed-in user id equals ownerId, otherwise 2; TextUtils.equals also
     * gives 1 when both are null.
     */
    private int getUserType(){
        return TextUtils.equals(AccountManager.getInstance().getUserId(), ownerId) ? 1 : 2;
    }
}
