/*
 * Draws a square prize wheel in three layers, outer ring, a middle plate with prices and an inner
 * ring of coloured sectors with item icons, and spins it by animating the view's rotation
 * property. setData copies the items, starts their image loads and the ring image loads, fixes
 * sectorAngle and invalidates. onDraw rebuilds both sector layers into fresh bitmaps on every
 * pass, and while any image is still missing it posts the view itself as a Runnable to redraw 400
 * ms later. onMeasure must run before drawing, since it fixes center and builds the paints and
 * rectangles from it, and setPlateType supplies the plate, outline and text colours. spin moves
 * the wheel a whole number of sectors, updates currentAngle and currentPos when the animation
 * ends, reports the landed item and can chain further spins from a path array.
 */
package com.cmcm.game.turnplate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.turnplate.data.BitWheelInfo;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View implements Runnable {

    /**
     * all data used in this wheelView
     */
    private List<BitWheelInfo> wheelInfos = new ArrayList<>();

    /**
     * sector size, padding is dp
     */
    private float outerSize = DimenUtils.dp2px(240);
    /**
     * These sizes are diameters in pixels: the outline circle is drawn with radius outerSize / 2,
     * and each RectF built in initPaints is a square of this side around center.
     */
    private float plateSize = DimenUtils.dp2px(220);
    private float sectorSize = DimenUtils.dp2px(180);
    private float iconSize = DimenUtils.dp2px(30);
    /**
     * Raw pixel text size, not dp: screens up to 720 px wide get 21, wider ones 36.
     */
    private float textSize = DimenUtils.getScreenWidth() <= 720 ? 21 : 36;

    // padding between the coin icon and the text
    private int padding = DimenUtils.dp2px(3);

    // coin style will draw a coin icon at left of the text
    private int iconPadding = DimenUtils.dp2px(10);
    private Paint platePaint;

    public String outerImageUrl = "";
    public String middleImageUrl = "";
    public Bitmap outerImage;
    public Bitmap middleImage;

    /**
     * sector colors, corresponding with gift type
     */
    private static final int[] sectorColors = new int[]{0xFFFEC0FF, 0xFFFFECB2, 0xFFC4E8FF, 0xFFFFFFFF};

    /**
     * plate outline color
     */
    private static final int[] outlineColors = new int[] {0xFFFFCF3D, 0xFFDDAC58};

    /**
     * plate color
     */
    private static final int[] plateColors = new int[] {0xFFFFA129, 0xFF1F1E1E};

    private static final int[] textColors = new int[] {0xFFFFFFFF, 0x99FFFFFF};

    private int plateColor;
    private int outlineColor;
    private int textColor;

    /**
     * Index into plateColors, outlineColors and textColors, so only 0 or 1 is in range; with no
     * outer image URL, type 1 draws the bundled outer drawable instead of the outline circle.
     */
    private int plateType = 0;

    /**
     * Set in onMeasure to half the square side; every rectangle and every canvas rotation pivots
     * on it.
     */
    private int center;

    private Bitmap bitmapBuffer;
    private Canvas canvas;

    private Paint sectorPaint;
    private TextPaint textPaint;
    private Paint outlinePaint;

    private RectF sectorRect = new RectF();
    private RectF plateRect = new RectF();
    private RectF outerRect = new RectF();

    private Object lock = new Object();

    private int itemCount;
    private float sectorAngle;
    /**
     * initial rotate angle
     */
    private volatile float currentAngle = 0f;

    private int currentPos = 0;

    /**
     * Raised during a draw when an image the wheel wants is not yet available, and cleared once
     * the delayed redraw is posted.
     */
    private boolean pendingRedraw = false;

    /**
     * this boolean will ensure there won't be any tow spin() at one time.
     */
    public boolean spinning = false;

    /**
     * Set on detach so that a delayed continuation of a path ends the chain instead of starting
     * the next spin; reset to false when the chain finishes.
     */
    public boolean stopped = false;

    private ObjectAnimator rotateAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * calculate the size of measured size
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // use the min one as view size and calc the center point
        int minLen = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Example: a 600 x 800 measure gives a 600 x 600 view with center 300; initPaints must
        // follow so the rectangles use this center.
        center = minLen / 2;

        // set this view as a square with minLen
        setMeasuredDimension(minLen, minLen);

        // init paints
        initPaints();
    }

    /**
     * set data for this wheelView
     * @param wheelInfos : wheel inner data
     * @param middle : middle url
     * @param outer : outer url
     */
    public final void setData(List<BitWheelInfo> wheelInfos, String outer, String middle) {
        // The caller's list is copied rather than kept, and each item starts loading its own icon
        // here.
        this.wheelInfos.clear();
        this.wheelInfos.addAll(wheelInfos);
        for (int i = 0; i < this.wheelInfos.size(); i++) {
            this.wheelInfos.get(i).loadImage();
        }
        // A ring bitmap is dropped only when its URL changes, so calling again with the same URLs
        // keeps the already loaded images.
        if (!this.outerImageUrl.equals(outer)) {
            this.outerImageUrl = outer;
            this.outerImage = null;
        }
        if (!this.middleImageUrl.equals(middle)) {
            this.middleImageUrl = middle;
            this.middleImage = null;
        }
        loadImages();
        itemCount = this.wheelInfos.size();
        // Float division, so the sectors always cover the full 360 degrees.
        sectorAngle = 360f / itemCount;
        refresh();
    }

    /**
     * The type must be 0 or 1 because it indexes the two-entry colour arrays; paints are rebuilt
     * so the new colours apply on the next draw.
     */
    public void setPlateType(int type) {
        plateType = type;
        plateColor = plateColors[type];
        outlineColor = outlineColors[type];
        textColor = textColors[type];
        // init paints
        initPaints();
    }

    /**
     * The callbacks only store the bitmap; the redraw that shows it comes from the 400 ms retry
     * that onDraw posts while the image is still null.
     */
    private void loadImages() {
        if (!TextUtils.isEmpty(middleImageUrl)) {
            CommonsSDK.loadImageDefault(middleImageUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                    middleImage = loadedImage;
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    // Clearing the URL on failure makes onDraw fall back to drawn sectors and stop
                    // waiting for this image.
                    middleImageUrl = "";
                }
            });
        }
        if (!TextUtils.isEmpty(outerImageUrl)) {
            CommonsSDK.loadImageDefault(outerImageUrl, new ImageUtils.LoadImageCallback() {

                @Override
                public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                    outerImage = loadedImage;
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    outerImageUrl = "";
                }
            });
        }
    }

    /**
     * view draw method
     * @param canvas : canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // With no items there is nothing to draw; this also keeps the sector loops from dividing
        // by a zero itemCount.
        if (wheelInfos == null || wheelInfos.size() == 0) {
            return;
        }
        // draw base plate
        if (TextUtils.isEmpty(outerImageUrl)) {
            if (plateType == 1) {
                Bitmap bm = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                        R.drawable.icon_plate_outer, null);
                canvas.drawBitmap(UIUtil.getUsableBitmap(bm), null, outerRect, null);
            } else {
                canvas.drawCircle(center, center, outerSize / 2, outlinePaint);
            }
        } else {
            if (null != outerImage) {
                Bitmap bm = UIUtil.getUsableBitmap(outerImage);
                if (null == bm) {
                    canvas.drawCircle(center, center, outerSize/2, outlinePaint);
                } else {
                    canvas.drawBitmap(bm, null, outerRect, null);
                }
            } else {
                // The outer URL is set but its bitmap has not arrived, so a plain circle stands in
                // and a retry is scheduled.
                pendingRedraw = true;
                canvas.drawCircle(center, center, outerSize/2, outlinePaint);
            }
        }

        // draw sectors
        canvas.drawBitmap(getMiddleBitmap(), 0, 0, null);
        // Order matters: the inner sectors are drawn last so they sit on top of the middle plate,
        // leaving only the band between the two radii visible for the price text.
        canvas.drawBitmap(getInnerBitmap(), 0, 0, null);
        // The retry runs run(), which invalidates the view and so draws again.
        if (pendingRedraw) {
            // has images that will load, retry later
            this.postDelayed(this, 400);
            pendingRedraw = false;
        }
    }

    /**
     * init all paints
     */
    private void initPaints() {
        // sector paint
        sectorPaint = new Paint();
        sectorPaint.setAntiAlias(true);
        sectorPaint.setDither(true);

        // text paint
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        // outline paint
        outlinePaint = new Paint();
        outlinePaint.setColor(outlineColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);

        // plate paint
        platePaint = new Paint();
        platePaint.setAntiAlias(true);
        platePaint.setDither(true);
        platePaint.setColor(plateColor);
        // The rectangles are rebuilt here because they depend on center, which only onMeasure
        // sets.
        sectorRect = new RectF(center - sectorSize / 2, center - sectorSize / 2,
                center + sectorSize / 2, center + sectorSize / 2);
        plateRect = new RectF(center - plateSize / 2, center - plateSize / 2,
                center + plateSize / 2, center + plateSize / 2);
        outerRect = new RectF(center - outerSize / 2, center - outerSize / 2,
                center + outerSize / 2, center + outerSize / 2);
    }

    private Bitmap getInnerBitmap() {
        this.bitmapBuffer = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmapBuffer);
        // Rotating by currentAngle and starting at -currentAngle cancel out, so sector i lands at
        // i * sectorAngle clockwise from the top; the visible turn comes only from the view's
        // rotation property.
        canvas.rotate(currentAngle, center, center);
        float currentStartAngle = -currentAngle;

        // Same division as in setData, so the drawn sectors and the spin step stay the
        // same size.
        float sectorAngle = 360f / itemCount;

        for (int i = 0; i < itemCount; i++) {
            // Item types are 1-based: type 1 picks the first colour, type 4 the last.
            sectorPaint.setColor(sectorColors[wheelInfos.get(i).type - 1]);
            wheelInfos.get(i).extraImage = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.ARGB_8888);
            Canvas sectorCanvas = new Canvas(wheelInfos.get(i).extraImage);
            // The arc below starts at -sectorAngle / 2 - 90, so each sector is centred on the top
            // of the circle before this rotation; with 45-degree sectors it spans -112.5 to -67.5
            // degrees.
            sectorCanvas.rotate(currentStartAngle, center, center);

            // draw one sector
            sectorCanvas.drawArc(sectorRect, -sectorAngle / 2 - 90, sectorAngle, true, sectorPaint);

            // draw one icon
            float iconRatio = iconSize / sectorSize;
            // This is the side of the inner sector square, so center - top / 2 is its upper edge
            // and adding top / 8 moves a quarter of the radius inward; the icon is centred there,
            // shifted down a further 10 dp.
            int top = (int) (sectorRect.right - sectorRect.left);
            int padding = (int) ((center - top / 2) + top / 2f * 1f / 4);
            // Half the icon's side, scaled from iconSize against sectorSize, so the rectangle
            // below is a square about iconSize wide around the vertical centre line.
            int iconWidth = (int)(top * iconRatio) / 2;
            Rect rectBitmap = new Rect(
                    center - iconWidth,
                    padding - iconWidth
                            + DimenUtils.dp2px(10),
                    center + iconWidth,
                    padding + iconWidth
                            + DimenUtils.dp2px(10));

            new StringBuilder("drawIcon").append(i)
                    .append(String.valueOf(wheelInfos.get(i).image != null));
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (wheelInfos.get(i).image != null) {
                sectorCanvas.drawBitmap(wheelInfos.get(i).image, null, rectBitmap, paint);
            }

            // draw sector into main bitmap
            canvas.drawBitmap(wheelInfos.get(i).extraImage, 0, 0, null);

            // increase start angle
            currentStartAngle += sectorAngle;

            // Any item whose icon has not loaded yet keeps the redraw loop going.
            if (wheelInfos.get(i).image == null) {
                pendingRedraw = true;
            }
        }
        return bitmapBuffer;
    }

    /**
     * get the main bitmap for drawing all sector bitmaps
     */
    @SuppressWarnings("deprecation")
    private Bitmap getMiddleBitmap() {

        this.bitmapBuffer = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmapBuffer);
        canvas.rotate(currentAngle, center, center);
        // start angle for drawing sector in circle
        float currentStartAngle = -currentAngle;
        // calculate sector angle for each sector
        float sectorAngle = 360f / itemCount;

        for (int i = 0; i < itemCount; i++) {

            // The colour is set on every pass because the same paint serves every sector.
            platePaint.setColor(plateColor);
            wheelInfos.get(i).extraImage = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.ARGB_8888);
            Canvas sectorCanvas = new Canvas(wheelInfos.get(i).extraImage);
            sectorCanvas.rotate(currentStartAngle, center, center);

            if (TextUtils.isEmpty(middleImageUrl)) {
                sectorCanvas.drawArc(plateRect, -sectorAngle / 2 - 90, sectorAngle, true, platePaint);
            } else {
                if (null != middleImage) {
                    Bitmap bm = UIUtil.getUsableBitmap(middleImage);
                    if (null == bm) {
                        sectorCanvas.drawArc(plateRect, -sectorAngle / 2 - 90, sectorAngle, true, platePaint);
                    } else {
                        // drawn straight onto the view's canvas, not the rotated buffer
                        this.canvas.drawBitmap(bm, null, plateRect, null);
                    }
                } else {
                    pendingRedraw = true;
                    sectorCanvas.drawArc(plateRect, -sectorAngle / 2 - 90, sectorAngle, true, platePaint);
                }
            }
            // draw text
            BitWheelInfo temp = wheelInfos.get(i);
            String price;
            // This gift id shows a string resource instead of a price and is laid out without the
            // coin icon.
            if (temp.giftId.equals("-3")) {
                price = ApplicationDelegate.getContext().getString(R.string.pity_turnplate);
            } else {
                price = temp.price;
            }
            Rect bounds = new Rect();

            float size = textSize;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(size);
            paint.getTextBounds(price, 0, price.length(), bounds);
            int width = bounds.width();
            final int height = (int) (bounds.height());
            // Vertical middle of the band between the plate edge and the inner sector edge, where
            // the price sits.
            int padding = (int)((plateRect.top + sectorRect.top) / 2);
            if (!temp.giftId.equals("-3")) {
                // Total width of coin plus gap plus text, used to centre the pair on the vertical
                // axis. Example: text 40 px wide, gap 3, coin 10 gives 53, coin left at center -
                // 26, coin right at center - 16 and, with the centre-aligned paint, text centred
                // at center + 7.
                int sub = (width + this.padding + iconPadding);
                // The taller of coin and text decides where the coin's top goes, so the coin stays
                // vertically centred on the text line.
                int iconHeight = iconPadding > height ? iconPadding : height;
                Rect rectBitmap = new Rect(
                        center - sub / 2,
                        padding - iconHeight / 2,
                        center - sub / 2 + iconPadding,
                        iconPadding + padding - iconHeight / 2);
                Bitmap pointIcon = BitmapFactory.decodeResource(getResources()
                        , R.drawable.com_coin);
                sectorCanvas.drawBitmap(pointIcon, null, rectBitmap, null);

                sectorCanvas.drawText(price, rectBitmap.right + this.padding + width / 2, padding + height / 2, textPaint);
            } else { //特殊处理保底抽奖的文字显示
                // The text is wrapped in a layout twice the measured single-line width, translated
                // so its origin is at center horizontally and its top half a text height above the
                // band middle.
                StaticLayout layout = new StaticLayout(price,
                        textPaint,
                        width * 2,
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0F,
                        0.0F,
                        false);
                sectorCanvas.translate(center, padding - height / 2);
                layout.draw(sectorCanvas);
                // Undoes the translation above so the sector canvas returns to its rotated-only
                // state.
                sectorCanvas.translate(-center, -padding + height / 2);
            }
            // draw one sector into main bitmap
            canvas.drawBitmap(wheelInfos.get(i).extraImage, 0, 0, null);

            // increase start angle
            currentStartAngle += sectorAngle;

        }
        return bitmapBuffer;
    }

    /**
     * play spin animation, recursion
     * @param steps : number of sectors to rotate by
     * @param path : steps of the following spins, may be null
     * @param index : position of this spin in path
     */
    public final void spin(final int steps, final int[] path, final int index) {
        // Only one spin runs at a time; a call during a spin is ignored, not queued.
        if (spinning) {
            return;
        }

        // float start, float end
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation",
                currentAngle, currentAngle + sectorAngle * steps);
        // currentAngle is the animator's start value and advances only when the animation ends, so
        // the next spin starts where this one stopped.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // add rotated angle to date angle
                currentAngle += sectorAngle * steps;
                // The view itself is rotated through the "rotation" property, so currentAngle only
                // advances here, after the animation ends. The position moves opposite to the
                // spin and is wrapped into 0..itemCount - 1.
                currentPos = ((currentPos - steps) % itemCount + itemCount) % itemCount;
                if (giftListener != null) {
                    // currentPos is always in 0..itemCount - 1, so the extra modulo keeps the
                    // index inside wheelInfos.
                    giftListener.onGiftCaught(wheelInfos.get(currentPos % itemCount));
                }

                // After a short pause, 400 ms for a single spin or 300 ms inside a path, the spin
                // lock is released and the chain continues or ends. Example: path {2, 3, 1}
                // started at index 0 runs spins of 2, 3 and 1 sectors, then calls onSpinFinished.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinning = false;
                        if (path != null) {
                            // Steps after the first are read from path; the first spin's steps
                            // come from the caller.
                            if (path.length > index + 1 && !stopped) {
                                spin(path[index + 1], path, index + 1);
                                return;
                            }
                        }

                        stopped = false;
                        if (giftListener != null) {
                            giftListener.onSpinFinished();
                        }
                    }
                }, path == null ? 400 : 300);
            }
        });

        // A single spin takes 2 seconds with an easing curve, while each spin of a path takes 0.7
        // seconds with the animator's default interpolator.
        rotateAnimator.setDuration(path == null ? 2000 : 700);
        if (path == null) {
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        rotateAnimator.start();
        // Set after start; together with the check at the top this blocks overlapping spins.
        spinning = true;
    }

    /**
     * set gift catch listener
     * @param giftListener : listener for catching gift
     */
    public void setOnGiftCatchListener(OnGiftCatchListener giftListener) {
        this.giftListener = giftListener;
    }

    /**
     * get gift catch pos
     * @return currentPos
     */
    public int getPos() {
        return currentPos;
    }

    private void refresh() {
        synchronized (lock) {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping first means any delayed continuation of a path ends the chain instead of
        // spinning again, and clearing the listener prevents callbacks to a detached owner.
        stopped = true;
        setOnGiftCatchListener(null);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        clearAnimation();
        // Removes pending image-retry redraws, which are posted with this view as the Runnable.
        removeCallbacks(this);
        wheelInfos.clear();
    }

    @Override
    public void run() {
        // Runs from the delayed post in onDraw, so each retry triggers a new draw that checks the
        // images again.
        refresh();
    }

    public OnGiftCatchListener giftListener;

    /**
     * Callbacks for spin results: onGiftCaught after every single spin, including each step of a
     * path, and onSpinFinished once the chain ends.
     */
    public interface OnGiftCatchListener {

        /**
         * called when one lucky gift is caught
         * @param wheelInfo :  wheel info of that gift
         */
        void onGiftCaught(BitWheelInfo wheelInfo);

        /**
         * called when lucky turnplate done
         */
        void onSpinFinished();
    }
}
