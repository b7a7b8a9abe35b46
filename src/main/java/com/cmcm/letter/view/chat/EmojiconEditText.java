/*
 * EditText that keeps an emoji icon size, a system-default flag and a default text size. Only the
 * one-argument constructor seeds both sizes from the current text size.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EmojiconEditText extends AppCompatEditText {

    private int emojiconSize;
    private boolean useSystemDefault = false;
    private int defaultTextSize;

    public EmojiconEditText(Context context) {
        super(context);
        // getTextSize is in pixels as a float, and the cast truncates it, so 42.75 becomes 42.
        this.emojiconSize = (int) getTextSize();
        this.defaultTextSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
