/*
 * Binds a home-page audio live-room card in a RecyclerView. It takes the first VideoDataInfo of
 * the card at the position and shows its cover, badge, user name and title. A tap on the item
 * sends that info, a capture of the cover and the position to videoCardListener. Only the holder
 * path works: createItemView returns null. The label-background and star-border hooks of
 * HomeCommonCard are overridden for this layout.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ListAnimImageView;

public class AudioLiveItemCard extends HomeCommonCard {

    /**
     * The list path is not supported and returns null, so callers must use createViewHolder and
     * bindViewHolder.
     */
    @Override
    public final View createItemView(int pageType, View convertView, String channelId, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context c, String channelId) {
        View itemView = LayoutInflater.from(c).inflate(
                R.layout.item_audio_constraint, parent, false);
        // Keyed tag maps the view back to this card; the holder constructor sets the plain tag
        // that bindViewHolder checks.
        itemView.setTag(R.id.card_id, this);

        return new AudioLiveItemCardHolder(itemView);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position, Context context, String channelId) {
        if (holder != null && holder.itemView != null && context != null) {
            int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).size();
            // Same range check as other cards: positions outside 0 to count-1 are skipped
            // silently.
            if(position >= 0 && position <= count-1) {
                final CardDataBO lastCardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(position);
                View itemView = holder.itemView;
                Object oRow = itemView.getTag();
                // The holder is read back from the tag set by its constructor; any other tag skips
                // binding, but the card is still recorded below.
                if (oRow instanceof AudioLiveItemCardHolder) {
                    final AudioLiveItemCardHolder holder1 = (AudioLiveItemCardHolder) oRow;
                    this.cardData = lastCardData;

                    // Only the first video is shown; a null or empty list skips every view update
                    // and the click listener.
                    if (lastCardData.videos != null && lastCardData.videos.size() > 0) {
                        final VideoDataInfo info = lastCardData.videos.get(0);

                        bindLabel(info, holder1);

                        holder1.imgVideoShot.setRetryAfterFailed(true);
                        ListAnimImageView.UrlData data = new ListAnimImageView.UrlData();
                        // 视频封面：
                        data.url = BaseCard.getVideoTitle(info);
                        // kind is one-based, so position 0 gives kind 1.
                        data.kind = position + 1;
                        data.startTime = System.currentTimeMillis();
                        // Tells the cover view whether the page is currently shown.
                        holder1.imgVideoShot.setIsVisibleToUser(isPageShown());
                        holder1.imgVideoShot.setSource(0);
                        holder1.imgVideoShot.loadImage(data, null);

                        // An empty badge URL hides the badge view.
                        if (TextUtils.isEmpty(info.wornBadgeDefault)) {
                            holder1.verifyImg.setVisibility(View.GONE);
                        } else {
                            holder1.verifyImg.setVisibility(View.VISIBLE);
                            holder1.verifyImg.setIsVisibleToUser(isPageShown());
                            holder1.verifyImg.displayImage(info.wornBadgeDefault, 0, null);
                        }

                        holder1.userNameTv.setText(info.uname);

                        // 视频标题描述：
                        if (TextUtils.isEmpty(info.title)) {
                            holder1.videoDescTv.setVisibility(View.GONE);
                        } else {
                            holder1.videoDescTv.setVisibility(View.VISIBLE);
                            holder1.videoDescTv.setText(info.title);
                        }

                        // Installed on each bind, capturing this bind's info, holder and position;
                        // the cover is captured at click time, not at bind time.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bitmap bitmap = holder1.imgVideoShot.getCapture();
                                if (videoCardListener != null) {
                                    videoCardListener.onVideoClick(info, bitmap, position);
                                }
                            }
                        });

                    }
                }
                // Recorded for every in-range position, even when the holder check above failed.
                recordCardItem(channelId, lastCardData, position);
            }
        }
    }

    /**
     * Applies the label background only to this holder type; any other holder is left unchanged.
     */
    @Override
    protected final void setLabelBackground(HomeCommonCard.HomeCommonCardHolder holder, Drawable backgroundResource) {
        if (holder instanceof AudioLiveItemCardHolder) {
            ((AudioLiveItemCardHolder) holder).topRightLabelLayoutBg.setBackground(backgroundResource);
        }
    }

    /**
     * Audio cards show no star border, so this hook does nothing.
     */
    @Override
    protected final void bindStarBorder(VideoDataInfo info, HomeCommonCard.HomeCommonCardHolder holder) {

    }

    public static class AudioLiveItemCardHolder extends HomeCommonCard.HomeCommonCardHolder {

        protected final ListAnimImageView imgVideoShot; // 直播间封面
        private final FrescoImageWarpper verifyImg;
        private final TextView userNameTv; // 昵称
        private final TextView videoDescTv; // 直播间标题。
        private final View topRightLabelLayoutBg;

        public AudioLiveItemCardHolder(View itemView) { // 构造函数。
            super(itemView);
            imgVideoShot = itemView.findViewById(R.id.img_video_shot);
            verifyImg = itemView.findViewById(R.id.verify_img);
            userNameTv = itemView.findViewById(R.id.user_name_tv);
            videoDescTv = itemView.findViewById(R.id.video_desc_tv);
            topRightLabelLayoutBg = itemView.findViewById(R.id.top_right_label_layout_bg);

            // labelLayout comes from the base holder. When it is a Group, it references the three
            // label views and starts hidden, so one visibility change shows or hides them
            // together.
            if (labelLayout instanceof Group) {
                ((Group) labelLayout).setReferencedIds(new int[] {R.id.top_right_label_layout_bg, R.id.label_txt, R.id.label_img});
                labelLayout.setVisibility(View.GONE); // 直接隐藏
            }

            // Sets the item height to the base holder's cardHalfWidth.
            setViewHeight(itemView, cardHalfWidth);

            // The tag is set last, after every view has been found.
            itemView.setTag(this);
        }
    }
}
