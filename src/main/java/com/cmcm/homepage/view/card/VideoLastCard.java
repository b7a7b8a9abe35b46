/*
 * Footer card that shows the list's load state (no more items, connection error or loading) for
 * both the RecyclerView path (bindViewHolder) and the list-view path (createItemView). Both paths
 * read the public loadState field, so callers must set it before the footer is rebound. In a
 * staggered grid, bindViewHolder makes the footer span every column, and some data keys hide or
 * collapse the footer entirely.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.login.presenter.util.StringUtil;

/**
 * 加载更多 VideoLastCard
 */
public class VideoLastCard extends BaseCard {

    /**
     * loadState is compared against these values: in bindViewHolder any other value hides the
     * footer, and in createItemView it shows the loading text.
     */
    public static int STATE_LOADING = 0;
    public static int STATE_END = 1;
    public static int STATE_ERROR = 2;
    /**
     * Starts as STATE_END, so a footer bound before any state change reads as end of list.
     */
    public int loadState = STATE_END;

    VideoLastCard() {}

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String dataKey) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_video_info_lat_loadmore, parent, false);
        convertView.setTag(R.id.card_id, this);
        return new VideoLastCardHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String dataKey) {
        if (viewHolder == null || viewHolder.itemView == null){
            return;
        }

        if (context == null) {
            return;
        }

        // With a staggered grid, a full-span footer stretches across every column instead of
        // sitting in one.
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        View itemView = viewHolder.itemView;

        // When StringUtil.isTag matches dataKey with 67, the footer is hidden and nothing else is
        // bound.
        if (StringUtil.isTag(dataKey, 67)) {
            itemView.setVisibility(View.GONE);
            return;
        }

        // The holder caches no views, so both children are looked up again on every bind.
        TextView stateText = (TextView) itemView.findViewById(R.id.txt_loading_state);
        LinearLayout loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.img_load_more);

        if (loadState == STATE_END){
            itemView.setVisibility(View.VISIBLE);
            stateText.setText(R.string.video_list_end_no_more);
            loadMoreLayout.setVisibility(View.GONE);
        } else if (loadState == STATE_ERROR){
            itemView.setVisibility(View.VISIBLE);
            stateText.setText(R.string.tips_connection_error);
            loadMoreLayout.setVisibility(View.GONE);
            itemView.setVisibility(View.VISIBLE);
        } else if (loadState == STATE_LOADING) {
            itemView.setVisibility(View.VISIBLE);
            stateText.setText("");
            loadMoreLayout.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public static class VideoLastCardHolder extends RecyclerView.ViewHolder {

        public VideoLastCardHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public View createItemView(int posistion, View convertView, String dataKey, Context context) {
        // A convertView is reused only if the tag it stored under the layout id equals dataKey;
        // for example, a view tagged "3" offered for dataKey "5" is discarded and a fresh one
        // inflated and tagged.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_video_info_lat_loadmore, null);
            convertView.setTag(R.layout.item_video_info_lat_loadmore, dataKey);
        } else {
            final Object cacheKey = convertView.getTag(R.layout.item_video_info_lat_loadmore);
            if (cacheKey == null || !(cacheKey instanceof String)
                    || !TextUtils.equals(dataKey, (String) cacheKey)) {
                convertView = View.inflate(context, R.layout.item_video_info_lat_loadmore, null);
                convertView.setTag(R.layout.item_video_info_lat_loadmore, dataKey);
            }
        }
        // Because of the checks above, this always equals dataKey.
        String type = (String) convertView.getTag(R.layout.item_video_info_lat_loadmore);
        TextView textView = (TextView) convertView.findViewById(R.id.txt_loading_state);

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.img_load_more);
        textView.setVisibility(View.VISIBLE);
        // Size is reset on every call because the end-state branch for key "10" shrinks the view
        // to 0 by 1, and a reused view would otherwise keep that size.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (loadState == STATE_END){
            textView.setText(R.string.video_list_end_no_more);
            // For key "10" the end state collapses the footer to a 0 by 1 invisible view instead
            // of showing the end text.
            if (TextUtils.equals(type, "10")) {
                textView.setVisibility(View.INVISIBLE);
                convertView.setLayoutParams(new AbsListView.LayoutParams(0, 1));
                convertView.setVisibility(View.INVISIBLE);
            }
            linearLayout.setVisibility(View.INVISIBLE);
        } else if (loadState == STATE_ERROR) {
            textView.setText(R.string.tips_connection_error);
            linearLayout.setVisibility(View.INVISIBLE);
            convertView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(R.string.video_list_end_loading);
            linearLayout.setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
