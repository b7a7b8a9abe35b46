/*
 * Title bar with a back button on the left and a text button on the right. It inflates its layout,
 * hides the back button by default and forwards taps on either button to an optional
 * TitleClickListener. The right button's text and both buttons' visibility can be set from
 * outside.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.royal.R;

/**
 * 标题，左侧支持返回，右侧支持文字显隐
 */
public class TitleLayout extends FrameLayout {

    private ImageView backButton;
    private TextView rightButton;

    /**
     * Read at click time, so a listener set after construction still receives clicks; null means
     * taps are ignored.
     */
    private TitleClickListener clickListener;

    public TitleLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TitleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setTitleClickListener(TitleClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Called from every constructor; child views exist only after this inflate.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_title, this);
        backButton = (ImageView) findViewById(R.id.img_back);
        // Hidden until setBackVisibility shows it.
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onBackClick();
                }
            }
        });
        rightButton = (TextView) findViewById(R.id.txt_right);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onRightClick();
                }
            }
        });
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the right button.
     */
    public final void setRightVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public final void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public interface TitleClickListener {
        void onBackClick();
        void onRightClick();
    }
}
