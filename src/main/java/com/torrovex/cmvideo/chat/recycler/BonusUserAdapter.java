/*
 * Feeds an AdapterView with one row per user who grabbed a bonus, taken from
 * GrabAllBonusesResult.BonusUser items. The adapter works on the caller's list itself, and
 * appendUsers grows that list in place. getView reuses rows through a view holder kept in each
 * row's tag and fills in avatar, verification level, gender icon, a shortened name, a top marker
 * and the value text.
 */
package com.torrovex.cmvideo.chat.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.gift.GrabAllBonusesResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取红包用户列表适配器
 */
public class BonusUserAdapter extends BaseAdapter {
    private Context context;
    private List<GrabAllBonusesResult.BonusUser> users = new ArrayList<GrabAllBonusesResult.BonusUser>();

    /**
     * Keeps the given list reference in place of the initial empty ArrayList, so the caller and
     * the adapter share one list; a null list makes getCount and getView throw.
     */
    public BonusUserAdapter(Context context, List<GrabAllBonusesResult.BonusUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    /**
     * Caches the five child views of one row so a reused row can skip findViewById.
     */
    final static class BonusUserViewHolder {
        RoundImageView userIcon;
        TextView userName;
        ImageView genderIcon;
        TextView bonusValue;
        View topIcon;
    }

    /**
     * Adds to the held list and then refreshes; when the list is null the add is skipped but the
     * refresh still runs.
     */
    public final void appendUsers(List<GrabAllBonusesResult.BonusUser> list) {
        if (users != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BonusUserViewHolder userViewHolder;
        View contentView = convertView;
        GrabAllBonusesResult.BonusUser bonusUser = users.get(position);
        if (contentView == null) {
            userViewHolder = new BonusUserViewHolder();
            // Inflated without a parent, so layout_ attributes on the layout's root element are
            // ignored.
            contentView = LayoutInflater.from(context).inflate(R.layout.bonus_user_adapter_layout, null);
            userViewHolder.userIcon = (RoundImageView) contentView.findViewById(R.id.user_icon);
            userViewHolder.userName = (TextView) contentView.findViewById(R.id.user_name);
            userViewHolder.genderIcon = (ImageView) contentView.findViewById(R.id.img_gender);
            userViewHolder.topIcon = contentView.findViewById(R.id.top_icon);
            userViewHolder.bonusValue = (TextView) contentView.findViewById(R.id.bonus_value);
            contentView.setTag(userViewHolder);
        } else {
            userViewHolder = (BonusUserViewHolder)contentView.getTag();
        }
        userViewHolder.userIcon.loadImage(bonusUser.userLogo, R.drawable.default_icon);
        userViewHolder.userIcon.setVirefiedType(bonusUser.level);
        // Shows the female icon when gold is 0 and the male icon otherwise; the number is turned
        // into a string before the comparison.
        userViewHolder.genderIcon.setImageResource(TextUtils.equals("" + bonusUser.gold, "0") ? R.drawable.female : R.drawable.male);
        //减少Name显示长度
        if(bonusUser.userName.length() > 13) {
            // The cut is written back into the model: a 15-character name becomes 13 characters
            // plus "...", 16 in all, and a later bind cuts it to the same text again.
            bonusUser.userName = bonusUser.userName.substring(0, 13) + "...";
        }
        userViewHolder.userName.setText(bonusUser.userName);
        if (bonusUser.verifyType == 1) {
            userViewHolder.topIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so rows with and without it stay aligned.
            userViewHolder.topIcon.setVisibility(View.INVISIBLE);
        }
        // The value column shows userKey.
        userViewHolder.bonusValue.setText(bonusUser.userKey);
        return contentView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
