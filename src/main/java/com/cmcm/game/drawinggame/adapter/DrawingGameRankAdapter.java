/*
 * Binds a ranking list of GroupAudioUser entries, one row each with a rank, name, avatar, gift
 * icon, gift count and score. The owner fills the public users list and notifies the adapter. The
 * adapter reads fields as they stand: the rank from level4, the gift icon URL from extraInfo and
 * the gift count from seatNo. Ranks 1 to 3 get their own colours and a larger italic rank number.
 */
package com.cmcm.game.drawinggame.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;

import java.util.ArrayList;

public class DrawingGameRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Public and mutable; the owner fills or replaces it and must notify the adapter.
     */
    public ArrayList<GroupAudioUser> users = new ArrayList<>();

    public DrawingGameRankAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.view_drawing_game_rank_item, parent, false);
        return new RankHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An out-of-range position, a foreign holder or a null entry returns early instead of
        // throwing, so the recycled row keeps its old content.
        if (position < 0 || position > users.size() -1){
            return;
        }
        if (!(holder instanceof RankHolder)){
            return;
        }
        RankHolder rankHolder = (RankHolder) holder;
        GroupAudioUser user = users.get(position);
        if (user == null){
            return;
        }
        // Numbers are joined to an empty string so setText gets a String; an int passed alone
        // would be taken as a resource id.
        rankHolder.rankText.setText(""+ user.level4);
        rankHolder.nameText.setText(user.nickname);
        rankHolder.userIcon.displayImage(user.face, 0, null);
        rankHolder.giftIcon.displayImage(user.extraInfo, 0, null);
        rankHolder.giftNumText.setText(""+ user.seatNo);
        rankHolder.scoreText.setText(""+ user.gameScore);

        // Every branch sets the colour, size, typeface and background, so a recycled row that
        // showed a top rank is fully reset for other ranks. Rank 2, for example, gets size 25
        // italic text; rank 7 falls to the default, size 20 normal text.
        switch (user.level4) {
            case 1:
                // Each top rank uses the same colour for the rank text and, with a lower alpha,
                // for the row background.
                rankHolder.rankText.setTextColor(Color.parseColor("#FFFFD41E"));
                rankHolder.rankText.setTextSize(25);
                rankHolder.rankText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                rankHolder.itemView.setBackgroundColor(Color.parseColor("#33FFD41E"));
                break;
            case 2:
                rankHolder.rankText.setTextColor(Color.parseColor("#FFCCDAF8"));
                rankHolder.rankText.setTextSize(25);
                rankHolder.rankText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                rankHolder.itemView.setBackgroundColor(Color.parseColor("#33CCDAF8"));
                break;
            case 3:
                rankHolder.rankText.setTextColor(Color.parseColor("#FFFFB362"));
                rankHolder.rankText.setTextSize(25);
                rankHolder.rankText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                rankHolder.itemView.setBackgroundColor(Color.parseColor("#33FFB362"));
                break;
            default:
                rankHolder.rankText.setTextColor(Color.parseColor("#80171717"));
                rankHolder.rankText.setTextSize(20);
                rankHolder.rankText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rankHolder.itemView.setBackgroundColor(Color.parseColor("#1ACB68FD"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Views are looked up once for each holder and reused on every bind.
     */
    public static class RankHolder extends RecyclerView.ViewHolder{
        private final TextView rankText, nameText, giftNumText, scoreText;
        private final FrescoImageWarpper giftIcon, userIcon;

        public RankHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.rank_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            giftNumText = itemView.findViewById(R.id.gift_num_tv);
            scoreText = itemView.findViewById(R.id.score_tv);
            userIcon = itemView.findViewById(R.id.user_icon);
            giftIcon = itemView.findViewById(R.id.gift_icon);
        }
    }
}
