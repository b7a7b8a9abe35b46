/*
 * A FrameLayout that shows a round avatar together with a guard star image, inflated from
 * layout_guard_star by init in every constructor. Callers size and fill the avatar with
 * setGuardInfo, which also resets the star to the full image. They can later switch the star
 * between its full and empty images with showStar and showEmptyStar.
 */
package com.cmcm.user.guardin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;

public class GuardStarView extends FrameLayout {

    private RoundImageView avatarView;
    private ImageView starView;

    public GuardStarView(@NonNull Context context) {
        super(context);
        init(context);
    }



    public GuardStarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuardStarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into this view before the lookups, so both fields are found only when
     * it contains img_avatar and img_guard_star.
     */
    private void init(Context mContext) {
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(mContext).inflate(R.layout.layout_guard_star, this);
        avatarView = (RoundImageView) findViewById(R.id.img_avatar);
        starView = (ImageView) findViewById(R.id.img_guard_star);
    }

    /**
     * avatarSize sets both width and height in pixels, so the avatar is square. When isHidden is
     * true the stealth icon is shown, and url and defaultResId are not used.
     */
    public final void setGuardInfo(int avatarSize, String url, int defaultResId, boolean isHidden) {
        starView.setImageResource(R.drawable.bg_super_guard);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
        layoutParams.width = avatarSize;
        layoutParams.height = avatarSize;
        avatarView.setLayoutParams(layoutParams);
        avatarView.setVisibility(View.VISIBLE);
        if (isHidden) {
            avatarView.setImageResource(R.drawable.ic_guard_stealth);
        } else
            avatarView.loadImage(url, defaultResId);
    }

    public final void showEmptyStar() {
        starView.setImageResource(R.drawable.bg_super_guard_empty);
    }

    public final void showStar() {
        starView.setImageResource(R.drawable.bg_super_guard);
    }
}
