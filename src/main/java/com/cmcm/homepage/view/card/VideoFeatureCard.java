/*
 * Binds a half-width video card from the first VideoDataInfo in a card. It shows a cover image,
 * either a top-left label or a watch count, an optional second-stage tip pill, a badge, the name
 * and title, special styling for programme entries, and a star border. bindViewHolder checks the
 * position, then calls bindView. bindView takes the holder from the view's tag, calls bindHolder
 * and sets a click listener; recordCardItem runs after binding. Because holders are recycled, each
 * visibility choice is set in both directions. Where later steps overwrite earlier ones, such as
 * programme text and RTL watch-count hiding, the order of the steps decides what is shown.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.DrawableUtils;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.FlashNameLayout;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.VideoWatchNumView;

public class VideoFeatureCard extends HomeCommonCard {

    /**
     * Binds only when the view's tag is a VideoFeatureCardHolder and the card has at least one
     * video. Otherwise the view is left as it was last bound, including any earlier click
     * listener.
     */
    public void bindView(final View convertView, final CardDataBO cardData, final int position) {
        Object viewHolder = convertView.getTag();
        if (viewHolder != null && viewHolder instanceof VideoFeatureCardHolder) {
            VideoFeatureCardHolder holder = (VideoFeatureCardHolder) viewHolder;
            this.cardData = cardData;

            if (cardData.videos != null && cardData.videos.size() > 0) {
                // Only the first video in the list is shown; any others are not used here.
                final VideoDataInfo info = cardData.videos.get(0);
                bindHolder(holder, info, position);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The capture is read when the click happens, not at bind time, so the
                        // listener receives the image currently shown.
                        Bitmap bitmap = holder.videoShotImg.getCapture();
                        // The listener is read at click time, so a listener assigned after binding
                        // still receives the click.
                        if (null != videoCardListener) {
                            videoCardListener.onVideoClick(info, bitmap, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String tag) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_video_feature_constraint, parent, false);
        convertView.setTag(R.id.card_id, this);

        return new VideoFeatureCardHolder(convertView);
    }

    @Override
    public View createItemView(int viewType, View convertView, String tag, Context context) {
        return null;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, int position, Context context, String csource) {
        // Bad holders, out-of-range positions and a null context return before binding, and
        // recordCardItem is skipped as well.
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, csource).size();
        if (position < 0 || position > count - 1) {
            return;
        }
        CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, csource).get(position);

        bindView(holder.itemView, cardData, position);
        // Recorded after the view is bound, for every position that passed the range check.
        recordCardItem(csource, cardData, position);
    }

    protected void bindHolder(final VideoFeatureCardHolder holder, final VideoDataInfo info, final int position) {
        VideoDataInfo.LabelInfo labelInfo = info.getLabelInfo();
        VideoDataInfo.LabelInfo secondLabelInfo = info.getSecondStageLabelInfo();
        // A valid type-3 first label switches the card to the left label and hides the watch
        // count. Any other case uses the overload that takes the whole VideoDataInfo.
        if (labelInfo != null && labelInfo.isTypeValid() && labelInfo.type == 3) {
            holder.watchNumView.setVisibility(View.GONE);
            holder.leftLabelGroup.setVisibility(View.VISIBLE);
            // bindLabel can reverse this choice and show the watch count again when the label has
            // no color.
            bindLabel(labelInfo, holder);
        } else {
            holder.watchNumView.setVisibility(View.VISIBLE);
            holder.leftLabelGroup.setVisibility(View.GONE);
            bindLabel(info, holder);
        }

        // A second-stage label becomes a pill with 30dp corners on all four sides, filled with the
        // label's color.
        if (secondLabelInfo != null) {
            holder.millionTipsText.setVisibility(View.VISIBLE);
            holder.millionTipsText.setText(secondLabelInfo.text);
            float radius = DimenUtils.dpToPx(30);
            holder.millionTipsText.setBackground(
                    DrawableUtils.createCornerGradientDrawable(radius, radius, radius, radius, secondLabelInfo.color));
        } else {
            holder.millionTipsText.setVisibility(View.GONE);
        }

        holder.videoShotImg.setRetryAfterFailed(true);

        ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
        urlData.url = getVideoTitle(info);
        urlData.url = BaseCard.getVideoTitle(info);
        // kind is the position plus one, so the item at position 0 sends kind 1.
        urlData.kind = position + 1;
        // The request time is stamped here, at bind, for the image view to use.
        urlData.startTime = System.currentTimeMillis();
        // Visibility is sampled from isPageShown once per bind. It does not change afterwards
        // unless the card is bound again.
        holder.videoShotImg.setIsVisibleToUser(isPageShown());
        holder.videoShotImg.setSource(1);
        holder.videoShotImg.loadImage(urlData, new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object newInfo) {
                // Only errorCode 1 forwards the returned UrlData to the listener; any other code
                // is ignored.
                if (errorCode == 1) {
                    ListAnimImageView.UrlData urlData = (ListAnimImageView.UrlData) newInfo;
                    if (null != videoCardListener) {
                        videoCardListener.onUrlDataReady(urlData);
                    }
                }
            }
        });
        // The badge view is hidden when wornBadgeDefault is null or empty, and shown and loaded
        // otherwise.
        if (TextUtils.isEmpty(info.wornBadgeDefault)) {
            holder.verifyImg.setVisibility(View.GONE);
        } else {
            holder.verifyImg.setVisibility(View.VISIBLE);
            holder.verifyImg.setIsVisibleToUser(isPageShown());
            holder.verifyImg.displayImage(info.wornBadgeDefault, 0, null);
        }
        holder.userNameLayout.getTextView().setText(info.uname);
        // The name animation is on only when commonExt exists and reports the flash name as
        // enabled.
        holder.userNameLayout.setAnimatorState(info.commonExt != null && info.commonExt.isFlashNameEnabled(), -1);
        holder.watchNumView.setFrom(1);
        holder.watchNumView.setVideoDataInfo(info);
        if (TextUtils.isEmpty(info.title)) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(info.title);
        }

        // Programme entries overwrite the text set above: the description shows uname and the name
        // line shows programmeName. They also turn the name animation off, remove the bottom
        // background and hide the placeholder. This block must stay after the plain text binding,
        // or its values would be replaced.
        if (info.isProgramme()) {
            holder.officialBgImg.setVisibility(View.VISIBLE);
            holder.officialBgImg.loadImage(info.programmeBorder, 0);

            holder.descText.setText(info.uname);
            holder.userNameLayout.getTextView().setText(info.programmeName);
            holder.userNameLayout.setAnimatorState(false, -1);
            holder.bottomLayout.setBackgroundResource(0);
            holder.placeholderView.setVisibility(View.GONE);

            // In right-to-left layouts a programme card hides the watch count, overriding the
            // label choice made at the top of bindHolder.
            if (LanguageUtil.isRtlLayout()) {
                holder.watchNumView.setVisibility(View.GONE);
            }

        } else {
            // Non-programme cards restore the border, background and placeholder that a recycled
            // programme holder may have changed.
            holder.officialBgImg.setVisibility(View.GONE);
            holder.bottomLayout.setBackgroundResource(R.drawable.nearby_title_bg);
            holder.placeholderView.setVisibility(View.VISIBLE);
        }

        // Runs last, so the programme check inside can hide a border left by an earlier bind.
        bindStarBorder(info, holder);
    }

    @Override
    protected void bindStarBorder(VideoDataInfo info, HomeCommonCardHolder holder) {
        // The border is hidden when there is no URL, when CommonsSDK.isMemoryAboveThreshold
        // returns false, or when the entry is a programme. All three conditions must pass for it
        // to load.
        if (TextUtils.isEmpty(info.starBorderUrl) || !CommonsSDK.isMemoryAboveThreshold() || info.isProgramme()) {
            holder.starBorder.setVisibility(View.GONE);
        } else {
            holder.starBorder.setVisibility(View.VISIBLE);
            holder.starBorder.loadImage(info.starBorderUrl, 0);
        }
    }

    /**
     * Returns without changes on a null holder, a null label or an invalid type. Otherwise it
     * first hides labelLayout and labelImage2 so that state from a previous bind does not stay
     * visible.
     */
    private static void bindLabel(VideoDataInfo.LabelInfo info, VideoFeatureCardHolder holder) {
        if (holder == null || info == null || !info.isTypeValid()) {
            return;
        }

        holder.labelLayout.setVisibility(View.GONE);
        holder.labelImage2.setVisibility(View.GONE);
        if (info.type == 3) {
            // A type-3 label without a color falls back to the watch count.
            if (TextUtils.isEmpty(info.color)) {
                holder.leftLabelGroup.setVisibility(View.GONE);
                holder.watchNumView.setVisibility(View.VISIBLE);
                return;
            }
            // Both radii are 4dp, so the right-to-left and left-to-right branches pass the same
            // four values, only in a different argument order.
            final float leftTopRadius = DimenUtils.dpToPx(4);
            final float rightTopRadius = DimenUtils.dpToPx(4);
            if (LanguageUtil.isRtlLayout()) {
                holder.topLeftLabelBg.setBackground(DrawableUtils.createCornerGradientDrawable(
                        rightTopRadius, leftTopRadius, rightTopRadius, leftTopRadius, info.color));
            } else {
                holder.topLeftLabelBg.setBackground(DrawableUtils.createCornerGradientDrawable(
                        leftTopRadius, rightTopRadius, leftTopRadius, rightTopRadius, info.color));
            }

            // The image and the text are shown independently, so a label can show just an image,
            // just text, or both.
            if (TextUtils.isEmpty(info.img)) {
                holder.leftLabelImg.setVisibility(View.GONE);
            } else {
                holder.leftLabelImg.setVisibility(View.VISIBLE);
                holder.leftLabelImg.displayImage(info.img, R.drawable.leadboard_cover_default, null);
            }

            if (TextUtils.isEmpty(info.text)) {
                holder.leftLabelText.setVisibility(View.GONE);
            } else {
                holder.leftLabelText.setVisibility(View.VISIBLE);
                holder.leftLabelText.setText(info.text);
            }

            // subImg drives labelImage2, which was hidden above and becomes visible only here.
            if (TextUtils.isEmpty(info.subImg)) {
                holder.labelImage2.setVisibility(View.GONE);
            } else {
                holder.labelImage2.setVisibility(View.VISIBLE);
                holder.labelImage2.displayImage(info.subImg, 0, null);
            }
        } else {
            // Any valid type other than 3 shows the watch count in place of the left label.
            holder.leftLabelGroup.setVisibility(View.GONE);
            holder.watchNumView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLabelBackground(HomeCommonCardHolder holder, Drawable drawable) {
        // Only holders of this card type get the drawable, applied to the top-right label
        // background; other holder types are ignored.
        if (holder instanceof VideoFeatureCardHolder) {
            ((VideoFeatureCardHolder) holder).topRightLabelBg.setBackground(drawable);
        }
    }

    /**
     * Holds every view bindHolder touches, found once per inflated item.
     */
    public static class VideoFeatureCardHolder extends HomeCommonCardHolder {
        protected final ListAnimImageView videoShotImg;
        private VideoWatchNumView watchNumView;
        private final FrescoImageWarpper verifyImg;
        private final FlashNameLayout userNameLayout;
        private final TextView descText;
        private final Group leftLabelGroup;
        private final View topLeftLabelBg;
        private final FrescoImageWarpper leftLabelImg;
        private final TextView leftLabelText;
        private final TextView millionTipsText;
        private final View topRightLabelBg;
        private final LowMemImageView officialBgImg;
        private final View placeholderView;
        private View bottomLayout;

        public VideoFeatureCardHolder(View itemView) {
            super(itemView);

            videoShotImg = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            watchNumView = itemView.findViewById(R.id.num_view);
            verifyImg = (FrescoImageWarpper) itemView.findViewById(R.id.verify_img);
            userNameLayout = (FlashNameLayout) itemView.findViewById(R.id.user_name_tv);
            // The name text size and bold style are set once here and never changed by binding.
            userNameLayout.getTextView().setTextSize(14);
            userNameLayout.getTextView().setTypeface(null, Typeface.BOLD);
            descText = itemView.findViewById(R.id.video_desc_tv);
            officialBgImg = itemView.findViewById(R.id.img_official_bg);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            Group labelLayout = itemView.findViewById(R.id.label_layout);
            // A ConstraintLayout Group applies its visibility to the views it references, so
            // showing or hiding this group toggles those three views together.
            labelLayout.setReferencedIds(new int[] { R.id.top_right_label_layout_bg, R.id.label_txt, R.id.label_img });
            leftLabelGroup = itemView.findViewById(R.id.left_label_layout);
            // The left label's background, image and text form one group, so bindHolder and
            // bindLabel can toggle them with a single call.
            leftLabelGroup.setReferencedIds(new int[] { R.id.top_left_label_layout_bg, R.id.left_label_img, R.id.left_label_txt });
            leftLabelImg = (FrescoImageWarpper) itemView.findViewById(R.id.left_label_img);
            leftLabelText = itemView.findViewById(R.id.left_label_txt);
            millionTipsText = itemView.findViewById(R.id.iv_million_tips);
            topRightLabelBg = itemView.findViewById(R.id.top_right_label_layout_bg);
            topLeftLabelBg = itemView.findViewById(R.id.top_left_label_layout_bg);
            placeholderView = itemView.findViewById(R.id.placeholder_view);
            // The item height is set from BaseCard.cardHalfWidth.
            setViewHeight(itemView, BaseCard.cardHalfWidth);
            // bindView reads this tag to find the holder.
            itemView.setTag(this);
        }
    }
}
