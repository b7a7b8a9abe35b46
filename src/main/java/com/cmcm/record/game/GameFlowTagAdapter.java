/*
 * Feeds a list of GameType tags to an AdapterView, one inflated text chip per tag. Each chip shows
 * the tag name on a background chosen from its typeId.
 */
package com.cmcm.record.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.VideoTopicUtil;

import java.util.ArrayList;
import java.util.List;

public class GameFlowTagAdapter extends BaseAdapter {

    private List<GameType> tags;
    private Context mContext;

    public GameFlowTagAdapter(Context context) {
        tags = new ArrayList<GameType>();
        mContext = context;
    }

    /**
     * Appends in order and keeps duplicates. The caller must refresh the AdapterView so new tags
     * show.
     */
    public final void addTags(List<GameType> list) {
        tags.addAll(list);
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
        // Ids are positions, so they are not stable if the list is ever reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameType tag = tags.get(position);
        // A new view is inflated on every call, and convertView is not reused.
        View tagView = LayoutInflater.from(mContext).inflate(R.layout.tag_item_layout, null);
        TextView txt = (TextView) tagView.findViewById(R.id.tag_txt);
        txt.setText(tag.name);
        txt.setBackground(VideoTopicUtil.getClassColor(tag.typeId));
        return tagView;
    }

}
