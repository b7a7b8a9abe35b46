/*
 * Draws one filter cell from a FilterItem: its image, a selection border, and a lock state when
 * the current account's createTime is below levelLimit. The constructor inflates filter_item_view
 * into this FrameLayout and looks up the children once. setupView sets every visibility and alpha
 * on each call, so a view recycled by FilterGridAdapter keeps no state from its previous item.
 */
package com.cmcm.filter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.ServerFrescoImage;

public class FilterItemView extends FrameLayout {
    private Context context;
    private View bolderView;
    private View backgroundView;
    private ServerFrescoImage stickerImage;
    private ImageView lockIcon;
    private ImageView noneIcon;
    private TextView levelLimitText;
    private FilterItem item = null;

    public FilterItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.filter_item_view, this);
        bolderView = findViewById(R.id.sticker_bolder);
        backgroundView = findViewById(R.id.sticker_background);
        stickerImage = (ServerFrescoImage) findViewById(R.id.sticker_img);
        lockIcon = findViewById(R.id.iv_lock);
        // The lock stays hidden until setupView decides.
        lockIcon.setVisibility(View.INVISIBLE);

        noneIcon = findViewById(R.id.iv_filter_none);
        levelLimitText = findViewById(R.id.tv_level_limit);
    }

    public void setupView(FilterItem item) {
        this.item = item;
        stickerImage.displayImage(item.imageUrl, 3);
        // Example: a levelLimit of 5 shows "BLv.5"; the text is visible only in the locked state.
        levelLimitText.setText("BLv." + item.levelLimit);
        if (item.selected) {
            bolderView.setVisibility(View.VISIBLE);
        } else {
            bolderView.setVisibility(View.INVISIBLE);
        }

        // A locked cell shows the lock and the level, and is dimmed to 30% alpha.
        if (AccountManager.getInstance().getCurrentAccount().createTime < item.levelLimit) {
            lockIcon.setVisibility(View.VISIBLE);
            levelLimitText.setVisibility(View.VISIBLE);
            backgroundView.setAlpha(0.3f);
            stickerImage.setAlpha(0.3f);
        } else {
            lockIcon.setVisibility(View.GONE);
            levelLimitText.setVisibility(View.GONE);
            backgroundView.setAlpha(1f);
            stickerImage.setAlpha(1f);
        }

        // This runs after the lock check, so a type 0 cell never shows the lock; if locked, it
        // keeps the dimming and level text set above.
        if (item.type == 0) {
            lockIcon.setVisibility(View.GONE);
            noneIcon.setVisibility(View.VISIBLE);
        } else {
            noneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the item from the last setupView call, or null before the first.
     */
    public FilterItem getData() {
        return item;
    }
}
