/*
 * Adapts a list that mixes String hint headers with AnchorFriend rows, giving each group of
 * friends a heading and a follow button per friend. getItemViewType sorts each position into a
 * hint, a friend or any other type. getView reuses a row only when its tag holds the holder class
 * for that type, then binds it. Each friend's follow state lives in its ship field. A follow or
 * unfollow callback runs on the main thread and updates the userId sets according to the previous
 * ship. It then updates the button while it still shows that friend, sets ship, and reports the
 * position captured at binding to the ActionListener. updateItems swaps the whole list and redraws
 * it.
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
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.HashSet;
import java.util.List;
import com.cmcm.util.UserUtils;

public class NewFriendsAdapter extends BaseAdapter {
    Activity activity = null;
    private List<Object> items = null;
    /**
     * These sets hold userIds keyed on the friend's ship before a change. A successful follow adds
     * the id to the matching set and a successful unfollow removes it from the matching set.
     */
    HashSet<String> unknownStatusIds = new HashSet<String>();
    HashSet<String> notFollowingIds = new HashSet<String>();
    HashSet<String> followingIds = new HashSet<String>();
    /**
     * Optional. When it is null, the callbacks skip notifying it.
     */
    public ActionListener listener = null;

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so the ListView calls getCount
     * and getView again against the new list.
     */
    public final void updateItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public NewFriendsAdapter(@NonNull List<Object> items, Activity activty) {
        this.items = items;
        this.activity = activty;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative index, a null list or an index past the end all fall through to type 2, as
        // does any item that is neither a String nor an AnchorFriend.
        if (position >= 0 && items != null && position < items.size()) {
            Object item = items.get(position);
            if (item instanceof String) {
                // 类型一：0 为提示类型
                return 0;
            } else if (item instanceof AnchorFriend) {
                // 类型二：1 用户信息展示类型
                return 1;
            }
        }
        // 类型其他：2 其他不可用数据类型
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at 3 to cover types 0, 1 and 2, because ListView keeps a separate recycle pool
        // for each type below this count.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                HintViewHolder hintViewHolder;
                if (convertView != null && convertView.getTag() instanceof HintViewHolder) {
                    // convertView可以复用
                    hintViewHolder = (HintViewHolder) convertView.getTag();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication
                            .getInstance());
                    convertView = inflater.inflate(R.layout
                            .item_contacts_hint, null);
                    hintViewHolder = new HintViewHolder();
                    hintViewHolder.dividerLayout = (ViewGroup) convertView.findViewById(R.id
                            .layout_divider);
                    hintViewHolder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
                    convertView.setTag(hintViewHolder);
                }

                if (position == 0) {
                    // 第一个提示外面没有divider
                    hintViewHolder.dividerLayout.setVisibility(View.GONE);
                } else {
                    // 其他提示外面都加上divider
                    hintViewHolder.dividerLayout.setVisibility(View.VISIBLE);
                }
                // For a hint row the item is the String itself, so toString returns the hint text.
                hintViewHolder.hintText.setText(items.get(position).toString());
                break;
            }
            case 1: {
                final FriendViewHolder friendViewHolder;
                if (convertView != null && convertView.getTag() instanceof FriendViewHolder) {
                    // convertView可以复用
                    friendViewHolder = (FriendViewHolder) convertView.getTag();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication
                            .getInstance());
                    convertView = inflater.inflate(R.layout.item_contacts_follow, null);
                    friendViewHolder = new FriendViewHolder();
                    friendViewHolder.avatar = (RoundImageView) convertView.findViewById(R.id
                            .img_avatar);
                    friendViewHolder.contactNameText = (TextView) convertView.findViewById(R.id
                            .txt_contact_name);
                    friendViewHolder.levelIcon = (ImageView) convertView.findViewById(R.id
                            .img_level);
                    friendViewHolder.nicknameText = (TextView) convertView.findViewById(R.id
                            .txt_nickname);
                    friendViewHolder.followButton = (ImageView) convertView.findViewById(R.id
                            .btn_follow);
                    friendViewHolder.dividerStart = (TextView) convertView.findViewById(R.id
                            .divider_start);
                    friendViewHolder.dividerEnd = (TextView) convertView.findViewById(R.id
                            .divider_end);
                    convertView.setTag(friendViewHolder);
                }

                // The cast is sound because type 1 is returned only for AnchorFriend items.
                final AnchorFriend friend = (AnchorFriend) items.get(position);
                friendViewHolder.avatar.displayImage(friend.accountInfo.face, R.drawable
                        .default_icon);
                String socialNetworkName = null;
                // Maps the friend's login type code to a label, and several codes share the same
                // label. Any unlisted code leaves the label null, which shows as empty text; a
                // matched label is shown with a trailing space, so "X" becomes "X ".
                switch (friend.accountInfo.loginType.type) {
                    case 101: {
                        socialNetworkName = activity.getString(R.string.facebook_friends);
                        break;
                    }
                    case 102: {
                        socialNetworkName = activity.getString(R.string.googleplus);
                        break;
                    }
                    case 103: {
                        socialNetworkName = activity.getString(R.string.twitter);
                        break;
                    }
                    case 105: {
                        socialNetworkName = activity.getString(R.string.instagram);
                        break;
                    }
                    case 104: {
                        socialNetworkName = activity.getString(R.string.phone_contacts);
                        break;
                    }
                    case 106: {
                        socialNetworkName = activity.getString(R.string.phone_contacts);
                        break;
                    }
                    case 107: {
                        socialNetworkName = activity.getString(R.string.phone_contacts);
                        break;
                    }
                    case 108: {
                        socialNetworkName = activity.getString(R.string.sign_in_email);
                        break;
                    }
                    case 109: {
                        socialNetworkName = activity.getString(R.string.sign_in_email);
                        break;
                    }
                    case 110: {
                        socialNetworkName = activity.getString(R.string.line);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // 联系人的名称
                friendViewHolder.contactNameText.setText(TextUtils.isEmpty(socialNetworkName) ? ""
                        : socialNetworkName + " ");
                // 主播昵称
                friendViewHolder.nicknameText.setText(StringUtil
                        .formatName(friend.accountInfo.nickname));
                // The level bitmap comes from accountInfo.createTime cast to int.
                friendViewHolder.levelIcon
                        .setImageBitmap(UserUtils.getLevelBitmap((int) friend.accountInfo.createTime));

                // Only ship == 1 shows the following icon. Any other value, including -1, shows
                // the follow icon.
                if (friend.ship == 1) {
                    // 已关注该主播
                    friendViewHolder.followButton.setImageResource(R.drawable.icon_list_following);
                    friendViewHolder.followButton.setTag(R.drawable.icon_list_following);
                } else {
                    // 未关注该主播
                    friendViewHolder.followButton.setImageResource(R.drawable.follow);
                    friendViewHolder.followButton.setTag(R.drawable.follow);
                }
                // The keyed tag binds this friend, so the callback can tell whether the button was
                // rebound to another friend before the request finished.
                friendViewHolder.followButton.setTag(R.id.btn_follow, friend);

                friendViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        friendViewHolder.followButton.setEnabled(false);
                        if (friend == null || friendViewHolder.followButton.getTag() == null ||
                                !((friendViewHolder.followButton.getTag()) instanceof Integer))
                            return;
                        // Any icon other than the following icon means the request is to follow. A
                        // button tagged R.drawable.follow sends follow = true.
                        boolean follow = (int) (friendViewHolder.followButton.getTag()) != R
                                .drawable.icon_list_following;
                        // position is captured now and handed to the listener when the request
                        // completes.
                        FollowCommonManager.followUser(friend.accountInfo.userId, follow,
                                new FollowCommomCallBackImplement(friendViewHolder.followButton,
                                        friend, position));
                    }
                });

                // dividerStart marks the end of a group: the last item, or a friend whose next
                // item is a hint. Because || short-circuits, the last index never reads past the
                // end. With [hint, A, B, hint, C], B and C show it while A does not.
                if (position == items.size() - 1 || items.get(position + 1) instanceof String) {
                    // 位于分组的末尾
                    friendViewHolder.dividerStart.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.dividerStart.setVisibility(View.INVISIBLE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity != null) {
                            AnchorAct.startWithVideo(activity, friend.accountInfo
                                    .userId, null, 0, true);
                        }
                    }
                });
                break;
            }
            case 2:
            // Type 2 rows get no binding, and convertView is returned as passed in.
            default: {
                break;
            }
        }
        return convertView;
    }

    final class HintViewHolder {
        ViewGroup dividerLayout;
        TextView hintText;
    }

    final class FriendViewHolder {
        RoundImageView avatar;
        TextView contactNameText;
        ImageView levelIcon;
        TextView nicknameText;
        ImageView followButton;
        TextView dividerStart;
        TextView dividerEnd;
    }

    /**
     * Records the result in the uid sets, updates the button (while it still shows that friend)
     * and friend.ship, and notifies the listener.
     */
    private class FollowCommomCallBackImplement implements FollowCommonManager.FollowCommonCallBack {
        final ImageView view;
        final AnchorFriend friend;
        final int position;

        FollowCommomCallBackImplement(ImageView imageView, final AnchorFriend recFriendBO, final int pos) {
            view = imageView;
            friend = recFriendBO;
            position = pos;
        }
        @Override
        public final void onSuccess(Object result, final boolean selected) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (selected) {
                        if (friend.ship == -1) {
                            unknownStatusIds.add(friend.accountInfo.userId);
                        } else if (friend.ship == 0){
                            notFollowingIds.add(friend.accountInfo.userId);
                        } else {
                            followingIds.add(friend.accountInfo.userId);
                        }
                        if (view.getTag(R.id.btn_follow) == friend) {
                            view.setImageResource
                                    (R.drawable.icon_list_following);
                            view.setTag(R.drawable.icon_list_following);
                        }
                        if (listener != null) {
                            listener.onFollowed(position);
                        }
                        friend.ship = 1;
                    } else {
                        if (friend.ship == -1) {
                            unknownStatusIds.remove(friend.accountInfo.userId);
                        } else if (friend.ship == 0){
                            notFollowingIds.remove(friend.accountInfo.userId);
                        } else {
                            followingIds.remove(friend.accountInfo.userId);
                        }
                        // If the button now shows a different friend, only this friend's ship and
                        // the sets change, and the other friend's icon is left alone.
                        if (view.getTag(R.id.btn_follow) == friend) {
                            view.setImageResource(R.drawable.follow);
                            view.setTag(R.drawable.follow);
                        }
                        if (listener != null) {
                            listener.onUnfollowed(position);
                        }
                        friend.ship = 0;
                    }
                    view.setEnabled(true);
                }
            });
        }

        @Override
        public final void onError() {
            // On error, ship, the sets and the icon stay as they were, and the button is
            // re-enabled only if the activity is still alive.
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

    /**
     * Receives the position that was captured when the row was bound, not the friend object.
     */
    public interface ActionListener {
        void onFollowed(int position);
        void onUnfollowed(int position);
    }
}
