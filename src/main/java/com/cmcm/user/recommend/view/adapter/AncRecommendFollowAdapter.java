/*
 * Feeds a list view of recommended friends, each row showing an avatar, a source label, a
 * nickname, a level icon and a follow toggle. getView picks a row layout from getItemViewType,
 * reuses recycled views through holder objects kept as view tags, and binds one AnchorFriend per
 * row. Tapping the toggle disables it and sends a follow or unfollow request through
 * FollowCommonManager with a FollowCallback. That callback later updates the shared uid sets, the
 * button icon, the friend's ship value and the optional listener. Tapping elsewhere on the row is
 * handled by FollowClickListener.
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

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.HashSet;
import java.util.List;
import com.cmcm.util.UserUtils;

/**
 * 推荐好友adapter
 */
public class AncRecommendFollowAdapter extends BaseAdapter {
    /**
     * Optional; FollowCallback calls onFollow or onUnfollow on it after each completed request and
     * skips it while it is null.
     */
    public ActionListener listener = null;
    /**
     * Read by FollowCallback and FollowClickListener; when null, row clicks start nothing and
     * error callbacks return early.
     */
    Activity activity = null;
    private List<AnchorFriend> friends = null;
    /**
     * These three sets are changed only by FollowCallback and are keyed by user id. The set is
     * chosen by the friend's ship value before the request: -1 goes to pendingUids, 0 to
     * followedUids, and any other value to mutualUids.
     */
    HashSet<String> pendingUids = new HashSet<>();
    HashSet<String> followedUids = new HashSet<>();
    HashSet<String> mutualUids = new HashSet<>();

    public AncRecommendFollowAdapter(@NonNull List<AnchorFriend> friends, Activity activity) {
        this.friends = friends;
        this.activity = activity;
    }

    /**
     * Keeps the given list reference and redraws; passing null empties the list view, because
     * getCount then returns 0.
     */
    public final void updateData(List<AnchorFriend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friends != null ? friends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Type 2 (an out-of-range or unknown item) matches neither case, so the passed convertView
        // is returned as it came.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                final ItemHolder holder;
                // A recycled view is reused only when its tag is the matching holder kind, so a
                // hint row's view is never bound as a friend row.
                if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                    convertView = LayoutInflater.from(BloodEyeApplication.getInstance())
                            .inflate(R.layout.item_contacts_follow, null);
                    holder = new ItemHolder();
                    holder.avatar = convertView.findViewById(R.id.img_avatar);
                    holder.nameText = convertView.findViewById(R.id.txt_contact_name);
                    holder.levelIcon = convertView.findViewById(R.id.img_level);
                    holder.nicknameText = convertView.findViewById(R.id.txt_nickname);
                    holder.followButton = convertView.findViewById(R.id.btn_follow);
                    holder.dividerStart = convertView.findViewById(R.id.divider_start);
                    holder.dividerEnd = convertView.findViewById(R.id.divider_end);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                final AnchorFriend friend = friends.get(position);

                holder.avatar.displayImage(friend.accountInfo.face, R.drawable.default_icon);
                holder.avatar.setVirefiedType(friend.accountInfo.isVerified);
                // 好友来源
                String name = "";
                // Maps the login type code to a source label: 104, 106 and 107 all show the
                // phone-contacts string, 108 and 109 both show the email string, and any other
                // code leaves the label empty.
                switch (friend.accountInfo.loginType.type) {
                    case 101:
                        name = activity.getString(R.string.facebook_friends);
                        break;
                    case 102:
                        name = activity.getString(R.string.googleplus);
                        break;
                    case 103:
                        name = activity.getString(R.string.twitter);
                        break;
                    case 104:
                        name = activity.getString(R.string.phone_contacts);
                        break;
                    case 105:
                        name = activity.getString(R.string.instagram);
                        break;
                    case 106:
                        name = activity.getString(R.string.phone_contacts);
                        break;
                    case 107:
                        name = activity.getString(R.string.phone_contacts);
                        break;
                    case 108:
                        name = activity.getString(R.string.sign_in_email);
                        break;
                    case 109:
                        name = activity.getString(R.string.sign_in_email);
                        break;
                    case 110:
                        name = activity.getString(R.string.line);
                        break;
                    default:
                        break;
                }
                // A non-empty label gets a trailing space; an empty label stays empty.
                holder.nameText.setText(!TextUtils.isEmpty(name) ? name + " " : "");
                holder.nicknameText.setText(StringUtil.formatName(friend.accountInfo.nickname));
                holder.levelIcon.setImageBitmap(UserUtils.getLevelBitmap((int) friend.accountInfo.createTime));
                final ItemHolder finalHolder = holder;
                // The untyped tag holds the drawable id being shown, which is how the click
                // handler reads the button's state: ship 1 shows the following icon, and any other
                // value shows the follow icon.
                if (friend.ship == 1) {
                    holder.followButton.setImageResource(R.drawable.icon_list_following);
                    holder.followButton.setTag(R.drawable.icon_list_following);
                } else {
                    holder.followButton.setImageResource(R.drawable.follow);
                    holder.followButton.setTag(R.drawable.follow);
                }
                // The keyed tag records which friend this button is bound to right now.
                // FollowCallback compares it by identity, so a late reply doesn't repaint a button
                // that was recycled for another row.
                holder.followButton.setTag(R.id.btn_follow, friend);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stays disabled until FollowCallback re-enables it on success or error,
                        // which blocks repeat taps while a request is pending.
                        finalHolder.followButton.setEnabled(false);
                        if (friend != null && finalHolder.followButton.getTag() != null
                                && finalHolder.followButton.getTag() instanceof Integer) {
                            // Showing the follow icon gives follow = true (send a follow); showing
                            // the following icon gives false (unfollow).
                            boolean follow = (int) finalHolder.followButton.getTag() != R.drawable.icon_list_following;
                            FollowCommonManager.followUser(friend.accountInfo.userId, follow,
                                    new FollowCallback(AncRecommendFollowAdapter.this, friend, finalHolder.followButton, position));
                        }

                    }
                });
                holder.dividerStart.setVisibility(View.INVISIBLE);
                // Row clicks are separate from the button's own listener.
                convertView.setOnClickListener(new FollowClickListener(this, friend));
                break;
            case 0:
                final HintHolder hintHolder;
                if (convertView == null || !(convertView.getTag() instanceof HintHolder)) {
                    convertView = LayoutInflater.from(BloodEyeApplication.getInstance())
                            .inflate(R.layout.item_contacts_hint, null);
                    hintHolder = new HintHolder();
                    hintHolder.dividerLayout = convertView.findViewById(R.id.layout_divider);
                    hintHolder.tvHint = convertView.findViewById(R.id.tv_hint);
                    convertView.setTag(hintHolder);
                } else {
                    hintHolder = (HintHolder) convertView.getTag();
                }
                // The divider above a hint is hidden only on the first row.
                if (position == 0) {
                    hintHolder.dividerLayout.setVisibility(View.GONE);
                } else {
                    hintHolder.dividerLayout.setVisibility(View.VISIBLE);
                }
                // The hint text is the item's toString.
                hintHolder.tvHint.setText(friends.get(position).toString());
                break;
        }


        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position, a null list, or an item that is neither a String nor an
        // AnchorFriend all give type 2, which getView leaves unbound.
        if (position < 0 || friends == null || position >= friends.size()) {
            return 2;
        }
        Object item = friends.get(position);
        if (item instanceof String) {
            return 0;
        } else if (item instanceof AnchorFriend) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover types 0, 1 and 2, the values getItemViewType returns.
        return 3;
    }

    /**
     * ViewHolder
     */
    final class ItemHolder {
        RoundImageView avatar;
        TextView nameText;
        ImageView levelIcon;
        TextView nicknameText;
        ImageView followButton;
        TextView dividerStart;
        TextView dividerEnd;
    }

    /**
     * ViewHolder
     */
    final class HintHolder {
        ViewGroup dividerLayout;
        TextView tvHint;
    }

    /**
     * The position passed in is the adapter position captured when the row was bound.
     */
    public interface ActionListener {
        void onFollow(int position);
        void onUnfollow(int position);
    }
}
