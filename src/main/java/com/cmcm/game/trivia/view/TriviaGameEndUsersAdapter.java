/*
 * Binds a list of top trivia winners to RecyclerView rows, each showing an avatar, a nickname and
 * a money amount prefixed by moneyLabel. The list and the label are package-visible fields that
 * other code fills directly. The adapter starts with an empty list and works on that same list
 * object.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.game.trivia.data.TriviaTopWinnersBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;

import java.util.ArrayList;

public class TriviaGameEndUsersAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Read on every bind and count query; after changing it, callers must notify the adapter for
     * rows to update.
     */
    ArrayList<TriviaTopWinnersBo> topWinners;
    RecyclerViewOnclickListener clickListener = null;

    public TriviaGameEndUsersAdapter(Context context) {
        this.context = context;
        this.topWinners = new ArrayList<TriviaTopWinnersBo>();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final UserViewHolder userHolder = (UserViewHolder) holder;
        // Positions outside 0 to size - 1 are ignored, which leaves the recycled row's old content
        // in place.
        if (userHolder != null && position >= 0 && position <= topWinners.size() - 1){
            TriviaTopWinnersBo winnersBo = topWinners.get(position);
            userHolder.headImage.loadImage(winnersBo.access_face("", 1), R.drawable.recommend_card_default_avatar);
            userHolder.nameText.setText(winnersBo.access_nickname("", 1));
            // If moneyLabel was never assigned, string concatenation prints it as null before the
            // amount.
            userHolder.moneyText.setText(moneyLabel + " " +winnersBo.access_money("", 1) );
            userHolder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(clickListener != null){
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return topWinners.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_trivia_game_endusers, null);
        return new UserViewHolder(view);
    }

    public interface RecyclerViewOnclickListener {
    }

    /**
     * Caches the avatar, name and money views once per row so binding avoids repeated lookups; its
     * itemView field holds the same view as the inherited one.
     */
    static final class UserViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private RoundImageView headImage;
        private TextView nameText;
        private TextView moneyText;


        public UserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headImage = (RoundImageView) itemView.findViewById(R.id.item_user_head);
            nameText = (TextView) itemView.findViewById(R.id.item_user_name);
            moneyText = (TextView) itemView.findViewById(R.id.item_user_money);
        }
    }

    String moneyLabel;
}
