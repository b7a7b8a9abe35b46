/*
 * Wraps a MemoryDialog that shows a five-star rating prompt. The constructor builds a centred,
 * non-cancelable dialog 303dp wide, routes the close, positive and negative buttons to onClick,
 * and relays dismissal to the public onDismissListener. Changes on the rating bar update rating
 * and the positive button's label. onClick reports the choice through RatingReport, then opens the
 * feedback screen for 1 to 4 stars or CommonsSDK.openGooglePlay for 5, and dismisses. Every
 * dismiss goes through updateShowCount, which keeps a persisted "timestamp,count" record unless
 * the dialog is forced.
 */
package com.cmcm.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.RatingFeedBackAct;
import com.cmcm.homepage.util.RatingReport;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.CustomRatingBar;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cmcm.live.utils.CommonsSDK;

public class RatingDialog implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickPoint;
    private Dialog dialog;
    private CustomRatingBar ratingBar;
    private TextView negativeButton;
    private Button positiveButton;
    private ImageView closeView;
    private Context context;
    /**
     * The latest value from the rating bar. It starts at 5 to match the initial five stars.
     */
    private float rating;
    private int showCount = 0;
    /**
     * When true, dismissals leave the stored show count and status flags untouched.
     */
    private boolean forced = false;
    /**
     * Passed unchanged to every RatingReport call.
     */
    private int source;


    public DialogInterface.OnDismissListener onDismissListener;

    static {
        Factory factory = new Factory("RatingDialog.java", RatingDialog.class);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.dialog.RatingDialog", "android.view.View", "v", "", "void"), 129);
    }

    public RatingDialog(Context context, boolean forced, int source) {
        this.context = context;
        this.forced = forced;
        this.source = source;
        dialog = new MemoryDialog(this.context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // A null onDismissListener is allowed; the dismissal is then just not relayed.
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            layoutParams.x = 0;
            layoutParams.y = 0;
            // Fixed width of 303dp converted to pixels, with the height wrapping the content.
            layoutParams.width = DimenUtils.dp2px(303);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        closeView = dialog.findViewById(R.id.rating_close);
        ratingBar = dialog.findViewById(R.id.rating_bar);
        positiveButton = dialog.findViewById(R.id.rating_positive);
        negativeButton = dialog.findViewById(R.id.rating_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Star values that switch the positive button to the feedback label. Any other value gets
        // the rate label.
        final List<Integer> popRating = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        ratingBar.setStar(5);
        rating = 5;
        positiveButton.setEnabled(true);
        ratingBar.setOnRatingChangeListener(carousel -> updateButton(popRating, carousel));
    }

    private void updateButton(List<Integer> popRating, float carousel) {
        rating = carousel;
        // Enables the button for a positive rating but never disables it for 0.
        if (carousel > 0) {
            positiveButton.setEnabled(true);
        }
        // The cast truncates, so 3.5 becomes 3 (feedback label) and 5.0 stays 5 (rate label).
        if (popRating.contains((int) carousel)) {
            positiveButton.setText(R.string.rating_positive_feedback);
        } else {
            positiveButton.setText(R.string.rating_positive_rate);
        }
    }

    public final void show() {
        // Guards against calling show on a dialog that is already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            // The count is updated before the dialog closes, for button dismissals and for
            // external calls alike.
            updateShowCount();
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickPoint, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.rating_close:
                        // The close button and the negative button report the same code and then
                        // dismiss.
                        RatingReport.reportRating(4, source, (int) rating, AccountManager.getInstance().getUserId());
                        dismiss();
                        break;
                    case R.id.rating_positive:
                        // Ratings strictly between 0 and 5 go to feedback with the truncated star
                        // count. A rating of 0 matches neither branch, so it only resets the
                        // status and dismisses.
                        if (rating > 0 && rating < 5) {
                            RatingFeedBackAct.start(context, (int) rating);
                            RatingReport.reportRating(2, source, (int) rating, AccountManager.getInstance().getUserId());
                        } else if (rating == 5) {
                            CommonsSDK.openGooglePlay(BloodEyeApplication.getInstance(), Env.getPackageName((Context) BloodEyeApplication.getInstance()));
                            RatingReport.reportRating(3, source, (int) rating, AccountManager.getInstance().getUserId());
                        }
                        // Runs whichever branch was taken, including rating 0.
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                .resetRegisterAppLifeStatus();
                        dismiss();
                        break;
                    case R.id.rating_negative:
                        RatingReport.reportRating(4, source, (int) rating, AccountManager.getInstance().getUserId());
                        dismiss();
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Counts dismissals in "last_show_rating_dialog"; from the second on, clears "register_app_life_status".
    private void updateShowCount() {
        if (!forced) {
            String reMindCanShow = ServiceConfigManager.getInstance(context).getLastShowRatingDialog();
            // The stored value has the form "timestamp,count", and only the part after the first
            // comma is parsed.
            if (!TextUtils.isEmpty(reMindCanShow)) {
                showCount = Integer.valueOf(reMindCanShow.split(",")[1]);
            }
            // Example: the stored count is 1, so it becomes 2 and "now,2" is saved. On the next
            // dismissal 2 is read, so the else branch runs and the count stays at 2.
            if (showCount < 2) {
                long curTimeStamp = System.currentTimeMillis();
                showCount++;
                reMindCanShow = curTimeStamp + "," + showCount;
                // The timestamp is the current wall-clock time in milliseconds, stored in front of
                // the new count.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("last_show_rating_dialog", reMindCanShow);
            } else {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("register_app_life_status", false);
            }
            new StringBuilder("onDialogDismiss = ").append(showCount);
        }
        new StringBuilder("onDialogDismiss = ").append(showCount);
    }

    // Rethrows any throwable from the aspect unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
