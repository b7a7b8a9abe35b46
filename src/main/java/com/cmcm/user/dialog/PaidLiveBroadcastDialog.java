/*
 * Modal dialog for a paid live broadcast. The constructor inflates the layout, looks up the views
 * and registers the dialog as its own click and key listener. Callers fill the public text and
 * avatar fields and set clickListener to receive pay and close events. Pay clicks are debounced.
 * The close button and Back both dismiss the dialog and then tell the listener which one caused
 * it. access$5200 loads the bundled default avatar and blurs it into avatarBgView through
 * PaidLiveBroadcastDialogDefaultAvatarCallback.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.PressAlphaImageView;
import com.ixvatra.security.util.MemoryDialog;

public class PaidLiveBroadcastDialog  extends MemoryDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    static final String TAG = "PaidLiveBroadcastDialog";
    public Context context;
    private TextView payButton;
    private PressAlphaImageView closeView;
    public TextView goldenCountView, viewedNumberView, durationView, titleView, descriptionView, durationDescription1, durationDescription2, fixTextView;
    public FrescoImageWarpper avatarView;
    FrescoImageWarpper avatarBgView;
    /**
     * May be null, in which case clicks and Back still dismiss but nothing is notified.
     */
    public ClickListener clickListener;
    /**
     * Uptime in milliseconds of the last accepted pay click. The initial 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    public PaidLiveBroadcastDialog(@NonNull Context context) {
        super(context);
        // Must come before setContentView, which has to run before any findViewById.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paid_live_broadcast_dialog);
        setCanceledOnTouchOutside(false);
        // Makes the window background transparent so only the layout's own shapes are visible.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
        this.context = context;
        payButton = (TextView) findViewById(R.id.tv_paid_live_pay);
        viewedNumberView = (TextView) findViewById(R.id.tv_paid_live_viewed_number);
        durationView = (TextView) findViewById(R.id.tv_paid_live_duration);
        titleView = (TextView) findViewById(R.id.tv_paid_live_title);
        descriptionView = (TextView) findViewById(R.id.tv_paid_live_description);
        goldenCountView = (TextView) findViewById(R.id.tv_paid_live_golden_count);
        avatarBgView = (FrescoImageWarpper) findViewById(R.id.iv_paid_live_avatar_bg);
        avatarView = (FrescoImageWarpper) findViewById(R.id.iv_paid_live_avatar);
        closeView = (PressAlphaImageView) findViewById(R.id.iv_paid_live_close);
        durationDescription1 = (TextView) findViewById(R.id.tv_paid_live_duration_description1);
        durationDescription2 = (TextView) findViewById(R.id.tv_paid_live_duration_description2);
        fixTextView = (TextView) findViewById(R.id.tv_paid_live_fix_text);
        closeView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        setOnKeyListener(this);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // Clicks less than 500 ms after the last accepted one are dropped. For example, last =
            // 1000 and now = 1300 gives 300 < 500, so the click is ignored.
            if (Math.abs(SystemClock.uptimeMillis() - lastClickTime) < 500) {
                return;
            }
            // Only accepted clicks reset the timer, so ignored taps do not extend the 500 ms
            // window.
            lastClickTime = SystemClock.uptimeMillis();
            if (clickListener != null) clickListener.onPayClick();
        } else if (v == closeView) {
            // Dismisses before the callback, so the listener sees the dialog already closing.
            dismiss();
            if (clickListener != null) clickListener.onDialogClosed(false);
        }
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (clickListener != null) clickListener.onDialogClosed(true);
            // Returning true consumes Back, so the dialog's default cancel handling does not also
            // run.
            return true;
        }
        return false;
    }

    // Loads the default avatar resource as the blurred background.
    static void access$5200(PaidLiveBroadcastDialog dialog) {
        CommonsSDK.loadImage("res://" + dialog.context.getPackageName() + "/" + R.drawable.recommend_card_default_avatar,
                new PaidLiveBroadcastDialogDefaultAvatarCallback(dialog));
    }

    public interface ClickListener {
        void onPayClick();

        /**
         * Receives true when Back closed the dialog and false when the close button did.
         */
        void onDialogClosed(boolean isBackPressed);
    }
}
