/*
 * Shows TopicVideoInfo entries from the public topics list as square tiles, each with a cover
 * image and the topic name. A click opens the topic through CalvaTraClient's liveInterface and
 * then reports a topic page action. Clicks are throttled by a single lastClickTime field shared by
 * all tiles.
 */
package com.cmcm.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.view.FrescoImageWarpper;

import java.util.ArrayList;

public class SearchTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * At construction, sizes each tile to the outer class's itemWidth by itemHeight.
     */
    static final class TopicViewHolder extends RecyclerView.ViewHolder {

        private final FrescoImageWarpper coverView;
        private final TextView nameView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            coverView = (FrescoImageWarpper) itemView.findViewById(R.id.cover_img);
            nameView = (TextView) itemView.findViewById(R.id.topic_name_tv);

            int w = itemWidth;
            int h = itemHeight;

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = w;
            lp.height = h;
            itemView.setLayoutParams(lp);

        }
    }

    /**
     * 108dp is converted to pixels once, when the class loads; the height reuses it, so tiles are
     * square.
     */
    public static final int itemWidth = DimenUtils.dpToPx(108.0F);
    public static final int itemHeight = itemWidth;

    /**
     * Starts as an empty list. getItemCount calls size on it directly, so it must stay non-null if
     * replaced.
     */
    public ArrayList<TopicVideoInfo> topics = new ArrayList<>();
    private Context context;
    private long lastClickTime;

    public SearchTopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_search_topic, parent, false);
        TopicViewHolder viewHolder = new TopicViewHolder(root);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof TopicViewHolder)) {
            return;
        }
        if (topics == null || position >= topics.size()) {
            return;
        }
        TopicViewHolder viewHolder = (TopicViewHolder)holder;
        final TopicVideoInfo topic = topics.get(position);
        // For a null entry, binding and the click listener are skipped.
        if (topic != null) {
            viewHolder.coverView.displayImage(topic.img, 0, null);
            // The name is shown after passing through TopicUtil.addHashPrefix.
            viewHolder.nameView.setText(TopicUtil.addHashPrefix(topic.topicName));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is dropped when CommonsSDK.isRecentTime accepts the last click time;
                    // otherwise the time is recorded before the topic opens.
                    if (CommonsSDK.isRecentTime(lastClickTime)) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    CalvaTraClient.getInstance().liveInterface.openTopic(context, topic.topicId, topic.topicName, (byte) 1);

                    TopicUtil.reportTopicPageAction(1, 102,
                            topic.topicId, "0", 0, 0, "0");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
