/*
 * Renders one playground game as a list card. createViewHolder inflates the layout, tags the view
 * with this card and builds a holder that fixes the card height and stores itself as the view's
 * plain tag. bindViewHolder later reads the item at the given position from HomePageDataMgr's
 * home-page cards for the page type and recovers that holder from the tag. It then fills in the
 * icon, name, player count, click handling and a left-to-right gradient background.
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
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

public class PlaygroundGameNormalCard extends HomeCommonCard {
    /**
     * Receives game clicks; it is read when a click happens, not at bind time, so a listener set
     * after binding still takes effect.
     */
    public PlaygroundAdapter.PlaygroundAdapterListener listener;

    PlaygroundGameNormalCard() {}

    /**
     * Only the RecyclerView path is used by this card; this list-item factory always returns null.
     */
    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playground_normal_card, parent, false);
        // The card is stored under the card_id key, so it does not clash with the plain tag that
        // the holder constructor sets to itself.
        view.setTag(R.id.card_id, PlaygroundGameNormalCard.this);
        PlaygroundGameNormalHolder holder = new PlaygroundGameNormalHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Context context, String pageType) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int dataRange = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).size();
        // Valid positions run from 0 to size-1; with 3 cards, position 3 or -1 returns without
        // touching the view.
        if (position < 0 || position > dataRange -1) {
            return;
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).get(position);
        View holder = viewHolder.itemView;
        // cardData is one field on this card and is overwritten on every bind before the type
        // check, so it holds the last bound item even when that item is not a game.
        cardData = data;

        if (cardData == null || cardData.data == null || !(cardData.data instanceof PlaygroundGameBo)) {
            return;
        }

        final PlaygroundGameBo game = (PlaygroundGameBo) cardData.data;
        // This works because the holder constructor stored itself as the view's plain tag.
        PlaygroundGameNormalHolder normalHolder = (PlaygroundGameNormalHolder) holder.getTag();
        if(normalHolder != null && game != null) {
            normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the one captured at bind time, not the holder's
                    // current adapter position.
                    if(listener != null) {
                        listener.onGameClick(game, position);
                    }
                }
            });

            // The icon is loaded from game.subtitle, with icon_gift_default passed as the fallback
            // drawable.
            normalHolder.icon.displayImage(game.subtitle, R.drawable.icon_gift_default);
            normalHolder.name.setText(game.title);

            // A count of zero or less shows the no-players string; a count of 12 is passed as the
            // format argument of the players string.
            if (game.playerCount <= 0) {
                normalHolder.players.setText(R.string.playground_game_no_players);
            } else {
                String text = BloodEyeApplication.getInstance().getString(R.string.playground_game_players, game.playerCount);
                normalHolder.players.setText(text);
            }

            // A flat background is used unless at least two gradient colors are given
            int[] colors = { UIUtils.getColor2(R.color.playground_bottom_bg_color), UIUtils.getColor2(R.color.playground_bottom_bg_color)};
            // Each playerIds value is used directly as a color. With 3 values the gradient has 3
            // stops, while 0 or 1 values keep the flat default.
            if (game.playerIds != null) {
                int count = game.playerIds.size();
                if (count >= 2) {
                    colors = new int[count];
                    for (int i = 0; i < count; i++) {
                        colors[i] = game.playerIds.get(i);
                    }
                }
            }
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                normalHolder.root.setBackgroundDrawable(gd);
            } else {
                normalHolder.root.setBackground(gd);
            }
        }
    }

    public static class PlaygroundGameNormalHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView players;
        public View root;
        public LowMemImageView icon;

        public PlaygroundGameNormalHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_game_root);
            icon = (LowMemImageView) view.findViewById(R.id.iv_game_icon);
            name = (TextView) view.findViewById(R.id.tv_game_name);
            players = (TextView) view.findViewById(R.id.tv_game_players);


            // The card height is fixed to the shared cardHalfWidth value; a view without layout
            // params gets a new one whose height is then replaced.
            int cardHeight = BaseCard.cardHalfWidth;
            ViewGroup.LayoutParams lParam = view.getLayoutParams();
            if(lParam == null) {
                lParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lParam.height = cardHeight;
            view.setLayoutParams(lParam);
            view.setTag(this);
        }
    }
}
