/*
 * Draws a round avatar with optional overlays: a front frame image, a verification badge and a
 * ranking ring. The constructors inflate one layout and look up its child views. applyAttributes
 * then reads headwidth and sizes the children as fractions of it. The public setters later compute
 * their sizes from that stored width, which stays 0 when the attribute is absent.
 */
package com.cmcm.user.bag.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;

public class LevelHeadView extends FrameLayout{
    private View rootView = null;
    private RoundImageView iconView = null;
    private View bgView = null;
    private FrescoImageWarpper frontBgView = null;
    private ImageView topView = null;
    private LowMemImageView verView = null;
    private LowMemImageView ringView = null;
    /**
     * Pixel width from the headwidth attribute; it is 0 until applyAttributes reads it.
     */
    private int headWidth = 0;
    /**
     * Kept for inflating the layout and for reading styled attributes.
     */
    private Context context = null;

    public LevelHeadView(Context context){
        super(context);
        this.context = context;
        initView(null);
    }

    public LevelHeadView(Context context,  AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        initView(attrs);
    }

    public LevelHeadView(Context context,  AttributeSet attrs, int defStyleAttr){
        super(context,attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // No parent is passed, so the layout's own root layout attributes are not applied; addView
        // below attaches the root with default parameters.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_levelhead , null);
        bgView = rootView.findViewById(R.id.level_head_bg);
        frontBgView = (FrescoImageWarpper)rootView.findViewById(R.id.level_head_front_bg);
        iconView = (RoundImageView)rootView.findViewById(R.id.level_head_icon);
        ringView = (LowMemImageView)rootView.findViewById(R.id.level_head_ring);
        topView = (ImageView)rootView.findViewById(R.id.level_head_top);
        verView = (LowMemImageView)rootView.findViewById(R.id.level_head_ver);

        // Starts with only the avatar visible; the frame, top and badge views are shown later
        // through the setters.
        bgView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        verView.setVisibility(View.GONE);

        if(headWidth > 0){
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.width = (int)(headWidth * 0.8f);
            lp.height = (int)(headWidth * 0.8f);

            ViewGroup.LayoutParams vp = verView.getLayoutParams();
            vp.width = (int)(headWidth * 0.2f);
            vp.height = (int)(headWidth * 0.2f);

            ViewGroup.LayoutParams rp = ringView.getLayoutParams();
            rp.width = (int)(headWidth * 0.8f);
            rp.height = (int)(headWidth * 0.8f);
        }

        addView(rootView);

        // Runs last because it resizes child views that must already be looked up.
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Programmatic construction passes null, so headWidth stays 0.
        if(attrs == null){
            return;
        }
        TypedArray ta = this.context.obtainStyledAttributes(
           attrs, R.styleable.levelhead);

        // Example: a headwidth of 100px gives an 80px avatar, a 20px badge and a 90px ring.
        headWidth = ta.getDimensionPixelSize(R.styleable.levelhead_headwidth , 0);
        if(iconView != null) {
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.width = (int)(headWidth * 0.8f);
            lp.height = (int)(headWidth * 0.8f);
        }

        if(verView != null) {
            ViewGroup.LayoutParams vp = verView.getLayoutParams();
            vp.width = (int)(headWidth * 0.2f);
            vp.height = (int)(headWidth * 0.2f);
        }

        ViewGroup.LayoutParams rp = ringView.getLayoutParams();
        rp.width = (int)(headWidth * 0.9f);
        rp.height = (int)(headWidth * 0.9f);

        // The TypedArray must be recycled once its values are read.
        ta.recycle();
    }

    public final void setHeadFrame(int level, String url) {
        // The top view's width is set to 73% of headWidth, about 73px for a 100px head.
        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        lp.width = (int)(headWidth * 0.73f);
        Drawable empty = null;
        // Clears any previous frame image and background before the branch, so a reused view does
        // not keep an old frame.
        frontBgView.setImageDrawable(empty);
        frontBgView.setBackground(null);
        switch (level) {

            // Only levels 4501 and 4502 show the front frame, loaded from url. Any other level
            // hides the frame, background and top views.
            case 4501:
            case 4502:
                bgView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                frontBgView.setVisibility(View.VISIBLE);
                frontBgView.setImageDrawable(empty);
                frontBgView.setBackground(null);
                frontBgView.loadImage(url, 0, null);
                break;

            default:
                bgView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                frontBgView.setVisibility(View.GONE);
                break;
        }
    }

    public final void setHeadImage(String url, int defaultResId, boolean show1, String verUrl) {
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        // With show1 the avatar is 80% of headWidth; otherwise it fills headWidth. For a 100px
        // head that is 80px or 100px.
        if(show1){
            lp.width = (int)(headWidth * 0.8f);
            lp.height = (int)(headWidth * 0.8f);
        }else {
            lp.width = (int) (headWidth * 1.0f);
            lp.height = (int) (headWidth * 1.0f);
        }
        iconView.setVisibility(View.VISIBLE);
        iconView.displayImage(url,defaultResId);

        // A null or empty verUrl hides the badge.
        if (TextUtils.isEmpty(verUrl)) {
            verView.setVisibility(View.GONE);
        } else {
            verView.setVisibility(View.VISIBLE);
            // The cast relies on the badge's parent in the layout being a FrameLayout. With a
            // 100px head the badge is 20px square, 15px up from the bottom and 10px in from the
            // end edge.
            FrameLayout.LayoutParams vp = (FrameLayout.LayoutParams) verView.getLayoutParams();
            vp.width = (int) (headWidth * 0.2f);
            vp.height = (int) (headWidth * 0.2f);
            vp.bottomMargin = (int) (headWidth * 0.15f);
            vp.setMarginEnd((int) (headWidth * 0.1f));
            verView.displayImage(verUrl, 0);}
    }

    public final void setRingLevel(int redress){
        // Levels 0, 1 and 2 show the first, second and third ring images; any other value clears
        // the image and hides the ring.
        if(iconView != null) {
            switch (redress) {
                case 0:
                    ringView.setImageResource(R.drawable.live_head_topfans_top1_ring);
                    ringView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ringView.setImageResource(R.drawable.live_head_topfans_top2_ring);
                    ringView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ringView.setImageResource(R.drawable.live_head_topfans_top3_ring);
                    ringView.setVisibility(View.VISIBLE);
                    break;
                default:
                    ringView.setImageResource(0);
                    ringView.setVisibility(View.GONE);
                    break;

            }
        }
    }
}
