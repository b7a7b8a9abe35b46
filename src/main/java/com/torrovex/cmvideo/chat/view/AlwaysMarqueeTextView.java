/*
 * Text view that always reports itself focused, so focus-dependent behaviour such as marquee
 * scrolling runs without real focus.
 */
package com.torrovex.cmvideo.chat.view;

import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {

    @Override
    public boolean isFocused() {
        return true;
    }

    protected AlwaysMarqueeTextView() {
        super(null);
    }

}
