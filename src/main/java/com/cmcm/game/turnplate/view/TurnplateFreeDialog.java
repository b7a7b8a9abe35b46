/*
 * Holds the context, video info, views and Handler of a dialog and handles the reply to its
 * asynchronous request. FreePlateCallback posts the result to the Handler, where the loading view
 * is hidden. Code 1 then dismisses the dialog and calls onConfirm, and any other code shows a
 * network toast.
 */
package com.cmcm.game.turnplate.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

public class TurnplateFreeDialog {

    public Context context;
    public RoundImageView avatarView;
    public TextView messageView;
    public MemoryDialog dialog;
    public View contentView;
    public View loadingView;
    public View closeView;
    public TextView getButton;
    public VideoDataInfo videoInfo;
    Handler handler;
    IDialogCallBack callback;

    public TurnplateFreeDialog(Context context, VideoDataInfo videoInfo, Handler handler,
            IDialogCallBack callback) {
        this.context = context;
        this.videoInfo = videoInfo;
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * show loading.
     */
    final void setLoadingVisible(boolean visible) {
        // Does nothing unless the dialog exists, is showing and has a loading view, so a reply
        // that arrives after dismissal is ignored here.
        if (dialog != null && dialog.isShowing() && loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface IDialogCallBack {

        void onConfirm();
    }

    static final class FreePlateCallback implements AsyncActionCallback {

        final TurnplateFreeDialog dialog;

        FreePlateCallback(TurnplateFreeDialog this$0) {
            dialog = this$0;
        }

        @Override
        public final void onResult(final int code, Object obj) {
            // Posting moves the UI work onto the Handler's thread, whatever thread onResult is
            // called on. code is final so the Runnable can read it, and obj is unused.
            dialog.handler.post(new Runnable() {
                @Override
                public final void run() {
                    dialog.setLoadingVisible(false);

                    if (code == 1) {
                        // Dismissing before onConfirm means the callback runs with the dialog
                        // already closed.
                        dialog.dismissDialog();
                        dialog.callback.onConfirm();
                    } else {
                        ToastUtils.showResId(ApplicationDelegate.getApplication(),
                                R.string.network_unstable, 1);
                    }
                }
            });
        }
    }
}
