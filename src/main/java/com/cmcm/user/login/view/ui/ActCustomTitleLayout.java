/*
 * Title bar view that inflates a fixed layout with a title area, a back frame, a menu frame and a
 * contact icon, and sends taps on any of these four to one OnComponentClicked as a byte ID. The
 * add methods build the back arrow, a left or centered title, or the menu icon at runtime, make
 * the matching container visible, and return this so calls can be chained. setTitleText finds the
 * title by its id, so it has effect only after addTitleText or addCenterTitleText. setCustomStyle
 * swaps the title area background between a solid color and a drawable, and setTitleTextBold must
 * come before addTitleText to matter.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cmcm.view.AutoRtlImageView;
import com.live.royal.R;

/**
 * 标准页面标题栏自定义View.
 */
public class ActCustomTitleLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Values accepted by setCustomStyle; any other byte is ignored there.
     */
    public static final class Style {

        public static final byte LEFT_TITLE = 0;

        public static final byte CENTER_TITLE = 1;

    }

    // 各个组件的编号，在回调的时候会用到该值.
    public static class ComponentID {

        /**
         * Values passed to onComponentClick; onClick maps each clickable view id to one of them.
         */
        public static final byte TITLE_LAYOUT = 1;

        public static final byte TITLE_BACK_FRAME = 2;

        public static final byte MENU_FRAME = 3;

        public static final byte MENU_USER_ICON = 4;

    }

    public interface OnComponentClicked {

        /**
         * Receives one of the ComponentID values for the tapped area.
         */
        void onComponentClick(final byte ID);

    }
    /**
     * Color used for LEFT_TITLE; 0 means not set yet, and the orange default is parsed on first
     * use and then kept.
     */
    private int titleBarColor;

    /**
     * Starts as LEFT_TITLE without applying any background, so calling setCustomStyle(LEFT_TITLE)
     * on a new view returns early and the inflated layout's background stays.
     */
    private byte style = Style.LEFT_TITLE;

    /**
     * When null, onClick ignores every tap.
     */
    protected OnComponentClicked listener;

    // Title
    protected RelativeLayout customTitleLayout;

    // Back button
    protected FrameLayout backFrame;

    // Menu view
    protected FrameLayout menuFrame;

    // User icon view
    protected ImageView contactView;

    /**
     * Holds the title TextView that the add methods create; setTitleText searches only here.
     */
    protected RelativeLayout centerLayout;

    /**
     * 控制标题文本是否是粗体(不控制Back和Menu的粗体风格).
     */
    private boolean boldTitle;

    public ActCustomTitleLayout(Context context) {
        this(context,null);
    }

    public ActCustomTitleLayout(Context context, AttributeSet attrs) {
        this(context , attrs ,0);
    }

    /**
     * The layout is inflated directly into this view, so the findViewById calls that follow can
     * see its children; the four clickable views all share this as their listener, while
     * centerLayout gets no listener.
     */
    public ActCustomTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shine_act_custom_title_layout, this);

        // Title
        customTitleLayout = (RelativeLayout) findViewById(R.id.custom_title_layout);
        customTitleLayout.setOnClickListener(this);

        // Back
        backFrame = (FrameLayout) findViewById(R.id.custom_title_back_frame);
        backFrame.setOnClickListener(this);

        // Menu
        menuFrame = (FrameLayout) findViewById(R.id.custom_title_menu_frame);
        menuFrame.setOnClickListener(this);

        // User Icon
        contactView = (ImageView) findViewById(R.id.custom_title_contact);
        contactView.setOnClickListener(this);

        //Ceter Layout
        centerLayout = (RelativeLayout)findViewById(R.id.custom_title_center_layout);
    }

    /**
     * Each call adds another back arrow, so call it once per bar.
     */
    public final ActCustomTitleLayout addTitleBack() {
        setupTitleBack(getContext());
        return this;
    }

    public final ActCustomTitleLayout addTitleText() {
        setupTitleText(getContext());
        return this;
    }

    public final ActCustomTitleLayout addCenterTitleText() {
        setupCenterTitleText(getContext());
        return this;
    }

    public final ActCustomTitleLayout addMenuView() {
        setupMenuView(getContext());
        return this;
    }

    public final void setOnComponentClicked(final OnComponentClicked listener) {
        this.listener = listener;
    }

    /**
     * Setting the current style again does nothing; an unknown value returns before style is
     * changed, and style is updated only after the new background is applied.
     */
    public void setCustomStyle(byte style) {
        if (this.style == style) {
            return;
        }

        switch (style) {
            case Style.LEFT_TITLE: {
                if(titleBarColor == 0){
                    titleBarColor = Color.parseColor("#ff7129");
                }
                customTitleLayout.setBackgroundColor(titleBarColor);
                break;
            }
            case Style.CENTER_TITLE: {
                customTitleLayout.setBackgroundResource(R.drawable.icon_detail_title_bg2);
                break;
            }
            default:
                return;
        }
        this.style = style;
    }

    public final void setTitleText(String title){
        // Finds the TextView by the id the add methods give it and returns quietly if no title was
        // added; each call resets the color and sets the size to 16, replacing the 24 set at
        // creation.
        TextView tv = (TextView)centerLayout.findViewById(R.id.shine_act_custom_title_tv);
        if (tv == null) {
            return;
        }
        tv.setTextColor(Color.parseColor("#28292E"));
        tv.setTextSize(16.0f);
        // A null title clears the text rather than leaving the old one.
        if (title == null) {
            tv.setText("");
            return;
        }

        tv.setText(title);
    }

    public final byte getStyle() {
        return style;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.custom_title_layout: {
                    listener.onComponentClick(ComponentID.TITLE_LAYOUT);
                    break;
                }
                case R.id.custom_title_back_frame: {
                    listener.onComponentClick(ComponentID.TITLE_BACK_FRAME);
                    break;
                }
                case R.id.custom_title_menu_frame: {
                    listener.onComponentClick(ComponentID.MENU_FRAME);
                    break;
                }
                case R.id.custom_title_contact: {
                    listener.onComponentClick(ComponentID.MENU_USER_ICON);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Centers a back arrow in backFrame; the arrow is not clickable, so taps reach backFrame and
     * are reported as TITLE_BACK_FRAME.
     */
    protected final void setupTitleBack(Context context) {
        // back image
        AutoRtlImageView iv = new AutoRtlImageView(context);
        iv.setImageResource(R.drawable.new_anchor_back_black);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setClickable(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            lp.setMargins(0, 0, 0, 0);
            lp.setMarginStart(0);
            lp.setMarginEnd(0);
        }
        iv.setLayoutParams(lp);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            flp.gravity = Gravity.CENTER;
        }
        backFrame.addView(iv, flp);
        backFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Left-aligned title: size 24 and bold only if setTitleTextBold(true) was called before, with
     * a 13dp start margin converted to pixels inside centerLayout.
     */
    protected final void setupTitleText(Context context) {

        TextView tv = new TextView(context);
        tv.setBackgroundColor(0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.parseColor("#28292E"));
        tv.setTextSize(24.0f);

        if (boldTitle) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            lp.setMargins(30, 0, 0, 0);
            lp.setMarginStart(30);
            lp.setMarginEnd(0);
        }
        tv.setLayoutParams(lp);

        // The shared id lets setTitleText find this view; if both title methods are called,
        // findViewById returns the first match.
        tv.setId(R.id.shine_act_custom_title_tv);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        {
            rlp.setMarginStart(DimenUtils.dpToPx(context,13.0f));
        }
        centerLayout.addView(tv, rlp);
        centerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题文本为粗体，默认是Normal.
     */
    protected final void setTitleTextBold(boolean bold) {
        // Read only by setupTitleText, so it must be set before addTitleText; the centered title
        // never uses it.
        boldTitle = bold;
    }

    /**
     * Centered title: the TextView is centered in centerLayout and is never bold, whatever
     * setTitleTextBold was given.
     */
    protected final void setupCenterTitleText(Context context) {
        TextView tv = new TextView(context);
        tv.setBackgroundColor(0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.parseColor("#28292E"));
        tv.setTextSize(24.0f);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            lp.addRule(CENTER_IN_PARENT);
        }
        tv.setLayoutParams(lp);

        tv.setId(R.id.shine_act_custom_title_tv);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        {
            rlp.addRule(CENTER_IN_PARENT);
        }
        centerLayout.addView(tv, rlp);
        centerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a non-clickable menu icon centered in menuFrame with a 6dp right margin, so taps reach
     * menuFrame and are reported as MENU_FRAME.
     */
    protected final void setupMenuView(Context context) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.lm_skin_icon_menu_more);
        iv.setClickable(false);
        DimenUtils.dpToPx(context, 34.0f);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            flp.rightMargin = com.cmcm.live.utils.DimenUtils.dpToPx(6.0f);
            flp.gravity = Gravity.CENTER;
        }
        menuFrame.addView(iv, flp);
        menuFrame.setVisibility(View.VISIBLE);
    }

}
