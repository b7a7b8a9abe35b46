/*
 * Non-cancelable reward tip dialog with two variants chosen by source. A source of 1 shows the
 * closed-gift image with registration text and hides the tips line; any other value shows the
 * open-gift image, the tips line and send-gift text. Views are looked up and filled in onCreate,
 * which also starts loading a round background image. The load callback posts a
 * BackgroundApplyRunnable to the main thread, and that runnable puts the bitmap on rootView. The
 * confirm button notifies the public dialogClickListener before dismissing.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

public class LoginRewardTipDialog extends MemoryDialog implements View.OnClickListener {

    private LowMemImageView iconImage;
    private TextView contentText;
    private TextView confirmButton;
    private ImageView closeButton;
    private TextView tipsText;
    ViewGroup rootView;

    /**
     * Read only in initView to pick the variant, so it must be supplied through the constructor.
     */
    private int source;
    /**
     * The URLs are resolved from image names when the dialog object is created, before any view
     * exists.
     */
    private String roundBgUrl = ServerImageUtils.getImageUrl("guest_encourage_pop_round_bg.png");
    private String giftUrl = ServerImageUtils.getImageUrl("guest_encourage_gift.png");
    private String giftOpenUrl = ServerImageUtils.getImageUrl("guest_encourage_gift_open.png");

    public LoginRewardTipDialog(@NonNull Context context, int source) {
        super(context, R.style.ContactDialog);
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_reward_tip);
        // Back presses and outside touches do not close the dialog; only the two buttons dismiss
        // it.
        setCancelable(false);

        initView();
    }

    private void initView() {
        closeButton = findViewById(R.id.close_img);
        iconImage = findViewById(R.id.image_icon);
        contentText = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.tv_confirm);
        rootView = findViewById(R.id.root_view);
        tipsText = findViewById(R.id.tv_tips);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (source == 1) {
            tipsText.setVisibility(View.GONE);
            iconImage.displayImage(giftUrl, R.drawable.live_banner_default);
            contentText.setText(BloodEyeApplication.getInstance().getString(
                R.string.dialog_login_reward_tip_content_register));
            confirmButton.setText(BloodEyeApplication.getInstance().getString(
                R.string.dialog_login_reward_tip_btn_register));
        } else {
            tipsText.setVisibility(View.VISIBLE);
            iconImage.displayImage(giftOpenUrl, R.drawable.live_banner_default);
            contentText.setText(BloodEyeApplication.getInstance().getString(
                R.string.dialog_login_reward_tip_content_home));
            confirmButton.setText(BloodEyeApplication.getInstance().getString(
                R.string.dialog_login_reward_tip_btn_send_gift));
        }

        // The callback holds this dialog so that onLoaded can reach rootView once the image
        // arrives.
        Commons.loadImage(roundBgUrl, new BackgroundLoadCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_img:
                dismiss();
                break;
            case R.id.tv_confirm:
                // When no listener is set, the confirm button only dismisses.
                if(dialogClickListener != null) {
                    dialogClickListener.onDialogClick();
                }
                dismiss();
                break;
        }
    }

    public interface OnDialogClickListener {
        public void onDialogClick();
    }

    /**
     * Assigned directly by callers and read only in onClick.
     */
    public OnDialogClickListener dialogClickListener;

    static final class BackgroundApplyRunnable implements Runnable {
        final BackgroundLoadCallback callback;
        final Bitmap bitmap;

        BackgroundApplyRunnable(BackgroundLoadCallback callback, Bitmap bitmap) {
            this.callback = callback;
            this.bitmap = bitmap;
        }

        @Override
        public final void run() {
            // The background is applied only if rootView was found and the bitmap is present and
            // not yet recycled when this runs.
            if ((this.callback.dialog.rootView != null) && (this.bitmap != null) && (!this.bitmap.isRecycled()))
                this.callback.dialog.rootView.setBackground(new BitmapDrawable(this.bitmap));
        }
    }

    static final class BackgroundLoadCallback implements ImageUtils.LoadImageCallback {
        final LoginRewardTipDialog dialog;

        BackgroundLoadCallback(LoginRewardTipDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onLoadFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public final void onLoaded(String url, View view, Bitmap bitmap) {
            // View changes belong on the main thread, so the bitmap is handed there instead of
            // being applied here.
            MainThreadHandler.post(new BackgroundApplyRunnable(this, bitmap));
        }
    }
}
