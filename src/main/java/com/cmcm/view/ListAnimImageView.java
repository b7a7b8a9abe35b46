/*
 * Shows a list image through a Fresco SimpleDraweeView, with a plain ImageView of the same full
 * size stacked above it. loadImage builds a square, resized image request for the given UrlData
 * and swaps in a new controller. The load result goes to an optional callback, a sampled network
 * report and a load-report listener. The visibleToUser flag, set by setIsVisibleToUser or
 * onVisibleChanged, decides whether new loads run and, together with view visibility, whether the
 * drawee's drawable is shown. The decode size depends on source and is computed once per process,
 * then kept in static fields.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.report.FrescoReportHelper;
import com.cmcm.view.utils.OnVisibleChangeListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Random;

public class ListAnimImageView extends RelativeLayout implements OnVisibleChangeListener {
  private SimpleDraweeView draweeView;
  private ImageView imageView;

  private boolean retryAfterFailed = false;
  private boolean loadFinished = false;
  private UrlData urlData = null;
  private byte mode = 0;
  int source = 0;

  /**
   * Read once when the class loads; it turns on auto-rotation in requests and selects the larger
   * sizes in getSize and getSizeForNew.
   */
  static boolean autoRotateEnabled = ApplicationDelegate.getCommonInfo().isSdkFlagTwo();

  private Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      ListAnimImageView.refresh();
    }
  };

  /**
   * url selects the image, and the whole object is handed back through the callback.
   */
  public static class UrlData {
    public String url;
    public int kind;
    public long startTime;
  }

  public ListAnimImageView(Context context) {
    super(context);
    initView(context, null);
  }

  public void setSource(int source) {
    this.source = source;
  }

  static void refresh() {

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

  }

  public ListAnimImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public ListAnimImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    // If the drawee cannot be created, the error is reported and draweeView stays null; then only
    // the ImageView is added, and later drawee calls check for null.
    try {
      draweeView = new SimpleDraweeView(getContext());
    } catch (Exception e) {
      e.printStackTrace();
      ApplicationDelegate.getCommonInfo().reportFrescoError(e);
    }
    imageView = new ImageView(getContext());

    if (draweeView != null) {
      // Added first, so the ImageView added after it draws on top of it.
      addView(draweeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      draweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    this.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


    if (draweeView != null) {
      //读取圆角半径属性
      int roundCode = 0;
      // roundRadius is read in pixels; with no attributes or no value it is 0, which gives square
      // corners.
      if (attrs != null) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.roundRectImageView);
        roundCode = typedArray.getDimensionPixelSize(R.styleable.roundRectImageView_roundRadius, 0);
        typedArray.recycle();
      }

      RoundingParams roundingParams = RoundingParams.fromCornersRadius(roundCode);

      // The placeholder drawable shows until a request's image arrives.
      GenericDraweeHierarchy hierarchy =
          new GenericDraweeHierarchyBuilder(getResources())
              .setPlaceholderImage(getResources().getDrawable(getDefaultImgId()))
              .setRoundingParams(roundingParams)
              .build();
      draweeView.setHierarchy(hierarchy);
    }
  }

  public void setRetryAfterFailed(boolean retry) {
    retryAfterFailed = retry;
  }

  public Bitmap getCapture() {
    // Returns a cached bitmap at the same size loadImage requested, but only when the last URL's
    // bitmap is already in Fresco's memory cache; otherwise, or on any exception or error such as
    // when no URL has been loaded yet, it returns null.
    try {
      ImagePipeline imagePipeline = Fresco.getImagePipeline();
      Uri uri = Uri.parse(urlData.url);
      if (imagePipeline.isInBitmapMemoryCache(uri)) {
        int size = this.source == 2 ? getSizeForNew() : getSize();
        return ImageUtils.getCachedBitmap(urlData.url, size, size);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Throwable e) {
    }

    return null;
  }

  public final void loadImage(final UrlData urlData, final AsyncActionCallback callback) {
    // While the view is hidden from the user the call is ignored entirely, so the previous image
    // and urlData stay.
    if (!visibleToUser) {
      return;
    }
    loadFinished = false;
    this.urlData = urlData;
    if (draweeView != null) {
      if (!TextUtils.isEmpty(urlData.url)) {
        // source 2 uses the smaller size capped at a third of the screen width; any other value
        // uses getSize.
        final int size = this.source == 2 ? getSizeForNew() : getSize();
        ResizeOptions resizeOptions = new ResizeOptions(size, size);
        // Both branches resize to a size-by-size box and allow local thumbnail previews; only
        // auto-rotation differs.
        ImageRequest imageRequest = autoRotateEnabled ? ImageRequestBuilder
             .newBuilderWithSource(Uri.parse(urlData.url)).setAutoRotateEnabled(true)
             .setResizeOptions(resizeOptions).setLocalThumbnailPreviewsEnabled(true).build()
             : ImageRequestBuilder
                  .newBuilderWithSource(Uri.parse(urlData.url))
                  .setLocalThumbnailPreviewsEnabled(true)
                  .setResizeOptions(resizeOptions).build();

        // Passing the current controller as the old one lets Fresco reuse it for the new request.
        final DraweeController controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(draweeView.getController())
            .setControllerListener(new ControllerListener() {
              long submitTime;
              final FrescoReportHelper.ReportListener listener = FrescoReportHelper.INSTANCE.createListener(urlData.url);
              @Override
              public void onSubmit(String id, Object callerContext) {
                // Start time used to compute the load duration in the sampled reports.
                submitTime = System.currentTimeMillis();
                listener.onStart();
              }

              @Override
              public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                if (callback != null) {
                  // Callback result 1 means the final image was set; result 2 in onFailure means
                  // the load failed.
                  callback.onResult(1, urlData);
                }
                // 抽样上报约1%的加载结果
                if (source == 1) {
                  // nextInt(100) == 50 matches 1 value out of 100, so about one in a hundred loads
                  // with source 1 is reported.
                  if (new Random().nextInt(100) == 50) {
                    long curTime = System.currentTimeMillis();
                    ApplicationDelegate.getCommonInfo().reportNetworkError(urlData.url, true, submitTime, curTime, curTime - submitTime,
                        null, null);
                  }
                }
                // If the view was hidden from the user while loading, the new drawable is hidden
                // at once.
                if (!visibleToUser) {
                  updateDrawableVisibility(View.INVISIBLE);
                }
                listener.onSuccess();
              }

              @Override
              public void onIntermediateImageSet(String id, Object imageInfo) {
                ImageInfo info = (ImageInfo) imageInfo;
                String message = "onIntermediateImageSet id = " + id + " code = " + hashCode()
                    + " width = " + info.getHeight();
              }

              @Override
              public void onIntermediateImageFailed(String id, Throwable throwable) {
                if (throwable != null) {
                  listener.onFailure2(throwable);
                }
              }

              @Override
              public void onFailure(String id, Throwable throwable) {
                if (callback != null) {
                  callback.onResult(2, urlData);
                }
                if (source == 1) {
                  if (new Random().nextInt(100) == 50) {
                    long curTime = System.currentTimeMillis();
                    ApplicationDelegate.getCommonInfo().reportNetworkError(urlData.url, false, submitTime, curTime, curTime - submitTime,
                        new Exception(throwable), null);
                  }
                }
                if (throwable != null) {
                  listener.onFailure2(throwable);
                }
              }

              @Override
              public void onRelease(String id) {
              }
            })
            .build();

            draweeView.setController(controller);
            // The tag records the requested URL in both the request branch and the empty-URL
            // branch.
            draweeView.setTag(urlData.url);

      } else {
              // An empty URL shows the default background resource without making a request.
              draweeView.setImageResource(getDefaultImgId());
              draweeView.setTag(urlData.url);
      }
    }
    // Every load that runs clears and hides the overlay ImageView and stops its animation, leaving
    // only the drawee visible.
    imageView.setImageBitmap(null);
    imageView.setVisibility(View.GONE);
    imageView.animate().cancel();
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    String tag = "ListAnimImageView" + hashCode();
    // Changes to the view's own visibility feed the same drawable update as onVisibleChanged.
    updateDrawableVisibility(visibility);
  }

  final void updateDrawableVisibility(int visibility) {
    // getHandler is null while the view is detached, so nothing changes before attach.
    if (getHandler() == null) return;

    if (draweeView != null) {
      Drawable drawable = draweeView.getDrawable();
      if (drawable == null) return;

      // The drawable shows only when visibility is VISIBLE and visibleToUser is true; passing
      // restart as true restarts an animated drawable when it becomes visible.
      if (visibility == View.VISIBLE && visibleToUser)
        drawable.setVisible(true, true);
      else
        drawable.setVisible(false, true);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  boolean visibleToUser = true;

  /**
   * Sets the flag only, without touching the drawable; onVisibleChanged does both.
   */
  public void setIsVisibleToUser(boolean visibleToUser) {
    this.visibleToUser = visibleToUser;
  }

  @Override
  public final void onVisibleChanged(int visibility) {
    // Any visibility other than VISIBLE counts as hidden from the user.
    visibleToUser = (visibility == View.VISIBLE);
    updateDrawableVisibility(visibility);
  }

  /**
   * Zero means not yet computed; each value is computed once and shared by all instances.
   */
  static int cachedSize = 0;
  static int cachedSizeForNew = 0;
  private int getSize() {
    if (cachedSize != 0) {
      return cachedSize;
    }
    cachedSize = ApplicationDelegate.getCommonInfo().getScreenWidth() / 2;
    // For example, on SDK 22 with auto-rotation and a 720-pixel-wide screen this gives 270, under
    // the cap of 360; with auto-rotation off and the first SDK flag unset, a 300-pixel screen
    // gives 180, which the cap lowers to 150.
    if (Build.VERSION.SDK_INT > 21 && autoRotateEnabled) {
      if (Build.VERSION.SDK_INT < 23 && ApplicationDelegate.getCommonInfo().getScreenWidth() <= 1080) {
        cachedSize = 270;
      } else {
        cachedSize = 540;
      }
    } else if (ApplicationDelegate.getCommonInfo().isSdkFlagOne()) {
      cachedSize = 135;
    } else {
      cachedSize = 180;
    }
    // The result is never larger than half the screen width.
    if (cachedSize > ApplicationDelegate.getCommonInfo().getScreenWidth() / 2) {
      cachedSize = ApplicationDelegate.getCommonInfo().getScreenWidth() / 2;
    }
    return cachedSize;
  }

  private int getSizeForNew() {
    if (cachedSizeForNew != 0) {
      return cachedSizeForNew;
    }
    // For example, SDK 23 with auto-rotation gives 270, but on a 480-pixel-wide screen the cap of
    // a third of the width lowers it to 160.
    if (Build.VERSION.SDK_INT >= 23 && autoRotateEnabled) {
      cachedSizeForNew = 270;
    } else if (ApplicationDelegate.getCommonInfo().isSdkFlagOne()) {
      cachedSizeForNew = 135;
    } else {
      cachedSizeForNew = 180;
    }
    if (cachedSizeForNew > ApplicationDelegate.getCommonInfo().getScreenWidth() / 3) {
      cachedSizeForNew = ApplicationDelegate.getCommonInfo().getScreenWidth() / 3;
    }
    return cachedSizeForNew;
  }

  public int type = -1;

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Used both as the drawee placeholder and as the image for an empty URL.
   */
  public int getDefaultImgId() {
    return ApplicationDelegate.getCommonInfo().getDefaultBackgroundRes();
  }

  public ImageView getIamge() {
    return imageView;
  }

  private String defaultUrl = "http://scontent.cdninstagram.com/t51.2885-15/e35/14719170_341979109497439_2905315092482490368_n.jpg";

}
