/*
 * Backs a list of selectable videos, where each row shows a thumbnail and a minutes:seconds
 * duration taken from a ViewNewSelectBean. Rows are recycled through a holder stored in the view
 * tag, so inflation and view lookup happen only for new rows. Callers change the public items
 * list, and the changes appear once the adapter is notified.
 */
package com.cmcm.cmlive.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.util.StringUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.ViewNewSelectBean;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class CutVideoAdapter extends BaseAdapter {
    public List<ViewNewSelectBean> items = new ArrayList<>();
    private Context context;

    public CutVideoAdapter(Context c) {
        context = c;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CutVideoViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is attached as the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater
                    .from(BloodEyeApplication.getInstance());
            convertView = inflater.inflate(R.layout.choose_vid_list, null);
            holder = new CutVideoViewHolder();
            holder.thumbnailView = (LowMemImageView) convertView.findViewById(R.id.video_head);
            holder.durationView = (TextView) convertView.findViewById(R.id.video_time);
            convertView.setTag(holder);
        } else {
            holder = (CutVideoViewHolder) convertView.getTag();
        }

        ViewNewSelectBean bean = items.get(position);
        // The thumbnail view is tagged with the file path; an item whose filePath is null gets no
        // image set below.
        holder.thumbnailView.setTag(bean.filePath);
        if (holder.thumbnailView.getTag() == null || !holder.thumbnailView.getTag().equals(bean.filePath)) {
        } else {
            // A non-empty title is treated as an image URI and wins over the bitmap thumbnail.
            if (!StringUtil.isEmpty(bean.title)) {
                holder.thumbnailView.setImageURI(Uri.parse(bean.title));
            } else if (StringUtil.isEmpty(bean.title)) {
                if (bean.thumbnail != null) {
                    holder.thumbnailView.setImageBitmap(bean.thumbnail);
                }
            }

        }

        // The timestamp is read as milliseconds; for example, 125000 gives 2 minutes and 5
        // seconds, shown as "2:05".
        long duration = bean.timestamp;
        long minutes = duration / 1000 / 60;
        long seconds = duration / 1000 % 60;

        StringBuilder builder = new StringBuilder();
        builder.append(minutes);
        builder.append(":");
        // Seconds are padded to two digits but minutes are not, so 600000 ms shows as "10:00" and
        // 65000 ms as "1:05".
        if (seconds < 10) {
            builder.append("0" + seconds);
        } else {
            builder.append(seconds);
        }
        holder.durationView.setText(builder.toString());

        return convertView;
    }

    final class CutVideoViewHolder {
        LowMemImageView thumbnailView;
        TextView durationView;
    }
}
