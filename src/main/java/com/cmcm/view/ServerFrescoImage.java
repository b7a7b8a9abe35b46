/*
 * Loads an image from a server by appending an image tag to a base URL, and retries the load after
 * a failure. The constructor resolves the base URL from the XML attributes, falling back to one of
 * the two CMS bases in ServerImageUtils. If an imageTag attribute is set, it then starts the first
 * load. Every retrying load goes through loadWithRetry, which stamps the load with a new
 * loadGeneration value. A pending retry compares that value so it can give way to a newer load on
 * the same view. getResUri is a separate static helper for app resources.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;

public class ServerFrescoImage extends FrescoImageWarpper {
    /**
     * 所有的图片url前缀
     */
    private String baseUrl;

    /**
     * Counter that each loadWithRetry call increments; for example, load A gets 1 and a later load
     * B gets 2, so A's pending retry sees 1 != 2 and stops.
     */
    private int loadGeneration;

    public ServerFrescoImage(Context context) {
        this(context, null);
    }

    public ServerFrescoImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServerFrescoImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ServerFrescoImage);
            try {
                boolean isAnim = a.getBoolean(R.styleable.ServerFrescoImage_isAnim, true);
                if (a.hasValue(R.styleable.ServerFrescoImage_baseUrl)) {
                    baseUrl = a.getString(R.styleable.ServerFrescoImage_baseUrl);
                }
                // A missing or empty baseUrl attribute falls back to a CMS base; oldCmsUrl, false
                // by default, selects the older one.
                if (TextUtils.isEmpty(baseUrl)) {
                    if (a.getBoolean(R.styleable.ServerFrescoImage_oldCmsUrl, false)) {
                        baseUrl = ServerImageUtils.getOldCmsBaseUrl();
                    } else {
                        baseUrl = ServerImageUtils.getCmsBaseUrl();
                    }
                }
                String imageTag = null;
                if (a.hasValue(R.styleable.ServerFrescoImage_imageTag)) {
                    imageTag = a.getString(R.styleable.ServerFrescoImage_imageTag);
                }
                if (!TextUtils.isEmpty(imageTag)) {
                    // isAnim defaults to true, so a tag gets three retries unless the attribute is
                    // set to false, which makes one attempt through setImageURI with no retry.
                    if (isAnim) {
                        loadWithRetry(imageTag, 3);
                    } else {
                        setImageURI(buildUri(imageTag));
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if starting the load
                // throws.
                a.recycle();
            }
        } else {
            baseUrl = ServerImageUtils.getCmsBaseUrl();
        }
    }

    private Uri buildUri(String imageTag) {
        // Plain concatenation with no separator inserted, so the tag must carry exactly the path
        // that follows baseUrl.
        return Uri.parse(baseUrl + imageTag);
    }

    public final void loadWithRetry(final String imageTag, final int retries) {
        // Captured before loadUri so this load's retry can detect any later call.
        final int generation = ++loadGeneration;
        loadUri(buildUri(imageTag), new ControllerListener() {
            @Override
            public void onSubmit(String id, Object callerContext) {
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // The checks run when the delayed task fires, 1000 ms later, not at failure time.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 3, retries run with 2, 1 and 0, and a failure at 0 stops
                        // here, giving four attempts in all.
                        if (retries - 1 < 0)
                            return;
                        // A newer load has started on this view since this retry was scheduled.
                        if (generation != loadGeneration)
                            return;
                        // A view that is detached when the delay ends drops the retry without
                        // reloading.
                        if (isAttachedToWindow()) {
                            loadWithRetry(imageTag, retries - 1);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onRelease(String id) {

            }
        });
    }

    public final void loadImage(String imageTag) {
        loadWithRetry(imageTag, 3);
    }

    public final void b(String imageTag, int retries) {
        loadWithRetry(imageTag, retries);
    }

    /** The URI of a drawable of the app, for loading it through Fresco. */
    public static Uri getResUri(int resId) {
        // The resource id becomes the whole path, and no authority is set.
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
