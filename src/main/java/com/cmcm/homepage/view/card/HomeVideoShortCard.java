/*
 * Binds one home-page feed item into a half-screen-wide grid cell, in one of two layouts chosen by
 * the feed's musicUrl value, "video" or "image". bindViewHolder looks the item up in
 * HomePageDataMgr by dataKey and position, sizes the cover from the screen width, loads images,
 * sets badge visibility and installs a click listener. Video clicks launch CMVideoPlayerFragment
 * with a source code picked by displayType, and image clicks go through the app's goto handling or
 * the CalvaTraClient delegate. Both kinds also notify videoCardListener, and any bind that passes
 * the range check ends with recordCardItem.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.OperationGotoAdapter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.GotoStaticUtil;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.FrescoImageWarpper;
import com.facebook.drawee.controller.ControllerListener;

public class HomeVideoShortCard extends BaseCard {
    public Activity activity;

    Context context;

    /**
     * Overwritten on every bind, so click listeners read the key from the most recent bind of this
     * card, not the key of the cell's own bind.
     */
    String dataKey;

    public VideoListDownloadWrapper downloadWrapper;
    /**
     * Selects the player source code on video click (4, 6, 7 and 8 map to 22, 34, 35 and 37) and
     * gates the feature and sample badges; other values launch nothing.
     */
    public int displayType = 4;
    public String sourceTag;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String str) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_home_short_video, viewGroup, false);
        // Keyed tag pointing back at the card; the holder separately stores itself as the unkeyed
        // tag, which bindViewHolder reads.
        inflate.setTag(R.id.card_id, this);
        return new HomeVideoShortCardHolder(inflate);
    }

    @Override
    public final View createItemView(int position, View convertView, String dataKey, Context context) {
        // Only the RecyclerView path builds views for this card.
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position, Context context, String dataKey) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        final HomeVideoShortCardHolder cardHolder;
        // With an empty list count is 0, so every position is rejected; otherwise the valid range
        // is 0 to count - 1.
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).size();
        if (position < 0 || position > count - 1) {
            return;
        }
        this.dataKey = dataKey;
        CardDataBO item = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        View itemView = holder.itemView;

        // Fires on every bind that passes the range check, before any view is filled.
        if (videoCardListener != null) {
            videoCardListener.onCardVideoClick(item, position);
        }

        cardData = item;
        this.context = context;
        final FeedBO feed = (FeedBO) item.data;
        // A String switch throws NullPointerException on a null musicUrl; values other than
        // "video" and "image" bind nothing and only reach recordCardItem.
        switch (feed.musicUrl) {
            case "video":
                cardHolder = (HomeVideoShortCardHolder) itemView.getTag();
                cardHolder.likeLayout.setVisibility(View.VISIBLE);
                // Height-to-width ratio of the video, or 1.3 when either dimension is 0; e.g.
                // 720x1280 gives 1280 / 720 = 1.78.
                float f = feed.width != 0 && feed.height != 0 ? (feed.height * 1.0f) / feed.width : 1.3f;
                ViewGroup.LayoutParams layoutParams = cardHolder.coverImage.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Ratios close to or above 1.33 are drawn at 1.33
                float ratio = 1.33f;
                // With f = 1.78, 1.33 - 1.78 is negative, so the ratio stays 1.33; f = 1.3 gives
                // 0.03 > 0.01, so 1.3 is kept; f = 1.0 is kept as 1.0.
                if (1.33f - f <= 0.01d) {
                    String.format("configVideo: ");
                } else {
                    ratio = f;
                }
                // Cell width is half the screen width less 2dp, plus 0.5; if that half is 537, the
                // value is 537.5, and a ratio of 1.3 gives (int) 698.75 = 698.
                layoutParams.height = (int) (((DimenUtils.getScreenWidth() - DimenUtils.dp2px(2.0f)) / 2 + 0.5f) * ratio);
                cardHolder.coverImage.setLayoutParams(layoutParams);
                final String thumbUrl = feed.getPlayUrl();
                // The cache is enabled before loading so the click handler can hand the rendered
                // cover bitmap to the player.
                cardHolder.coverImage.setDrawingCacheEnabled(true);
                cardHolder.coverImage.setIsVisibleToUser(isPageShown());
                cardHolder.coverImage.displayImage(Uri.parse(thumbUrl), new ControllerListener() {

                    // Set in onSubmit, so the reported length is the time from request submission
                    // to the final image or the failure.
                    long startTime = 0;

                    @Override
                    public final void onSubmit(String str, Object obj) {
                        startTime = System.currentTimeMillis();
                    }

                    @Override
                    public final void onFinalImageSet(String str, Object obj, Animatable animatable) {
                        long currentTimeMillis;
                        currentTimeMillis = System.currentTimeMillis() - startTime;
                        BaseTracer tracer = new BaseTracerImpl("kewl_video_photoloading")
                                .setString("videoid", feed.feedId);
                        tracer.setInt("psize", 0);
                        tracer.put("length", currentTimeMillis)
                                .setBoolean("success", true).report();
                        // The drawing cache is dropped 100 ms after the final image is set,
                        // through the card's handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                cardHolder.coverImage.destroyDrawingCache();
                            }
                        },100);
                    }

                    @Override
                    public final void onRelease(String str) {
                    }

                    @Override
                    public final void onIntermediateImageSet(String str, Object obj) {
                    }

                    @Override
                    public final void onFailure(String str, Throwable th) {
                        long currentTimeMillis = System.currentTimeMillis() - startTime;

                        BaseTracer tracer = new BaseTracerImpl("kewl_video_photoloading")
                                .setString("videoid", feed.feedId);
                        tracer.setInt("psize", 0);
                        tracer.put("length", currentTimeMillis)
                                .setBoolean("success", false).report();
                    }

                    @Override
                    public final void onIntermediateImageFailed(String str, Throwable th) {
                    }
                });
                // The like counter shows feed.expireTime as its number.
                cardHolder.likeCount.setText(String.valueOf(feed.expireTime));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 25, feed);
                        }
                        // Whatever the cover's drawing cache returns at click time is passed to
                        // the player as its preview bitmap.
                        Bitmap drawingCache = cardHolder.coverImage.getDrawingCache();
                        VideoDataInfo videoInfo = FeedBO.fillVideoInfo(null, feed);
                        videoInfo.pageTag = feed.replayUrl;
                        Intent intent = new Intent();
                        intent.putExtra("extra_dynamic_comment_like", 0);
                        switch (displayType) {
                            case 4:
                                // Only displayType 4 forwards layoutType and layoutStyle; 6 and 8
                                // pass sourceTag, and 7 passes neither.
                                CMVideoPlayerFragment.launch(HomeVideoShortCard.this.context, intent, videoInfo, downloadWrapper, drawingCache, 22, HomePageDataMgr.toShortVideoKey(HomeVideoShortCard.this.dataKey), -1, null, null, layoutType, layoutStyle);
                                break;
                            case 6:
                                CMVideoPlayerFragment.launch(HomeVideoShortCard.this.context, intent, videoInfo, downloadWrapper, drawingCache, 34, HomePageDataMgr.toShortVideoKey(HomeVideoShortCard.this.dataKey), -1, null, sourceTag, (byte) 0, (byte) 0);
                                break;
                            case 7:
                                CMVideoPlayerFragment.launch(HomeVideoShortCard.this.context, intent, videoInfo, downloadWrapper, drawingCache, 35, HomePageDataMgr.toShortVideoKey(HomeVideoShortCard.this.dataKey), -1, null, null, (byte) 0, (byte) 0);
                                break;
                            case 8:
                                CMVideoPlayerFragment.launch(HomeVideoShortCard.this.context, intent, videoInfo, downloadWrapper, drawingCache, 37, HomePageDataMgr.toShortVideoKey(HomeVideoShortCard.this.dataKey), -1, null, sourceTag, (byte) 0, (byte) 0);
                                break;
                        }

                        // A separate VideoDataInfo is built for the listener so that the refresh and
                        // hasFlagAd set here do not touch the one passed to the player.
                        if (videoCardListener != null) {
                            VideoDataInfo generateVideoData = FeedBO.fillVideoInfo(null, feed);
                            generateVideoData.refreshFromProxy();
                            generateVideoData.pageTag = feed.replayUrl;
                            generateVideoData.hasFlagAd = true;
                            videoCardListener.onVideoClick(generateVideoData, null, position);
                        }
                    }
                });
                if (!TextUtils.isEmpty(feed.userName)) {
                    cardHolder.publisherName.setText(feed.userName);
                    cardHolder.publisherName.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.publisherName.setVisibility(View.GONE);
                }
                CommonsSDK.loadImage(feed.coverUrl, new ImageUtils.LoadImageCallback() {
                    @Override
                    public final void onLoaded(String str, View view, Bitmap bitmap) {
                        // A bitmap whose URL differs from this feed's coverUrl is not shown, so a
                        // result for another URL leaves the avatar hidden.
                        if (bitmap == null || !str.equals(feed.coverUrl)) {
                            cardHolder.publisherImage.setVisibility(View.GONE);
                        } else {
                            cardHolder.publisherImage.setVisibility(View.VISIBLE);
                            cardHolder.publisherImage.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public final void onLoadFailed(String str, View view, FailReason failReason) {
                        cardHolder.publisherImage.setVisibility(View.GONE);
                    }
                });
                // Shown only when isHidden() is true and displayType is 4 or 6.
                if (!feed.isHidden()) {
                    cardHolder.featureText.setVisibility(View.GONE);
                } else if (displayType == 4 || displayType == 6) {
                    cardHolder.featureText.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.featureText.setVisibility(View.GONE);
                }
                // Requires activityId to be non-null; for displayType 8 with activityId "0", the
                // sample label replaces the feature label.
                if (feed.activityId.equals("0") && this.displayType == 8) {
                    cardHolder.sampleView.setVisibility(View.VISIBLE);
                    cardHolder.featureText.setVisibility(View.GONE);
                } else {
                    cardHolder.sampleView.setVisibility(View.GONE);
                }
                break;
            case "image":
                cardHolder = (HomeVideoShortCardHolder) itemView.getTag();
                cardHolder.likeLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams2 = cardHolder.coverImage.getLayoutParams();
                if (layoutParams2 == null) {
                    layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Fixed 4:3 height, not taken from the feed; a half width of 537 gives (int)
                // (537.5 * 1.3333334) = 716.
                layoutParams2.height = (int) (((DimenUtils.getScreenWidth() - DimenUtils.dp2px(2.0f)) / 2 + 0.5f) * 1.3333334f);
                cardHolder.coverImage.setLayoutParams(layoutParams2);
                // The cover comes from country, falling back to location when country is null or
                // empty.
                Uri parse = Uri.parse(TextUtils.isEmpty(feed.country) ? feed.location : feed.country);
                cardHolder.coverImage.setIsVisibleToUser(isPageShown());
                cardHolder.coverImage.displayImage(parse, null);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 25, feed);
                        }
                        // Navigation happens only when the bound context is an Activity; the card
                        // action and listener callbacks run either way.
                        if (context instanceof Activity) {
                            // The CalvaTraClient path needs sourceType 2 and a non-empty
                            // activityId; any other feed uses performGoto with an adapter and a
                            // goto source built from the feed.
                            if (feed.sourceType != 2 || TextUtils.isEmpty(feed.activityId)) {
                                ApplicationDelegate.getInstance().performGoto((Activity) context, new OperationGotoAdapter(feed), GotoStaticUtil.fromFeed(feed));
                            } else {
                                CalvaTraClient.getInstance().delegate.openVideo(context, feed.activityId);
                            }
                        }
                        if (videoCardListener != null) {
                            VideoDataInfo generateVideoData = FeedBO.fillVideoInfo(null, feed);
                            // Unlike the video click, the access status is set on the proxy before
                            // refreshFromProxy copies proxy values into this info object.
                            generateVideoData.infoProxy.access_status(3, 2);
                            generateVideoData.refreshFromProxy();
                            generateVideoData.pageTag = feed.replayUrl;
                            generateVideoData.hasFlagAd = true;
                            videoCardListener.onVideoClick(generateVideoData, null, position);
                        }
                    }
                });
                // Image cells never show the publisher avatar or name, so a recycled video
                // holder's values are hidden here.
                cardHolder.publisherImage.setVisibility(View.GONE);
                cardHolder.publisherName.setVisibility(View.GONE);
                if (feed.isHidden()) {
                    cardHolder.featureText.setVisibility(View.VISIBLE);
                    break;
                } else {
                    cardHolder.featureText.setVisibility(View.GONE);
                    break;
                }
        }
        // Runs for every bind that passed the range check, whatever the musicUrl value.
        recordCardItem(dataKey, item, position);
    }

    /**
     * Binds each child view once by id and stores itself as the item view's unkeyed tag, which
     * bindViewHolder reads back on every bind.
     */
    public static class HomeVideoShortCardHolder extends RecyclerView.ViewHolder {
        final FrescoImageWarpper coverImage;
        final ImageView publisherImage;
        private final TextView likeCount;
        private final TextView publisherName;
        private final View likeLayout;
        private final TextView featureText;
        private final View sampleView;

        public HomeVideoShortCardHolder(View view) {
            super(view);
            coverImage = (FrescoImageWarpper) view.findViewById(R.id.short_video_cover_img);
            publisherImage = (ImageView) view.findViewById(R.id.short_video_publisher_img);
            likeCount = (TextView) view.findViewById(R.id.like_count_tv);
            publisherName = (TextView) view.findViewById(R.id.short_video_publisher_name);
            likeLayout = view.findViewById(R.id.like_layout);
            featureText = (TextView) view.findViewById(R.id.tv_feature);
            sampleView = view.findViewById(R.id.tv_sample);
            itemView.setTag(this);
        }
    }
}
