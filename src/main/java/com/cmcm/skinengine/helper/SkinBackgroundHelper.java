/*
 * Skins a view's background from three layout attributes: a color name, an image name and a scene
 * name. With no cached entity for the scene, it falls back to the app's own color or drawable
 * resource of that name. With an entity, a color name takes priority and is resolved from the
 * entity's color list. Otherwise the image is fetched from the skin host through the Fresco image
 * pipeline and set on the UI thread, falling back to the local drawable if the download fails.
 * Padding is saved and restored around each background swap.
 */
package com.cmcm.skinengine.helper;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.LogUtils;
import com.cmcm.skinengine.SkinManager;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.view.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SkinBackgroundHelper extends BaseSkinResourceHelper {

    private final View view;

    /**
     * Used both for the remote skin image and for the local drawable fallback.
     */
    private String backgroundImageName;

    /**
     * When set, the background is skinned by color, and the image name is ignored whenever an
     * entity exists.
     */
    private String backgroundColorName;
    /**
     * Scene key into SkinCache; the skin_scene_name attribute replaces this default.
     */
    public String sceneName = "home_page_style";

    public SkinBackgroundHelper(View view) {
        super();
        this.view = view;
    }

    public final void applyAttributes(AttributeSet attrs, int defStyle) {
        // Attributes are read with defStyle as the default style attribute, and the TypedArray is
        // recycled in finally even if a read throws.
        TypedArray a = this.view.getContext().obtainStyledAttributes(attrs, R.styleable.SkinView, defStyle, 0);
        try {
            if (a.hasValue(R.styleable.SkinView_skin_background_image_name)) {
                backgroundImageName = a.getString(R.styleable.SkinView_skin_background_image_name);
            }

            if (a.hasValue(R.styleable.SkinView_skin_background_color_name)) {
                backgroundColorName = a.getString(R.styleable.SkinView_skin_background_color_name);
            }

            if (a.hasValue(R.styleable.SkinView_skin_scene_name)) {
                sceneName = a.getString(R.styleable.SkinView_skin_scene_name);
            }
        } finally {
            a.recycle();
        }

        // Applies at once from whatever the cache holds now; a later cache change takes effect
        // only through another applySkin call.
        applySkin(SkinManager.getInstance().getEntity(sceneName));
    }

    public final void applySkin(SkinEntity skinEntity) {
        // With no entity, local resources are used and the color name is preferred; an unknown
        // color name leaves the background unchanged rather than trying the drawable.
        if (skinEntity == null) {
            LogUtils.noOp();
            //无换肤时 资源图片或颜色
            if (!TextUtils.isEmpty(backgroundColorName)) {
                int backgroundColor = getResourceId(backgroundColorName, "color");
                LogUtils.noOp();
                if (backgroundColor > 0) {
                    this.view.setBackgroundColor(this.view.getContext().getResources().getColor(backgroundColor));
                }
            } else {
                this.applyDrawableBackground();
            }
            return;
        }

        // A color name with an entity never falls back to an image, so if no entry matches, the
        // background is left as it is.
        if (!TextUtils.isEmpty(backgroundColorName)) {
            if (skinEntity.colors != null) {
                for (SkinEntity.RecourceObject recourceObject : skinEntity.colors) {
                    if (TextUtils.equals(backgroundColorName, recourceObject.key)) {
                        try {
                            String color = recourceObject.value.toString();
                            if (this.view != null) {
                                LogUtils.noOp();
                                // Padding is captured first and written back afterwards, because
                                // setBackground can replace it with the drawable's own padding.
                                final int paddingLeft = this.view.getPaddingLeft();
                                final int paddingTop = this.view.getPaddingTop();
                                final int paddingRight = this.view.getPaddingRight();
                                final int paddingButtom = this.view.getPaddingBottom();
                                int bgColor = parseColor(color);
                                // Zero means the text did not parse, or was transparent black, so
                                // the old background stays.
                                if (bgColor != 0) {
                                    ViewCompat.setBackground(this.view, new ColorDrawable(bgColor));
                                }
                                this.view.setPadding(paddingLeft, paddingTop, paddingRight, paddingButtom);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the first matching entry is used.
                        break;
                    }
                }
            }
        } else {
            // Example: host "cdn/skin", image "bg_top" and timestamp 7 give "cdn/skin/bg_top?t=7";
            // an empty result skips the fetch entirely.
            final String imageUrl = SkinManager.getInstance().getImageUrl(sceneName, skinEntity, backgroundImageName);

            if (!TextUtils.isEmpty(imageUrl)) {
                Uri uri = Uri.parse(imageUrl);
                LogUtils.noOp();
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
                // Subscribing with UiThreadImmediateExecutorService delivers the callbacks on the
                // main thread, so the view can be changed directly inside them.
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null).subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public final void onNewResultImpl(@Nullable final Bitmap bmp) {
                        if (bmp != null && !bmp.isRecycled()) {
                            // The pipeline releases bmp after this callback, so the view keeps its own copy.
                            final Bitmap copy = bmp.copy(bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888, false);
                            if (copy == null) {
                                return;
                            }
                            final BitmapDrawable drawable = new BitmapDrawable(copy);
                            int paddingLeft = view.getPaddingLeft();
                            int paddingTop = view.getPaddingTop();
                            int paddingRight = view.getPaddingRight();
                            final int paddingButtom = view.getPaddingBottom();

                            if (view != null) {
                                new StringBuilder("[SkinBackgroundHelper] download success, setBackgroundImage url=").append(imageUrl);
                                LogUtils.noOp();
                                ViewCompat.setBackground(SkinBackgroundHelper.this.view, drawable);
                                SkinBackgroundHelper.this.view.setPadding(paddingLeft, paddingTop, paddingRight, paddingButtom);
                            }
                        }


                    }

                    @Override
                    public final void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Cancellation keeps the current background; no fallback is applied.
                        super.onCancellation(dataSource);
                    }

                    @Override
                    public final void onFailureImpl(DataSource dataSource) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("[SkinBackgroundHelper] download fail, setBackgroundImage url=");
                        sb.append(imageUrl);
                        LogUtils.noOp();
                        // A failed download falls back to the local drawable of the same name, if
                        // one exists.
                        SkinBackgroundHelper.this.applyDrawableBackground();
                    }
                }, UiThreadImmediateExecutorService.getInstance());
            }
        }
    }

    /**
     * Sets the local drawable named by backgroundImageName; a missing name or an id of 0 leaves
     * the background untouched.
     */
    private void applyDrawableBackground() {
        if (!TextUtils.isEmpty(backgroundImageName)) {
            int backgroundImage = getResourceId(backgroundImageName, "drawable");
            LogUtils.noOp();
            if (backgroundImage > 0) {
                this.view.setBackgroundResource(backgroundImage);
            }
        }
    }

}
