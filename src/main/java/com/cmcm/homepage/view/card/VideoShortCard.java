/*
 * Shows a short-video card whose cover loops through local frame images, with an overlay that
 * reflects the card's upload state: a progress circle, a failure view with retry, or nothing. Both
 * bind entry points end in bindCard. It sizes the cover, applies uploadState and progress through
 * updateState, and plays the frames. It also wires the cover click to open the player and the
 * failure view to restart the generator's current upload. bindPayload changes only the overlay,
 * from a notify message. The frame bitmaps and the animation are kept on the card, so each rebind
 * can stop and recycle the previous ones before decoding new frames.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.util.NetworkUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoShortFra;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.view.CircularMaskView;

import java.util.ArrayList;
import java.util.List;

public class VideoShortCard extends CommentBaseCard {
    /**
     * Animation shown on the cover. releaseFrames sets it to null and playFrames recreates it when
     * needed.
     */
    private AnimationDrawable frameAnimation = new AnimationDrawable();
    /**
     * Every bitmap decoded for the current frames, kept so releaseFrames can recycle them.
     */
    private List<Bitmap> frameBitmaps = new ArrayList<>(6);
    private String listKey;
    public boolean isOwner;
    public boolean showPublisherInfo;
    /**
     * Overlay state code read by bindCard. Only 1, 2, 4, 8 and 16 change the overlay in
     * updateState; any other value leaves it as it was.
     */
    public int uploadState = 1;
    /**
     * -1 means no progress value. updateState resets it to -1 after states 16 and 8, and values
     * outside 0..100 are never drawn.
     */
    public int progress = -1;
    public VideoListDownloadWrapper downloadWrapper;

    @Override
    public final View createItemView(int position, View view, String dataListKey, Context context) {
        // The position is stored before bindCard, which reports it to cardListener. The card is
        // read from the list named by dataListKey, and no view is returned.
        this.position = position;
        bindCard(view, (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataListKey).get(position), context);
        return null;
    }

    private void bindCard(View cardView, CardDataBO cardData, Context context) {
        // cardListener hears of the card on every bind, not only on a click.
        if (cardListener != null) {
            cardListener.onCardClick(position, cardData);
        }
        this.cardData = cardData;
        // The holder comes from the view's plain tag, set in the holder constructor, so cardView
        // must be an item view built by createViewHolder.
        final VideoShortCardHolder cardHolder = (VideoShortCardHolder) cardView.getTag();
        ViewGroup.LayoutParams layoutParams = cardHolder.coverImage.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(-1, -2);
        }
        // Cover height is 4:3 of a half-width column: half of the screen width minus 2 dp, plus
        // 0.5, times 1.3333334. On a 1080 px screen where 2 dp is 6 px: 1074 / 2 = 537, then 537.5
        // × 1.3333334 ≈ 716.7, cast to 716. The mask and loading overlay get the same params, so
        // they cover the image exactly.
        layoutParams.height = (int) (((DimenUtils.getScreenWidth() - DimenUtils.dpToPx(2.0F)) / 2 + 0.5F) * 1.3333334F);
        cardHolder.coverImage.setLayoutParams(layoutParams);
        cardHolder.maskView.setLayoutParams(layoutParams);
        cardHolder.loadingLayout.setLayoutParams(layoutParams);

        // A local copy is used so the offline override leaves the stored field unchanged. Without
        // a network, any state but 8 is shown as 16, the failure view with retry.
        int uploadState = this.uploadState;
        if (!NetworkUtil.isNetworkConnected(context) && uploadState != 8) {
            uploadState = 16;
        }
        updateState(cardHolder, progress, uploadState);

        // cardData.data must be a FeedBO; its extraList holds the file paths of the cover frames.
        final FeedBO feed = (FeedBO) cardData.data;
        final List<String> imageUrls = feed.extraList;

        // With no frame paths, the previous animation is neither stopped nor replaced.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            releaseFrames();
            // API 18 and up play every frame as a looping animation. Older versions show only the
            // first file, which BitmapDrawable decodes from its path.
            if (Build.VERSION.SDK_INT >= 18) {
                playFrames(cardHolder.coverImage, imageUrls);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), imageUrls.get(0));
                cardHolder.coverImage.setImageDrawable(drawable);
            }
        }

        cardHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first frame file is decoded at click time and passed to the player as its
                // capture image, together with a VideoDataInfo built from the feed.
                Bitmap capture = BitmapFactory.decodeFile(imageUrls.get(0));
                VideoDataInfo videoDataInfo = FeedBO.fillVideoInfo(null, feed);
                videoDataInfo.hasFlagAdShown = isOwner;
                videoDataInfo.pageTag = feed.replayUrl;
                Intent intent = new Intent();
                intent.putExtra("extra_dynamic_comment_like", 0);
                // The player gets the short-video key derived from listKey, which bindViewHolder
                // sets from attachTag.
                CMVideoPlayerFragment.launch(context, intent, videoDataInfo, downloadWrapper, capture,
                        22, HomePageDataMgr.toShortVideoKey(listKey), -1, null, null, (byte) 0, (byte) 0);
            }
        });
        cardHolder.uploadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the generator's current task if there is one. When that task's
                // state is 0, every task listener is first told progress 0. The overlay switches
                // to a zero progress circle even when no task exists.
                ShortVideoGenerateManager shortVideoGenerateManager = ShortVideoGenerateManager.getInstance();
                if (shortVideoGenerateManager.currentTask != null) {
                    if (shortVideoGenerateManager.currentTask.getState() == 0) {
                        if (shortVideoGenerateManager.taskListeners != null) {
                            for (ShortVideoGenerateManager.OnShortVideoTaskListener listener : shortVideoGenerateManager.taskListeners) {
                                listener.onUploadProgress(0);
                            }
                        }
                    }
                    ShortVideoGenerateManager.GenerateTask.startUpload(shortVideoGenerateManager.currentTask);
                }
                cardHolder.uploadFailLayout.setVisibility(View.INVISIBLE);
                cardHolder.progressView.setVisibility(View.VISIBLE);
                cardHolder.progressView.setProgress(0);
            }
        });

        // The publisher row and the like row are shown only when showPublisherInfo is set. An
        // empty userName hides just the name text, and the default badge icon hides just the
        // image.
        if (showPublisherInfo) {
            cardHolder.nameLayout.setVisibility(View.VISIBLE);
            cardHolder.likeLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(feed.userName)) {
                cardHolder.publisherNameText.setText(feed.userName);
                cardHolder.publisherNameText.setVisibility(View.VISIBLE);
            } else {
                cardHolder.publisherNameText.setVisibility(View.GONE);
            }
            int badgeRes = AccountInfo.getBadgeIcon(feed.commentCount);
            if (badgeRes != AccountInfo.defaultBadgeIcon) {
                cardHolder.publisherImage.setImageResource(badgeRes);
                cardHolder.publisherImage.setVisibility(View.VISIBLE);
            } else {
                cardHolder.publisherImage.setVisibility(View.GONE);
            }
            cardHolder.likeCountText.setText(String.valueOf(feed.expireTime));
        } else {
            cardHolder.nameLayout.setVisibility(View.GONE);
            cardHolder.likeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets frameAnimation to null so playFrames builds a new one. Recycled bitmaps are removed
     * from frameBitmaps, so the list does not grow across rebinds.
     */
    private void releaseFrames() {
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
        for (Bitmap bitmap : frameBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        frameBitmaps.clear();
    }

    private void playFrames(ImageView coverImage, List<String> paths) {
        // After releaseFrames the animation is null, so a fresh one is built here. Frames are
        // appended to whatever the animation already holds.
        if (frameAnimation == null) {
            frameAnimation = new AnimationDrawable();
        }
        for (int i = 0; i < paths.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
            frameBitmaps.add(bitmap);
            // Each frame shows for 120 ms. The decoded bitmap is also kept in frameBitmaps so it
            // can be recycled later.
            frameAnimation.addFrame(new BitmapDrawable(bitmap), 120);
        }
        // Not one-shot, so the frames loop until releaseFrames stops the animation.
        frameAnimation.setOneShot(false);
        coverImage.setImageDrawable(frameAnimation);
        frameAnimation.start();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String attachTag) {
        // The context is kept on the card for later use by its base class and listeners.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_short, parent, false);
        view.setTag(R.id.card_id, this);
        return new VideoShortCardHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String attachTag) {
        if (holder != null && holder.itemView != null && context != null) {
            // listKey is set from attachTag on every bind, and the cover click reads it later.
            listKey = attachTag;
            this.context = context;
            this.position = position;
            int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, attachTag).size();
            if (position >= 0 && position <= count - 1) {
                CardDataBO videoCardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, attachTag).get(position);
                bindCard(holder.itemView, videoCardData, context);
            }
        }
    }

    /**
     * Updates only the overlay, without rebinding the card. Only the first payload is read, and it
     * must be a VideoShortFra.VideoShortNotifyMessage whose type is a state code for updateState.
     */
    public final void bindPayload(RecyclerView.ViewHolder holder, List<Object> payloads) {
        if (payloads != null) {
            VideoShortCardHolder cardHolder = (VideoShortCardHolder) holder;
            VideoShortFra.VideoShortNotifyMessage message = (VideoShortFra.VideoShortNotifyMessage) payloads.get(0);
            updateState(cardHolder, message.progress, message.type);
        }
    }

    private void updateState(VideoShortCardHolder holder, int progress, int state) {
        // State 2 shows the circle and takes progress only when it lies in 0..100, so -1 keeps the
        // previous value. 16 swaps the circle for the failure view. 1 shows 0 and 4 shows 100. 8
        // hides the whole overlay and sets the circle back to 0.
        switch (state) {
            case 2:
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.uploadFailLayout.setVisibility(View.INVISIBLE);
                if (progress >= 0 && progress <= 100) {
                    holder.progressView.setProgress(progress);
                }
                break;
            case 16:
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.uploadFailLayout.setVisibility(View.VISIBLE);
                holder.loadingLayout.setVisibility(View.VISIBLE);
                // The card's stored progress is reset so a later bindCard does not redraw a stale
                // value.
                this.progress = -1;
                break;
            case 1:
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.uploadFailLayout.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(0);
                break;
            case 4:
                holder.progressView.setVisibility(View.VISIBLE);
                holder.uploadFailLayout.setVisibility(View.INVISIBLE);
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(100);
                break;
            case 8:
                holder.progressView.setProgress(0);
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.loadingLayout.setVisibility(View.INVISIBLE);
                holder.uploadFailLayout.setVisibility(View.INVISIBLE);
                this.progress = -1;
                break;
            default:
                break;
        }
    }

    public static class VideoShortCardHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public CircularMaskView maskView;
        public TextView noticeText;
        public RelativeLayout uploadFailLayout;
        public CircularProgress progressView;
        public RelativeLayout loadingLayout;
        public TextView likeCountText;
        public View likeLayout;
        public ImageView publisherImage;
        public TextView publisherNameText;
        public View nameLayout;

        public VideoShortCardHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.video_short_image);
            maskView = (CircularMaskView) view.findViewById(R.id.video_short_mask);
            // Mask corners use a 5 dp radius, converted to pixels.
            maskView.setRadius(DimenUtils.dpToPx(5.0F));
            noticeText = (TextView) view.findViewById(R.id.video_short_notic);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.video_short_loading);
            uploadFailLayout = (RelativeLayout) view.findViewById(R.id.video_short_upload_fail);
            progressView = (CircularProgress) view.findViewById(R.id.video_short_progress);
            // The progress circle width is 70 dp, converted to pixels.
            progressView.setCircleWidth(DimenUtils.dpToPx(70.0F));
            likeCountText = (TextView) view.findViewById(R.id.like_count_tv);
            publisherNameText = (TextView) view.findViewById(R.id.short_video_publisher_name);
            publisherImage = (ImageView) view.findViewById(R.id.short_video_publisher_img);
            likeLayout = view.findViewById(R.id.like_layout);
            nameLayout = view.findViewById(R.id.name_layout);
            // bindCard and bindPayload find this holder through the plain tag.
            view.setTag(this);
        }
    }
}
