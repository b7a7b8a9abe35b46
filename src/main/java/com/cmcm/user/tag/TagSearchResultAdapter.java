/*
 * Shows the videos found for a tag search as list rows, reading card data from HomePageDataMgr
 * under the URL-encoded keyword on every adapter call instead of holding its own copy. Each card
 * maps to one of three row types: a selected card becomes a load-more footer whose text follows
 * loadState, a card whose first video is idle gets the live layout, and any other card gets the
 * replay layout. bindVideoItem fills a row from the card's first video and reports taps to the
 * inherited listener with a captured thumbnail. Hashtags in a title become clickable spans that
 * start a new tag search unless they equal the current keyword.
 */
package com.cmcm.user.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsVideoListAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.LiveFlashTextView;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TagSearchResultAdapter extends AbsVideoListAdapter implements HomePageDataMgr.DataChanged {
    /**
     * Handed on to SearchTagAct when a hashtag in a title opens another search.
     */
    VideoListDownloadWrapper downloadWrapper;
    /**
     * Footer state read by getView: 1 shows the end-of-list text, 2 the connection-error text, any
     * other value the loading text with its image.
     */
    int loadState = 0;
    HomePageDataMgr dataManager;
    /**
     * Key under which dataManager holds this search's cards.
     */
    String encodedKeyword = "";
    private Context context;
    private String keyword;

    /**
     * The keyword is encoded as UTF-8 form data before use as a key; "pop music" becomes
     * "pop+music".
     */
    public TagSearchResultAdapter(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
        this.dataManager = HomePageDataMgr.getInstance();
        try {
            this.encodedKeyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.encodedKeyword = "";
        }
    }

    /**
     * Counts cards whose first video is idle, the same test getItemViewType uses for type 0; cards
     * with no videos are not counted.
     */
    public final int countLiveCards() {
        ArrayList cards = this.dataManager.getCards(HomePageDataMgr.DataType.HOME_PAGE, this.encodedKeyword);
        int i = 0;
        for (int i2 = 0; i2 < cards.size(); i2++) {
            if (((CardDataBO) cards.get(i2)).videos.size() > 0 && ((CardDataBO) cards.get(i2)).videos.get(0).isStatusIdle()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Must match the three values getItemViewType returns, so ListView recycles a view only into
     * rows of the same layout.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * selected is checked first, so a selected card is a footer even when it holds an idle video.
     * An unselected card with an empty video list returns 1.
     */
    public int getItemViewType(int i) {
        CardDataBO cardDataBO = (CardDataBO) this.dataManager.getCards(HomePageDataMgr.DataType.HOME_PAGE, this.encodedKeyword).get(i);
        if (cardDataBO.selected) {
            return 2;
        }
        if (cardDataBO.videos.size() <= 0 || !cardDataBO.videos.get(0).isStatusIdle()) {
            return 1;
        }
        return 0;
    }

    /**
     * Re-reads the card list on every call, so the count follows dataManager; a null list counts
     * as zero.
     */
    public int getCount() {
        ArrayList cards = this.dataManager.getCards(HomePageDataMgr.DataType.HOME_PAGE, this.encodedKeyword);
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    /**
     * Items are not exposed; getView looks cards up by position instead.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        CardDataBO cardDataBO = (CardDataBO) this.dataManager.getCards(HomePageDataMgr.DataType.HOME_PAGE, this.encodedKeyword).get(i);
        // A recycled view is reused as is; its layout already matches itemViewType because
        // recycling is kept per view type.
        View inflate = view == null ? itemViewType == 2 ? View.inflate(this.context, R.layout.item_video_info_lat_loadmore, null) : itemViewType == 0 ? View.inflate(this.context, R.layout.new_item_video_info, null) : View.inflate(this.context, R.layout.item_video_info_replay, null) : view;
        if (itemViewType == 2) {
            TextView textView = (TextView) inflate.findViewById(R.id.txt_loading_state);
            View loadMoreImage = inflate.findViewById(R.id.img_load_more);
            // Example: loadState 2 shows the connection-error text and hides the load-more image.
            if (this.loadState == 1) {
                textView.setText(R.string.video_list_end_no_more);
                loadMoreImage.setVisibility(View.GONE);
            } else if (this.loadState == 2) {
                textView.setText(R.string.tips_connection_error);
                loadMoreImage.setVisibility(View.GONE);
            } else {
                textView.setText(R.string.video_list_end_loading);
                loadMoreImage.setVisibility(View.VISIBLE);
            }
        } else if (itemViewType == 0) {
            if (cardDataBO.videos.size() > 0) {
                bindVideoItem(inflate, cardDataBO.videos.get(0), i);
            }
        } else if (cardDataBO.videos.size() > 0) {
            // The replay layout nests the item under item_left, so binding starts from that child
            // rather than the row root.
            bindVideoItem(inflate.findViewById(R.id.item_left), cardDataBO.videos.get(0), i);
        }
        return inflate;
    }

    /**
     * Binds one video into a row: name with an optional rank badge, title with clickable hashtags,
     * top icon, address, live or replay styling, thumbnail and the row click. The position is
     * passed to the image loader and to the listener.
     */
    private void bindVideoItem(View view, final VideoDataInfo videoDataInfo, final int i) {
        TextView textView = (TextView) view.findViewById(R.id.txt_user_id);
        final LiveFlashTextView liveFlashTextView = (LiveFlashTextView) view.findViewById(R.id.img_status_online);
        ImageView imageView = (ImageView) view.findViewById(R.id.top_icon);
        final ListAnimImageView listAnimImageView = (ListAnimImageView) view.findViewById(R.id.img_video_shot);
        TextView textView2 = (TextView) view.findViewById(R.id.txt_replay_num);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.eye_icon);
        View watchCountContainer = view.findViewById(R.id.watch_count_container);
        View itemSpace = view.findViewById(R.id.item_space);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.video_address_ll);
        TextView textView3 = (TextView) view.findViewById(R.id.txt_replay_address);
        // The first row has no leading gap; every later row shows item_space.
        itemSpace.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        String str = videoDataInfo.uname;
        // The "verified " prefix is room for the badge and is shown only when the rank check
        // passes.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("verified " + str);
        if (AccountInfo.isHighRank(videoDataInfo.isVerified)) {
            // The span over 0 to 8 swaps exactly the word "verified" for the badge, aligned to the
            // baseline (1), leaving the space before the name; flag 17 keeps the span from
            // growing. uname "abc" shows as badge, space, "abc".
            spannableStringBuilder.setSpan(new ImageSpan(this.context, AccountInfo.getBadgeIcon(videoDataInfo.isVerified), 1), 0, 8, 17);
            textView.setText(spannableStringBuilder);
        } else {
            textView.setText(str);
        }
        TextView textView4 = (TextView) view.findViewById(R.id.bottom_summary);
        textView4.setVisibility(View.VISIBLE);
        // Visibility is reset to VISIBLE first because a recycled row may have hidden the summary
        // for an earlier video.
        if (TextUtils.isEmpty(videoDataInfo.title)) {
            textView4.setVisibility(View.GONE);
        } else if (videoDataInfo.title.contains("#")) {
            textView4.setText(buildHighlightedSummary(videoDataInfo.title));
            // LinkMovementMethod is what lets the ClickableSpans in the summary receive taps.
            textView4.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView4.setText(videoDataInfo.title);
        }
        if (videoDataInfo.isTop()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(videoDataInfo.addr)) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            textView3.setText(videoDataInfo.addr);
        }
        // Idle status gets the live styling; text, colors, backgrounds and icons are set in both
        // branches so a recycled row does not keep them from its previous video.
        if (videoDataInfo.isStatusIdle()) {
            liveFlashTextView.setTextColor(-1);
            liveFlashTextView.setText(R.string.video_live_flag);
            liveFlashTextView.setBackgroundResource(R.drawable.video_live_tag);
            watchCountContainer.setBackgroundResource(R.drawable.video_live_count);
            textView2.setText(new StringBuilder().append(videoDataInfo.watchNumber).toString());
            textView2.setTextColor(this.context.getResources().getColor(R.color.live_watch_count_color));
            imageView2.setImageResource(R.drawable.video_watch_live);
        } else {
            liveFlashTextView.setFlashed(false);
            liveFlashTextView.setTextColor(Color.rgb(51, 51, 51));
            liveFlashTextView.setText(R.string.video_replay_flag);
            liveFlashTextView.setBackgroundResource(R.drawable.video_replay_tag);
            watchCountContainer.setBackgroundResource(R.drawable.video_replay_count);
            textView2.setText(new StringBuilder().append(videoDataInfo.watchNumber).toString());
            textView2.setTextColor(this.context.getResources().getColor(R.color.replay_watch_count_color));
            imageView2.setImageResource(R.drawable.video_watch_icon);
        }
        ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
        // The thumbnail URL comes from BaseCard.getVideoTitle, and kind carries the row position.
        urlData.url = BaseCard.getVideoTitle(videoDataInfo);
        urlData.kind = i;
        listAnimImageView.loadImage(urlData, null);
        view.setTag(videoDataInfo);
        // The bitmap is captured when the row is tapped, not when it is bound; the tap is dropped
        // when no listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bitmap bitmap = listAnimImageView.getCapture();
                if (TagSearchResultAdapter.this.listener != null) {
                    TagSearchResultAdapter.this.listener.onVideoSelected(videoDataInfo, bitmap, i);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Item clicks are handled by the listeners set on each item view.
    }

    /**
     * Returns the title with each tag found by TagManager.extractTags made bold and clickable.
     * Every span shares one listener, which learns which tag was tapped from the view tag that
     * TagClickSpan sets just before calling it.
     */
    private SpannableString buildHighlightedSummary(String str) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                TagInfo tagInfo = new TagInfo();
                tagInfo.id = "";
                tagInfo.name = (String) view.getTag();
                // The TagInfo is built from the tapped name alone, with an empty id and index -1.
                tagInfo.index = -1;
                if (!TextUtils.isEmpty(tagInfo.name)) {
                    // Tapping the tag already being searched, ignoring case, only shows a toast
                    // instead of opening the same search again.
                    if (TagSearchResultAdapter.this.keyword.equalsIgnoreCase(tagInfo.name)) {
                        ToastUtils.showResId(TagSearchResultAdapter.this.context, R.string.tag_same_tip, 0);
                    } else {
                        SearchTagAct.launch(TagSearchResultAdapter.this.context, tagInfo, 6, TagSearchResultAdapter.this.downloadWrapper);
                    }
                }
            }
        };
        SpannableString spannableString = new SpannableString(str);
        List extractTags = TagManager.extractTags(str);
        for (int i = 0; i < extractTags.size(); i++) {
            TagBean tagBean = (TagBean) extractTags.get(i);
            // The span runs to end + 1, so end is taken as the index of the tag's last character;
            // a tag with start 5 and end 9 covers indexes 5 to 9. Flag 33 is
            // SPAN_EXCLUSIVE_INCLUSIVE.
            spannableString.setSpan(new TagClickSpan(clickListener, tagBean.tagName), tagBean.start, tagBean.end + 1, 33);
            // Style 1 is Typeface.BOLD.
            spannableString.setSpan(new StyleSpan(1), tagBean.start, tagBean.end + 1, 33);
        }
        return spannableString;
    }

    /**
     * Called through HomePageDataMgr.DataChanged; the next getCount and getView re-read the card
     * list.
     */
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Clickable span that hands its tag name to a shared listener through the clicked view's tag.
     */
    final class TagClickSpan extends ClickableSpan {
        private final View.OnClickListener listener;
        private String tagName;

        public TagClickSpan(View.OnClickListener onClickListener, String str) {
            this.listener = onClickListener;
            this.tagName = str;
        }

        /**
         * White text with no underline and a transparent background, in place of the default link
         * color and underline.
         */
        public final void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(-1);
            textPaint.setUnderlineText(false);
            textPaint.bgColor = 0;
        }

        public final void onClick(View view) {
            if (this.listener != null) {
                // The listener reads the tag name from this view tag, so it must be set before the
                // listener is called.
                view.setTag(this.tagName);
                this.listener.onClick(view);
            }
        }
    }
}
