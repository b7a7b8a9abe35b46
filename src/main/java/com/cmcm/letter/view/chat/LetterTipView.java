/*
 * TextView subclass for a single tip entry; SIZE is 32dp converted to pixels once, when the class
 * loads.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;

public class LetterTipView extends TextView {
    public static final int SIZE = DimenUtils.dpToPx(32.0f);

    public LetterTipView(Context context) {
        super(context);
    }
}
