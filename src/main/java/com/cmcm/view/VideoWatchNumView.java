/*
 * Shows a video's view count or heat number in one of two inflated layouts: a plain pill, or for
 * tagged videos a trapezoid pair with a coloured label on the left and the number on the right.
 * setFrom must run before setVideoDataInfo, since a video is tagged only when from is 1 and its
 * label info has type 4. The tag's colours come from a comma-separated pair in the label info and
 * go into the left trapezoid's gradient. The right part is sized from the measured width of the
 * number text.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.LanguageUtil;
import com.ralviria.recordlib.service.util.LogHelper;

public class VideoWatchNumView extends LinearLayout {
    private LowMemImageView eyeIcon;
    private TextView reviewNumText;

    private LinearLayout watchLayout;
    private LinearLayout trapezoidLayout;
    private TrapezoidDrawable trapezoidLeft;
    private TrapezoidDrawable trapezoidRight;
    private TextView trapezoidLeftText;
    private ImageView trapezoidEyeIcon;
    private TextView trapezoidNumText;
    private RelativeLayout rightView;

    /**
     * Tag state persists between calls. If a later colour string does not split into exactly two
     * parts, the colours from the previous tagged video stay in use.
     */
    private boolean isTagged = false;
    private int tagStartColor = 0x80000000;
    private int tagEndColor = 0x80000000;
    private String tagText = "";

    private int from;

    public VideoWatchNumView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoWatchNumView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoWatchNumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * Child views are looked up once here; setVideoDataInfo later checks the ones it needs for
     * null before using them.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_view_num, this);
        eyeIcon = (LowMemImageView) findViewById(R.id.eye_icon);
        reviewNumText = (TextView) findViewById(R.id.video_review_num_tv);
        watchLayout = (LinearLayout) findViewById(R.id.watch_layout);
        trapezoidLayout = (LinearLayout) findViewById(R.id.trapezoid_layout);
        trapezoidLeft = (TrapezoidDrawable) findViewById(R.id.trapezoid_view_left);
        trapezoidRight = (TrapezoidDrawable) findViewById(R.id.trapezoid_view_right);
        trapezoidLeftText = (TextView) findViewById(R.id.trapezoid_view_left_tv);
        trapezoidEyeIcon = (ImageView) findViewById(R.id.trapezoid_eye_icon);
        trapezoidNumText = (TextView) findViewById(R.id.trapezoid_video_num_tv);
        rightView = (RelativeLayout) findViewById(R.id.right_view);
        // Right-to-left locales get the mirrored pill background.
        if (LanguageUtil.isRtlLayout()) {
            watchLayout.setBackgroundResource(R.drawable.bg_watch_number_rtl);
        } else {
            watchLayout.setBackgroundResource(R.drawable.bg_watch_number_ltr);
        }

        // When the layout starts with the trapezoid visible, the pill is hidden and the right
        // trapezoid gets the same set-up that tagged videos get later.
        if (trapezoidLayout.getVisibility() == VISIBLE) {
            watchLayout.setVisibility(GONE);
            trapezoidRight.initRightSide();
            trapezoidRight.setShaderColor(new int[]{0x80000000, 0x80000000});
        }
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Returns without changes when info is null or any of the basic child views is missing.
     */
    public void setVideoDataInfo(VideoDataInfo info) {
        if (info == null || reviewNumText == null || eyeIcon == null
                || trapezoidLayout == null || watchLayout == null) {
            return;
        }
        if (info != null) {
            VideoDataInfo.LabelInfo tagInfo = info.getLabelInfo();
            // Recomputed on every call, so a view reused for an untagged video switches back to
            // the pill.
            isTagged = (from == 1 && tagInfo != null && tagInfo.type == 4);
            if (isTagged) {
                String color = tagInfo.color;
                tagText = tagInfo.text;
                // Color.parseColor throws IllegalArgumentException on unknown colour strings, and
                // a null colour fails at split. Both land in the catch, which falls back to one
                // fixed colour. An input such as "#FF0000, #00FF00" parses after trimming.
                try {
                    String[] colorString = color.split(",");
                    if (colorString.length == 2) {
                        tagStartColor = Color.parseColor(colorString[0].trim());
                        tagEndColor = Color.parseColor(colorString[1].trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tagStartColor = 0x99000000;
                    tagEndColor = 0x99000000;
                    LogHelper.d("VideoWatchNumView", "initTagInfo Exception = " + e);
                }
            }
        }
        if (isTagged) {
            // These trapezoid children are needed only on the tagged path, so they are checked
            // here rather than at the top.
            if (trapezoidNumText == null || trapezoidEyeIcon == null || trapezoidRight == null) {
                return;
            }
            trapezoidLayout.setVisibility(VISIBLE);
            watchLayout.setVisibility(GONE);

            trapezoidRight.initRightSide();
            trapezoidRight.setShaderColor(new int[]{0x80000000, 0x80000000});

            int startColor = tagStartColor;
            int endColor = tagEndColor;
            // The gradient array is written in place, so invalidate is needed for the left
            // trapezoid to redraw with the new colours.
            if (trapezoidLeft != null) {
                trapezoidLeft.gradientColors[0] = startColor;
                trapezoidLeft.gradientColors[1] = endColor;
                trapezoidLeft.invalidate();
            }

            setTagText(tagText);

            // Heat is shown in place of the watch count whenever the video has it, and the icon is
            // switched to match.
            if (info.hasHeat()) {
                trapezoidNumText.setText(info.heat+"");
                trapezoidEyeIcon.setImageResource(R.drawable.video_heat_icon);
            } else {
                trapezoidNumText.setText(info.watchNumber + "");
                trapezoidEyeIcon.setImageResource(R.drawable.video_heat_viewer_icon);
            }


            // An UNSPECIFIED spec measures the number at its natural width. The right part is then
            // 27dp plus that width and 20dp tall; at density 2 with 40px of text it is 94px wide.
            // The -3dp start margin pulls it back over the preceding view.
            int spec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            trapezoidNumText.measure(spec, spec);
            int cuW = trapezoidNumText.getMeasuredWidth();

            int dp21dW = DimenUtils.dpToPx(27.0f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp21dW + cuW, DimenUtils.dpToPx(20.0f));
            lp.setMarginStart(-DimenUtils.dpToPx(3.0f));
            rightView.setLayoutParams(lp);


        } else {
            trapezoidLayout.setVisibility(View.GONE);
            watchLayout.setVisibility(View.VISIBLE);

            // The same heat-or-watch-count choice as the tagged path, written into the pill's own
            // views.
            if (info.hasHeat()) {
                reviewNumText.setText( info.heat+"");
                eyeIcon.setImageResource(R.drawable.video_heat_icon);
            }else {
                reviewNumText.setText( info.watchNumber+"" );
                eyeIcon.setImageResource(R.drawable.video_heat_viewer_icon);
            }
        }


    }

    private void setTagText(String text) {
        if (trapezoidLeftText != null) {
            trapezoidLeftText.setText(text);
        }
    }

}
