/*
 * Renders the topic list for TopicItemListActivity from a mixed items list: String entries become
 * a header banner (view type 1) and other entries topic rows (type 2). TopicVideoInfo rows show a
 * cover, the topic name via TopicUtil.addHashPrefix, a description, a live count and up to three
 * overlapping avatars. Tapping a row opens TopicDetailActivity and reports the action. The
 * activity fills items directly and calls notifyDataSetChanged.
 */
package com.cmcm.user.topic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.cmcm.user.topic.activity.TopicItemListActivity;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class TopicItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled by the activity. Entries that are neither String nor TopicVideoInfo get a row holder
     * but stay unbound.
     */
    public List<Object> items = new ArrayList<>();

    Context context;

    public TopicItemListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 inflates the header; every other value, including the base type for
        // out-of-range positions, inflates a topic row.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_topic_list_header, parent, false);
            return new HeaderViewHolder(rootView);
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_topic_list_item, parent, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions outside items are ignored.
        if (holder == null || position < 0 || position >= items.size()) {
            return;
        }

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            Object item = items.get(position);
            if (item != null && item instanceof String) {
                String url = (String) item;
                // An empty string falls back to TopicUtil's default header URL.
                if (!TextUtils.isEmpty(url)) {
                    headerViewHolder.headerImage.loadImage(url, R.drawable.topic_logo_default);
                } else {
                    headerViewHolder.headerImage.loadImage(TopicUtil.getDefaultHeaderUrl(), R.drawable.topic_logo_default);
                }
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            Object item = items.get(position);
            if (item != null && item instanceof TopicVideoInfo) {
                final TopicVideoInfo topicVideoInfo = (TopicVideoInfo) item;
                itemViewHolder.coverImage.displayImage(topicVideoInfo.img, R.drawable.topic_logo_default, null);

                String desc = TextUtils.isEmpty(topicVideoInfo.desc) ? "" : topicVideoInfo.desc;

                itemViewHolder.titleView.setText(TopicUtil.addHashPrefix(topicVideoInfo.topicName));
                itemViewHolder.descView.setText(desc);

                // A count of 0 clears the text instead of leaving a recycled row's value.
                if (topicVideoInfo.num != 0) {
                    itemViewHolder.liveNumView.setText(BloodEyeApplication.getInstance().getString(R.string.topic_live_num, topicVideoInfo.num));
                } else {
                    itemViewHolder.liveNumView.setText("");
                }

                // show at most three overlapping avatars
                List<String> userFaceList = topicVideoInfo.smallCovers;
                int count = 3;
                // For example, five covers give three avatars and two covers give two.
                if (userFaceList.size() < 3) {
                    count = userFaceList.size();
                }
                // Holders are recycled, so clearing first keeps the previous row's avatars from
                // piling up.
                itemViewHolder.liveUserLayout.removeAllViews();
                for (int i = 0; i < count; i++) {
                    RoundImageView roundImageView = new RoundImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtils.dp2px(26.0F), DimenUtils.dp2px(26.0F));
                    if (i != 0) {
                        // Every avatar is 26dp square, and each one after the first is pulled 9dp
                        // under its predecessor, so three avatars span 26+17+17 = 60dp.
                        layoutParams.setMarginStart(-DimenUtils.dp2px(9.0F));
                    }
                    roundImageView.setLayoutParams(layoutParams);
                    roundImageView.setBorder(1, Color.parseColor("#FFFFFFFF"));

                    roundImageView.loadImage(userFaceList.get(i), R.drawable.default_icon);
                    itemViewHolder.liveUserLayout.addView(roundImageView);
                }


                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TopicDetailActivity.startWithPageType(context, topicVideoInfo.topicId, topicVideoInfo.topicName, (byte) 3);
                        // The cast requires the adapter to be built with a TopicItemListActivity
                        // context; any other context throws ClassCastException on tap.
                        TopicUtil.reportTopicPageAction(3, 303, topicVideoInfo.topicId, "0", 0, ((TopicItemListActivity) context).onClose(), "0");
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            if (items.get(position) instanceof String) {
                return 1;
            }
            return 2;
        }
        // Positions outside items fall back to the base type, which onCreateViewHolder treats as a
        // topic row.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final LowMemImageView headerImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerImage = (LowMemImageView) itemView.findViewById(R.id.topic_header_img);
        }
    }


    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ServerFrescoImage coverImage;
        private final TextView titleView;
        private final TextView descView;
        private final TextView liveNumView;
        private final LinearLayout liveUserLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = (ServerFrescoImage) itemView.findViewById(R.id.topic_img);
            titleView = (TextView) itemView.findViewById(R.id.topic_title);
            descView = (TextView) itemView.findViewById(R.id.topic_desc);
            liveNumView = (TextView) itemView.findViewById(R.id.topic_living_num);
            liveUserLayout = (LinearLayout) itemView.findViewById(R.id.topic_living_user_layout);
        }
    }
}
