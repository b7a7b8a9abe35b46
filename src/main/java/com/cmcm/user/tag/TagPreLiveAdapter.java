/*
 * Keeps a list of tags to pick before a live stream starts and shows them in a ListView, coloring
 * the part of each name that matches a typed query. The constructor fills allTags from
 * TagManager's current list or by parsing the cloud-configured intro, then copies them into
 * displayedTags, the list every adapter method reads. filterTags narrows displayedTags to matching
 * tags, while hasMatchingTag only tests for a match and changes nothing. getView stores each
 * TagInfo on the row's views so that onClick can hand it to itemClickListener.
 */
package com.cmcm.user.tag;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TagPreLiveAdapter extends BaseAdapter implements View.OnClickListener {
    public OnItemClick itemClickListener;
    /**
     * Backs getCount, getItem and getView; filterTags replaces its contents with filteredTags.
     */
    public List<TagInfo> displayedTags = new ArrayList();
    public List<TagInfo> filteredTags = new ArrayList();
    public List<TagInfo> allTags = new ArrayList();
    public boolean isSelectable = false;
    /**
     * Last string passed to filterTags; getView colors a match only while this is non-empty.
     */
    public String query = "";
    private Handler handler;
    /**
     * Query without its first character; getView searches each name for it.
     */
    private String highlightText = "";
    private Context context;
    /**
     * 1 copies the tags TagManager already holds; any other value parses them from cloud config.
     */
    private int mode;

    public TagPreLiveAdapter(Context context, Handler handler, int mode) {
        this.context = context;
        this.handler = handler;
        this.mode = mode;
        if (this.mode == 1) {
            // Copied under TagManager's lock, as a reload clears and refills its list.
            synchronized (TagManager.getInstance()) {
                this.allTags = new ArrayList(TagManager.getInstance().getTags());
            }
            // The full copy is shown until filterTags first runs.
            this.displayedTags.addAll(this.allTags);
            if (this.itemClickListener != null && this.allTags != null) {
                this.allTags.size();
            }
            notifyDataSetChanged();
        } else {
            TagManager.getInstance();
            TagManager.TagCallBack callBack = new TagManager.TagCallBack() {
                @Override
                public final void onTagsLoaded(final List<TagInfo> list) {
                    // The list is applied in a Runnable posted to handler, so allTags and
                    // displayedTags change on the handler's thread after the constructor returns,
                    // not during the call below.
                    TagPreLiveAdapter.this.handler.post(new Runnable() {
                        public final void run() {
                            // allTags keeps the passed list itself rather than a copy.
                            TagPreLiveAdapter.this.allTags = list;
                            // Appends rather than replaces, so rows already in displayedTags stay.
                            TagPreLiveAdapter.this.displayedTags.addAll(TagPreLiveAdapter.this.allTags);
                            if (TagPreLiveAdapter.this.itemClickListener != null) {
                                OnItemClick onItemClick = TagPreLiveAdapter.this.itemClickListener;
                                if (TagPreLiveAdapter.this.allTags != null) {
                                    TagPreLiveAdapter.this.allTags.size();
                                }
                            }
                            TagPreLiveAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            };
            String prepareIntro = CloudConfigDefine.getPrepareIntro();
            // Empty or missing config still goes through the callback with an empty list, leaving
            // the adapter with no rows.
            if (!TextUtils.isEmpty(prepareIntro)) {
                callBack.onTagsLoaded(TagManager.parseTags(prepareIntro));
            } else {
                callBack.onTagsLoaded(new ArrayList());
            }
        }
    }

    /**
     * Case-insensitive test of whether any tag name contains the query minus its first character,
     * skipping null tags and empty names; "#mu" becomes "mu" and matches "Music". An empty or null
     * query returns false.
     */
    public final boolean hasMatchingTag(String str) {
        boolean notEmpty = !TextUtils.isEmpty(str);
        if (notEmpty) {
            // str is non-empty here, so substring(1) cannot throw; a one-character query such as
            // "#" leaves "" and matches every tag with a non-empty name.
            String substring = str.substring(1);
            for (TagInfo tagInfo : this.allTags) {
                if (!(tagInfo == null || TextUtils.isEmpty(tagInfo.name))) {
                    new StringBuilder(" ").append(true);
                    LogUtils.log();
                    if (tagInfo.name.toLowerCase().contains(substring.toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getCount() {
        if (this.displayedTags != null) {
            return this.displayedTags.size();
        }
        return 0;
    }

    /**
     * Only a non-empty query rebuilds filteredTags, using the same leading-character drop as
     * hasMatchingTag. An empty query keeps the previous filteredTags and shows them again in
     * displayedTags. Returns the number of matches.
     */
    public final int filterTags(String str) {
        this.query = str;
        if (!TextUtils.isEmpty(str) && TextUtils.equals(this.query, str)) {
            // Example: "#ro" gives "ro", keeping "Rock" and "Retro"; a lone "#" gives "" and keeps
            // every tag.
            this.highlightText = str.substring(1);
            this.filteredTags.clear();
            // Scans allTags rather than displayedTags, so each query filters the full set instead
            // of narrowing the previous result.
            int size = this.allTags.size();
            for (int i = 0; i < size; i++) {
                TagInfo tagInfo = this.allTags.get(i);
                if (tagInfo.name.toLowerCase().contains(this.highlightText.toLowerCase())) {
                    this.filteredTags.add(tagInfo);
                }
            }
        }
        // Runs in both branches, so after any call the rows shown equal filteredTags.
        this.displayedTags.clear();
        this.displayedTags.addAll(this.filteredTags);
        notifyDataSetChanged();
        return this.filteredTags.size();
    }

    public Object getItem(int i) {
        return this.displayedTags.get(i);
    }

    public long getItemId(int i) {
        // Ids come from TagInfo.hashCode, so they are only as stable as that method.
        return (long) this.displayedTags.get(i).hashCode();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        TagInfo tagInfo = this.displayedTags.get(i);
        View convertView = view;
        if (convertView == null) {
            // New rows inflate the layout and register this adapter on both clickable views;
            // recycled rows reuse the ViewHolder stored in their tag.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.tag_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.wrapper = convertView.findViewById(R.id.tag_content_wrapper);
            viewHolder.wrapper.setOnClickListener(this);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tag_content);
            viewHolder.contentView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!(viewHolder == null || tagInfo == null)) {
            // Both clickable views carry the TagInfo, so dispatchItemClick can read it whichever
            // one is tapped.
            viewHolder.wrapper.setTag(tagInfo);
            viewHolder.contentView.setTag(tagInfo);
            TextView textView = viewHolder.contentView;
            String str = tagInfo.name;
            // Both sides are lowercased so the position agrees with filterTags' case-insensitive
            // match; -1 means no match.
            int indexOf = str.toLowerCase().indexOf(this.highlightText.toLowerCase());
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            // The first character of every name is colored regardless of the query; flag 33 is
            // SPAN_EXCLUSIVE_INCLUSIVE.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF42FF")), 0, 1, 33);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFF42FF"));
            // Example: name "Rock" with highlightText "oc" gives indexOf 1 and colors indexes 1 to
            // 2. An empty query skips this even if highlightText still holds an older value.
            if (!TextUtils.isEmpty(this.query) && indexOf != -1) {
                spannableStringBuilder.setSpan(foregroundColorSpan, indexOf, this.highlightText.length() + indexOf, 33);
            }
            textView.setText(spannableStringBuilder);
        }
        return convertView;
    }

    /**
     * Taps on either the text view or its wrapper go to the same dispatch with the same TagInfo.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tag_content) {
            dispatchItemClick(view);
            return;
        }
        if (id == R.id.tag_content_wrapper) {
            dispatchItemClick(view);
        }
    }

    private void dispatchItemClick(View view) {
        if (view != null) {
            Object tag = view.getTag();
            // A view without a TagInfo tag, or a missing listener, makes the tap do nothing.
            if (tag != null && (tag instanceof TagInfo)) {
                TagInfo tagInfo = (TagInfo) tag;
                if (this.itemClickListener != null) {
                    this.itemClickListener.onTagClick(tagInfo);
                }
            }
        }
    }

    /**
     * Receives the TagInfo of a tapped row.
     */
    public interface OnItemClick {
        void onTagClick(TagInfo tagInfo);
    }

    public static class ViewHolder {
        TextView contentView;
        View wrapper;
    }
}
