/*
 * Image view that stores a followed flag through setFollowed; nothing in this class reads the flag
 * or changes drawing with it.
 */
package com.torrovex.cmvideo.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FollowImageView extends ImageView {
    public FollowImageView(Context context) {
        super(context);
    }

    public FollowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean followed;

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

}
