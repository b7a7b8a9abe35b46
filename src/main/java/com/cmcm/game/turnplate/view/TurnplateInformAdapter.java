/*
 * Backs a list of announcements with the public announces list. Each row shows a level badge, a
 * nickname, the gift text and, unless the entry's type is 4, a gift image. Code that changes
 * announces must call notifyDataSetChanged for the list to refresh.
 */
package com.cmcm.game.turnplate.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.market.fragment.AnnounceInfo;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;

public class TurnplateInformAdapter extends BaseAdapter {

    public ArrayList<AnnounceInfo> announces = new ArrayList<>();

    @Override
    public int getCount() {
        return announces.size();
    }

    @Override
    public Object getItem(int position) {
        return announces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnounceInfo announce = (AnnounceInfo) getItem(position);
        // A null entry yields a null row view.
        if (null == announce) {
            return null;
        }
        ViewHolder holder = null;
        // Rows are inflated with the application context and no parent, and their views are cached
        // in the tag so recycled rows skip findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(ApplicationDelegate.getApplication().getApplicationContext(),
                    R.layout.market_tuenplate_view, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.levelView = (LowMemImageView) convertView.findViewById(R.id.level);
            holder.giftView = (LowMemImageView) convertView.findViewById(R.id.img_gift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (null != holder) {
            Bitmap bt = UserUtils.getLevelBitmap(announce.level);
            holder.levelView.setImageBitmap(bt);

            holder.nameView.setText(announce.nickname);
            // The row text is the gift name and the count joined by one space.
            holder.contentView.setText(announce.giftName + " " + announce.num);
            // Both branches set visibility, so a recycled row whose image was hidden gets it back,
            // and the reverse.
            if (announce.type != 4) {
                holder.giftView.setVisibility(View.VISIBLE);
                holder.giftView.loadImage(announce.giftImg, R.drawable.default_bmp);

            } else {
                holder.giftView.setVisibility(View.GONE);

            }

        }
        return convertView;
    }

    public class ViewHolder {

        public TextView nameView, contentView;
        public LowMemImageView levelView, giftView;
    }
}
