/*
 * Lists short-video tags in a plain list and shows each tag's title, with its leading # signs
 * removed, beside its count. Recycled rows are reused through a holder stored in each row's tag.
 */
package com.cmcm.cmlive.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.shortvideo.ShortTagListMessage.ShortTagInfo;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class ShortPushTagAdapter extends BaseAdapter {

    /**
     * Public, and read directly by getCount and getView, so callers that change it must notify the
     * adapter.
     */
    public List<ShortTagInfo> tags = new ArrayList<ShortTagInfo>();

    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    public ShortPushTagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            // Rows are inflated with the application instance rather than the adapter's context,
            // and with no parent.
            convertView = LayoutInflater.from(BloodEyeApplication.getInstance())
                    .inflate(R.layout.publish_tag_list, null);
            holder = new TagViewHolder();
            holder.tagText = (TextView) convertView.findViewById(R.id.video_tag);
            holder.shotCountText = (TextView) convertView.findViewById(R.id.video_shot_num);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        final ShortTagInfo tag = tags.get(position);
        String title = tag.title;
        // Removes every leading #, so "##travel" becomes "travel". replaceFirst takes a regex, in
        // which # is a literal. A title made only of # signs ends up empty.
        while (title.startsWith("#")) {
            title = title.replaceFirst("#", "");
        }

        holder.tagText.setText(title);
        holder.shotCountText.setText(tag.num);
        return convertView;
    }

    final class TagViewHolder {
        TextView tagText;
        TextView shotCountText;
    }
}
