/*
 * Skins an ImageView that has separate normal and selected images, choosing between them by the
 * view's selected state. The names come from layout attributes, onSetSelected or setResourceIds.
 * Each applySkin shows the local drawable of the current name as a placeholder, downloads the skin
 * image for the current state through ImageUtils, and prefetches the other state's image. The
 * loaded flags let later applies skip the placeholder, and a download is dropped if the current
 * name has changed since it was requested.
 */
package com.cmcm.skinengine.helper;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.LogUtils;
import com.cmcm.skinengine.SkinManager;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.view.R;

public class SkinImageHelper extends BaseSkinResourceHelper {

    final ImageView imageView;

    private String selectedImageName;

    private String normalImageName;

    public String sceneName = "home_page_style";

    /**
     * Guards loadSkinImage. It is set there and never cleared in this class, so only the first
     * prefetch per helper is issued.
     */
    private boolean requestInFlight = false;
    /**
     * Last resolved image name, refreshed by applySkin and applyResourceImage.
     */
    String currentImageName;
    /**
     * These flags are set when a download for that state reports onLoaded, even if its result was
     * then discarded or its bitmap was null.
     */
    boolean normalLoaded;
    boolean selectedLoaded;

    public SkinImageHelper(ImageView imageView) {
        super();
        this.imageView = imageView;
    }

    public final void applyAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = this.imageView.getContext().obtainStyledAttributes(attrs, R.styleable.SkinView, defStyle, 0);
        try {
            if (a.hasValue(R.styleable.SkinView_skin_image_resource_name_selected)) {
                selectedImageName = a.getString(R.styleable.SkinView_skin_image_resource_name_selected);
            }

            if (a.hasValue(R.styleable.SkinView_skin_image_resource_name_normal)) {
                normalImageName = a.getString(R.styleable.SkinView_skin_image_resource_name_normal);
            }

            if (a.hasValue(R.styleable.SkinView_skin_scene_name)) {
                sceneName = a.getString(R.styleable.SkinView_skin_scene_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
            // Computed in finally, so currentImageName reflects whatever names were read even if
            // attribute parsing throws.
            currentImageName = getCurrentImageName();
        }

        applySkin(SkinManager.getInstance().getEntity(sceneName));
    }

    public final void refresh() {
        LogUtils.noOp();
        applySkin(SkinManager.getInstance().getEntity(sceneName));
    }

    /**
     * A resId of 0 or below only triggers the optional re-apply. Otherwise its entry name fills
     * the selected or normal slot according to the flag, not according to the view's current
     * state.
     */
    public final void onSetSelected(boolean selected, int resId, boolean refreshLayout) {
        if (imageView == null) {
            return;
        }
        if (resId > 0) {
            // getResourceEntryName gives the bare name, e.g. "ic_home" for R.drawable.ic_home,
            // which is the key for both the skin URL and the local fallback.
            final String resName = imageView.getContext().getResources().getResourceEntryName(resId);
            new StringBuilder("[SkinImageHelper] onDispatchSetSelected, selected = ").append(selected).append(", resId:").append(resName);
            LogUtils.noOp();
            if (selected) {
                selectedImageName = resName;
            } else {
                normalImageName = resName;
            }
        }


        if (refreshLayout) {
            applySkin(SkinManager.getInstance().getEntity(sceneName));
        }
    }

    public final void setResourceIds(int selectedId, int normalId) {
        if (imageView == null) {
            return;
        }

        // Both ids must be valid: getResourceEntryName throws Resources.NotFoundException for
        // unknown ids, and nothing here catches it.
        selectedImageName = imageView.getContext().getResources().getResourceEntryName(selectedId);
        normalImageName = imageView.getContext().getResources().getResourceEntryName(normalId);

        new StringBuilder("[SkinImageHelper] onDispatchSetSelected, selectedResId:").append(selectedImageName).append(", normalResId:").append(normalImageName);
        LogUtils.noOp();
        applySkin(SkinManager.getInstance().getEntity(sceneName));
    }

    public final void applySkin(SkinEntity skinEntity) {
        if (skinEntity == null) {
            LogUtils.noOp();
            this.applyResourceImage();
            return;
        }

        currentImageName = getCurrentImageName();

        // If the current state has no name, there is nothing to show, and the image is left as it
        // is.
        if (TextUtils.isEmpty(currentImageName)) {
            LogUtils.noOp();
            return;
        }

        final String imageUrl = SkinManager.getInstance().getImageUrl(sceneName, skinEntity, currentImageName);
        if (!TextUtils.isEmpty(imageUrl)) {
            boolean selected = imageView != null && imageView.isSelected();
            // The local drawable id is passed along as the placeholder and as the fallback for a
            // null bitmap.
            applyImage(selected, imageUrl, getResourceId(currentImageName, "drawable"), skinEntity);
        } else {
            this.applyResourceImage();
        }
    }

    private void applyImage(final boolean selected, final String imageUrl, final int resId, final SkinEntity skinEntity) {
        LogUtils.noOp();

        if (imageView != null) {
            // The placeholder appears only until this state's skin image has loaded once, so
            // re-applying does not flash the local drawable over it.
            if (selected ? !selectedLoaded : !normalLoaded) {
                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
            }

            // Because this is false, stale results are always dropped and failures never fall back
            // to the local image.
            final boolean forceApply = false;
            // Captured so that onLoaded can tell whether the view switched state while the
            // download ran.
            final String requestedImageName = currentImageName;
            ImageUtils.loadImageDefault(imageUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public final void onLoaded(final String url, View view, final Bitmap bitmap) {
                    if (imageView == null) {
                        return;
                    }

                    // Marked before the staleness check, so a discarded download still counts as
                    // loaded for that state.
                    if (selected) {
                        selectedLoaded = true;
                    } else {
                        normalLoaded = true;
                    }

                    if (!TextUtils.equals(requestedImageName, getCurrentImageName())) {
                        if (!forceApply) {
                            return;
                        }
                    }


                    if (bitmap != null && !bitmap.isRecycled()) {

                        final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        new StringBuilder("[SkinImageHelper] download success, setImage url = ").append(imageUrl);
                        LogUtils.noOp();
                        imageView.setImageDrawable(drawable);

                    } else {
                        // A null or recycled bitmap falls back to the local drawable.
                        if (resId > 0) {
                            imageView.setImageResource(resId);
                        }
                    }
                }

                @Override
                public final void onLoadFailed(String url, View view, FailReason reason) {

                    if (reason != null && reason.throwable != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("[SkinImageHelper] download fail, ");
                        sb.append(reason.throwable.toString());
                        sb.append(", setImage url = ");
                        sb.append(imageUrl);
                        LogUtils.noOp();
                    }

                    if (imageView != null && forceApply) {
                        applyResourceImage();
                    }
                }
            });

            // Example: while the view is unselected, this fetches the selected image and, once it
            // loads, sets selectedLoaded, so selecting the view later skips the placeholder.
            loadSkinImage(!selected, skinEntity);
        }
    }

    final void applyResourceImage() {
        // Also updates the field, so currentImageName matches what is displayed.
        String currentImageName = getCurrentImageName();
        if (!TextUtils.isEmpty(currentImageName) && imageView != null) {
            SkinImageHelper.this.currentImageName = currentImageName;
            final int resId = getResourceId(currentImageName, "drawable");
            LogUtils.noOp();
            if (resId > 0) {
                imageView.setImageResource(resId);
            }
        }
    }

    final String getCurrentImageName() {
        if (imageView == null) {
            return null;
        }
        // Null when the name for that state was never set.
        return imageView.isSelected() ? selectedImageName : normalImageName;
    }

    private String getAlternateImageName() {
        if (imageView == null) {
            return null;
        }
        return imageView.isSelected() ? normalImageName : selectedImageName;
    }

    private void loadSkinImage(final boolean selected, final SkinEntity skinEntity) {

        if (requestInFlight) {
            return;
        }

        requestInFlight = true;
        // Resolved from the view state at call time, as the opposite of getCurrentImageName; the
        // image at its URL is loaded only to set the flag and is never displayed.
        String imageName = getAlternateImageName();
        final String imageUrl = SkinManager.getInstance().getImageUrl(sceneName, skinEntity, imageName);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.loadImageDefault(imageUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String url, View view, Bitmap bitmap) {
                    if (selected) {
                        selectedLoaded = true;
                    } else {
                        normalLoaded = true;
                    }
                }

                @Override
                public void onLoadFailed(String url, View view, FailReason reason) {

                }
            });
            LogUtils.noOp();
        }
    }
}
