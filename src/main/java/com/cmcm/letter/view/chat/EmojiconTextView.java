/*
 * Text view with no behaviour of its own that forwards each constructor to BaseTextView.
 */
package com.cmcm.letter.view.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.cmcm.view.BaseTextView;

public class EmojiconTextView extends BaseTextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The style-resource constructor exists only from Lollipop on, so callers must check the API
	 * level first.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
