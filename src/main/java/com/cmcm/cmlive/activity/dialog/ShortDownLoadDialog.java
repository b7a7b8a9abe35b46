/*
 * Shows a full-width download progress panel with a title and a close button, and reports closes
 * through a Callback. bindDialogManager creates, configures and shows the dialog at once, so
 * onCreate has run and the views exist by the time it returns. setProgress needs those views, so
 * call it only after showing. The close button does not dismiss the dialog itself: it calls the
 * callback and resets the progress to 0, and it does nothing when no callback is set.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LoadingProgressView;
import com.ixvatra.security.util.MemoryDialog;

public class ShortDownLoadDialog extends MemoryDialog implements View.OnClickListener{
    public Callback callback;
    private RelativeLayout rootLayout;
    private LoadingProgressView progressView;
    private TextView titleView;
    private ImageView closeButton;

    public ShortDownLoadDialog(@NonNull Context context) {
        super(context);
        // The back key cannot cancel it, and bindDialogManager also blocks outside taps, so the
        // panel stays up until code dismisses it.
        setCancelable(false);
    }

    public static ShortDownLoadDialog bindDialogManager(Context context) {
        ShortDownLoadDialog dialog = new ShortDownLoadDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        // Requested before show, because a window feature must be set before onCreate adds the
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_short_download);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // A transparent window background means only the layout's own drawing shows around the
            // full-width panel.
            dialogWindow.setBackgroundDrawableResource(R.drawable.transparent_drawable);
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        progressView = (LoadingProgressView) findViewById(R.id.widget_progress);
        titleView = (TextView) findViewById(R.id.tv_CW);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        titleView.setText(getContext().getString(R.string.short_video_export_text));

    }

    public interface Callback {
        void onCloseClick();
    }

    public final void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onCloseClick();
            setProgress(0);
        }
    }

}
