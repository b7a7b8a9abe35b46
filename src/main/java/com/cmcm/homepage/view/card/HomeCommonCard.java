/*
 * Gives cards whose holders extend HomeCommonCardHolder shared binding for a corner label and a
 * star border. Subclasses build a holder whose layout contains those views and call bindLabel and
 * bindStarBorder while binding. bindLabel chooses between a colored layout with optional icon and
 * text (type 1) and a plain image (type 2), and it routes the background through the overridable
 * setLabelBackground.
 */
package com.cmcm.homepage.view.card;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.DrawableUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;

public abstract class HomeCommonCard extends BaseCard {
    //设置角标，如果没有则隐藏
    protected final void bindLabel(VideoDataInfo videoData, HomeCommonCardHolder cardHolder) {
        // A null argument returns without touching visibility, so a recycled holder keeps whatever
        // label the previous bind left.
        if (videoData == null || cardHolder == null) {
            return;
        }
        VideoDataInfo.LabelInfo labelInfo = videoData.getLabelInfo();
        if (labelInfo == null || !labelInfo.isTypeValid()) {
            //隐藏角标
            cardHolder.labelLayout.setVisibility(View.GONE);
            cardHolder.labelImage2.setVisibility(View.GONE);
            return;
        }

        if (labelInfo.type == 1) {
            cardHolder.labelLayout.setVisibility(View.VISIBLE);
            cardHolder.labelImage2.setVisibility(View.GONE);

            //背景色
            int colorVal;
            // A malformed or missing color string throws inside parseColor. The broad catch turns
            // that into the hard-coded fallback color, so a bad server value never stops the label
            // from drawing.
            try {
                colorVal = Color.parseColor(labelInfo.color);
            } catch (Exception e) {
                e.printStackTrace();
                colorVal = Color.parseColor("#99000000");
            }
            // The same 8dp radius, converted to pixels, rounds all four corners.
            float radius = DimenUtils.dpToPx(8.0f);
            Drawable drawable = DrawableUtils.createCornerSolidDrawable(radius, radius, radius, radius, colorVal);
            setLabelBackground(cardHolder, drawable);

            //小图标
            if (TextUtils.isEmpty(labelInfo.img)) {
                cardHolder.labelImage.setVisibility(View.GONE);
            } else {
                cardHolder.labelImage.setVisibility(View.VISIBLE);
                cardHolder.labelImage.displayImage(labelInfo.img, 0, null);
            }

            //文字
            if (TextUtils.isEmpty(labelInfo.text)) {
                cardHolder.labelText.setVisibility(View.GONE);
            } else {
                cardHolder.labelText.setVisibility(View.VISIBLE);
                cardHolder.labelText.setText(labelInfo.text);
            }
        } else if (labelInfo.type == 2) {
            //纯图片角标
            cardHolder.labelLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(labelInfo.img)) {
                cardHolder.labelImage2.setVisibility(View.GONE);
            } else {
                cardHolder.labelImage2.setVisibility(View.VISIBLE);
                cardHolder.labelImage2.displayImage(labelInfo.img, 0, null);
            }
        } else {
            //无效的角标类型，不显示
            cardHolder.labelLayout.setVisibility(View.GONE);
            cardHolder.labelImage2.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hook for applying the label background; the default puts the rounded drawable on
     * labelLayout. View.setBackground needs API 16 or later.
     */
    protected void setLabelBackground(HomeCommonCardHolder cardHolder, Drawable drawable) {
        cardHolder.labelLayout.setBackground(drawable);
    }

    protected void bindStarBorder(VideoDataInfo videoData, HomeCommonCardHolder cardHolder) {
        // videoData and cardHolder must not be null here. The border is shown only when a URL is
        // present and isMemoryAboveThreshold returns true; otherwise it is hidden, which also
        // clears it on recycled holders.
        if (TextUtils.isEmpty(videoData.starBorderUrl) || !CommonsSDK.isMemoryAboveThreshold()) {
            cardHolder.starBorder.setVisibility(View.GONE);
        } else {
            cardHolder.starBorder.setVisibility(View.VISIBLE);
            cardHolder.starBorder.loadImage(videoData.starBorderUrl, 0);
        }
    }

    public static class HomeCommonCardHolder extends RecyclerView.ViewHolder {
        protected View labelLayout;
        protected FrescoImageWarpper labelImage;
        protected TextView labelText;

        protected FrescoImageWarpper labelImage2;

        protected LowMemImageView starBorder;

        /**
         * findViewById returns null for ids missing from the inflated layout, so a subclass layout
         * must include every label and border id before bindLabel or bindStarBorder is called on
         * it.
         */
        public HomeCommonCardHolder(View itemView) {
            super(itemView);
            labelLayout = itemView.findViewById(R.id.label_layout);
            labelImage = (FrescoImageWarpper) itemView.findViewById(R.id.label_img);
            labelText = (TextView) itemView.findViewById(R.id.label_txt);

            labelImage2 = (FrescoImageWarpper) itemView.findViewById(R.id.label_img_2);

            starBorder = (LowMemImageView) itemView.findViewById(R.id.star_border);
        }

        protected static void setViewHeight(View view, int height) {
            // A view without layout params gets new ones with MATCH_PARENT width. Only the height
            // is then overridden; for example, height 300 yields MATCH_PARENT by 300.
            // setLayoutParams applies the change and requests a new layout.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
