/*
 * Loads server images into a LowMemImageView by joining a base URL and an image tag. The
 * constructor resolves baseUrl in the same order as the attributes allow: an explicit value first,
 * then the old or current CMS base. If an imageTag attribute is set, it loads it with retries.
 * Retrying loads go through loadWithRetry into the private loadImage, which records imageUrl. A
 * pending retry compares against that recorded value. setImageTag and loadImageTag make one
 * attempt with no callback.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

public class ServerImageView extends LowMemImageView {
    /**
     * 所有的图片url前缀
     */
    private String baseUrl;

    public ServerImageView(Context context) {
        this(context, null);
    }

    public ServerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ServerImageView);
            try {
                if (a.hasValue(R.styleable.ServerImageView_baseUrl)) {
                    baseUrl = a.getString(R.styleable.ServerImageView_baseUrl);
                }
                // An empty or missing baseUrl attribute falls back to a CMS base; oldCmsUrl, false
                // by default, selects the older one.
                if (TextUtils.isEmpty(baseUrl)) {
                    if (a.getBoolean(R.styleable.ServerImageView_oldCmsUrl, false)) {
                        baseUrl = ServerImageUtils.getOldCmsBaseUrl();
                    } else {
                        baseUrl = ServerImageUtils.getCmsBaseUrl();
                    }
                }
                String imageTag = null;
                if (a.hasValue(R.styleable.ServerImageView_imageTag)) {
                    imageTag = a.getString(R.styleable.ServerImageView_imageTag);
                }
                if (!TextUtils.isEmpty(imageTag)) {
                    // The prefix is passed in explicitly, so each retry reuses the base captured
                    // here.
                    loadWithRetry(baseUrl, imageTag, 3);
                }
            } finally {
                a.recycle();
            }
        } else {
            baseUrl = ServerImageUtils.getCmsBaseUrl();
        }
    }

    /**
     * After a failure, the retry waits one second, then reloads with the count decremented. It
     * stops at zero, once the view is detached, or once another image has been requested.
     * Starting at 3, there are at most four attempts.
     */
    private void loadWithRetry(final String prefix, final String tag, final int retries) {
        loadImage(prefix + tag, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String url, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadFailed(String url, View view, FailReason reason) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retries - 1 < 0) return;
                        // Staleness is judged by comparing URL strings, so a later request for a
                        // different URL cancels this retry, while a later request for the same URL
                        // lets it go ahead.
                        if (!TextUtils.equals(imageUrl, prefix + tag)) return;
                        // If the view is detached when the delay ends, the retry is dropped.
                        if (isAttachedToWindow()) {
                            loadWithRetry(prefix, tag, retries - 1);
                        }
                    }
                }, 1000);
            }
        });
    }

    private void loadImage(String url, ImageUtils.LoadImageCallback callback) {
        state = 2;
        // Set before the load runs so that a pending retry always compares against the most recent
        // request.
        imageUrl = url;
        pendingLoad = new LoadRunnable(url, 0, callback);
        pendingLoad.run();
    }

    /**
     * 加载image的tag标志
     */
    public final void setImageTag(String imageTag) {
        loadImageTag(imageTag);
    }

    /**
     * 加载image的tag标志
     */

    public final void loadImageTag(String imageTag) {
        // A null or empty tag is ignored, leaving imageUrl and the current image unchanged.
        if (TextUtils.isEmpty(imageTag)) return;
        // The null callback means a failure here is never retried.
        loadImage(baseUrl + imageTag, null);
    }
}
