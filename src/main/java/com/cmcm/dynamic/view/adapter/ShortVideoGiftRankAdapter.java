/*
 * Lists gift senders for a short video, one row for each ShortGiftRankBean in the public rankList.
 * getView reuses a row only when its tag is a GiftRankHolder. It binds the avatar, the name, the
 * star and coin totals and a relative time, and a tap on the avatar opens that sender through
 * AnchorAct. Callers fill rankList and must trigger the redraw themselves.
 */
package com.cmcm.dynamic.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.shortvideo.gift.ShortGiftRankBean;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoGiftRankAdapter extends BaseAdapter {

    public List<ShortGiftRankBean> rankList = new ArrayList<>();

    private Context context;

    private String sourceId;

    public ShortVideoGiftRankAdapter(Context context, String sourceId) {
        this.context = context;
        this.sourceId = sourceId;
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftRankHolder holder;

        // A new row is inflated whenever the tag is not a GiftRankHolder, so a view recycled from
        // another layout is never cast.
        if (convertView == null || !(convertView.getTag() instanceof GiftRankHolder)) {
            holder = new GiftRankHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_rank, null);
            holder.userName = (TextView) convertView.findViewById(R.id.rank_user_name);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.rank_user_img);
            holder.coinsIcon = (ImageView) convertView.findViewById(R.id.rank_coins_img);
            holder.coinsCount = (TextView) convertView.findViewById(R.id.rank_coins_count);
            holder.starIcon = (ImageView) convertView.findViewById(R.id.rank_star_img);
            holder.starCount = (TextView) convertView.findViewById(R.id.rank_star_count);
            holder.giftTime = (TextView) convertView.findViewById(R.id.rank_gift_time);
            convertView.setTag(holder);
        } else {
            holder = (GiftRankHolder) convertView.getTag();
        }

        final ShortGiftRankBean bean = rankList.get(position);
        // The position tag is replaced on every bind; the click listener captures bean directly.
        holder.avatar.setTag(Integer.valueOf(position));
        holder.avatar.displayImage(bean.face, R.drawable.default_icon);
        holder.avatar.setVirefiedType(Integer.valueOf(bean.isVerified));
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnchorAct.startWithVideo(context, bean.uid, null, 0, false);
            }
        });
        holder.userName.setText(bean.nickname);
        // starCount decides visibility while star supplies the text. A zero starCount hides both
        // the icon and the number.
        if (bean.starCount == 0) {
            holder.starCount.setVisibility(View.GONE);
            holder.starIcon.setVisibility(View.GONE);
        } else {
            holder.starCount.setVisibility(View.VISIBLE);
            holder.starIcon.setVisibility(View.VISIBLE);
            holder.starCount.setText("+" + bean.star);
        }

        if (bean.goldCount == 0) {
            holder.coinsCount.setVisibility(View.GONE);
            holder.coinsIcon.setVisibility(View.GONE);
        } else {
            holder.coinsCount.setVisibility(View.VISIBLE);
            holder.coinsIcon.setVisibility(View.VISIBLE);
            // The ending depends on whether a star total follows: with starCount 0 the text is
            // "+", the formatted gold, then a space; otherwise it ends with a space and a comma.
            if (bean.starCount == 0) {
                holder.coinsCount.setText("+" + UserUtils.formatCount(bean.gold) + " ");
            } else {
                holder.coinsCount.setText("+" + UserUtils.formatCount(bean.gold) + " ,");
            }
        }
        // lastAddTime is subtracted from the current epoch seconds, so formatTimeAgo receives the
        // elapsed seconds here. The comment adapter passes createTime unchanged.
        holder.giftTime.setText(TimeUtil.formatTimeAgo(System.currentTimeMillis() / 1000 - bean.lastAddTime));

        return convertView;
    }

    static final class GiftRankHolder {
        RoundImageView avatar;
        TextView userName;
        TextView coinsCount;
        TextView starCount;
        ImageView coinsIcon;
        ImageView starIcon;
        TextView giftTime;
    }

}
