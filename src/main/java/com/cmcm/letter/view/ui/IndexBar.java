/*
 * Vertical side index bar. setLetterList rebuilds the children from a list: a search icon first,
 * then one centered TextView per letter, each given an equal share of the height. A touch maps its
 * y position to a list index in proportion to the bar's height. It then reports that entry, with a
 * touching flag, to the listener.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class IndexBar extends LinearLayout implements View.OnTouchListener {
    /**
     * Holds the "1" marker followed by the caller's letters, in the same order as the child views,
     * so list index i is child i.
     */
    private List<String> letterList = new ArrayList<>();
    private OnIndexChangedListener indexChangedListener;

    public interface OnIndexChangedListener {
        void onIndexChanged(String letter, boolean touching);
    }

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setOnTouchListener(this);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.indexChangedListener = listener;
    }

    /**
     * The list must not be null; an empty list leaves only the search icon. A caller entry equal
     * to "1" is also drawn as an icon.
     */
    public void setLetterList(List<String> list) {
        letterList.clear();
        removeAllViews();
        letterList.add("1");
        letterList.addAll(list);
        for (String str : letterList) {
            if (str.equals("1")) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.icon_contact_search);
                // A height of 0 with weight 1 splits the bar's height equally among all entries.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
                imageView.setLayoutParams(layoutParams);
                this.addView(imageView);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(str);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(BloodEyeApplication.getInstance().getResources().getColor(R.color.replay_watch_count_color));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
                textView.setLayoutParams(layoutParams);
                this.addView(textView);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN claims the gesture, so MOVE, UP and CANCEL events keep
            // arriving here.
            case MotionEvent.ACTION_DOWN:
                handleTouch(v, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleTouch(v, event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                handleTouch(v, event);
                return true;
            default:
                // Calls onTouchEvent for other actions.
                return super.onTouchEvent(event);
        }
    }

    private void handleTouch(View v, MotionEvent event) {
        int y = (int) event.getY();
        int height = v.getHeight();
        // For example, 27 entries, a height of 540 and y of 150 give 150 * 27 / 540 = 7 after
        // integer division, the eighth entry.
        int index = y * letterList.size() / height;
        // 边界保护
        if (index < 0) {
            index = 0;
        } else if (index >= letterList.size()) {
            index = letterList.size() - 1;
        }
        // Index 0 yields the "1" marker, so the listener receives "1" when the icon slot is
        // touched.
        String str = letterList.get(index);
        if (indexChangedListener != null) {
            // touching is false only on ACTION_UP or ACTION_CANCEL, which lets the listener hide
            // its letter popup.
            indexChangedListener.onIndexChanged(str, event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
    }
}
