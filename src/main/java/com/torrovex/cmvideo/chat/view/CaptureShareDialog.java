/*
 * Shows a screenshot preview dialog with share and close buttons. captureScreen decodes the
 * screenshot file on a background pool, draws a watermark, saves the result and makes a
 * rounded-corner copy. It then posts to the activity's handler and shows the dialog only if the
 * exclusive dialog lock grants it; otherwise it reports onShowDenied. Dismissing releases the lock
 * and drops the preview bitmap, and the share button hands the saved file path to the callback.
 */
package com.torrovex.cmvideo.chat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.util.ToastUtils;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

public class CaptureShareDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private Dialog dialog;
    private TextView shareButton;
    private View closeButton;
    private ImageView screenImage;
    public ShareCallback shareCallback;
    private Bitmap shareBitmap;
    private String shareImagePath;
    private Activity activity;
    private ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;

    public CaptureShareDialog(Activity activity, ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock) {
        this.activity = activity;
        this.dialogLock = dialogLock;

        dialog = new MemoryDialog(activity, 0);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.screen_share_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        Window win = dialog.getWindow();
        // An empty bitmap background, centred gravity and WRAP_CONTENT size let the dialog size
        // itself to its layout, with no framed window around it.
        win.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER | Gravity.CENTER);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        screenImage = (ImageView) dialog.findViewById(R.id.screen_img);
        shareButton = (TextView) dialog.findViewById(R.id.share);
        closeButton = dialog.findViewById(R.id.close);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public final void captureScreen(final String path) {
        // getDimension returns pixels; a quarter of that value is then passed through dpToPx, so a
        // value of 40 becomes dpToPx(10) as the corner radius.
        final float radius = activity.getResources().getDimension(R.dimen.photo_radius);
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public final void run() {
                Bitmap background = CaptureShare.decodeScreenshot(path);
                CaptureShare.drawWatermark(background);
                // The watermarked bitmap is saved before its corners are rounded, and this saved
                // path is what onShareClicked later receives; the rounded copy is only used for
                // the preview.
                shareImagePath = CaptureShare.saveBitmap(background, false);
                shareBitmap = CaptureShare.roundCorners(background, DimenUtils.dpToPx(radius / 4f));
                final Bitmap fBitmap = shareBitmap;
                Handler handler = HandlerUtils.getHandler(activity);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Activity atv = activity;
                        // The activity may have finished while the background work ran; in that
                        // case neither the dialog nor the toast is shown.
                        if (atv == null || atv.isDestroyed() || atv.isFinishing()) {
                            return;
                        }

                        boolean showDialog = false;
                        // With no lock object showDialog stays false, so the dialog is never shown
                        // and the callback gets onShowDenied.
                        if (dialogLock != null) {
                            showDialog = dialogLock.tryLock(CaptureShareDialog.this);
                        }

                        if (showDialog) {
                            screenImage.setImageBitmap(shareBitmap);
                            dialog.show();
                        } else if (shareCallback != null) {
                            shareCallback.onShowDenied();
                        }
                        // The toast appears whether the dialog was shown or denied, since the
                        // image file was saved in both cases.
                        Toast toast = ToastUtils.makeText(atv, atv.getString(R.string.capture_saved), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from share, close or a touch outside, so the lock is
        // always handed back.
        if (dialogLock != null) {
            dialogLock.unlock(this);
        }
        // onCaptureReleased fires only while a bitmap is still held; the field is then nulled, so
        // a later dismissal does not fire it again.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap = null;
            if (shareCallback != null) {
                shareCallback.onCaptureReleased();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share) {
            dialog.dismiss();
            if (shareCallback != null) {
                // Passes the path of the saved watermarked file, not the rounded preview.
                shareCallback.onShareClicked(shareImagePath);
            }
        } else if (id == R.id.close) {
            dialog.dismiss();
        }
    }

    /**
     * Callbacks for the share tap, the release of the preview bitmap on dismissal, and refusal of
     * the dialog lock.
     */
    public interface ShareCallback {
        void onShareClicked(String path);

        void onCaptureReleased();

        void onShowDenied();
    }

}
