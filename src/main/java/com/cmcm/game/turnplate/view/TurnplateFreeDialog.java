package com.cmcm.game.turnplate.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MemoryDialog;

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
    /**
     * The free-plate result is posted through this handler, so view updates run on its thread.
     */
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
        // Ignored unless the dialog is showing and has a loading view.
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

        /**
         * Called only after the free request returns code 1.
         */
        void onConfirm();
    }

}
