/*
 * LinearLayout subclass whose only code is a constructor that forwards the context.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.widget.LinearLayout;

public class LetterTipViewGroup extends LinearLayout {
    public LetterTipViewGroup(Context context) {
        super(context);
    }
}
