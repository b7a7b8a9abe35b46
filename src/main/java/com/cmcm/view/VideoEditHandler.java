/*
 * Lets the user drag, pinch-scale and rotate overlay bitmaps on a view, and reports taps, long
 * presses and moves to optional listeners. Each WrapBitmap added goes into bitmaps, and its copy
 * goes into bitmapCopies at the same index. onTouch hit-tests from the end of the list, so the
 * last-added item under the finger wins, and holds it in currentItem until up or cancel.
 * One-finger moves shift its location and touch rect. Two-finger moves set a pending scale and
 * rotation, and on release the scale is baked into a new bitmap made from the stored copy. All
 * drawing goes through the BitmapRenderer.
 */
package com.cmcm.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.ralviria.recordlib.service.util.MediaEditHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoEditHandler implements View.OnTouchListener {
    private static final String TAG = "VideoEditHandler";
    /**
     * Offset of the finger since the previous move event, recomputed on each one-finger move
     * before it is added to the item's location.
     */
    private int deltaX;
    private int deltaY;
    private BitmapRenderer renderer;
    private View view;
    /**
     * The bitmapCopies entry paired with currentItem, chosen on touch down. On pinch release its
     * pixels are the source for the rescaled bitmap.
     */
    private WrapBitmap originalBitmap;

    /**
     * Kept index-aligned with bitmapCopies: addBitmap appends to both, and touch down finds an
     * item's copy by the item's index here.
     */
    public ArrayList<WrapBitmap> bitmaps = new ArrayList<>();
    public ArrayList<WrapBitmap> bitmapCopies = new ArrayList<>();
    private WrapBitmap currentItem;

    /**
     * Set on a down that hits an item. It is cleared once the finger moves more than 10px, a
     * second pointer arrives, or a click or long press fires; both the click test and the
     * long-press runnable read it.
     */
    private boolean maybeClick;
    private int lastX;
    private int lastY;

    /**
     * Stops more than one long-press runnable being posted per gesture; cleared on up and cancel.
     */
    private boolean longPressPending;
    private long downTime;

    /**
     * Set on the first two-pointer move whether or not an item was hit, so the target search runs
     * only once per pinch.
     */
    private boolean pinchStarted;
    /**
     * True after a drag step was reported through onMove, so a drag that turns into a pinch
     * reports onBitmapMove once before scaling starts.
     */
    private boolean moved;
    private float oldRotation = 0;
    /**
     * Finger spacing when the pinch began. It stays 0 when neither pointer pair fell inside an
     * item, and a 0 here turns off scaling for the rest of the gesture.
     */
    private float oldDistance;

    private int downX;
    private int downY;

    public MediaEditHelper mediaEditHelper;

    /**
     * 0 while only one pointer has been seen in the gesture, 1 once a two-pointer move arrives;
     * ACTION_UP chooses the click/drag or pinch-release path from it.
     */
    private int touchMode = 0;

    public OnBitmapMoveListener moveListener;
    public OnBitmapClickListener clickListener;
    public OnBitmapLongClickListener longClickListener;

    /**
     * Main-looper handler used only to post the delayed long-press runnable; touch down clears
     * anything still queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Registers itself as the view's touch listener, so every touch on the view goes through
     * onTouch.
     */
    public VideoEditHandler(BitmapRenderer renderer, View view) {
        this.renderer = renderer;
        this.view = view;
        view.setOnTouchListener(this);
    }

    /**
     * Draws every item in list order, the reverse of the hit-test order, so the item that wins a
     * touch is the one drawn last.
     */
    public final void renderAll() {
        if (bitmaps == null) {
            return;
        }
        Iterator<WrapBitmap> it = bitmaps.iterator();

        while (it.hasNext()) {
            WrapBitmap borderedBitmap = it.next();
            if (renderer != null) {
                renderer.drawBitmap(borderedBitmap);
            }
        }

    }

    /**
     * The copy is appended at the same index as the item and is later the pixel source when a
     * pinch is released.
     */
    public final void addBitmap(WrapBitmap bitmap) {
        bitmaps.add(bitmap);
        bitmapCopies.add(bitmap.copy());
        if (renderer != null) {
            renderer.drawBitmap(bitmap);
        }
    }


    /**
     * The copy is dropped here only when eject is true, whether or not the bitmap is already
     * recycled; a caller passing eject false drops the matching copy itself, so bitmapCopies
     * stays index-aligned with bitmaps for the pairing used on touch down.
     */
    public final void removeBitmap(WrapBitmap bitmap, boolean eject) {
        // The index must be read before removal, because afterwards indexOf no longer finds the
        // bitmap and the matching copy could not be located.
        int index = bitmaps.indexOf(bitmap);
        bitmaps.remove(bitmap);
        renderer.eraseBitmap(bitmap);
        if (eject) {
            bitmapCopies.remove(index);
        }
        if (eject && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
            bitmap.getBitmap().recycle();

        }
    }

    /**
     * Straight-line distance between the first two pointers; for example, pointers at (0,0) and
     * (3,4) give 5.
     */
    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, via atan2, in the range -180 to
     * 180; a difference of (1,1) gives 45.
     */
    private static float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Returns true only on a down that hits an item and on a pinch start inside an item, which
     * keeps the rest of the gesture coming here; other paths return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // the raw action is used, so pointer down/up events fall through to default;
        // pinching is handled on move events with two pointers
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a long-press runnable still pending from an earlier gesture, so it cannot
                // fire during this one.
                handler.removeCallbacksAndMessages(null);
                downX = lastX = (int) event.getX(0);
                downY = lastY = (int) event.getY(0);
                // Scans from the last index so that, where touch rects overlap, the most recently
                // added item is picked. The hit test uses touchLoc, not loc.
                for (int i = bitmaps.size() - 1; i >= 0; i--) {
                    WrapBitmap currentBitmap = bitmaps.get(i);
                    new StringBuilder("down event.getX: ").append(event.getX()).append("  event.getY: ").append(event.getY()).append("  getTouchLoc: ").append(currentBitmap.getTouchLoc().toString()).append("  getLoc: ").append(currentBitmap.getLoc().toString());
                    if (currentBitmap.getTouchLoc().contains(lastX, lastY)) {
                        currentItem = currentBitmap;
                        originalBitmap = bitmapCopies.get(bitmaps.indexOf(currentItem));
                        maybeClick = true;
                        this.downTime = System.currentTimeMillis();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moved = false;
                // The one-finger path: a tap reports a click, and any other release of a held item
                // ends a drag.
                if (touchMode == 0) {
                    int x = (int) event.getX(0);
                    int y = (int) event.getY(0);
                    if (currentItem != null) {
                        // A click needs the up point within 10px of the down point on both axes;
                        // down at (100,100) and up at (108,95) counts, while up at (100,112) ends
                        // a drag instead.
                        if (maybeClick && Math.abs(x - downX) <= 10 && Math.abs(y - downY) <= 10 && System.currentTimeMillis() - downTime <= 250000) {
                            maybeClick = false;
                            WrapBitmap click = currentItem;
                            if (clickListener != null) {
                                clickListener.onBitmapClick(click);
                            }
                        } else if (moveListener != null){
                            moveListener.onBitmapMove(currentItem,event);
                        }
                        currentItem = null;
                    }
                    longPressPending = false;
                    lastX = 0;
                    lastY = 0;
                } else {
                    // Pinch release is handled only when a down hit an item; otherwise only
                    // touchMode is reset below.
                    if (touchMode == 1 && currentItem != null) {

                        pinchStarted = false;
                        oldDistance = 0;

                        // Recomputes loc so the item grows or shrinks around its centre. Example:
                        // a 100x50 bitmap at left 200, top 100 with scale 2 becomes 200x100; dx
                        // 100 and dy 50 give left 150, top 75, right 350, bottom 175.
                        if (currentItem.getScale() != 1) {

                            float previousWidth = (float) currentItem.getBitmap().getWidth();
                            float previousHeight = (float) currentItem.getBitmap().getHeight();
                            float newWidth = currentItem.getScale() * previousWidth;
                            float newHeight = currentItem.getScale() * previousHeight;
                            float deltaX = newWidth - previousWidth;
                            float deltaY = newHeight - previousHeight;
                            float newLeft = currentItem.getLoc().left - deltaX / 2;
                            float newRight = newLeft + newWidth;
                            float newTop = currentItem.getLoc().top - deltaY / 2;
                            float newBottom = newTop + newHeight;
                            new StringBuilder(" up   scale ").append(currentItem.getScale()).append(" width ").append(previousWidth).append(" height ").append(previousHeight).append(" newWidth ").append(newWidth).append(" newHeight ").append(newHeight).append(" dx ").append(deltaX).append(" dy ").append(deltaY).append("  newL ").append(newLeft).append(" newT ").append(newTop).append(" newR ").append(newRight).append("  newB ").append(newBottom);

                            currentItem.setLoc(new Rect((int) newLeft, (int) newTop, (int) newRight, (int) newBottom));

                            // For text items the touch rect becomes a square whose side is the
                            // longer scaled side, centred on loc and padded by mPlus on every
                            // edge; a 200x100 scaled text gets a 200x200 square.
                            if (currentItem.isFromText()) {
                                if (currentItem.getBitmap().getWidth() > currentItem.getBitmap().getHeight()) {
                                    newTop = currentItem.getLoc().top + newHeight / 2 - newWidth / 2;
                                    newBottom = newTop + newWidth;
                                } else {
                                    newLeft = currentItem.getLoc().left + newWidth / 2 - newHeight / 2;
                                    newRight = newLeft + newHeight;

                                }
                                currentItem.setTouchLoc(new Rect((int) newLeft - currentItem.mPlus, (int) newTop - currentItem.mPlus, (int) newRight + currentItem.mPlus, (int) newBottom + currentItem.mPlus));
                            }
                        }
                        // Rotation is not put into the matrix. Only lastRotate is updated, so the
                        // next pinch's rotation builds on the current angle.
                        if (currentItem.getScale() != 1 || currentItem.getRotate() != 0) {
                            Matrix matrix = new Matrix();

                            // The pinch scale is multiplied into lastScale, which is then applied
                            // to the pristine copy, so the pixels always come from the original
                            // image.
                            currentItem.setLastScale(currentItem.getScale());

                            if (currentItem.getScale() != 1) {
                                matrix.postScale(currentItem.getLastScale(), currentItem.getLastScale());
                            }

                            // Bitmap.createBitmap may return its source unchanged when the matrix
                            // is identity over the full image, which happens here when only the
                            // rotation changed.
                            Bitmap resizeBmp = Bitmap.createBitmap(originalBitmap.getBitmap(), 0, 0, originalBitmap.getBitmap().getWidth(), originalBitmap.getBitmap().getHeight(), matrix, true);

                            // When createBitmap handed back the copy's own bitmap, the item keeps
                            // its current bitmap. This keeps the shared copy out of the item and
                            // keeps the item's bitmap from being recycled.
                            if (resizeBmp != originalBitmap.getBitmap()) {
                                currentItem.getBitmap().recycle();
                                currentItem.setBitmap(resizeBmp);
                            }
                            // The size now lives in the bitmap's pixels, so the pending scale
                            // returns to 1 and the next pinch measures from the new size.
                            currentItem.setScale(1);
                            currentItem.setLastRotate(currentItem.getRotate());
                        }
                    }
                }
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // One-finger drag is handled only while no second pointer has appeared in this
                // gesture.
                if (event.getPointerCount() == 1 && touchMode == 0) {
                    int newX = (int) event.getX(0);
                    int newY = (int) event.getY(0);
                    this.deltaX = newX - this.lastX;
                    this.deltaY = newY - this.lastY;
                    this.lastX = newX;
                    this.lastY = newY;
                    // Nothing moves until the finger leaves a 10px box around the down point; down
                    // at (100,100) then (105,112) starts the drag.
                    if (Math.abs(newX - this.downX) > 10 || Math.abs(newY - this.downY) > 10) {
                        this.maybeClick = false;
                        if (this.currentItem != null) {
                            // The clamps keep the bitmap's centre inside the view's
                            // left/right/top/bottom edges. Example: width 100, view right 1080,
                            // proposed left 1050 puts the centre at 1100, so left becomes 1030.
                            int newL = this.currentItem.getLoc().left + this.deltaX;
                            int newT = this.currentItem.getLoc().top + this.deltaY;
                            if (this.currentItem.getBitmap().getWidth() / 2 + newL > this.view.getRight()) {
                                newL = this.view.getRight() - this.currentItem.getBitmap().getWidth() / 2;
                            } else if (this.currentItem.getBitmap().getWidth() / 2 + newL < this.view.getLeft()) {
                                newL = this.view.getLeft() - this.currentItem.getBitmap().getWidth() / 2;
                            }
                            if (this.currentItem.getBitmap().getHeight() / 2 + newT > this.view.getBottom()) {
                                newT = this.view.getBottom() - this.currentItem.getBitmap().getHeight() / 2;
                            } else if (this.currentItem.getBitmap().getHeight() / 2 + newT < this.view.getTop()) {
                                newT = this.view.getTop() - this.currentItem.getBitmap().getHeight() / 2;
                            }

                            // Right and bottom come from the current pixel size, so loc matches
                            // the bitmap after a scale has been baked in.
                            int newR = this.currentItem.getBitmap().getWidth() + newL;
                            int newB = this.currentItem.getBitmap().getHeight() + newT;

                            currentItem.setLoc(new Rect(newL, newT, newR, newB));

                            // Same square touch rect as on pinch release, here with integer halves
                            // from the unscaled bitmap.
                            if (currentItem.isFromText()) {
                                int width = currentItem.getBitmap().getWidth();
                                int height = currentItem.getBitmap().getHeight();
                                if (width > height) {
                                    newT = currentItem.getLoc().top + height / 2 - width / 2;
                                    newB = newT + width;
                                } else {
                                    newL = currentItem.getLoc().left + width / 2 - height / 2;
                                    newR = newL + height;
                                }
                                currentItem.setTouchLoc(new Rect(newL - currentItem.mPlus, newT - currentItem.mPlus, newR + currentItem.mPlus, newB + currentItem.mPlus));
                            }

                            // moved is set only when a listener exists, since its only use is to
                            // send that listener the onBitmapMove that ends the drag.
                            if (moveListener != null) {
                                moved = true;
                                moveListener.onMove(event);
                            }

                            if (renderer != null) {
                                renderer.render();
                            }
                        }
                    } else if (this.currentItem != null && !longPressPending) {
                        longPressPending = true;
                        // When the runnable runs after 500ms it checks maybeClick, so a click,
                        // drag or pinch that cleared the flag in the meantime suppresses the long
                        // press.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (maybeClick) {
                                    maybeClick = false;
                                    WrapBitmap click = currentItem;
                                    if (longClickListener != null) {
                                        longClickListener.onBitmapLongClick();
                                    }
                                }
                            }
                        }, 500);
                    }
                } else if (event.getPointerCount() == 2) {
                    // A drag already under way is closed with a single onBitmapMove before the
                    // gesture becomes a pinch.
                    if (moved) {
                        moved = false;
                        if (this.moveListener != null) {
                            moveListener.onBitmapMove(this.currentItem, event);
                        }
                    }
                    this.touchMode = 1;
                    this.maybeClick = false;
                    // On the first two-pointer move, the pinch is armed only if some item's touch
                    // rect holds both pointers; then the baseline distance and angle are recorded.
                    // The item that is scaled stays currentItem from the down event.
                    if (!pinchStarted) {
                        for (int i = this.bitmaps.size() - 1; i >= 0; i--) {
                            WrapBitmap currentBitmap = this.bitmaps.get(i);
                            if (currentBitmap.getTouchLoc().contains((int) event.getX(0), (int) event.getY(0)) && currentBitmap.getTouchLoc().contains((int) event.getX(1), (int) event.getY(1))) {
                                this.oldDistance = distance(event);
                                this.oldRotation = rotation(event);
                                float lastRotation = currentItem.getLastRotate();
                                new StringBuilder("  isFirstTouch  mOldRotation: ").append(this.oldRotation).append("   lastRotation:").append(lastRotation);
                                pinchStarted = true;
                                return true;
                            }
                        }
                        pinchStarted = true;
                        return false;
                    }
                    // A baseline of 0 means no item held both pointers, so no scaling or rotation
                    // is applied.
                    if (this.oldDistance != 0) {

                        float scale = 1;

                        float currentDistance;

                        currentDistance = distance(event);
                        // Scale is relative to the baseline spacing: fingers 200px apart at the
                        // start and 300px now give 1.5.
                        scale *= (currentDistance / this.oldDistance);
                        // Caps the scaled width at 1.5 times the view width. A 400px bitmap in a
                        // 1000px view asked for scale 4 (1600px) gets 3.75; the height cap below
                        // can lower it further.
                        if (currentItem.getBitmap().getWidth() * scale >= view.getWidth() * 1.5) {
                            scale = ((float) view.getWidth() / (float) currentItem.getBitmap().getWidth()) * 1.5f;
                        }

                        if (currentItem.getBitmap().getHeight() * scale >= view.getHeight() * 1.5) {
                            scale = ((float) view.getHeight() / (float) currentItem.getBitmap().getHeight()) * 1.5f;
                        }
                        // When shrinking takes either side to or below its minimum, the scale is
                        // set from the minimum width; minimum 100 on a 400px bitmap gives 0.25.
                        if ((currentItem.getBitmap().getWidth() * scale <= currentItem.getMinWidth() || currentItem.getBitmap().getHeight() * scale <= currentItem.getMinHeight()) && scale <= 1) {
                            scale = (float) currentItem.getMinWidth() / (float) currentItem.getBitmap().getWidth();
                        }
                        currentItem.setScale(scale);

                        // The angle change since the baseline is added to the angle left by
                        // earlier pinches. With lastRotate 30, baseline 10 and a current angle of
                        // 25, the rotate becomes 45.
                        float rotation2 = rotation(event) - this.oldRotation;
                        currentItem.setRotate(currentItem.getLastRotate() + rotation2);

                        new StringBuilder("  beforeRender   rotation:").append(rotation2).append("   oldRotation: ").append(oldRotation).append(" lastRotate: ").append(currentItem.getLastRotate()).append("    scale:").append(scale).append("   lastScale:").append(currentItem.getLastScale());
                        if (renderer != null) {
                            renderer.render();
                        }
                    }
                }
                break;
            // Resets all gesture state and releases the held item. A scale or rotation already set
            // on that item during a pinch is left as it is.
            case MotionEvent.ACTION_CANCEL:
                longPressPending = false;
                pinchStarted = false;
                oldDistance = 0;
                oldRotation = 0;
                lastX = 0;
                lastY = 0;
                currentItem = null;
                moved = false;
                maybeClick = false;
                touchMode = 0;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * onMove is called on each drag step; onBitmapMove is called when a drag ends by lifting the
     * finger or by turning into a pinch.
     */
    public interface OnBitmapMoveListener {
        void onMove(MotionEvent event);

        void onBitmapMove(WrapBitmap bitmap, MotionEvent event);
    }

    public interface OnBitmapLongClickListener {
        void onBitmapLongClick();
    }

    public interface OnBitmapClickListener  {
        void onBitmapClick(WrapBitmap bitmap);
    }

    /**
     * drawBitmap is used on add and by renderAll, eraseBitmap on removal, and render after each
     * drag or pinch step.
     */
    public interface BitmapRenderer {
        void render();

        void drawBitmap(WrapBitmap bitmap);

        void eraseBitmap(WrapBitmap bitmap);
    }

}
