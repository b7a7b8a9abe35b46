/*
 * Wraps the Fresco image pipeline to load bitmaps from URI strings and hand them to callbacks, and
 * to look up bitmaps and encoded files that are already cached. loadImageSized and loadDiskFile
 * build an ImageRequest with auto-rotation, thumbnail previews, progressive rendering and a target
 * size, which defaults to the screen size. fetchImage then subscribes to the decoded result and
 * turns it into at most one callback. Below API 21, fetchImage also reads and fills a local
 * LruMemoryCache keyed by URI and size. Static state is shared by every call: the app context, the
 * cached screen size and that memory cache.
 */
package com.cmcm.live.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.run.NamedThreadFactory;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.cache.LruMemoryCache;
import com.cmcm.live.utils.cache.MemoryCacheUtils;
import com.cmcm.view.R;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageUtils {
    /**
     * Captured once when the class is initialised; loadScaledImage and loadDiskFile skip the work
     * that needs it when it is null.
     */
    private static Application appContext = ApplicationDelegate.getApplication();
    /**
     * A single worker thread, so the subscriber callbacks of loadDiskFile, including its blocking
     * disk-cache polling, run one at a time.
     */
    private static final Executor diskExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ImageUtils.loadDiskFile"));
    /**
     * Read and filled only on API levels below 21 inside fetchImage; trimMemoryCache empties it on
     * any level.
     */
    private static LruMemoryCache memoryCache = new LruMemoryCache();
    /**
     * Filled from the first context passed to getScreenSize and reused after that, so later
     * display changes never update it.
     */
    private static ImageSize screenSize;

    public interface DiskCacheCallback {
    }

    /**
     * Results of loadDiskFile once the fetch has run, posted to the main thread through
     * MainThreadHandler.
     */
    public interface LoadDiskFileCallback {
        void onLoadFailed(String str, FailReason failReason);

        void onLoaded(String str, Bitmap bitmap, File file);
    }

    /**
     * Every shown caller passes null for the View argument, including the failure reported for an
     * empty URI.
     */
    public interface LoadImageCallback {
        void onLoadFailed(String str, View view, FailReason failReason);

        void onLoaded(String str, View view, Bitmap bitmap);
    }

    /**
     * Schemes used by the helpers: parseUri checks only the HTTP prefix, and loadDiskFile checks
     * only FILE.
     */
    public enum FrescoScheme {
        FILE("file"),
        HTTP("http"),
        HTTPS("https"),
        RES("res"),
        ASSET("asset"),
        CONTENT("content");
        
        public final String scheme;
        final String schemePrefix;

        private FrescoScheme(String str) {
            this.scheme = str;
            this.schemePrefix = str + "://";
        }

        public final String withScheme(String str) {
            return this.schemePrefix + str;
        }
    }

    /**
     * Reads an ImageView's max width or height by field name. Above API 28 the public getters are
     * used, and only "mMaxHeight" and "mMaxWidth" on an ImageView are recognised; anything else
     * gives 0. Otherwise the private field is read by reflection, and any exception, such as an
     * unknown name or a non-ImageView object, is logged and returns 0.
     */
    private static int getMaxDimension(Object obj, String str) {
        int i = 0;
        try {
            int maxHeight;
            if (Build.VERSION.SDK_INT > 28) {
                if ((obj instanceof ImageView) && "mMaxHeight".equals(str)) {
                    maxHeight = ((ImageView) obj).getMaxHeight();
                } else if ((obj instanceof ImageView) && "mMaxWidth".equals(str)) {
                    maxHeight = ((ImageView) obj).getMaxWidth();
                } else {
                    maxHeight = 0;
                }
            } else {
                Field declaredField = ImageView.class.getDeclaredField(str);
                declaredField.setAccessible(true);
                maxHeight = ((Integer) declaredField.get(obj)).intValue();
            }
            // Only a real bound is returned: a max of 300 returns 300, while 0 or
            // Integer.MAX_VALUE (no bound set) returns 0.
            if (maxHeight > 0 && maxHeight < Integer.MAX_VALUE) {
                i = maxHeight;
            }
            return i;
        } catch (Exception exception) {
            exception.printStackTrace();
            LogHelper.d("ImageUtils", exception.getMessage());
            return 0;
        }
    }

    /**
     * The context must be non-null on the first call; after that it is ignored and the cached size
     * is returned.
     */
    private static ImageSize getScreenSize(Context context) {
        if (screenSize != null) {
            return screenSize;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        ImageSize imageSize = new ImageSize(width, height);
        screenSize = imageSize;
        return imageSize;
    }

    /**
     * Trims only the local LruMemoryCache, passing -1 as the size; Fresco's own caches are cleared
     * by clearMemoryCache instead.
     */
    public static void trimMemoryCache() {
        memoryCache.trimToSize(-1);
    }

    /**
     * Synchronously looks up the encoded image in Fresco's main disk cache without starting a
     * fetch, using the same lookup as getDiskCacheFile. Returns null for an empty string or when
     * no entry exists. The cast assumes the disk cache stores FileBinaryResource entries.
     */
    public static File getCachedFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ImageRequest build = ImageRequestBuilder.newBuilderWithSource(parseUri(str)).setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true).setResizeOptions(null).setProgressiveRenderingEnabled(true).build();
        CacheKey encodedCacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(build, null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(encodedCacheKey);
        if (resource != null) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    /**
     * Checks only the decoded bitmap memory cache and never starts a load. The bitmap cache key is
     * built from the request, including its resize options. A non-positive width or height means
     * no resize, while loadImageSized fills in the screen size for that case; so to find an image
     * loaded with default sizes, pass the screen dimensions. Animated or other non-static results
     * return null.
     */
    public static Bitmap getCachedBitmap(String str, int width, int height) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ResizeOptions resizeOptions;
        if (width <= 0 || height <= 0) {
            resizeOptions = null;
        } else {
            resizeOptions = new ResizeOptions(width, height);
        }
        ImagePipeline imagePipeline = getImagePipeline();
        if (imagePipeline == null) {
            return null;
        }
        ImageRequest build = ImageRequestBuilder.newBuilderWithSource(parseUri(str)).setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true).setResizeOptions(resizeOptions).setProgressiveRenderingEnabled(true).build();
        MemoryCache bitmapMemoryCache = imagePipeline.getBitmapMemoryCache();
        if (bitmapMemoryCache == null) {
            return null;
        }
        CloseableReference closeableReference = bitmapMemoryCache.get(DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(build, null));
        if (closeableReference == null) {
            return null;
        }
        CloseableImage closeableImage = (CloseableImage) closeableReference.get();
        CloseableReference.closeSafely(closeableReference);
        if (closeableImage == null || !(closeableImage instanceof CloseableStaticBitmap)) {
            return null;
        }
        // The reference is closed once read; the returned bitmap is still owned by the pipeline
        // cache.
        return ((CloseableStaticBitmap) closeableImage).getUnderlyingBitmap();
    }

    /**
     * Does nothing when the pipeline can't be obtained; the local LRU cache is left as it is.
     */
    public static void clearMemoryCache() {
        ImagePipeline imagePipeline = getImagePipeline();
        if (imagePipeline != null) {
            imagePipeline.clearMemoryCaches();
        }
    }

    /**
     * Sizes of -1 make loadImageSized decode at the cached screen size.
     */
    public static void loadImageDefault2(String str, final LoadImageCallback loadImageCallback) {
        loadImageSized(str, -1, -1, loadImageCallback);
    }

    /**
     * Loads at width × height, then draws the bitmap into an inflated ImageView laid out at
     * exactly that size, so scaleType (for example CENTER_CROP) shapes the result. It then hands
     * on a bitmap scaled from the view's drawing cache. If no drawing cache is built, the decoded
     * bitmap is passed on unchanged. Load failures are forwarded as they are.
     */
    public static void loadScaledImage(String str, final ImageView.ScaleType scaleType, final int width, final int height, final LoadImageCallback loadImageCallback) {
        loadImageSized(str, width, height, new LoadImageCallback() {
            @Override
            public final void onLoaded(String str, View view, Bitmap bitmap) {
                // A null bitmap or a missing app context is reported as a failure.
                if (bitmap != null && ImageUtils.appContext != null) {
                    ImageView imageView = (ImageView) LayoutInflater.from(ImageUtils.appContext).inflate(R.layout.item_bitmap, null);
                    if (scaleType != null) {
                        imageView.setScaleType(scaleType);
                    }
                    imageView.setImageBitmap(bitmap);
                    imageView.setDrawingCacheEnabled(true);
                    imageView.measure(width, height);
                    imageView.layout(0, 0, width, height);
                    imageView.buildDrawingCache();
                    Bitmap drawingCache = imageView.getDrawingCache();
                    if (drawingCache == null) {
                        if (loadImageCallback != null) {
                            loadImageCallback.onLoaded(str, view, bitmap);
                        }
                    } else if (loadImageCallback != null) {
                        // The scaled bitmap is created while the drawing cache still exists;
                        // destroyDrawingCache runs only after the callback has returned.
                        bitmap = Bitmap.createScaledBitmap(drawingCache, width, height, true);
                        loadImageCallback.onLoaded(str, view, bitmap);
                    }
                    imageView.destroyDrawingCache();
                    imageView.setDrawingCacheEnabled(false);
                } else if (loadImageCallback != null) {
                    loadImageCallback.onLoadFailed(str, view, new FailReason(new NullPointerException("Bitmap null")));
                }
            }

            @Override
            public final void onLoadFailed(String str, View view, FailReason failReason) {
                if (loadImageCallback != null) {
                    loadImageCallback.onLoadFailed(str, view, failReason);
                }
            }
        });
    }

    /**
     * An empty URI fails at once on the calling thread with an IllegalArgumentException. If either
     * size is non-positive, the screen size is used: for example (0, 500) on a 1080×1920 screen
     * requests 1080×1920. Pipeline results are delivered through UiThreadImmediateExecutorService.
     */
    public static void loadImageSized(String str, int width, int height, LoadImageCallback loadImageCallback) {
        ResizeOptions resizeOptions;
        if (TextUtils.isEmpty(str)) {
            if (loadImageCallback != null) {
                loadImageCallback.onLoadFailed(str, null, new FailReason(new IllegalArgumentException("uriStr null")));
            }
            return;
        }
        if (width <= 0 || height <= 0) {
            ImageSize screenSize = getScreenSize(appContext);
            if (screenSize != null) {
                resizeOptions = new ResizeOptions(screenSize.width, screenSize.height);
            } else {
                resizeOptions = null;
            }
        } else {
            resizeOptions = new ResizeOptions(width, height);
        }
        fetchImage(ImageRequestBuilder.newBuilderWithSource(parseUri(str)).setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true).setProgressiveRenderingEnabled(true).setResizeOptions(resizeOptions).build(), loadImageCallback, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Below API 21 it first checks the local LRU cache under MemoryCacheUtils.generateKey(uri,
     * size), using 0×0 when the request has no resize options, and answers synchronously on a hit.
     * Otherwise it subscribes to the pipeline's decoded image on the given executor. If the
     * pipeline or data source is null, it reports failure at once on the calling thread.
     */
    private static void fetchImage(final ImageRequest imageRequest, final LoadImageCallback loadImageCallback, Executor executor) {
        // Stays empty on API 21 and above, where the local cache is bypassed, so str2 is never
        // used there.
        String str = "";
        if (Build.VERSION.SDK_INT < 21) {
            int height;
            int width = 0;
            str = imageRequest.getSourceUri().toString();
            ResizeOptions resizeOptions = imageRequest.getResizeOptions();
            if (resizeOptions != null) {
                width = resizeOptions.width;
                height = resizeOptions.height;
            } else {
                height = 0;
            }
            str = MemoryCacheUtils.generateKey(str, new ImageSize(width, height));
            Bitmap bitmap = memoryCache.get(str);
            // A recycled entry is ignored and falls through to a fresh fetch, whose result
            // replaces it under the same key.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (loadImageCallback != null) {
                    loadImageCallback.onLoaded(imageRequest.getSourceUri().toString(), null, bitmap);
                }
                return;
            }
        }
        ImagePipeline imagePipeline = getImagePipeline();
        if (imagePipeline == null) {
            if (loadImageCallback != null) {
                loadImageCallback.onLoadFailed(imageRequest.getSourceUri().toString(), null, new FailReason(new NullPointerException("not init")));
            }
            return;
        }
        DataSource fetchDecodedImage = imagePipeline.fetchDecodedImage(imageRequest, null);
        if (fetchDecodedImage != null) {
            final String str2 = str;
            fetchDecodedImage.subscribe(new BaseBitmapDataSubscriber() {
                // Set after the first reported outcome. If the data source later reports another
                // result, a failure or a cancellation, the caller still hears only once.
                boolean callbackNotified = false;

                @Override
                public final void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    super.onCancellation(dataSource);
                    if (loadImageCallback != null && !this.callbackNotified) {
                        loadImageCallback.onLoadFailed(imageRequest.getSourceUri().toString(), null, new FailReason(new NullPointerException("onCancellation")));
                        this.callbackNotified = true;
                    }
                }

                @Override
                public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (loadImageCallback != null && !this.callbackNotified) {
                        loadImageCallback.onLoadFailed(imageRequest.getSourceUri().toString(), null, new FailReason(new NullPointerException("onFailure")));
                        this.callbackNotified = true;
                    }
                }

                @Override
                public final void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // BaseBitmapDataSubscriber extracts bitmaps only from static images, so
                    // animated results are handled here first: the preview bitmap is used if
                    // present, or else frame 0 is rendered into a new bitmap. Exceptions while
                    // doing this are printed and leave bitmap null.
                    Bitmap bitmap = null;
                    CloseableReference result = dataSource.getResult();
                    if (result != null && (result.get() instanceof CloseableAnimatedImage)) {
                        try {
                            AnimatedImageResult imageResult = ((CloseableAnimatedImage) result.get()).getImageResult();
                            if (imageResult != null) {
                                CloseableReference previewBitmap = imageResult.getPreviewBitmap();
                                if (previewBitmap != null) {
                                    bitmap = (Bitmap) previewBitmap.get();
                                }
                                if (bitmap == null) {
                                    AnimatedImage image = imageResult.getImage();
                                    if (image != null && image.getFrameCount() > 0) {
                                        AnimatedImageFrame frame = image.getFrame(0);
                                        if (frame != null) {
                                            int width = image.getWidth();
                                            int height = image.getHeight();
                                            // Rendering uses the animation's own size, not the
                                            // request's resize options: a 400×300 animation gives
                                            // a 400×300 ARGB_8888 bitmap.
                                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                            frame.renderFrame(width, height, bitmap);
                                            frame.dispose();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The result reference is closed only after the bitmap callback has run, so
                    // the animated result that owns the preview stays open while the caller
                    // receives it.
                    if (bitmap != null) {
                        try {
                            onNewResultImpl(bitmap);
                            return;
                        } finally {
                            com.facebook.common.references.CloseableReference.closeSafely(result);
                        }
                    } else {
                        // Static images, and animated ones where neither a preview nor frame 0
                        // could be produced, go to the base class, which calls
                        // onNewResultImpl(Bitmap).
                        super.onNewResultImpl(dataSource);
                    }
                }

                @Override
                public final void onNewResultImpl(Bitmap bitmap) {
                    if (loadImageCallback != null && !this.callbackNotified) {
                        if (bitmap != null) {
                            Bitmap bitmap2 = bitmap;
                            // Below API 21, the bitmap from Bitmap.createBitmap(bitmap) is stored
                            // in the local cache under str2 and delivered in place of the
                            // pipeline's bitmap; if that throws an Exception, a failure is
                            // reported instead.
                            if (Build.VERSION.SDK_INT < 21) {
                                try {
                                    bitmap2 = Bitmap.createBitmap(bitmap);
                                    ImageUtils.memoryCache.put(str2, bitmap2);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    loadImageCallback.onLoadFailed(imageRequest.getSourceUri().toString(), null, new FailReason(new NullPointerException("Bitmap null")));
                                    return;
                                }
                            }
                            loadImageCallback.onLoaded(imageRequest.getSourceUri().toString(), null, bitmap2);
                        } else {
                            String uri = imageRequest.getSourceUri().toString();
                            if (TextUtils.isEmpty(uri) || !uri.toLowerCase().endsWith(".webp")) {
                                loadImageCallback.onLoadFailed(imageRequest.getSourceUri().toString(), null, new FailReason(new NullPointerException("Bitmap null")));
                            } else {
                                loadImageCallback.onLoaded(imageRequest.getSourceUri().toString(), null, bitmap);
                            }
                        }
                        this.callbackNotified = true;
                    }
                }
            }, executor);
        } else if (loadImageCallback != null) {
            loadImageCallback.onLoadFailed(imageRequest.getSourceUri().toString(), null, new FailReason(new NullPointerException("DataSource null")));
        }
    }

    /**
     * Any exception from Fresco.getImagePipeline, such as one thrown before Fresco is initialised,
     * becomes null, and the three shown callers each check for it.
     */
    private static ImagePipeline getImagePipeline() {
        try {
            return Fresco.getImagePipeline();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first positive value from: the laid-out width (skipped when the params are
     * absent or WRAP_CONTENT, -2), the layout-params width, and then the ImageView's max width.
     * For example, params of 200 before layout give 200, and MATCH_PARENT before layout falls
     * through to the max width. When the first two steps give nothing positive, the view must be
     * an ImageView, since it is cast for the last step.
     */
    public static int getViewWidth(View view) {
        int i;
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null || layoutParams.width == -2) {
            i = 0;
        } else {
            i = view.getWidth();
        }
        if (i <= 0 && layoutParams != null) {
            i = layoutParams.width;
        }
        if (i <= 0) {
            return getMaxDimension((ImageView) view, "mMaxWidth");
        }
        return i;
    }

    /**
     * Same steps as getViewWidth, applied to heights: a WRAP_CONTENT height with maxHeight 300
     * returns 300, and with no max set returns 0.
     */
    public static int getViewHeight(View view) {
        int i;
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null || layoutParams.height == -2) {
            i = 0;
        } else {
            i = view.getHeight();
        }
        if (i <= 0 && layoutParams != null) {
            i = layoutParams.height;
        }
        if (i <= 0) {
            return getMaxDimension((ImageView) view, "mMaxHeight");
        }
        return i;
    }

    public static Uri parseUri(String str) {
        if (!TextUtils.isEmpty(str) && str.startsWith(FrescoScheme.HTTP.scheme)) {
            return Uri.parse(Uri.encode(str, "@#&=*+-_.,:!?()/~'%"));
        }
        return Uri.parse(str);
    }

    /**
     * Loads at the cached screen size, exactly as loadImageDefault2 does.
     */
    public static void loadImageDefault(String str, LoadImageCallback loadImageCallback) {
        loadImageSized(str, -1, -1, loadImageCallback);
    }

    /**
     * Fetches the image on diskExecutor, at screen size when a context is available, and returns
     * the decoded bitmap together with a file. For a file URI that file is the source file itself;
     * otherwise it is the entry Fresco wrote to its main disk cache. Results after the fetch are
     * posted to the main thread, while an empty URI fails at once on the calling thread.
     */
    public static void loadDiskFile(String str, final LoadDiskFileCallback loadDiskFileCallback) {
        if (TextUtils.isEmpty(str)) {
            if (loadDiskFileCallback != null) {
                loadDiskFileCallback.onLoadFailed(str, new FailReason(new IllegalArgumentException("uriStr null")));
            }
            return;
        }
        ResizeOptions resizeOptions = null;
        if (appContext != null) {
            ImageSize screenSize = getScreenSize(appContext);
            if (screenSize != null) {
                resizeOptions = new ResizeOptions(screenSize.width, screenSize.height);
            }
        }
        final ImageRequest build = ImageRequestBuilder.newBuilderWithSource(parseUri(str)).setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true).setProgressiveRenderingEnabled(true).setResizeOptions(resizeOptions).build();
        fetchImage(build, new LoadImageCallback() {
            @Override
            public final void onLoaded(final String str, View view, final Bitmap bitmap) {
                if (loadDiskFileCallback != null) {
                    // On API 21 and above the bitmap is copied as immutable before the blocking
                    // wait below; below 21 the bitmap is passed on as fetchImage delivered it.
                    final Bitmap bitmapCopy = (bitmap != null && Build.VERSION.SDK_INT >= 21) ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
                    File file = null;
                    File file2;
                    // str is the source URI string. A local file is used only if it exists as a
                    // regular file; otherwise file stays null and the callback reports an "io time
                    // out" failure.
                    if (str.startsWith(FrescoScheme.FILE.scheme)) {
                        file2 = new File(str.replace(FrescoScheme.FILE.schemePrefix, ""));
                        if (file2.exists() && file2.isFile()) {
                            file = file2;
                        }
                    } else {
                        // The disk cache is written asynchronously; poll it a few times with a growing delay.
                        int i = 0;
                        while (true) {
                            file = getDiskCacheFile(build);
                            if (file != null) {
                                break;
                            }
                            try {
                                // Sleeps are 200, 300, 400, 500, 600 and 700 ms for i = 0 to 5,
                                // with one lookup before each. In the worst case six lookups and
                                // 2.7 s of sleeping block the disk thread before the failure.
                                Thread.sleep(i * 100 + 200);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                            if (i >= 5) {
                                break;
                            }
                            i++;
                        }
                    }
                    final File file3 = file;
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (file3 != null) {
                                loadDiskFileCallback.onLoaded(str, bitmapCopy, file3);
                            } else {
                                loadDiskFileCallback.onLoadFailed(str, new FailReason(new NullPointerException("io time out")));
                            }
                        }
                    });
                }
            }

            @Override
            public final void onLoadFailed(final String str, View view, final FailReason failReason) {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (loadDiskFileCallback != null) {
                            loadDiskFileCallback.onLoadFailed(str, failReason);
                        }
                    }
                });
            }
        }, diskExecutor);
    }

    /**
     * Uses the exact request built for the fetch to derive the encoded cache key; returns null
     * until the encoded image is present in the main disk cache.
     */
    private static File getDiskCacheFile(ImageRequest request) {
        CacheKey encodedCacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(encodedCacheKey);
        if (resource != null) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }
}
