/*
 * Backs a list of invitable PK users. setData replaces the contents with a duplicate-free copy of
 * the given list, and getView binds each user's avatar, nickname and anchor level into a recycled
 * row. Taps on a row's invite button come back to the adapter and are passed to inviteCallBack.
 * The invite button's tag holds the row's current user, so the click handler needs no position
 * lookup.
 */
package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;
import java.util.List;

public class PKGameDialogFriendAdapter extends BaseAdapter implements View.OnClickListener {
    private List<PKGameUserData> users;
    private Context context;
    /**
     * Package-visible and null until assigned; while unset, invite taps are ignored.
     */
    ListInviteCallBack inviteCallBack;

    public interface ListInviteCallBack {
        void onInvite(PKGameUserData pKGameUserData);
    }

    static final class ViewHolder {
        public RoundImageView headImage;
        public TextView nickname;
        public TextView invite;
        public LinearLayout classLevelLayout;
        public LowMemImageView classImage;
        public TextView className;
    }

    public PKGameDialogFriendAdapter(Context context) {
        this.users = new ArrayList<>();
        this.context = context;
    }

    /**
     * Clears first, so a null list leaves the adapter empty. Duplicates are dropped by equals
     * through contains, keeping the first occurrence in order, e.g. [A, B, A] becomes [A, B]. Each
     * insert scans the list, so the cost grows quadratically with the list's size.
     */
    public final void setData(List<PKGameUserData> list) {
        this.users.clear();
        if (list != null) {
            for (PKGameUserData pKGameUserData : list) {
                if (!this.users.contains(pKGameUserData)) {
                    this.users.add(pKGameUserData);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the user's hashCode, so two rows are not guaranteed distinct ids.
        return (long) ((PKGameUserData) this.users.get(i)).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder viewHolder;
        PKGameUserData pKGameUserData = (PKGameUserData) this.users.get(i);
        // A new row is inflated only when no recycled view is passed in; the holder is stored as
        // the row's tag so recycled rows skip the findViewById lookups.
        if (view == null) {
            ViewHolder newHolder = new ViewHolder();
            itemView = LayoutInflater.from(this.context).inflate(R.layout.item_pkgame_friend_list, viewGroup, false);
            newHolder.headImage = (RoundImageView) itemView.findViewById(R.id.headimage);
            newHolder.nickname = (TextView) itemView.findViewById(R.id.nickname);
            newHolder.classLevelLayout = (LinearLayout) itemView.findViewById(R.id.ll_class_level);
            newHolder.classImage = (LowMemImageView) itemView.findViewById(R.id.personal_class_img);
            newHolder.className = (TextView) itemView.findViewById(R.id.personal_class_name_tv);
            newHolder.invite = (TextView) itemView.findViewById(R.id.invite);
            // The adapter itself listens to every invite button; the row's user is attached as the
            // button's tag on each bind below.
            newHolder.invite.setOnClickListener(this);
            itemView.setTag(newHolder);
            viewHolder = newHolder;
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        if (!(viewHolder == null || pKGameUserData == null)) {
            viewHolder.headImage.loadImage(pKGameUserData.headUrl, R.drawable.default_icon);
            viewHolder.nickname.setText(new StringBuilder().append(pKGameUserData.nickname).toString());
            // Resetting the tag on every bind keeps a recycled button pointing at the user now
            // shown in that row.
            viewHolder.invite.setTag(pKGameUserData);
            viewHolder.classLevelLayout.setBackgroundResource(UserUtils.getAnchorLevelBg(pKGameUserData.level));
            viewHolder.classImage.setImageResource(UserUtils.getAnchorLevelIcon(pKGameUserData.level));
            viewHolder.className.setText(UserUtils.formatLevelText(pKGameUserData.level));
        }
        return itemView;
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getId() == R.id.invite) {
            PKGameUserData pKGameUserData = (PKGameUserData) view.getTag();
            if (this.inviteCallBack != null && pKGameUserData != null) {
                this.inviteCallBack.onInvite(pKGameUserData);
            }
        }
    }
}
