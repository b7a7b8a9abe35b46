/*
 * Supplies one tag view per VideoTopicInfo to an AdapterView. setTopics fills or replaces the
 * backing list, and getView inflates a fresh tag_item_layout on each call, writing the topic name
 * and a background that VideoTopicUtil picks from that name.
 */
package com.cmcm.user.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.torrovex.cmvideo.chat.util.VideoTopicUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowTagAdapter extends BaseAdapter{
    private List<VideoTopicInfo> topics = new ArrayList<>();
    private Context context;
    public FlowTagAdapter(Context context){
        this.context = context;
    }
    /**
     * When clear is false the new topics are added after the existing ones, so passing the same
     * list twice lists each topic twice. The adapter does not notify its view here, so callers
     * must call notifyDataSetChanged.
     */
    public final void setTopics(List<VideoTopicInfo> list, boolean clear) {
        if (clear) {
            topics.clear();
        }
        topics.addAll(list);
    }
    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows a slot rather than a topic across
        // setTopics calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoTopicInfo topic = topics.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.tag_item_layout,null);
        TextView tv_tag_name = (TextView) view.findViewById(R.id.tag_txt);
        tv_tag_name.setText(topic.topicName);
        tv_tag_name.setBackground(VideoTopicUtil.getTopicColor(topic.topicName));
        return view;
    }
}
