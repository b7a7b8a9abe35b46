/*
 * Binds a list of cards into square tiles in a RecyclerView, each showing only the first video of
 * its card: a screenshot, a badge image, the user name, a watch count and an optional title.
 * Tapping a tile opens the video player and, when topicInfo is set, reports a click statistic
 * whose codes depend on sourceType. The holder forces every tile to 160dp by 160dp. The public
 * fields sourceType and topicInfo are read when a tile is clicked, not when it is bound, so the
 * values current at click time are used.
 */
package com.cmcm.user.topic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.PageShowListener;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;

import java.util.ArrayList;

public class TopicVideoHorizontalScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One tile per card; getItemCount returns this list's size, and only element 0 of each card's
     * videos is displayed.
     */
    public ArrayList<CardDataBO> cardList = new ArrayList<>();
    /**
     * A value of 62 selects report codes 4/403 on click, and any other value selects 2/206/201;
     * the value is also passed to the player launch.
     */
    public int sourceType; // 页面来源，区别统计的页面值
    /**
     * The default always reports the page as showing, so screenshots load as visible; if this
     * field is set to null, binding also treats the page as visible.
     */
    public PageShowListener pageShowListener = new PageShowListener() {
        @Override
        public final boolean isPageShowing() {
            return true;
        }
    };
    public TopicVideoInfo topicInfo;
    /**
     * Used both to inflate item layouts and as the context for launching the player.
     */
    Context context;

    public TopicVideoHorizontalScrollAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_topic_video, parent, false);
        TopicVideoViewHolder holder = new TopicVideoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and foreign holder types are left unbound, so a recycled view
        // keeps whatever it showed before.
        if (holder == null || !(holder instanceof TopicVideoViewHolder) || cardList == null
                || position >= cardList.size()) {
            return;
        }

        final TopicVideoViewHolder viewHolder = (TopicVideoViewHolder) holder;

        CardDataBO bo = cardList.get(position);

        // A card with an empty video list gives null here, and the tile is then left untouched.
        final VideoDataInfo info = bo.videos.size() > 0 ? bo.videos.get(0) : null;

        if (info != null) {

            viewHolder.videoShotView.setRetryAfterFailed(true);
            ListAnimImageView.UrlData data = new ListAnimImageView.UrlData();
            // The image URL comes from BaseCard.getVideoTitle, and kind is the 1-based position,
            // e.g. position 0 gives kind 1; startTime stamps when the load began.
            data.url = BaseCard.getVideoTitle(info);
            data.kind = position + 1;
            data.startTime = System.currentTimeMillis();

            viewHolder.videoShotView.setIsVisibleToUser(pageShowListener != null ? pageShowListener
                    .isPageShowing() : true);
            viewHolder.videoShotView.loadImage(data, null);

            final String imageUrl = info.wornBadgeDefault;
            // The badge is shown only when a non-null bitmap arrives for the same URL that was
            // requested; a null bitmap, a different URL or a failed load hides it.
            CommonsSDK.loadImage(imageUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public final void onLoaded(String url, View v, Bitmap b) {
                    if (b != null && url.equals(imageUrl)) {
                        viewHolder.verifyImage.setVisibility(View.VISIBLE);
                        viewHolder.verifyImage.setImageBitmap(b);
                    } else {
                        viewHolder.verifyImage.setVisibility(View.GONE);
                    }

                }

                @Override
                public final void onLoadFailed(String url, View v, FailReason failReason) {
                    viewHolder.verifyImage.setVisibility(View.GONE);
                }
            });

            viewHolder.userNameView.setText(info.uname);
            viewHolder.watchNumView.setVideoDataInfo(info);
            // A null or empty title hides the description line entirely instead of showing blank
            // text.
            if (TextUtils.isEmpty(info.title)) {
                viewHolder.descView.setVisibility(View.GONE);
            } else {
                viewHolder.descView.setVisibility(View.VISIBLE);
                viewHolder.descView.setText(info.title);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile's current screenshot capture is handed to the player, along with
                    // sourceType.
                    CMVideoPlayerFragment.launch(context, null, info, new VideoListDownloadWrapper(),
                            viewHolder.videoShotView.getCapture(), sourceType, null, -1, null, null, (byte) 0, (byte) 0);
                    if (topicInfo != null) {
                        int nType = 0;
                        int nSource = 0;
                        int nEnterType = 0;
                        // Example: sourceType 62 reports type 4, source 403, enter type 0; any
                        // other value, such as 61, reports type 2, source 206, enter type 201.
                        if (sourceType == 62) {
                            nType = 4;
                            nSource = 403;
                        } else {
                            nType = 2;
                            nSource = 206;
                            nEnterType = 201;
                        }
                        // 点击统计打点
                        TopicUtil.reportTopicPageAction(nType, nSource, topicInfo.topicId, info.vid,
                                nEnterType, 0, info.userId);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing.
        if (cardList == null) {
            return 0;
        }
        return cardList.size();
    }

    /**
     * Caches the tile's child views once per inflation and sizes the tile.
     */
    public static class TopicVideoViewHolder extends RecyclerView.ViewHolder {

        final ListAnimImageView videoShotView;
        final ImageView verifyImage;
        private final VideoWatchNumView watchNumView;
        private final TextView userNameView;
        private final TextView descView;
        // itemView 的宽高
        public static final int itemSize = DimenUtils.dpToPx(160.0F);

        public TopicVideoViewHolder(View itemView) {
            super(itemView);
            videoShotView = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);
            verifyImage = (ImageView) itemView.findViewById(R.id.verify_img);
            userNameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            descView = (TextView) itemView.findViewById(R.id.video_desc_tv);
            int width = itemSize;
            int height = itemSize;
            // If the view has no layout params, WRAP_CONTENT ones are created; in both cases width
            // and height are then overwritten with itemSize, so every tile is square no matter
            // what the layout XML says.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = width;
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);

        }
    }
}
