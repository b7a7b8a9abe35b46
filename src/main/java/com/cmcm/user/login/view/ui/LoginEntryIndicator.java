/*
 * Two-tab indicator for choosing between two login entries, each tab being a label with an
 * underline view. setSelected records the chosen LoginType, paints both labels black and shows
 * only the matching underline. onClick maps the two tab layout ids to FIRST and SECOND.
 */
package com.cmcm.user.login.view.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.util.UIUtil;
import com.live.royal.R;

public class LoginEntryIndicator extends LinearLayout implements View.OnClickListener {
    private static final String CLASS_NAME = LoginEntryIndicator.class.getCanonicalName();

    /** 第一路徑指示器 */
    private TextView firstLabel;
    /** 指示器 */
    private View firstIndicator;
    /** 第二路徑指示器 */
    private TextView secondLabel;
    /** 指示器 */
    private View secondIndicator;

    /** 點選回撥 */
    private OnClickIndicatorListener clickListener;

    /** 當前所選 */
    private byte selectedIndex;

    protected LoginEntryIndicator() {
        super(null);
    }

    /**
     * 設定選中指示器
     * @param targetLoginType {@link LoginType}
     */
    public void setSelected(byte targetLoginType) {
        // The byte is compared against the LoginType constants; a value matching neither hides
        // both underlines.
        selectedIndex = targetLoginType;

        firstLabel.setTextColor(0xFF000000); //黑色
        // INVISIBLE rather than GONE keeps the hidden underline's space, so the tabs do not shift.
        UIUtil.setVisibility(firstIndicator,
                 LoginType.FIRST == selectedIndex ? View.VISIBLE : View.INVISIBLE);

        secondLabel.setTextColor(0xFF000000); //黑色
        UIUtil.setVisibility(secondIndicator,
                 LoginType.SECOND == selectedIndex ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through and change nothing.
        switch (v.getId()) {
            case R.id.layout_indicator_first:
                setSelected(LoginType.FIRST);
                break;
            case R.id.layout_indicator_second:
                setSelected(LoginType.SECOND);
                break;
        }
    }

    /**
     * 設定點選指示器回撥
     */
    public void setOnClickIndicatorListener(OnClickIndicatorListener listener) {
        clickListener = listener;
    }

    /** 指示器點選事件 */
    public interface OnClickIndicatorListener {
    }

    //登入入口型別
    public static final class LoginType {
        /** 第一路徑 */
        public static final byte FIRST  = 1;
        /** 第二路徑 */
        public static final byte SECOND = 2;
    }
}
