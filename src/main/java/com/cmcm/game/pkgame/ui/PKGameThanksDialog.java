/*
 * Holds the views, animators and caller's handler behind a thanks dialog that shows a head image,
 * and supplies the listeners that drive its lifecycle. RevealAnimListener makes the avatar and
 * name visible, loads imageUrl into the avatar and then starts endAnimSet. CloseDelayAnimListener
 * posts a dismiss two seconds after its own animation ends. The dismiss and cancel listeners both
 * null the shared dialog field through clearDialog, so a delayed dismiss that fires after the
 * dialog is already gone does nothing.
 */
package com.cmcm.game.pkgame.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MemoryDialog;
import android.content.DialogInterface;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import com.cmcm.livesdk.R;

public class PKGameThanksDialog {
    /**
     * 上下文
     */
    Context context;
    /**
     * Starts empty and is replaced by the constructor's headUrl; RevealAnimListener loads it into
     * avatarView with default_icon as the fallback drawable.
     */
    String imageUrl = "";
    /**
     * Null whenever no dialog is open: clearDialog clears it on dismiss or cancel, and the delayed
     * close checks it before dismissing.
     */
    MemoryDialog dialog;
    ImageView iconView;
    /**
     * 头像
     */
    RoundImageView avatarView;
    TextView nameView;

    AnimatorSet showAnimSet = new
            AnimatorSet();
    AnimatorSet endAnimSet = new
            AnimatorSet();

    /**
     * Caller's handler, used only to post the delayed close; it must be set before a
     * CloseDelayAnimListener's animation ends.
     */
    Handler handler;
    ObjectAnimator showAlphaAnim;
    ObjectAnimator showScaleXAnim;
    ObjectAnimator showScaleYAnim;
    ObjectAnimator shrinkScaleXAnim;
    ObjectAnimator shrinkScaleYAnim;
    ObjectAnimator hostAlphaAnim;
    ObjectAnimator textAlphaAnim;

    /**
     * Drops the owner's dialog reference; the return value is always null.
     */
    static MemoryDialog clearDialog(PKGameThanksDialog owner) {
        owner.dialog = null;
        return null;
    }

    public PKGameThanksDialog(Context context, String headUrl, Handler handle){
        this.context = context;
        this.imageUrl = headUrl;
        this.handler =handle;
    }

    static final class DialogDismissListener implements DialogInterface.OnDismissListener {
        final PKGameThanksDialog owner;

        DialogDismissListener(PKGameThanksDialog ptd) {
            this.owner = ptd;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            PKGameThanksDialog.clearDialog(owner);
        }
    }

    static final class DialogCancelListener implements DialogInterface.OnCancelListener {
        final PKGameThanksDialog owner;

        DialogCancelListener(PKGameThanksDialog ptd) {
            this.owner = ptd;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            PKGameThanksDialog.clearDialog(owner);
        }
    }

    static final class CloseDelayAnimListener extends AnimatorListenerAdapter {
        final PKGameThanksDialog owner;

        CloseDelayAnimListener(PKGameThanksDialog ptd) {
            this.owner = ptd;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The 2000 ms delay keeps the end state on screen for two seconds before the dialog
            // closes.
            owner.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The dialog may have been dismissed or cancelled during the two-second wait,
                    // leaving the field null.
                    if (owner.dialog != null) {
                        owner.dialog.dismiss();
                    }
                }
            }, 2000);
        }
    }

    static final class RevealAnimListener extends AnimatorListenerAdapter {
        final PKGameThanksDialog owner;

        RevealAnimListener(PKGameThanksDialog ptd) {
            this.owner = ptd;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            owner.avatarView.setVisibility(View.VISIBLE);
            owner.nameView.setVisibility(View.VISIBLE);
            owner.avatarView.loadImage(owner.imageUrl, R.drawable.default_icon);
            // endAnimSet starts only after the reveal animation has ended, so the two sets run one
            // after the other.
            owner.endAnimSet.start();
        }
    }
}
