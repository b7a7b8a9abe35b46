/*
 * Shows one playground game as a fixed-height home-page card. createViewHolder inflates the
 * layout, and the holder sets the item height to BaseCard.cardAspectHeight and tags itself on the
 * view. bindViewHolder checks the position against HomePageDataMgr's card list for the page key
 * and passes the card to bindData. bindData fills the game icon, title, player count, up to three
 * player icons and a left-to-right gradient background, and sends item taps to the listener with
 * the game and position. createItemView returns null, so only the RecyclerView path makes views.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.util.UIUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.game.playground.PlaygroundAdapter;
import com.cmcm.game.playground.PlaygroundGameBo;
import com.cmcm.game.playground.SmallImgInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class PlaygroundGameHeightCard extends HomeCommonCard{
    /**
     * Set from outside; item taps do nothing while it is null.
     */
    public PlaygroundAdapter.PlaygroundAdapterListener listener;

    /**
     * Package-private, so instances are made only from inside this package.
     */
    PlaygroundGameHeightCard() {}

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playground_height_card, parent, false);
        view.setTag(R.id.card_id, this);
        return new PlaygroundGameHeightHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String pageKey) {

        // Binding is skipped unless holder, item view and context all exist.
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }

        // Last valid index: with 3 cards it is 2, so position 3 returns early.
        int itemCount = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                pageKey).size() - 1;
        if (position < 0 || position > itemCount) return;

        final CardDataBO cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                pageKey).get(position);
        bindData(holder.itemView, cardDataBO,position);
    }

    @Override
    public final View createItemView(int position, View view, String pageKey, Context context) {
        return null;
    }

    /**
     * Stores the card in the shared cardData field, which ends up holding whichever card was bound
     * last. Nothing is filled unless data is a PlaygroundGameBo and the view's tag is a holder.
     */
    void bindData(View view, CardDataBO cardData, final int position){
        this.cardData = cardData;
        if(cardData != null && cardData.data != null && cardData.data instanceof PlaygroundGameBo){
            final PlaygroundGameBo gameBo = (PlaygroundGameBo) cardData.data;
            PlaygroundGameHeightHolder itemViewHolder = (PlaygroundGameHeightHolder) view.getTag();
            if (itemViewHolder != null && gameBo != null) {

                // A new listener on each bind captures this bind's game and position, so a
                // recycled view reports its current item.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onGameClick(gameBo,position);
                        }
                    }
                });
                //player icon
                ArrayList<SmallImgInfo> listIcon = gameBo.smallImages;
                // All three icons are hidden first so a recycled view keeps no icons from an
                // earlier game.
                itemViewHolder.smallIcon1.setVisibility(View.GONE);
                itemViewHolder.smallIcon2.setVisibility(View.GONE);
                itemViewHolder.smallIcon3.setVisibility(View.GONE);

                if (listIcon != null) {
                    int size = listIcon.size();
                    if (size > 0) {
                        String playerIcon1 = null;
                        String playerIcon2 = null;
                        String playerIcon3 = null;

                        // Up to three player icons are shown, one for each non-null entry among
                        // the first three. All three are hidden first, so icons without an entry
                        // stay hidden.
                        if (size > 0 && listIcon.get(0) != null) {
                            playerIcon1 = listIcon.get(0).url;
                            itemViewHolder.smallIcon1.setVisibility(View.VISIBLE);
                            itemViewHolder.smallIcon1.loadImage(playerIcon1, R.drawable.icon_gift_default);
                        }
                        if (size > 1 && listIcon.get(1) != null) {
                            playerIcon2 = listIcon.get(1).url;
                            itemViewHolder.smallIcon2.setVisibility(View.VISIBLE);
                            itemViewHolder.smallIcon2.loadImage(playerIcon2, R.drawable.icon_gift_default);
                        }
                        if (size > 2 && listIcon.get(2) != null) {
                            playerIcon3 = listIcon.get(2).url;
                            itemViewHolder.smallIcon3.setVisibility(View.VISIBLE);
                            itemViewHolder.smallIcon3.loadImage(playerIcon3, R.drawable.icon_gift_default);
                        }
                    }
                }

                // The game icon image loads from subtitle, and the name from title.
                itemViewHolder.gameIcon.loadImage(gameBo.subtitle, R.drawable.icon_gift_default);
                itemViewHolder.gameNameText.setText(gameBo.title);
                // A count of zero or less shows the no-players string; otherwise the count is
                // formatted into playground_game_players, for example 5.
                if (gameBo.playerCount <= 0) {
                    itemViewHolder.playersText.setText(R.string.playground_game_no_players);
                } else {
                    String playersText = BloodEyeApplication.getInstance().getString(R.string.playground_game_players, gameBo.playerCount);
                    itemViewHolder.playersText.setText(playersText);
                }
                // The default is two copies of one color, which gives a solid fill. When playerIds
                // has two or more entries, each is used as a color int in order; a single entry
                // keeps the default.
                int[] colors = new int[]{UIUtils.getColor2(R.color.playground_bottom_bg_color), UIUtils.getColor2(R.color.playground_bottom_bg_color)};
                if (gameBo.playerIds != null) {
                    int size = gameBo.playerIds.size();
                    if (size >= 2) {
                        colors = new int[size];
                        for (int i = 0; i < size; i++) {
                            colors[i] = gameBo.playerIds.get(i);
                        }
                    }
                }
                GradientDrawable bottomBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    itemViewHolder.gameRoot.setBackgroundDrawable(bottomBg);
                } else {
                    itemViewHolder.gameRoot.setBackground(bottomBg);
                }
            }
        }
    }

    /**
     * Resolves the child views once and sets the item's fixed height.
     */
    public static class PlaygroundGameHeightHolder extends RecyclerView.ViewHolder {

        public View gameRoot;
        public View smallGameRoot;
        public LowMemImageView gameIcon;
        public RoundRectImageView smallIcon1;
        public RoundRectImageView smallIcon2;
        public RoundRectImageView smallIcon3;
        public TextView gameNameText;
        public TextView playersText;

        public PlaygroundGameHeightHolder(View view) {
            super(view);
            gameRoot = view.findViewById(R.id.ll_game_root);
            smallGameRoot = view.findViewById(R.id.ll_small_game);
            gameIcon = (LowMemImageView) view.findViewById(R.id.iv_game_icon);
            smallIcon1 = (RoundRectImageView) view.findViewById(R.id.iv_small_game_icon1);
            smallIcon2 = (RoundRectImageView) view.findViewById(R.id.iv_small_game_icon2);
            smallIcon3 = (RoundRectImageView) view.findViewById(R.id.iv_small_game_icon3);
            gameNameText = (TextView) view.findViewById(R.id.tv_game_name);
            playersText = (TextView) view.findViewById(R.id.tv_game_players);
            // The height is forced to the shared cardAspectHeight; new params are created only
            // when the view has none.
            int aspectHeight = BaseCard.cardAspectHeight;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = aspectHeight;
            view.setLayoutParams(lp);
            // bindData reads this tag to find the holder.
            view.setTag(this);
        }
    }

}
