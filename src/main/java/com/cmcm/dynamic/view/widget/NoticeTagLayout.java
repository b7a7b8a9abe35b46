/*
 * Horizontal row of small rounded tag labels built from a feed notice's tag. Tag types 1, 2 and 3
 * each show one pink label with a fixed string. Any other type shows two orange labels: an age
 * text formatted from age, and the country. Each call with a non-null tag replaces the existing
 * labels, while a null notice or tag leaves them untouched.
 */
package com.cmcm.dynamic.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.presenter.bo.FeedNoticeBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.RoundRectShape;
import com.live.royal.R;

public class NoticeTagLayout extends LinearLayout {
    private Context context;
    private static final int pinkTagColor = Color.parseColor("#E6FE5C8C");
    private static final int orangeTagColor = Color.parseColor("#E6FFA42B");

    public NoticeTagLayout(Context context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public NoticeTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public NoticeTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public void setData(FeedNoticeBo feedNoticeBo) {
        if (feedNoticeBo == null) {
            return;
        }

        FeedNoticeBo.NoticeTagBo noticeTagBo = feedNoticeBo.tag;
        if (noticeTagBo == null) {
            return;
        }

        int type = noticeTagBo.type;
        switch (type) {
            // Each branch removes the old labels first, so repeated calls for a recycled row never
            // stack tags.
            case 1:
                removeAllViews();
                addTag(BloodEyeApplication.getInstance().getString(R.string.notice_tag_type_1), pinkTagColor);
                break;
            case 2:
                removeAllViews();
                addTag(BloodEyeApplication.getInstance().getString(R.string.notice_tag_type_2), pinkTagColor);
                break;
            case 3:
                removeAllViews();
                addTag(BloodEyeApplication.getInstance().getString(R.string.notice_tag_type_3), pinkTagColor);
                break;
            default:
                removeAllViews();
                int typeColor = orangeTagColor;

                if (noticeTagBo != null) {
                    // The age is turned into a string and formatted into the notice_tag_type_0_age
                    // resource.
                    String ageTag = BloodEyeApplication.getInstance().getString(R.string.notice_tag_type_0_age, String.valueOf(noticeTagBo.age));
                    addTag(ageTag, typeColor);
                    addTag(noticeTagBo.country + "", typeColor);
                }

                break;
        }
    }

    /**
     * Each label gets 6 dp of horizontal padding, a 2 dp end margin as spacing, centred 9 sp white
     * text, and a RoundRectShape background built from the given colour and 6 dp.
     */
    private void addTag(String tag, int color) {

        TextView textView = new TextView(context);
        // Relative padding uses start and end, so it follows the layout direction.
        textView.setPaddingRelative(DimenUtils.dpToPx(6), 0, DimenUtils.dpToPx(6), 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(DimenUtils.dpToPx(2));
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(9);
        textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(0, color, DimenUtils.dpToPx(6)));
        textView.setBackgroundDrawable(shapeDrawable);
        textView.setText(tag);
        addView(textView);
    }
}
