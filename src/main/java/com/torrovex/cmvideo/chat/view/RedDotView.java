/*
 * Red badge text view that either shows a count or is a plain dot, and a zero count hides it
 * entirely. Every constructor ends in initView, which makes the badge a plain dot with small
 * centered white text. Callers that want numbers must call setType with the count style before
 * setUnreadNum.
 */
package com.torrovex.cmvideo.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

/**
 * 有小数字的红点
 */

public class RedDotView extends AppCompatTextView {

    private static final int TYPE_NUM = 1;

    private static final int TYPE_NO_NUM = 2;

    /**
     * Starts as TYPE_NUM, but initView switches it to TYPE_NO_NUM during construction.
     */
    private int type = TYPE_NUM;

    private int unreadNum = 0;

    public RedDotView(Context context) {
        super(context);
        initView();
    }

    public RedDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RedDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setType(TYPE_NO_NUM);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置红点的样式
     */
    public void setType(int type) {
        // Other values are stored but change no styling. The type affects the text only on the
        // next setUnreadNum call.
        this.type = type;

        if (type == TYPE_NUM) {
            setBackgroundResource(R.drawable.bg_red_dot_with_num);
            setMaxHeight(DimenUtils.dpToPx(16));
            setMinimumWidth(DimenUtils.dpToPx(16));
        } else if (type == TYPE_NO_NUM) {
            setBackgroundResource(R.drawable.bg_red_dot_no_num);
            setMaxHeight(DimenUtils.dpToPx(10));
            setMinimumWidth(DimenUtils.dpToPx(10));
        }

    }

    /**
     * 设置红点未读的数字，如果不想显示为0
     */
    public void setUnreadNum(int num) {
        unreadNum = num;

        // Any nonzero value, including a negative one, makes the badge visible.
        if (unreadNum == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        String showText = "";
        // A plain dot gets empty text. Counts of 100 or more collapse to "99+", so 250 shows 99+
        // while 99 shows 99.
        if (type == TYPE_NUM) {
            showText = "" + unreadNum;
            if (unreadNum >= 100) {
                showText = "99+";
            }
        }

        setText(showText);
    }

    public int getUnreadNum() {
        return unreadNum;
    }
}
