/*
 * Lists contributing users in a RecyclerView, one row per ContributionUserInfo. Each row shows a
 * medal icon chosen by rank, an avatar, a nickname and a diamond count. A tap on a row is passed
 * to itemClickListener. The list and the listener are package-visible fields that the owner fills
 * directly, and the adapter issues no change notifications itself.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;

import java.util.ArrayList;

public class LeaderBoardContributionAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * The owner must notify the adapter after changing this list, because nothing here does.
     */
    ArrayList<ContributionUserInfo> contributionList = new ArrayList<>();
    LeaderBoardContributionView.OnItemClickListener itemClickListener;

    public LeaderBoardContributionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_leader_board_contribution, parent, false);
        return new ContributionViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types are left unbound.
        if (holder == null || !(holder instanceof ContributionViewHolder)) {
            return;
        }
        // Positions outside the list are skipped, so the lookup below cannot go out of range.
        if (position < 0 || position >= contributionList.size()) {
            return;
        }
        final ContributionUserInfo userInfo = contributionList.get(position);

        ContributionViewHolder viewHolder = (ContributionViewHolder) holder;

        // Ranks other than 1 to 3 keep the first-place medal, so rank 5 shows the same icon as
        // rank 1.
        int rankResId = R.drawable.leaderboard_medal_1;
        switch (userInfo.rank) {
            case 1:
                rankResId = R.drawable.leaderboard_medal_1;
                break;
            case 2:
                rankResId = R.drawable.leaderboard_medal_2;
                break;
            case 3:
                rankResId = R.drawable.leaderboard_medal_3;
                break;
            default:
                break;
        }
        viewHolder.rankIcon.setImageResource(rankResId);

        viewHolder.avatarView.displayImage(userInfo.face, R.drawable.default_icon);
        viewHolder.nameView.setText(userInfo.nickname);
        // Concatenating with an empty string turns the int into text, so setText does not treat it
        // as a resource id.
        viewHolder.diamondView.setText("" + userInfo.diamondNum);
        // A fresh listener is set on every bind and captures this row's user, so recycled views
        // report the item currently bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserClick(userInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contributionList.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat the
     * lookups.
     */
    static final class ContributionViewHolder extends RecyclerView.ViewHolder{

        private final ImageView rankIcon;
        private final RoundImageView avatarView;
        private final TextView nameView;
        private final TextView diamondView;

        public ContributionViewHolder(View itemView) {
            super(itemView);
            rankIcon = (ImageView) itemView.findViewById(R.id.rank_place_icon);
            avatarView = (RoundImageView) itemView.findViewById(R.id.avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            diamondView = (TextView) itemView.findViewById(R.id.diamond_tv);
        }
    }
}
