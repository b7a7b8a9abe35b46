/*
 * A row view that inflates a layout holding a time label and two line views, one above it and one
 * below. The setters pass selection and visibility straight through to those child views, so a
 * list can style each row according to its neighbours.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.royal.R;

public class TimeBaseView extends RelativeLayout{
    private TextView timeText;
    private View topLine;
    private View bottomLine;
    public TimeBaseView(Context context) {
        this(context, null);
    }

    public TimeBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.time_base_view, this);
        timeText = (TextView) findViewById(R.id.time_base_text);
        topLine = findViewById(R.id.time_base_line_top);
        bottomLine = findViewById(R.id.time_base_line_bottom);
    }

    /**
     * A null text leaves the previous label in place, while the selected state is always updated
     * from isContinue.
     */
    public final void setTimeText(CharSequence text, boolean isContinue) {
        if(null != text) {
            timeText.setText(text);
        }
        timeText.setSelected(isContinue);
    }

    public void setTopLineSelected(boolean selected){
        topLine.setSelected(selected);
    }


    public void setTopLineVisibility(int visibility){
        topLine.setVisibility(visibility);
    }

    public void setBottomLineSelected(boolean selected){
        bottomLine.setSelected(selected);
    }


    public void setBottomLineVisibility(int visibility){
        bottomLine.setVisibility(visibility);
    }


}
