/*
 * Reuses bitmaps of a given width, height and config through wrappers that carry an in-use flag.
 * obtain scans the weakly held wrappers, drops dead or recycled entries, erases and hands out the
 * first free exact match, and otherwise creates, registers and returns a new bitmap. wrap marks a
 * caller's bitmap in use without adding it to the pool. Because wrappers are held weakly, one its
 * holder drops can be collected and its entry pruned on a later scan.
 */
package com.torrovex.cmvideo.chat.frame;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * bitmap供应商池
 */
public final class BitmapPool {

    /**
     * Weak references let a wrapper be collected once no caller holds it; the list is read and
     * changed only inside obtain's synchronized block.
     */
    private List<WeakReference<BitmapWrapper>> wrappers = new ArrayList<WeakReference<BitmapWrapper>>();

    public static final class BitmapWrapper {
        Bitmap bitmap = null;
        /**
         * volatile, so a change made outside the pool lock is seen by the next obtain scan.
         */
        volatile boolean inUse = false;

        private BitmapWrapper(Bitmap b) {
            this.bitmap = b;
        }
    }

    /**
     * Returns null for a null bitmap; otherwise the wrapper starts in use and is not added to
     * wrappers, so obtain never hands it out.
     */
    public final synchronized BitmapWrapper wrap(Bitmap b) {
        if (b == null) {
            return null;
        }

        BitmapWrapper wrapper = new BitmapWrapper(b);
        wrapper.inUse = true;
        return wrapper;
    }

    public final BitmapWrapper obtain(int width, int height, Config config) {
        synchronized (this) {
            BitmapWrapper ret = null;
            Iterator<WeakReference<BitmapWrapper>> iterator = wrappers.iterator();
            while (iterator.hasNext()) {
                WeakReference<BitmapWrapper> weakReference = iterator.next();
                // Entries whose reference, wrapper or bitmap is gone are removed through the
                // iterator, which keeps the list from growing with dead entries without a
                // ConcurrentModificationException.
                if (weakReference == null) {
                    iterator.remove();
                    continue;
                }
                BitmapWrapper wrapper = weakReference.get();
                if (wrapper == null) {
                    iterator.remove();
                    continue;
                }
                Bitmap bitmap = wrapper.bitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    iterator.remove();
                    continue;
                }
                // Wrappers in use are skipped; a free one is taken only on an exact width, height
                // and config match, e.g. a free 100x100 ARGB_8888 bitmap does not serve a 100x100
                // RGB_565 request.
                if (!wrapper.inUse) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    Config c = bitmap.getConfig();
                    if ((w == width) && (h == height) && (c == config)) {
                        try {
                            // Clearing to transparent wipes the previous user's pixels; if it
                            // throws, the error is printed and the bitmap is still handed out.
                            bitmap.eraseColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        wrapper.inUse = true;
                        ret = wrapper;
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // No reusable match: a new bitmap is created, and if creation throws (for instance for
            // a zero or negative size) null is returned and nothing is registered.
            if (ret == null) {
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(width, height, config);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                if (bitmap == null) {
                    return null;
                }
                ret = new BitmapWrapper(bitmap);
                ret.inUse = true;
                // Registered weakly so a later obtain can reuse it once it is no longer in use.
                wrappers.add(new WeakReference<BitmapWrapper>(ret));
            }

            return ret;
        }
    }
}
