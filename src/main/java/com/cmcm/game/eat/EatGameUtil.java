/*
 * Static helpers for the eat game: bitmap loading backed by a shared map of weak references keyed
 * by the source string, score icon lookup from a score label, a screen-width scale factor, and
 * small geometry helpers. fetchBitmap and getScoreBitmap both check bitmapCache first, drop
 * entries whose bitmap has been collected, then load and store a fresh weak reference; clearCache
 * empties that shared map for both. mapRect maps a rectangle's two corners through mapPoint to
 * move a box from one frame size into another while allowing for aspect-ratio cropping.
 */
package com.cmcm.game.eat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EatGameUtil {
    /**
     * Values are weak references, so an entry survives only while something else holds the bitmap;
     * lookups remove entries whose referent is gone.
     */
    public static Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * Scales against a 1080-pixel-wide reference screen, then by 0.8. For example, a
     * 720-pixel-wide screen gives 720 / 1080 * 0.8, about 0.53.
     */
    public static final float scaleFactor = DimenUtils.getScreenWidth() / 1080.0f * 0.8f;
    /**
     * Ordered from -20 up to +30 so the index chosen in getScoreBitmap picks the matching icon;
     * index 4 is the +5 icon, which is also the fallback.
     */
    public static final int[] scoreIcons = {R.drawable.score_minus_20, R.drawable.score_minus_15, R.drawable.score_minus_10, R.drawable.score_minus_5, R.drawable.score_plus_5, R.drawable.score_plus_10, R.drawable.score_plus_15, R.drawable.score_plus_20, R.drawable.score_plus_25, R.drawable.score_plus_30};

    public static void clearCache() {
        bitmapCache.clear();
    }

    /**
     * Returns a bitmap for a URI string, or null. Lookup order is the local weak map, then
     * Fresco's bitmap memory cache, then a decoded-image fetch; only the last path stores into
     * bitmapCache.
     */
    public static Bitmap fetchBitmap(String str) {
        WeakReference<Bitmap> weakReference = bitmapCache.get(str);
        if (weakReference != null) {
            Bitmap bitmap = weakReference.get();
            if (bitmap != null) {
                return bitmap;
            }
            // The referent was collected, so the stale entry is dropped before reloading.
            bitmapCache.remove(str);
        }
        // A one-element array lets the anonymous subscriber hand its result back to this method.
        final Bitmap[] bitmapArr = new Bitmap[1];
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest build = ImageRequestBuilder.newBuilderWithSource(Uri.parse(str)).setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true).setProgressiveRenderingEnabled(true).build();
        MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache = imagePipeline.getBitmapMemoryCache();
        if (bitmapMemoryCache != null) {
            // The key is derived from the same request that the fetch below uses.
            CacheKey bitmapCacheKey = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(build, null);
            CloseableReference<CloseableImage> closeableReference = bitmapMemoryCache.get(bitmapCacheKey);
            if (closeableReference != null) {
                try {
                    CloseableImage closeableImage = closeableReference.get();
                    if (closeableImage != null && (closeableImage instanceof CloseableStaticBitmap)) {
                        return ((CloseableStaticBitmap) closeableImage).getUnderlyingBitmap();
                    }
                } finally {
                    // The cache reference is closed on every exit from this block, including the
                    // early return.
                    CloseableReference.closeSafely(closeableReference);
                }
            }
        }
        imagePipeline.fetchDecodedImage(build, ApplicationDelegate.getContext()).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public final void onNewResultImpl(Bitmap bitmap2) {
                bitmapArr[0] = bitmap2;
            }

            @Override
            public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                bitmapArr[0] = null;
            }
        }, CallerThreadExecutor.getInstance());
        // The callbacks run on the calling thread, but only once the data source delivers. The
        // array is read right after subscribe, so if the decode has not finished by then, this
        // returns null and nothing is cached; a failure also leaves null.
        if (bitmapArr[0] != null) {
            bitmapCache.put(str, new WeakReference<>(bitmapArr[0]));
        }
        return bitmapArr[0];
    }

    /**
     * Returns the icon for a score label such as "15" or "-5", using bitmapCache keyed by the
     * label itself.
     */
    public static Bitmap getScoreBitmap(String str) {
        WeakReference<Bitmap> weakReference = bitmapCache.get(str);
        if (weakReference != null) {
            Bitmap bitmap = weakReference.get();
            if (bitmap != null) {
                return bitmap;
            }
            bitmapCache.remove(str);
        }
        Bitmap bitmap2 = null;
        int index = -1;
        // The case labels are the String.hashCode values of the accepted labels, and equals guards
        // each one against hash collisions. A label that matches none leaves index at -1.
        switch (str.hashCode()) {
            case 1448:
                if (str.equals("-5")) {
                    index = 3;
                    break;
                }
                break;
            case 1567:
                if (str.equals("10")) {
                    index = 5;
                    break;
                }
                break;
            case 1572:
                if (str.equals("15")) {
                    index = 6;
                    break;
                }
                break;
            case 1598:
                if (str.equals("20")) {
                    index = 7;
                    break;
                }
                break;
            case 1603:
                if (str.equals("25")) {
                    index = 8;
                    break;
                }
                break;
            case 1629:
                if (str.equals("30")) {
                    index = 9;
                    break;
                }
                break;
            case 44812:
                if (str.equals("-10")) {
                    index = 2;
                    break;
                }
                break;
            case 44817:
                if (str.equals("-15")) {
                    index = 1;
                    break;
                }
                break;
            case 44843:
                if (str.equals("-20")) {
                    index = 0;
                    break;
                }
                break;
            case 53:
                if (str.equals("5")) {
                    index = 4;
                    break;
                }
                break;
        }
        // Example: "15" sets index 6, so scoreIcons[6] is decoded.
        switch (index) {
            case 0:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[0]);
                break;
            case 1:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[1]);
                break;
            case 2:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[2]);
                break;
            case 3:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[3]);
                break;
            case 4:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[4]);
                break;
            case 5:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[5]);
                break;
            case 6:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[6]);
                break;
            case 7:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[7]);
                break;
            case 8:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[8]);
                break;
            case 9:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[9]);
                break;
            // Unknown labels (index -1) get the +5 icon, and that bitmap is then cached under the
            // unknown label.
            default:
                bitmap2 = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), scoreIcons[4]);
                break;
        }
        // Only a decoded bitmap is cached; a null result is returned without touching the map.
        if (bitmap2 != null) {
            bitmapCache.put(str, new WeakReference<>(bitmap2));
        }
        return bitmap2;
    }

    /**
     * Euclidean distance between the two points, computed in double precision from the float
     * coordinates.
     */
    public static double distance(PointF pointF, PointF pointF2) {
        return Math.sqrt(Math.pow(pointF.x - pointF2.x, 2.0d) + Math.pow(pointF.y - pointF2.y, 2.0d));
    }

    public static float average(float[] fArr) {
        // An empty array returns -1, which callers cannot tell apart from values whose mean is -1.
        if (fArr.length == 0) {
            return -1.0f;
        }
        float f = 0.0f;
        for (float f2 : fArr) {
            f += f2;
        }
        return f / fArr.length;
    }

    // Maps a normalized point into i x i2 coordinates, cropping the i3 x i4 area to keep the aspect ratio
    private static void mapPoint(int i, int i2, int i3, int i4, PointF pointF) {
        // Here i and i2 are the target width and height, and i3 and i4 the crop width and height.
        // The input point is in crop pixels, since scaleX and scaleY divide by the crop size.
        float cropWidth = i3;
        float cropHeight = i4;
        // The rectangle is the visible fraction of the target, with top 1 and bottom 0 so the
        // vertical axis runs upward; with no crop it covers the whole 0 to 1 range.
        RectF rectF = new RectF(0.0f, 1.0f, 1.0f, 0.0f);
        float width = i;
        float height = i2;
        // Width the target would have at the crop's height, rounded to whole pixels; comparing it
        // with the crop width tells which axis is cropped.
        float scaledWidth = Math.round(width / height * cropHeight);
        // Example: target 1920 x 1080 and crop 720 x 1280 give scaledWidth 2276, so left = (1 -
        // 720/2276) / 2, about 0.342, and right is about 0.658.
        if (scaledWidth > cropWidth) {
            rectF.left = (1.0f - cropWidth / scaledWidth) / 2.0f;
            rectF.right = 1.0f - rectF.left;
        } else if (scaledWidth < cropWidth) {
            rectF.bottom = (1.0f - scaledWidth / cropWidth) / 2.0f;
            rectF.top = 1.0f - rectF.bottom;
        }
        // rectF.height() is bottom minus top, which is negative here, so scaleY is negative and
        // undoes the flipped vertical axis.
        float scaleX = rectF.width() / cropWidth;
        float scaleY = rectF.height() / cropHeight;
        // With the example above, x = 0 lands at about 656 and x = 720 at about 1264 on the
        // 1920-wide target. The y result is height times (bottom + y / cropHeight times the
        // visible fraction), so y = 0 maps to height times the bottom inset, which is 0 when there
        // is no vertical crop.
        pointF.set((rectF.left + pointF.x * scaleX) * width, height - (rectF.top + pointF.y * scaleY) * height);
    }

    /**
     * Arguments reach mapPoint swapped: here i and i2 are the crop size and i3 and i4 the target
     * size. Both corners are mapped independently and written back into the same rectangle.
     */
    public static void mapRect(int i, int i2, int i3, int i4, RectF rectF) {
        PointF pointF = new PointF(rectF.left, rectF.top);
        PointF pointF2 = new PointF(rectF.right, rectF.bottom);
        mapPoint(i3, i4, i, i2, pointF);
        mapPoint(i3, i4, i, i2, pointF2);
        rectF.set(pointF.x, pointF.y, pointF2.x, pointF2.y);
    }
}
