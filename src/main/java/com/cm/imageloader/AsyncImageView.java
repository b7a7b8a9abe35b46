package com.cm.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import com.cmcm.view.LowMemImageView;

/**
 * An ImageView that loads its picture from a URL in the background (the square sibling of
 * AsyncCircleImageView); the loading is LowMemImageView's.
 */
public class AsyncImageView extends LowMemImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads the picture at url, with no placeholder while it loads. */
    public void setImageURL(String url) {
        loadImage(url, 0);
    }
}
