package com.cmcm.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * A Fresco image view that loads a URL or a resource with a placeholder, plays
 * animated images only while it is visible to the user, and can round its corners.
 */
public class FrescoImageWarpper extends SimpleDraweeView {
    private boolean isVisibleToUser = true;
    private Animatable currentAnimatable;

    public FrescoImageWarpper(Context context) {
        super(context);
    }

    public FrescoImageWarpper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageWarpper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /** Animated images play only while this is true; turning it off stops a running one. */
    public void setIsVisibleToUser(boolean visible) {
        isVisibleToUser = visible;
        if (currentAnimatable != null) {
            if (visible && !currentAnimatable.isRunning()) {
                currentAnimatable.start();
            } else if (!visible && currentAnimatable.isRunning()) {
                currentAnimatable.stop();
            }
        }
    }

    public void setCornerRadii(float topRadius, float bottomRadius) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            hierarchy.setRoundingParams(RoundingParams.fromCornersRadii(topRadius, topRadius, bottomRadius, bottomRadius));
        }
    }

    public void displayImage(String url, int defaultResId) {
        displayImage(url, defaultResId, null);
    }

    /** An empty URL shows only the placeholder (none for 0). */
    public void displayImage(String url, int defaultResId, ControllerListener listener) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null && defaultResId != 0) {
            hierarchy.setPlaceholderImage(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            currentAnimatable = null;
            setController(null);
            return;
        }
        displayImage(Uri.parse(url), listener);
    }

    public void displayImage(Uri uri, ControllerListener listener) {
        loadUri(uri, listener);
    }

    public void loadImage(String url, int defaultResId, ControllerListener listener) {
        displayImage(url, defaultResId, listener);
    }

    public void setImageUrl(String url, int defaultResId) {
        displayImage(url, defaultResId, null);
    }

    public void setImageUrl(String url, int defaultResId, ControllerListener listener) {
        displayImage(url, defaultResId, listener);
    }

    public void loadImage(Uri uri, ControllerListener listener) {
        loadUri(uri, listener);
    }

    public void displayResource(int resId) {
        loadUri(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build(), null);
    }

    /** Loads the URI, tracking its animation and passing every event on to the listener. */
    public void loadUri(Uri uri, final ControllerListener listener) {
        currentAnimatable = null;
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setAutoPlayAnimations(false)
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        if (listener != null) {
                            listener.onSubmit(id, callerContext);
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        currentAnimatable = animatable;
                        if (animatable != null && isVisibleToUser) {
                            animatable.start();
                        }
                        if (listener != null) {
                            listener.onFinalImageSet(id, imageInfo, animatable);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        if (listener != null) {
                            listener.onIntermediateImageSet(id, imageInfo);
                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        if (listener != null) {
                            listener.onIntermediateImageFailed(id, throwable);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (listener != null) {
                            listener.onFailure(id, throwable);
                        }
                    }

                    @Override
                    public void onRelease(String id) {
                        currentAnimatable = null;
                        if (listener != null) {
                            listener.onRelease(id);
                        }
                    }
                })
                .build();
        setController(controller);
    }
}
