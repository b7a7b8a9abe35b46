/*
 * Seek bar that keeps no saved state. It still calls super, as View requires, but returns null, so
 * its progress is not restored after recreation and owners must set it again.
 */
package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        return null;
    }
}
