/*
 * Binds recommended AnchorFriend items into grid cells and turns cover taps into select and
 * deselect events. Each item's ship field holds its selection state: 0 hides the check icon, any
 * other value shows it. Changes are reported through SelectListener, which the owning screen uses
 * to keep its own list of chosen friends, and every toggle redraws the whole list.
 */
package com.cmcm.user.guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.user.account.AnchorFriend;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class NewGuideFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Replaced by setFriends. The activity reads and writes these items directly for select-all,
     * so the grid and that loop share the same objects.
     */
    List<AnchorFriend> friends = new ArrayList<AnchorFriend>();
    /**
     * Called from setFriends for pre-selected items and from every cover tap; the activity also
     * calls it directly.
     */
    NewGuideFollowAdapter.SelectListener listener;

    public NewGuideFollowAdapter(Context context, NewGuideFollowAdapter.SelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The given list is kept, not copied, so the activity's select-all loop changes these same
     * objects. Items that arrive with ship already 1 are reported as selected right away. Null
     * items are skipped here and in onBindViewHolder.
     */
    public final void setFriends(List<AnchorFriend> friends) {
        this.friends = friends;
        for(int i = 0; i < friends.size(); ++i) {
            if(friends.get(i) != null && friends.get(i).ship == 1) {
                listener.onFriendSelected(friends.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_user_recommend, parent, false);
        return new NewGuideFollowAdapter.FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type and positions outside the list are left unbound. A null item
        // returns before any view is set.
        if (holder != null && holder instanceof FriendViewHolder && position >= 0 && position < friends.size()) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
            final AnchorFriend friend = friends.get(position);
            if (friend == null) {
                return;
            }
            friendViewHolder.coverIv.displayImage(friend.accountInfo.face, R.drawable.topic_logo_default);
            friendViewHolder.nameTv.setText(friend.accountInfo.nickname);
            friendViewHolder.livingIcon.setVisibility(friend.accountInfo.isLive == 1 ? View.VISIBLE : View.GONE);
            friendViewHolder.fansTv.setText(UserUtils.formatCount(friend.accountInfo.followerCount));
            // Only ship 0 hides the check mark; 1 or any other value shows it.
            friendViewHolder.selectIv.setVisibility(friend.ship == 0 ? View.GONE : View.VISIBLE);
            friendViewHolder.coverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told before ship is flipped. The whole list is then redrawn
                    // so this cell's check mark follows the new ship value.
                    if(friend.ship == 0) {
                        listener.onFriendSelected(friend);
                        friend.ship = 1;
                    } else {
                        listener.onFriendDeselected(friend);
                        friend.ship = 0;
                    }

                    notifyDataSetChanged();
                }
            });
            // At most two tags are shown: none hides both views, one shows only the first, and two
            // or more show the first two. Both branches set visibility because recycled holders
            // keep the state of their last item.
            List<String> tags = friend.tags;
            if(tags != null && !tags.isEmpty()) {
                friendViewHolder.firstTagTv.setVisibility(View.VISIBLE);
                friendViewHolder.firstTagTv.setText(tags.get(0));
                if(tags.size() > 1) {
                    friendViewHolder.secondTagTv.setVisibility(View.VISIBLE);
                    friendViewHolder.secondTagTv.setText(tags.get(1));
                } else {
                    friendViewHolder.secondTagTv.setVisibility(View.GONE);
                }
            } else {
                friendViewHolder.firstTagTv.setVisibility(View.GONE);
                friendViewHolder.secondTagTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Implemented by the activity to add or remove a friend from its selection. The adapter sends
     * selected only for ship 0 items on tap, or ship 1 items in setFriends, and deselected only
     * for items whose ship is not 0.
     */
    public interface SelectListener {
        void onFriendSelected(AnchorFriend friend);
        void onFriendDeselected(AnchorFriend friend);
    }

    /**
     * Looks up each cell's views once at inflation so binding does not search the layout again.
     */
    static final class FriendViewHolder extends RecyclerView.ViewHolder {
        LowMemImageView coverIv;
        ImageView selectIv;
        TextView firstTagTv;
        TextView secondTagTv;
        TextView fansTv;
        TextView nameTv;
        ImageView livingIcon;

        public FriendViewHolder(View view) {
            super(view);
            nameTv = (TextView)view.findViewById(R.id.name_tv);
            fansTv = (TextView)view.findViewById(R.id.fans_tv);
            firstTagTv = (TextView)view.findViewById(R.id.first_tag_tv);
            secondTagTv = (TextView)view.findViewById(R.id.second_tag_tv);
            coverIv = (LowMemImageView)view.findViewById(R.id.cover_iv);
            selectIv = (ImageView)view.findViewById(R.id.select_iv);
            livingIcon = (ImageView)view.findViewById(R.id.living_icon);
        }
    }
}
