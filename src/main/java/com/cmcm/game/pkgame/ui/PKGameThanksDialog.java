package com.cmcm.game.pkgame.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MemoryDialog;

public class PKGameThanksDialog {
    /**
     * 上下文
     */
    Context context;
    String imageUrl = "";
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

    Handler handler;
    ObjectAnimator showAlphaAnim;
    ObjectAnimator showScaleXAnim;
    ObjectAnimator showScaleYAnim;
    ObjectAnimator shrinkScaleXAnim;
    ObjectAnimator shrinkScaleYAnim;
    ObjectAnimator hostAlphaAnim;
    ObjectAnimator textAlphaAnim;

    /**
     * Clears the owner's dialog reference so a dismissed or cancelled dialog is not dismissed
     * again later; always returns null.
     */
    static MemoryDialog access$5000(PKGameThanksDialog owner) {
        owner.dialog = null;
        return null;
    }

    /**
     * The handler is used by the end-of-animation listener to schedule the auto-dismiss, so it
     * must be non-null before any animation ends.
     */
    public PKGameThanksDialog(Context context, String headUrl, Handler handle){
        this.context = context;
        this.imageUrl = headUrl;
        this.handler =handle;
    }


}
