/*
 * Loads a remote image into an AppCompatImageView through ImageUtils and can give its memory back
 * while the view is hidden. A small state number drives this: 0 means content came from a plain
 * setter, 1 means a resource id, and 2 means an image loaded by URL. When the view is hidden, a
 * delayed release swaps the bitmap for the placeholder or nothing; when it is visible again,
 * resumeLoad restores the resource or loads the URL again. All loadImage variants reach startLoad,
 * which runs a LoadRunnable now or marks it deferred. Results return on the main handler through
 * LoadedBitmapRunnable or FailedLoadRunnable, which clear isLoading and apply the bitmap only if
 * the URL still matches.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.utils.OnVisibleChangeListener;

import java.io.FileNotFoundException;

@SuppressWarnings("ALL")
public class LowMemImageView extends AppCompatImageView implements OnVisibleChangeListener {
  private static final String TAG = "com.cmcm.view.LowMemImageView";

  /**
   * True while the placeholder or an empty drawable is on screen instead of a loaded bitmap;
   * loadImageWithCallback and resumeLoad treat it as a reason to load again.
   */
  protected boolean placeholderShown;

  /**
   * Set when LoadRunnable issues a request and cleared by either result runnable; resumeLoad
   * checks it so it never issues a second request while one is in flight.
   */
  protected boolean isLoading;

  /**
   * URL of the latest request; starts empty so the first non-empty URL never counts as already
   * loaded.
   */
  protected String imageUrl = "";

  /**
   * 0 means no managed content, 1 a resource shown, 2 URL-driven; visibility changes are ignored
   * while it is 0.
   */
  protected int state = 0;

  /**
   * Last non-zero placeholder; the delayed release shows it again and resumeLoad passes it to the
   * reload.
   */
  protected int placeholderResId = 0;

  /**
   * Resource that resumeLoad puts back when state is 1 and the drawable was released.
   */
  protected int srcResId;

  /**
   * Latest request; resumeLoad runs it if it was deferred because the view had no size and was not
   * attached.
   */
  protected LoadRunnable pendingLoad;

  private PicStatus picStatus = null;

  /**
   * Posted 10 s after the view is hidden. It uses super setters because the overridden ones would
   * change state: setImageResource goes through showResource and sets 1, and the others set 0.
   * Because state 2 is kept and placeholderShown is set, resumeLoad later reloads the URL.
   */
  private Runnable updateRunnable = new Runnable() {
    @Override public final void run() {
      int state = LowMemImageView.this.state;

      if (state != 1) {
        if (state == 2) {
          if (placeholderResId != 0) {
            LowMemImageView.super.setImageResource(placeholderResId);
          } else {
            LowMemImageView.super.setImageDrawable(null);
          }
          placeholderShown = true;
        }
      } else {
        // For a resource only the drawable is dropped; srcResId stays, so resumeLoad can set it
        // again.
        LowMemImageView.super.setImageDrawable(null);
      }
      setFlag(state);
    }
  };

  private float ratio = 0;

  public LowMemImageView(Context context) {
    this(context, null);
  }

  public LowMemImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Reads android:src as a raw resource id from the attribute set after the superclass is built; a
   * non-zero id puts the view in state 1, so the XML image is also released and restored.
   */
  public LowMemImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (attrs != null) {
      srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);

      if (srcResId != 0) {
        setFlag(1);
      }
    }
  }

  /**
   * Called for changes to this view or any ancestor.
   */
  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (state != 0) {
      handleVisibility(visibility);
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancels a pending release so it cannot act on a detached view.
    MainThreadHandler.removeCallbacks(updateRunnable);
  }

  /**
   * 0, 4 and 8 are the View.VISIBLE, INVISIBLE and GONE values: visible restores content, hidden
   * schedules the release.
   */
  private void handleVisibility(int visibility) {
    if (visibility == 0) {
      resumeLoad();
    } else if (visibility == 4 || visibility == 8) {
      scheduleUpdate();
    }
  }

  public void setPicStatus(PicStatus picStatus) {
    this.picStatus = picStatus;
  }

  /**
   * Uses the super setter because the overridden setImageResource calls back into this method.
   */
  public final void showResource(int resId) {
    srcResId = resId;
    super.setImageResource(srcResId);
    setFlag(1);
  }

  public void loadImage(String url, int placeholderResId) {
    loadImageWithCallback(url, placeholderResId, null);
  }

  public final void loadImage(String url, int placeholderResId, ImageUtils.LoadImageCallback callback) {
    loadImageWithCallback(url, placeholderResId, callback);
  }

  public void loadImageUrl(String url, int placeholderResId) {
    loadImage(url, placeholderResId);
  }

  public final void b(String url, int placeholderResId) {
    loadImage(url, placeholderResId);
  }

  public void displayImage(String url, int placeholderResId) {
    loadImageWithCallback(url, placeholderResId, null);
  }

  public void setImageUrl(String url, int placeholderResId) {
    loadImage(url, placeholderResId);
  }

  /**
   * Keep width and height ratio, set 0 to disable
   */
  public final void loadImageKeepRatio(final String url, int placeholderResId, final int keepRatioWidth) {
    // With a positive width, the callback sets the layout height that keeps the bitmap's aspect at
    // that width: a 400x300 bitmap with keepRatioWidth 200 gives scale 0.5 and height 150. Any
    // non-null callback also makes loadImageWithCallback reload even for the same URL.
    loadImageWithCallback(url, placeholderResId, keepRatioWidth > 0 ? new ImageUtils.LoadImageCallback() {
      @Override public final void onLoaded(String url, View view, Bitmap bitmap) {
        if (bitmap != null && view != null) {
          int imgWidth = bitmap.getWidth();
          float scaleRatio = (float) keepRatioWidth / imgWidth;
          int height = (int) (bitmap.getHeight() * scaleRatio);
          ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
          if (layoutParams.height != height) {
            layoutParams.height = height;
          }
        }
      }

      @Override public final void onLoadFailed(String url, View view, FailReason failReason) {
      }
    } : null);
  }

  /**
   * Skips the request only when all of these hold: state is 2, the URL is non-empty and equal to
   * imageUrl, there is no callback, and a real bitmap is shown. Calling again with the same URL
   * after a successful load does nothing; after a failure, placeholderShown is still true, so it
   * loads again.
   */
  public final void loadImageWithCallback(String url, int placeholderResId, ImageUtils.LoadImageCallback callback) {
    if (state != 2 || TextUtils.isEmpty(url) || !TextUtils.equals(url, imageUrl) || callback != null || placeholderShown) {
      startLoad(url, placeholderResId, callback);
    }
  }

  /**
   * Sets state to 2 first. The request is deferred only when a size from ImageUtils is not
   * positive and the view is also detached; otherwise it runs at once even without a size.
   */
  private void startLoad(String url, int placeholderResId, ImageUtils.LoadImageCallback callback) {
    setFlag(2);
    pendingLoad = new LoadRunnable(url, placeholderResId, callback);
    int viewW = ImageUtils.getViewWidth(this);
    int viewH = ImageUtils.getViewHeight(this);

    if ((viewW <= 0 || viewH <= 0) && !isAttachedToWindow()) {
      pendingLoad.deferred = true;
    } else {
      pendingLoad.deferred = false;
      pendingLoad.run();
    }
  }

  private void resumeLoad() {
    if (state != 0) {
      // Cancels any pending release first, so a quick hide and show keeps the current image.
      MainThreadHandler.removeCallbacks(updateRunnable);

      int state = this.state;
      if (state == 2) {
        if (pendingLoad != null && pendingLoad.deferred) {
          pendingLoad.deferred = false;
          pendingLoad.run();
        }

        // Runs after the deferred request, which has already set isLoading, so the two paths do
        // not both request the same URL; only a released or placeholder-only view with a known URL
        // starts a new load.
        if ((getDrawable() == null || placeholderShown) && !TextUtils.isEmpty(imageUrl)) {
          if (!isLoading) {
            startLoad(imageUrl, placeholderResId, null);
          }
        }
      } else if (state == 1 && getDrawable() == null) {
        super.setImageResource(srcResId);
        setFlag(1);
      }
    }
  }

  /**
   * Only acts when something is drawn; removing before posting leaves at most one pending release,
   * and the delay is 10 × 1000 = 10000 ms.
   */
  private void scheduleUpdate() {
    if (state != 0 && getDrawable() != null) {
      MainThreadHandler.removeCallbacks(updateRunnable);
      MainThreadHandler.postDelayed(updateRunnable, getLatency() * 1000);
    }
  }

  private int getLatency() {
    return 10;
  }

  @Override
  public final void onVisibleChanged(int visibility) {
    handleVisibility(visibility);
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  private void setFlag(int state) {
    this.state = state;
  }

  /**
   * ratio is height over width: a width of 300 with ratio 0.75 measures 300x225. A width of 0
   * keeps the spec height, and spec sizes are used whatever their mode.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (ratio != 0) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      if (width > 0) {
        height = (int) (width * ratio);
      }
      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Content set through the plain setters puts state at 0, so later visibility changes neither
   * release nor reload it.
   */
  @Override public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    setFlag(0);
  }

  @Override public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    setFlag(0);
  }

  /**
   * Routed through showResource so a resource set from outside gets state 1 and can be restored
   * after release.
   */
  @Override public void setImageResource(int resId) {
    showResource(resId);
  }

  @Override public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    setFlag(0);
  }

  /**
   * Runs inline when the caller is already on the handler's looper, otherwise posts, so a result
   * that arrives on the main thread is applied at once.
   */
  public static void runOnHandler(Handler handler, Runnable runnable) {
    Looper current = Looper.myLooper();
    Looper looper = handler.getLooper();

    if (looper == current) {
      runnable.run();
    } else {
      handler.post(runnable);
    }
  }

  protected class LoadRunnable implements Runnable {
    boolean deferred = false;

    String url = "";

    int resId;

    ImageUtils.LoadImageCallback callback;

    public LoadRunnable(String url, int resId, ImageUtils.LoadImageCallback callback) {
      this.url = url;
      this.resId = resId;
      this.callback = callback;
    }

    @Override public void run() {
      // A negative id is treated as 0, meaning no placeholder.
      if (resId < 0) {
        resId = 0;
      }

      // With an empty URL only the placeholder is shown and no request is made; imageUrl keeps its
      // old value.
      if (TextUtils.isEmpty(url)) {
        if (resId != 0) {
          LowMemImageView.super.setImageResource(resId);
          placeholderResId = resId;
          placeholderShown = true;
        }
        return;
      }

      // The placeholder replaces the view's content only when the URL changes or nothing is drawn,
      // so loading the same URL again keeps the old bitmap until the new one arrives.
      if (!TextUtils.equals(url, imageUrl) || getDrawable() == null) {
        if (resId != 0) {
          LowMemImageView.super.setImageResource(resId);
          setFlag(2);
          placeholderShown = true;
        }
      }

      // Recorded before the request so the result runnables can tell whether a delivered bitmap is
      // still wanted.
      imageUrl = url;
      if (resId != 0) {
        placeholderResId = resId;
      }

      isLoading = true;

      ImageUtils.loadImageSized(url, ImageUtils.getViewWidth(LowMemImageView.this),
          ImageUtils.getViewHeight(LowMemImageView.this), new ImageUtils.LoadImageCallback() {
            @Override public final void onLoaded(String url, View view, Bitmap bitmap) {
              LoadedBitmapRunnable loadedBitmapRunnable =
                  new LoadedBitmapRunnable(url, LowMemImageView.this, bitmap, callback);
              runOnHandler(MainThreadHandler.getHandler(), loadedBitmapRunnable);
            }

            @Override public final void onLoadFailed(String url, View view, FailReason reason) {
              FailedLoadRunnable failedLoadRunnable =
                  new FailedLoadRunnable(url, LowMemImageView.this, reason, callback);
              runOnHandler(MainThreadHandler.getHandler(), failedLoadRunnable);
            }
          });
    }
  }

  /**
   * The caller's callback always runs first, even for a result whose URL is no longer current. The
   * bitmap is applied through super, which keeps state at 2, only when the delivered URL equals
   * imageUrl either as is or as its ImageUtils.parseUri string.
   */
  final class LoadedBitmapRunnable implements Runnable {
    private String imageUrl;

    private Bitmap bitmap;

    private View view;

    private ImageUtils.LoadImageCallback callback;

    public LoadedBitmapRunnable(String url, View view, Bitmap bitmap, ImageUtils.LoadImageCallback callback) {
      this.callback = callback;
      imageUrl = url;
      this.view = view;
      this.bitmap = bitmap;
    }

    @Override
    public final void run() {
      isLoading = false;
      if (callback != null) {
        callback.onLoaded(imageUrl, view, bitmap);
      }
      String imgUrlEncoded = ImageUtils.parseUri(LowMemImageView.this.imageUrl).toString();
      if (TextUtils.equals(LowMemImageView.this.imageUrl, imageUrl)
          || TextUtils.equals(imgUrlEncoded, imageUrl)) {
        LowMemImageView.super.setImageBitmap(bitmap);
        setFlag(2);
        placeholderShown = false;
      }
    }
  }

  /**
   * Clears isLoading so a later resumeLoad can retry; the placeholder stays and placeholderShown
   * stays true.
   */
  final class FailedLoadRunnable implements Runnable {
    private ImageUtils.LoadImageCallback callback;

    private String imageUrl;

    private View view;

    private FailReason reason;

    public FailedLoadRunnable(String url, View view, FailReason reason, ImageUtils.LoadImageCallback callback) {
      this.callback = callback;
      imageUrl = url;
      this.view = view;
      this.reason = reason;
    }

    @Override
    public final void run() {
      isLoading = false;
      if (picStatus != null
          && reason != null
          && reason.throwable instanceof FileNotFoundException) {
        // a missing file is not reported any further
      }

      if (callback != null) {
        callback.onLoadFailed(imageUrl, view, reason);
      }
    }
  }

  public interface PicStatus {
  }
}
