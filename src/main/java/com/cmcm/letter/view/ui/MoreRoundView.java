/*
 * Draws up to four user avatars as circular images with a white ring, all inside one view.
 * setUsers builds one UserImageLoaderInfo per account, picks a Radius from the count, and starts
 * the image loads through getUsersBitmap. Each load callback marks its entry finished, and the
 * view redraws once every entry is finished. onMeasure records the size that onDraw uses to place
 * the circles at fixed corner positions, and onDraw uses the default icon for any entry without a
 * bitmap. A list that is null, empty or longer than four draws nothing of its own.
 */
package com.cmcm.letter.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.user.account.AccountInfo;
import com.live.royal.R;

import java.util.List;

/**
 * 显示最多4个人的头像控件
 */

public class MoreRoundView extends View {

    /**
     * Shared by every avatar in onDraw and created on the first draw; its colour and transfer mode
     * are set again for each circle.
     */
    Paint paint;
    private List<AccountInfo> users;
    /**
     * Chosen from the user count in setUsers; it gives the circle radius in dp, which is used both
     * to place and to size the circles.
     */
    private Radius radius;
    private int measuredHeight;
    private int measuredWidth;
    /**
     * One entry per user in list order; the index decides which corner the avatar takes in onDraw,
     * and the image callbacks fill the bitmap.
     */
    private UserImageLoaderInfo[] userInfos;
    private Bitmap defaultBitmap;

    @TargetApi(21)
    public MoreRoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MoreRoundView(Context context) {
        super(context);
    }

    public MoreRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUsers (List<AccountInfo> users) {
        this.users = users;
        // A list longer than four is stored but no loader entries are built for it, and onDraw
        // then skips drawing it; a null list also returns here.
        if (this.users == null || this.users.size() > 4) {
            return;
        }
        // fromCount is static. An empty list gives null here, which does no harm because onDraw
        // returns before reading radius when there are no users.
        radius = radius.fromCount(this.users.size());
        if (this.users != null && this.users.size() <= 4) {
            userInfos = new UserImageLoaderInfo[this.users.size()];
            for (int i = 0; i < users.size(); i++) {
                UserImageLoaderInfo userInfo = new UserImageLoaderInfo();
                userInfo.loaded = false;
                userInfo.index = i;
                userInfo.imageUrl = users.get(i).face;
                userInfo.placeholderId = R.drawable.default_icon;
                userInfo.bitmap = null;
                userInfos[i] = userInfo;
            }
        }
        // Loads start before the first draw, and until an entry's image arrives onDraw paints the
        // default icon in its place.
        getUsersBitmap();
        invalidate();
    }

    /**
     * Decoded once and reused for every avatar whose image is missing or failed to load.
     */
    private Bitmap getDefaultBitmap() {
        if (defaultBitmap == null)
            defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_icon);
        return defaultBitmap;
    }

    /**
     * Per-avatar state: the image source, the loaded bitmap, whether loading has ended (with or
     * without success), and the circle centre that is set on each onDraw.
     */
    public static class UserImageLoaderInfo {
        public String imageUrl;
        public Bitmap bitmap;
        public boolean loaded = false;
        public int placeholderId;
        public int index;
        public float centerX;
        public float centerY;
    }

    /**
     * Returns false at the first entry still loading; an empty array yields true.
     */
    public final boolean isAllLoaded() {
        boolean islded = true;
        for (UserImageLoaderInfo info : userInfos) {
            islded &= info.loaded;
            if (!islded) {
                return islded;
            }
        }
        return true;
    }


    /**
     * Each entry gets its own callback that captures that entry, so each result lands in the right
     * slot whatever order the loads finish in.
     */
    public void getUsersBitmap() {
        if (userInfos != null) {
            for (final UserImageLoaderInfo loader : userInfos) {
                if (loader != null) {
                    Commons.loadImage(loader.imageUrl,
                            new ImageUtils.LoadImageCallback() {
                                @Override
                                public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                                    loader.bitmap = loadedImage;
                                    loader.loaded = true;
                                    // Redraws only when the last outstanding load finishes, rather
                                    // than after each image.
                                    if (isAllLoaded()) {
                                        invalidate();
                                    }
                                }

                                @Override
                                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                                    // A failure still counts as finished, so one bad image cannot
                                    // hold back the redraw; the bitmap stays null and the default
                                    // icon is drawn.
                                    loader.loaded = true;
                                    if (isAllLoaded()) {
                                        invalidate();
                                    }

                                }
                            });
                }
            }


        }

    }


    /**
     * Circle radius in dp for each user count: fewer users get larger circles, from 29dp for one
     * user down to 16dp for four.
     */
    public enum Radius {
        radius_1(1, 29), radius_2(2, 20), radius_3(3, 17), radius_4(4, 16);
        private int count;
        private int dimen;

        Radius(int count, int dimen) {
            this.count = count;
            this.dimen = dimen;
        }

        /**
         * Returns null for any count outside 1 to 4.
         */
        public static MoreRoundView.Radius fromCount(int count) {
            for (MoreRoundView.Radius r : MoreRoundView.Radius.values()) {
                if (count == r.count) {
                    return r;
                }
            }
            return null;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = this.getMeasuredHeight();
        measuredWidth = this.getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (users == null || users.size() <= 0 || users.size() > 4) {
            super.onDraw(canvas);
            return;
        }
        // Centres are computed again on each draw so they follow size changes; each centre sits
        // one radius from the nearest edges, so the circle touches them.
        int count = users.size();
        if (userInfos != null) {
            switch (count) {
                case 1:
                    userInfos[0].centerX = measuredWidth / 2;
                    userInfos[0].centerY = measuredHeight / 2;
                    break;
                // Two users lie on the diagonal: index 1 at top-left and index 0 at bottom-right.
                // If dpToPx(20) is 40, the centres are (40, 40) and (width − 40, height − 40).
                case 2: {
                    userInfos[1].centerX = DimenUtils.dpToPx(radius.dimen);
                    userInfos[1].centerY = DimenUtils.dpToPx(radius.dimen);
                    userInfos[0].centerX = measuredWidth - DimenUtils.dpToPx(radius.dimen);
                    userInfos[0].centerY = measuredHeight - DimenUtils.dpToPx(radius.dimen);
                }
                break;
                // Three users: index 2 at top-centre, index 1 at bottom-left and index 0 at
                // bottom-right.
                case 3:
                    userInfos[2].centerX = measuredWidth / 2;
                    userInfos[2].centerY = DimenUtils.dpToPx(radius.dimen);
                    userInfos[1].centerX = DimenUtils.dpToPx(radius.dimen);
                    userInfos[1].centerY = measuredHeight - DimenUtils.dpToPx(radius.dimen);
                    userInfos[0].centerX = measuredWidth - DimenUtils.dpToPx(radius.dimen);
                    userInfos[0].centerY = measuredHeight - DimenUtils.dpToPx(radius.dimen);
                    break;
                // Four users fill the corners: 2 at top-left, 1 at top-right, 3 at bottom-left and
                // 0 at bottom-right.
                case 4:
                    userInfos[2].centerX = DimenUtils.dpToPx(radius.dimen);
                    userInfos[2].centerY = DimenUtils.dpToPx(radius.dimen);
                    userInfos[1].centerX = measuredWidth - DimenUtils.dpToPx(radius.dimen);
                    userInfos[1].centerY = DimenUtils.dpToPx(radius.dimen);
                    userInfos[3].centerX = DimenUtils.dpToPx(radius.dimen);
                    userInfos[3].centerY = measuredHeight - DimenUtils.dpToPx(radius.dimen);
                    userInfos[0].centerX = measuredWidth - DimenUtils.dpToPx(radius.dimen);
                    userInfos[0].centerY = measuredHeight - DimenUtils.dpToPx(radius.dimen);
                    break;
            }
        }

        for (int i = 0; i < count; i++) {
            final RectF oval = new RectF(0f, 0F, getMeasuredWidth(), getMeasuredHeight());
            if (paint == null)
                paint = new Paint( );
            // A separate offscreen layer for each avatar keeps the SRC_IN and DST_OVER blending to
            // that avatar's own pixels, so it does not mix with earlier avatars or the background.
            int layerId = canvas.saveLayer(oval, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(0xff000000);
            int px = DimenUtils.dpToPx(radius.dimen);
            canvas.drawCircle(userInfos[i].centerX, userInfos[i].centerY, px, paint);
            Xfermode xfermode = paint.getXfermode();
            // SRC_IN keeps bitmap pixels only where the black circle was drawn, which clips the
            // image to a disc.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Bitmap originBitmap = userInfos[i].bitmap;
            if (originBitmap == null) {
                originBitmap = getDefaultBitmap();
            }
            // Scales the bitmap so its height matches the circle's diameter. For example, px 40
            // and a 160-pixel-tall bitmap give 0.5, an image 80 pixels tall; the width uses the
            // same factor.
            float scaleSize = 1.0f * px * 2 / originBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setTranslate(userInfos[i].centerX - DimenUtils.dpToPx(radius.dimen), userInfos[i].centerY - DimenUtils.dpToPx(radius.dimen));
            // preScale applies the scale before the translation, so the top-left of the scaled
            // image lands on the corner of the circle's bounding box.
            matrix.preScale(scaleSize, scaleSize);
            canvas.drawBitmap(originBitmap, matrix, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            paint.setColor(Color.WHITE);
            // DST_OVER paints the larger white circle behind the clipped avatar, leaving a 2dp
            // white ring visible around it.
            canvas.drawCircle(userInfos[i].centerX, userInfos[i].centerY, px + DimenUtils.dpToPx(2.0F), paint);
            // The original transfer mode is restored before the next iteration, so the next mask
            // circle is drawn normally.
            paint.setXfermode(xfermode);
            canvas.restoreToCount(layerId);
        }

    }

}
