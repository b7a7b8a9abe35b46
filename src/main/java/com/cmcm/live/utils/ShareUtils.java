/*
 * Static helpers around sharing. A delegate class registered through setDelegateClass is
 * instantiated by reflection to start a share from a fragment. Bitmaps can be shrunk to a byte
 * budget or stamped with a watermark. Share events are reported with the share type mapped to a
 * report id. The delegate class is static state, so setDelegateClass must run before
 * createDelegate or shareFromFragment can produce anything.
 */
package com.cmcm.live.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import java.lang.reflect.Constructor;

public class ShareUtils {

    private static final String TAG = "ShareUtils";

    private static Class<? extends IShareDelegate> delegateClass;

    public static void setDelegateClass(Class<? extends IShareDelegate> clazz) {
        delegateClass = clazz;
    }

    /**
     * Builds a new delegate on every call through the class's public no-argument constructor. With
     * no class set, or when lookup or construction throws, it returns null after printing the
     * stack trace.
     */
    public static IShareDelegate createDelegate() {
        if (delegateClass != null) {
            try {
                Constructor<? extends IShareDelegate> constructor = delegateClass.getConstructor();
                if (constructor == null) {
                    return null;
                }
                IShareDelegate delegate = constructor.newInstance();
                return delegate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Does nothing, without logging, when no delegate can be created.
     */
    public static void shareFromFragment(Fragment from) {
        IShareDelegate delegate = createDelegate();
        if (delegate != null) {
            delegate.startShare(from);
        }
    }

    /**
     * Returns null for null input or when any scale step yields null. Otherwise the result is at
     * most 32768 bytes.
     */
    public static Bitmap compressBitmap(Bitmap bm) {
        if (null == bm) {
            return null;
        }

        // w/h=k, w*h=S  -> h=sqrt(S/k), w = k*h
        int MAX_SIZE = 32 << 10;
        float sz = 1.0f;
        // Each pass rescales from the original bm, not from the previous result, with a target of
        // about 7680 / sz pixels, so raising sz by one shrinks the area step by step.
        Bitmap bmp = scaleBitmap(bm, sz);
        if (null == bmp) {
            return null;
        }

        // At 4 bytes per pixel the first pass already lands under 30720 bytes and skips the loop;
        // bitmaps using more bytes per pixel need further passes.
        while (bmp.getByteCount() > MAX_SIZE) {
            sz++;
            bmp = scaleBitmap(bm, sz);
            if (null == bmp) {
                return null;
            }
        }
        return bmp;
    }

    /**
     * Solves w * h = 30720 / (4 * sz) with w / h = k. For example, a 1000x500 bitmap at sz 1 has k
     * = 2, so hh = (int) sqrt(3840) = 61 and ww = 122, giving 7442 pixels or 29768 bytes at 4
     * bytes each.
     */
    private static Bitmap scaleBitmap(Bitmap bm, float sz) {
        float w = bm.getWidth(), h = bm.getHeight();
        float k = w / h;

        int MAX_SIZE = 30 << 10;

        int hh = (int) Math.sqrt(MAX_SIZE / (sz * 4 * k));
        int ww = (int) (hh * k);

        Bitmap b = Bitmap.createScaledBitmap(bm, ww, hh, true);
        return b == null ? null : b;
    }

    /**
     * With inplace true the given bitmap is drawn on and returned, so it has to be mutable.
     * Otherwise a mutable ARGB_8888 copy is marked and the input is left as it was.
     */
    public static Bitmap addWatermark(Bitmap bitmap, boolean inplace) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap;
        if (inplace) {
            result = bitmap;
        } else {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(result);
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Bitmap oldBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext()
                .getResources(), R.drawable.watermark);

        int width = oldBmp.getWidth();
        int height = oldBmp.getHeight();

        // scale the watermark to half the width of the source bitmap
        Matrix matrix = new Matrix();
        // For example, a 720-pixel-wide bitmap and a 180-pixel-wide watermark give scale 2.0, so
        // the mark is drawn 360 pixels wide and its height grows by the same factor.
        float scale = w * 1.0f / 2.0f / width;
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(oldBmp, 0, 0, width, height, matrix, true);

        float bmpHeight = bmp.getHeight();
        bmp.getWidth();
        // bottom-left corner with a small margin
        canvas.drawBitmap(bmp, DimenUtils.dpToPx(6.0f), h - bmpHeight - DimenUtils.dpToPx(6.0f), new Paint());
        return result;
    }

    /**
     * Reports nothing when the data or its videoInfo is null. Identity is 1 when the signed-in
     * user's id equals the video's userId, and 2 otherwise.
     */
    public static void reportShare(BaseShareModule.LiveShareData liveShareData, int status, String code) {
        if (liveShareData != null && liveShareData.videoInfo != null) {
            int identity = TextUtils.equals(AccountManager.getInstance().getUserId(),
                    liveShareData.videoInfo.userId) ? 1 : 2;
            ShareCommonReport.reportShareEvent(mapShareTypeToReportId(liveShareData.liveType),
                    identity,
                    liveShareData.roomType,
                    liveShareData.videoInfo.vid,
                    liveShareData.videoInfo.userId,
                    status,
                    liveShareData.videoInfo.watchNumber,
                    liveShareData.voiceType,
                    code);
        }
    }

    /**
     * Unlisted types fall back to 0; for example, 111 maps to 2 and 114 maps to 16.
     */
    public static int mapShareTypeToReportId(int type) {
        int sid = 0;
        switch (type) {
            case 100:
                sid = 5;
                break;
            case 101:
                sid = 6;
                break;
            case 103:
                sid = 13;
                break;
            case 104:
                sid = 12;
                break;
            case 105:
                sid = 3;
                break;
            case 106:
                sid = 4;
                break;
            case 107:
                sid = 7;
                break;
            case 108:
                sid = 8;
                break;
            case 109:
                sid = 1;
                break;
            case 110:
                sid = 9;
                break;
            case 111:
                sid = 2;
                break;
            case 112:
                sid = 14;
                break;
            case 113:
                sid = 15;
                break;
            case 114:
                sid = 16;
                break;
        }
        return sid;
    }
}
