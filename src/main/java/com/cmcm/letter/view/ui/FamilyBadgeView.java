/*
 * Compound view that inflates a badge layout into itself and shows a family level; setLevel looks
 * up the label background, the label title and the badge icon in FamilyPrivilegeConfig.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

public class FamilyBadgeView extends FrameLayout {

    private TextView levelText;
    private LowMemImageView badgeImage;
    private Context context;

    private int level = 0;

    public FamilyBadgeView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FamilyBadgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both constructors call this, so the two child fields are set before setLevel can run.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_badge_family, this);
        badgeImage = (LowMemImageView) findViewById(R.id.img_badge);
        levelText = (TextView) findViewById(R.id.txt_badge);
    }

    /**
     * The level should be 1 to 5. Above 5 it shows level 5, while 0 or below makes the table
     * lookups throw.
     */
    public void setLevel(int level) {
        this.level = level;
        levelText.setBackgroundResource(FamilyPrivilegeConfig.getLevelBackground(this.level));
        levelText.setText(FamilyPrivilegeConfig.getLevelTitle(this.level));
        badgeImage.setImageResource(FamilyPrivilegeConfig.getLevelIcon(this.level));
    }
}
