/*
 * Fills a grid cell that recommends a streamer and lets the user follow or unfollow them from the
 * card. bindViewHolder takes the first video of the card at the given position, shows its title,
 * watch count, name and badge, and loads the cover. It sets the follow button from info.isMuted
 * through updateFollowState. A follow tap shows a loading indicator when the context is a
 * BaseActivity and sends the opposite of the current state through FollowCommonManager. On success
 * it writes the new state into info, repaints the button and adjusts the current account's
 * followingCount; both outcomes hide the indicator through handler.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;

/**
 * 创建关注者列表(网格卡片)
 */
public class VideoFollowRecommendCard extends HomeCommonCard {

    VideoFollowRecommendCard() {}

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_follow_recommend, parent, false);
        view.setTag(R.id.card_id, this);
        return new VideoFollowRecommendCardHolder(view);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final Context context, final String pageKey) {
        if (holder == null) return;
        final View cardView = holder.itemView;
        if (cardView == null || context == null) return;
        final int dataSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).size();

        if (position < 0 || position > (dataSize - 1)) return;
        final CardDataBO cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position); //当前操作的实体数据
        Object data = cardView.getTag();
        if (data != null && data instanceof VideoFollowRecommendCardHolder) {
            final VideoFollowRecommendCardHolder cardHolder = (VideoFollowRecommendCardHolder) data;
            final VideoDataInfo info = cardDataBO.videos.get(0);

            //填充数据
            if (TextUtils.isEmpty(info.title)) {
                cardHolder.descView.setVisibility(View.GONE);
            } else {
                cardHolder.descView.setVisibility(View.VISIBLE);
                cardHolder.descView.setText(info.title);
            }
            cardHolder.watchNumView.setVideoDataInfo(info);
            cardHolder.userNameView.setText(info.uname);
            // info.isMuted is used as the follow flag: true paints the following icon and the
            // unfollow button background.
            updateFollowState(cardHolder, info.isMuted);

            //加载主播大V图标
            cardHolder.verifyImage.setTag(info.wornBadgeDefault);
            CommonsSDK.loadImage(info.wornBadgeDefault, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                    if (!imageUri.equals(cardHolder.verifyImage.getTag())) {
                        return;
                    }
                    // The badge is shown only when the bitmap is non-null, the URL is this video's
                    // badge URL, and the video is not a programme; every other outcome hides it.
                    if (loadedImage != null && imageUri.equals(info.wornBadgeDefault) && !info.isProgramme()) {
                        cardHolder.verifyImage.setVisibility(View.VISIBLE);
                        cardHolder.verifyImage.setImageBitmap(loadedImage);
                    }  else {
                        cardHolder.verifyImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    cardHolder.verifyImage.setVisibility(View.GONE);
                }
            });

            final ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
            urlData.url = getVideoTitle(info);
            urlData.kind = position + 1;
            urlData.startTime = System.currentTimeMillis();

            cardHolder.shotImage.setIsVisibleToUser(isPageShown());
            cardHolder.shotImage.loadImage(urlData, null);

            cardHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardHolder != null && info != null && context != null) {
                        // Captured before the request, which asks for the opposite state: a card
                        // showing "following" sends an unfollow.
                        final boolean isFollow = info.isMuted;
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoading();
                        }
                        FollowCommonManager.followUser(info.userId, !isFollow, new FollowCommonManager.FollowCommonCallBack() {
                            @Override
                            public void onSuccess(Object o, final boolean isFollow) {
                                // The loading, view and account updates run as a Runnable posted
                                // to handler, not inside the callback itself.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).hideLoading();
                                        }
                                        info.isMuted = isFollow;
                                        updateFollowState(cardHolder, isFollow);

                                        int followingCount = AccountManager.getInstance().getCurrentAccount().followingCount;
                                        if (isFollow) {
                                            followingCount += 1;
                                        } else {
                                            // Clamped at zero, so unfollowing with a count of 0
                                            // leaves 0 instead of -1; following from 5 gives 6.
                                            followingCount = Math.max(0, followingCount - 1);
                                        }
                                        AccountManager.getInstance().getCurrentAccount().followingCount = followingCount;
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error only the loading indicator is cleared;
                                        // info.isMuted and the button keep their old state.
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).hideLoading();
                                        }
                                    }
                                });
                            }
                        });
                        // The report is sent right after the request is issued, without waiting
                        // for its result. It is sent only when the tap was a follow, meaning the
                        // previous state was not following.
                        if (!isFollow) {
                            AccountReportUtil.reportFollowWithSource(2, 8, info.userId, AccountManager.getInstance().getUserId());
                        }
                    }
                }
            });

            // A tap elsewhere on the card opens the video; the follow button has its own listener
            // above.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoCardListener != null)
                        videoCardListener.onVideoClick(info, null, position);
                }
            });
        }
        recordCardItem(pageKey, cardDataBO, position); //卡片展示统计
    }

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        // Returns null; views for this card come only from createViewHolder.
        return null;
    }

    /**
     * Maps the follow flag to the status icon and the button background; a null holder is ignored.
     */
    private static void updateFollowState(VideoFollowRecommendCardHolder holder, boolean isFollow) {
        if (holder == null) return;
        if (isFollow) {
            holder.followStatusIcon.setImageResource(R.drawable.following_icon);
            holder.followButton.setBackgroundResource(R.drawable.follow_recommend_live_unfollow_btn_bg);
        } else {
            holder.followStatusIcon.setImageResource(R.drawable.unfollowing_icon);
            holder.followButton.setBackgroundResource(R.drawable.follow_recommend_live_follow_btn_bg);
        }
    }

    public static class VideoFollowRecommendCardHolder extends HomeCommonCard.HomeCommonCardHolder {

        final private ListAnimImageView shotImage;
        final private VideoWatchNumView watchNumView;
        final ImageView verifyImage;
        final private TextView userNameView;
        final private TextView descView;
        final private View followButton;
        final private ImageView followStatusIcon;

        public VideoFollowRecommendCardHolder(View cardView) {
            super(cardView);

            shotImage = (ListAnimImageView) cardView.findViewById(R.id.img_video_shot);
            watchNumView = (VideoWatchNumView) cardView.findViewById(R.id.num_view);
            verifyImage = (ImageView) cardView.findViewById(R.id.verify_img);
            userNameView = (TextView) cardView.findViewById(R.id.user_name_tv);
            descView = (TextView) cardView.findViewById(R.id.video_desc_tv);
            followButton = cardView.findViewById(R.id.follow_btn);
            followStatusIcon = (ImageView) cardView.findViewById(R.id.follow_status_icon);

            // Height is BaseCard.cardHalfWidth plus 54 dp converted to pixels by DimenUtils.
            setViewHeight(cardView, BaseCard.cardHalfWidth + DimenUtils.dpToPx(54.0f));
            // The tag lets bindViewHolder get this holder back from the item view.
            cardView.setTag(this);
        }
    }
}
