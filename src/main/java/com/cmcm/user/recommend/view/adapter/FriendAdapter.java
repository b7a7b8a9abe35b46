/*
 * Shows a list of recommended friends, one row per RecFriendBO, and lets the user follow or
 * unfollow each one from its row. getView reuses rows through a ViewHolder kept in the row's tag,
 * then fills in the avatar, name, source text, level icon and follow button from the item at that
 * position. The follow button carries two tags: its plain tag holds the drawable id of the icon it
 * shows, and the keyed R.id.btn_follow tag holds the item it is bound to. A click reads the plain
 * tag to choose follow or unfollow and calls FollowCommonManager.followUser. The callback then
 * updates the item, and updates the button only while it is still bound to that same item. Tapping
 * the rest of the row opens AnchorAct for the item's name.
 */
package com.cmcm.user.recommend.view.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.recommend.presenter.BO.RecFriendBO;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.List;
import com.cmcm.util.UserUtils;

public class FriendAdapter extends BaseAdapter {
    Activity activity = null;
    /**
     * Stores the caller's list as given. getCount and getItem accept null, but getView indexes
     * this list directly.
     */
    private List<RecFriendBO> friends = null;

    public FriendAdapter(@NonNull List<RecFriendBO> friends, Activity activty) {
        this.friends = friends;
        this.activity = activty;
    }

    @Override
    public int getCount() {
        if (friends != null) {
            return friends.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (friends != null) {
            return friends.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids to match rows by.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated with no parent, and its views are looked up once and cached in a
        // ViewHolder stored as the row's tag. A recycled row returns that holder instead.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication.getInstance());
            convertView = inflater.inflate(R.layout.item_recommend_friends, null);
            holder = new ViewHolder();
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.img_level);
            holder.descText = (TextView) convertView.findViewById(R.id.txt_desc);
            holder.followButton = (ImageView) convertView.findViewById(R.id.btn_follow);
            holder.dividerStart = (TextView) convertView.findViewById(R.id.divider_start);
            holder.dividerEnd = (TextView) convertView.findViewById(R.id.divider_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.avatar.displayImage(friends.get(position).avatar, R.drawable.default_icon);
        holder.nameText
                .setText(StringUtil.formatName(friends.get(position).reason));
        // desc starts empty so a recycled row never keeps the previous item's text. The alias is
        // compared ignoring case, so "Contacts" picks the contacts tip, and any alias other than
        // the two recognised ones leaves the text empty.
        String desc = "";
        String alias = friends.get(position).alias;
        if (!TextUtils.isEmpty(alias)) {
            if ("contacts".equalsIgnoreCase(
                    alias)) {
                desc = BloodEyeApplication.getInstance().getString(R.string.recommend_card_tip_contact);
            } else if ("fb"
                    .equalsIgnoreCase(alias)) {
                desc = BloodEyeApplication.getInstance().getString(
                        R.string.facebook);
            }
        }
        holder.descText.setText(desc);
        // The level icon is set when region is non-empty and cleared otherwise, so a recycled row
        // drops the previous row's icon; parseInt throws on non-numeric text.
        if (!TextUtils.isEmpty(friends.get(position).region)) {
            holder.levelIcon
                    .setImageBitmap(UserUtils.getLevelBitmap(Integer
                            .parseInt(friends.get(position).region)));
        } else {
            holder.levelIcon.setImageDrawable(null);
        }
        // The plain tag mirrors the icon, so the click handler reads the current state from the
        // button rather than from the item.
        if (friends.get(position).selected) {
            holder.followButton.setImageResource(R.drawable.icon_list_following);
            holder.followButton.setTag(R.drawable.icon_list_following);
        } else {
            holder.followButton.setImageResource(R.drawable.follow);
            holder.followButton.setTag(R.drawable.follow);
        }
        // The callback compares this item by identity with the keyed tag, which tells it whether
        // the button has since been rebound to another row.
        holder.followButton.setTag(R.id.btn_follow, friends.get(position));
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled until the callback re-enables it, which blocks a second
                // request for the same row.
                holder.followButton.setEnabled(false);
                RecFriendBO bo = friends.get(position);
                if (bo == null || holder.followButton.getTag() == null ||
                        !((holder.followButton.getTag()) instanceof Integer))
                    return;
                // true means the button shows the follow icon, so the request is to follow. For
                // example, a tag of R.drawable.follow calls followUser(name, true, …).
                boolean selected =
                        (int) (holder.followButton.getTag()) == R.drawable.follow;
                FollowCommonManager.followUser(bo.name, selected,
                        new FollowCommomCallBackImplement(holder.followButton, bo));
            }
        });
        // Only the last row shows dividerStart; every other row sets it INVISIBLE so a recycled
        // row clears it.
        if (position == friends.size() - 1) {
            holder.dividerStart.setVisibility(View.VISIBLE);
        } else {
            holder.dividerStart.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    AnchorAct.startWithVideo(activity,
                            friends.get(position).name, null, 0, true);
                }
            }
        });

        return convertView;
    }

    final class ViewHolder {
        TextView nameText;
        TextView descText;
        ImageView followButton;
        RoundImageView avatar;
        ImageView levelIcon;
        TextView dividerStart;
        TextView dividerEnd;

    }
    /**
     * Updates the bound item, and the button while it still shows that item, when the request ends.
     */
    private class FollowCommomCallBackImplement implements FollowCommonManager.FollowCommonCallBack {
        final ImageView view;
        final RecFriendBO bo;
        FollowCommomCallBackImplement(ImageView imageView, RecFriendBO recFriendBO) {
            view = imageView;
            bo = recFriendBO;
        }
        @Override
        public final void onSuccess(Object result, final boolean selected) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The icon changes only while the button is still bound to bo. bo.selected is
                    // updated either way, so a later rebind of that item shows the new state.
                    if (view.getTag(R.id.btn_follow) == bo && !selected) {
                        view.setImageResource(R.drawable.follow);
                        view.setTag(R.drawable.follow);
                    } else if (view.getTag(R.id.btn_follow) == bo) {
                        view.setImageResource
                                (R.drawable.icon_list_following);
                        view.setTag(R.drawable.icon_list_following);
                    }
                    bo.selected = selected;
                    view.setEnabled(true);
                }
            });
        }

        @Override
        public final void onError() {
            // An error leaves the item and icon unchanged and only re-enables the button. This
            // happens only while the activity is neither finishing nor destroyed.
            if (activity != null && !activity.isDestroyed()
                    && !activity.isFinishing()) {
                Commons.getHandler(activity).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                            }
                        });
            }
        }
    }
}
