/*
 * Holds the views and state of a badge detail dialog, and handles its close and dress buttons.
 * Closing dismisses the dialog. Dressing sends a request to choose the shown badge for the current
 * user. The network result is moved onto this object's Handler, and there it either notifies the
 * observer and dismisses, or shows a network-error toast. The dialog, views, badge and observer
 * are public fields set by outside code. release removes pending handler posts and drops the
 * dialog reference, so a late success still reaches the observer but dismisses nothing.
 */
package com.cmcm.user.badge.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.badge.bo.BadgeBo;
import com.cmcm.user.badge.msg.BadgeMsgs;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

/**
 * Description: 徽章详情
 */
public class BadgeDisDialog {

    public Context context;
    public Dialog dialog;

    public BadgeBo badge;
    public FrameLayout rootLayout;
    public LowMemImageView badgeImage;
    public TextView nameView;
    public TextView descView;
    public TextView countView;
    public TextView expireView;
    public TextView statusView;

    public BadgeEditObserver observer;

    /**
     * A Handler built without a Looper is bound to the thread that constructs this object, so
     * dress results run on that thread.
     */
    Handler handler = new Handler();
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_img: {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
                case R.id.badge_dres_button: {
                    BadgeMsgs msgs = new BadgeMsgs();
                    String uid = AccountManager.getInstance().getUserId();
                    // badge must be set before the dress button is clicked, because its id is read
                    // here. PostDressBadgeMsg is an inner class, so it is created through a
                    // BadgeMsgs instance.
                    BadgeMsgs.PostDressBadgeMsg msg = msgs.new PostDressBadgeMsg(badge.id, uid, new AsyncActionCallback() {
                        @Override
                        public final void onResult(final int result, final Object obj) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 1 is what the message's parser returns for a response whose
                                    // status is 200; any other result only shows the error toast
                                    // and leaves the dialog open.
                                    if (result == 1) {
                                        if (observer != null) {
                                            observer.onBadgeChanged(badge);
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    } else {
                                        ToastUtils.showResId(BloodEyeApplication.getInstance().getApplicationContext(), R.string.net_err, 0);
                                    }
                                }
                            });
                        }
                    });
                    // The returned instance is not used; send is called statically.
                    HttpManager.getInstance();
                    HttpManager.send(msg);
                    break;
                }
            }
        }
    };

    public BadgeDisDialog(Context ctx) {
        this.context = ctx;
    }

    /**
     * Called on dismiss through BadgeDisDialogReleaseOnDismissListener; afterwards the dismiss
     * calls in the click handler find a null dialog and do nothing.
     */
    public final void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dialog = null;
    }

    /**
     * Told which badge was chosen after the server accepts the dress request.
     */
    public interface BadgeEditObserver {
        void onBadgeChanged(BadgeBo bo);
    }
}
