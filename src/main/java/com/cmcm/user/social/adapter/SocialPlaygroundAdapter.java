/*
 * Shows game entries as square tiles, each with a name, a cover image and a left-to-right gradient
 * strip, and launches the game that is tapped. The caller fills the public games list, and the
 * count and binding read it directly. One lastClickTime is shared by all tiles, so a tap is
 * dropped whenever CommonsSDK.isRecentTime judges the last accepted tap recent, whichever tile
 * received it. An accepted tap calls PostALGDataUtil.postFunctionActive and then opens the game
 * either in an activity page or through CalvaTraClient's live interface.
 */
package com.cmcm.user.social.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.util.UIUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.search.impl.OnVideoClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SocialPlaygroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is 113 dp converted to pixels once, when the class loads; ITEM_SIZE reuses it, so both
     * constants hold the same value.
     */
    public static final int ITEM_HEIGHT = DimenUtils.dpToPx(113.0f);
    public static final int ITEM_SIZE = ITEM_HEIGHT;
    Context context;
    /**
     * This list is read on every count and bind, so a caller that changes it must notify the
     * adapter itself.
     */
    public ArrayList<GameBean> games;
    /**
     * This holds the time of the last accepted click for all tiles, and it is 0 before any click.
     */
    long lastClickTime;
    public OnVideoClickListener videoClickListener;

    public static class SocialPlaygroundEntryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView playersView;
        SimpleDraweeView coverView;
        View bottomView;

        public SocialPlaygroundEntryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.game_name);
            playersView = (TextView) view.findViewById(R.id.game_players);
            coverView = (SimpleDraweeView) view.findViewById(R.id.game_cover);
            bottomView = view.findViewById(R.id.ll_bottom);
            // Each tile is made square at BaseCard.cardThirdWidth, overwriting whatever size the
            // inflated layout gave it.
            int cardSize = BaseCard.cardThirdWidth;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A freshly inflated view may have no layout params yet, so a placeholder is created
            // whose width and height are overwritten just below.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-2, -2);
            }
            layoutParams.width = cardSize;
            layoutParams.height = cardSize;
            view.setLayoutParams(layoutParams);
        }
    }

    public SocialPlaygroundAdapter(Context context) {
        this.context = context;
        this.games = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated against the parent to get its layout params but not attached,
        // because RecyclerView attaches it itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_social_playground_entry, viewGroup, false);
        return new SocialPlaygroundEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // A null list, a position past its end, or an unknown holder type leaves the view as it
        // was, including any click listener from an earlier bind.
        if (viewHolder != null && this.games != null && i < this.games.size()) {
            if (viewHolder instanceof SocialPlaygroundEntryViewHolder) {
                SocialPlaygroundEntryViewHolder socialPlaygroundEntryViewHolder = (SocialPlaygroundEntryViewHolder) viewHolder;
                final GameBean gameBean = this.games.get(i);
                if (gameBean != null) {
                    socialPlaygroundEntryViewHolder.nameView.setText(gameBean.title);
                    socialPlaygroundEntryViewHolder.coverView.setImageURI(gameBean.picUrl);
                    // Both stops default to the same color, which gives a solid strip. Only a list
                    // of exactly two colors replaces them; for example, a game with one or three
                    // colors keeps the default.
                    int[] colors = new int[]{UIUtils.getColor2(R.color.playground_bottom_bg_color), UIUtils.getColor2(R.color.playground_bottom_bg_color)};
                    if (gameBean.colors != null && gameBean.colors.size() == 2) {
                        colors[0] = gameBean.colors.get(0).intValue();
                        colors[1] = gameBean.colors.get(1).intValue();
                    }
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    socialPlaygroundEntryViewHolder.bottomView.setBackground(gradientDrawable);
                    // A new listener is set on each bind and captures this position's GameBean, so
                    // a recycled view opens the game it now shows.
                    socialPlaygroundEntryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // lastClickTime moves only on accepted clicks, so a burst of rapid
                            // taps is measured from the first accepted one.
                            if (!CommonsSDK.isRecentTime(SocialPlaygroundAdapter.this.lastClickTime)) {
                                SocialPlaygroundAdapter.this.lastClickTime = System.currentTimeMillis();
                                PostALGDataUtil.postFunctionActive(2);
                                // The built-in H5 games open in an activity page; all others go through the live client.
                                if (TextUtils.equals(gameBean.title, SocialPlaygroundAdapter.this.context.getResources().getString(R.string.ar_h5_cutcake_game)) || TextUtils.equals(gameBean.title, SocialPlaygroundAdapter.this.context.getResources().getString(R.string.ar_h5_fishing_game)) || TextUtils.equals(gameBean.title, SocialPlaygroundAdapter.this.context.getResources().getString(R.string.ar_h5_whacamole_game))) {
                                    // The title check compares against strings from the current
                                    // resources, so a game whose title differs from them takes the
                                    // launchGame path.
                                    ActivityAct.launchWithLoading(SocialPlaygroundAdapter.this.context, gameBean.gameUrl);
                                } else {
                                    CalvaTraClient.getInstance().liveInterface.launchGame(SocialPlaygroundAdapter.this.context, gameBean);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null games list counts as empty.
        return this.games == null ? 0 : this.games.size();
    }
}
