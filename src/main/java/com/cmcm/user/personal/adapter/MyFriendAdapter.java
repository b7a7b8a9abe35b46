/*
 * Shows a list of AnchorFriend entries and opens a profile or a letter chat from a row. Rows are
 * inflated from item_my_friend and cached in a FriendViewHolder, and each bind reads the entry's
 * accountInfo for the avatar, name, level badge and genderImage. The letter button uses this
 * adapter as its listener and carries the AccountInfo in its tag, which onClick passes to
 * LetterChatAct. The row root gets a new listener on every bind, and that listener opens the
 * profile.
 */
package com.cmcm.user.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class MyFriendAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;

    /**
     * Public backing list; addFriends appends to it and clear empties it, and neither calls
     * notifyDataSetChanged.
     */
    public List<AnchorFriend> friends = new ArrayList<AnchorFriend>();

    public MyFriendAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds only nodes not already present by AnchorFriend.equals, keeping their order, so [a, b]
     * plus [b, c] becomes [a, b, c]. Repeats inside the same input are skipped too, because each
     * node is checked against the growing list. A null argument is ignored.
     */
    public final void addFriends(List<AnchorFriend> nodes) {
        if (nodes == null) return;
        for (AnchorFriend node : nodes) {
            if (!friends.contains(node)) {
                friends.add(node);
            }
        }
    }

    public final void clear() {
        this.friends.clear();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return friends.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        final AnchorFriend friend = friends.get(position);
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_friend, parent, false);
            holder.itemRoot = convertView.findViewById(R.id.friend_item_root);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.friend_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.friend_name_tv);
            holder.genderImage = (ImageView) convertView.findViewById(R.id.friend_gender_iv);
            holder.levelImage = (ImageView) convertView.findViewById(R.id.friend_level_iv);
            holder.letterLayout = convertView.findViewById(R.id.friend_letter_layout);
            // Registered once per inflated row; the friend it acts on comes from the tag set on
            // each bind.
            holder.letterLayout.setOnClickListener(this);
            holder.divider = (TextView) convertView.findViewById(R.id.friend_divider);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        // Entries without accountInfo are skipped, leaving a recycled row with its previous
        // content.
        if (holder != null && friend != null && friend.accountInfo != null) {
            if (position == friends.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.avatar.displayImage(friend.accountInfo.face, R.drawable.default_icon);
            holder.avatar.setVirefiedType(friend.accountInfo.isVerified);
            // For the signed-in user the letter button is removed and its tag is left unchanged,
            // which has no effect because a GONE view receives no taps.
            if (TextUtils.equals(AccountManager.getInstance().getUserId(), friend.accountInfo.userId)) {
                holder.letterLayout.setVisibility(View.GONE);
            } else {
                holder.letterLayout.setVisibility(View.VISIBLE);
                holder.letterLayout.setTag(friend.accountInfo);
            }

            // A new listener is attached on every bind so that it captures the friend at this
            // position; a listener kept from inflation would still open the friend the row first
            // showed.
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnchorAct.startWithVideo(activity, friend.accountInfo.userId, null, 17, true);
                }
            });

            holder.nameView.setText(friend.accountInfo.nickname);

            // The level is createTime cast to int. Only -1 and values above 150 hide the badge;
            // all other values go to getLevelBitmap.
            int level = (int) friend.accountInfo.createTime;
            activity.getResources();
            if (level == -1) {
                holder.levelImage.setVisibility(View.GONE);
            } else if (level > 150) {
                holder.levelImage.setVisibility(View.GONE);
            } else {
                holder.levelImage.setImageBitmap(Commons.getLevelBitmap(level));
                holder.levelImage.setVisibility(View.VISIBLE);
            }

            // sex "1" shows ic_dialog_male, "0" ic_dialog_female, and anything else hides
            // genderImage.
            if (friend.accountInfo.sex.equals("1")) {
                holder.genderImage.setVisibility(View.VISIBLE);
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
            } else if (friend.accountInfo.sex.equals("0")){
                holder.genderImage.setVisibility(View.VISIBLE);
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
            } else {
                holder.genderImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the letter button is handled here; a tag that is not an AccountInfo starts nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.friend_letter_layout:
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof AccountInfo) {
                        LetterChatAct.start(activity, 291, (AccountInfo)tag,
                                5);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    static final class FriendViewHolder {
        public View itemRoot;
        public ImageView genderImage;
        public RoundImageView avatar;
        public TextView nameView;
        public View letterLayout;
        public TextView divider;
        public ImageView levelImage;
    }

}
