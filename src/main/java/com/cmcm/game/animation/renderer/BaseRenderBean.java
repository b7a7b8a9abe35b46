/*
 * Holds one sprite's render state for a GL renderer: anchor point, bitmap, scale, alpha, vertical
 * offset, draw state and timing. init fixes the anchor and bitmap, derives the scale from a target
 * height and builds the bounds. applyAnimation records an alpha or scale time window and registers
 * a matching modifier, and updateModifiers lets every registered modifier adjust the bean for a
 * given time. Subclasses implement updateState to return the state that RenderDispatchImpl checks
 * before drawing. The fields are volatile, so a write on one thread is visible to the thread that
 * reads it.
 */
package com.cmcm.game.animation.renderer;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cmcm.game.animation.AlphaAnimation;
import com.cmcm.game.animation.BaseAnimation;
import com.cmcm.game.animation.ScaleAnimation;
import com.cmcm.game.animation.modifier.AlphaModifier;
import com.cmcm.game.animation.modifier.BaseModifier;
import com.cmcm.game.animation.modifier.ScaleModifier;
import com.ralviria.recordlib.service.glrecoder.gles.Drawable2d;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRenderBean {

    private static final String TAG = "BaseRenderBean";

    /**
     * 当前可见性状态
     */
    protected volatile boolean active = true;

    /**
     * 渲染队列的key
     */
    protected volatile String key;

    /**
     * EatFoodRenderBean multiplies this by elapsed milliseconds and divides by 1000, so it reads
     * as offset units per second.
     */
    protected volatile float speed;

    protected volatile boolean mirror;

    /**
     * RenderDispatchImpl sets this after uploading the bitmap and clears it to force a new upload
     * and drawable on the next pass.
     */
    public volatile boolean initialized;
    /**
     * 垂直方向偏移
     */
    protected volatile float offset;
    /**
     * 是否绘制到输出画面（否则绘制到本地画面）
     */
    protected volatile boolean overlay;

    /**
     * 目标高
     */
    protected volatile float targetHeight = 0;

    /**
     * 中心坐标x
     */
    protected volatile float centerX;

    /**
     * 初始顶部坐标y
     */
    protected volatile float centerY;

    /**
     * initial scale before apply animation
     */
    protected volatile float initialScale;

    /**
     * 渲染使用bitmap
     */
    protected volatile Bitmap bitmap;

    /**
     * Assigned by RenderDispatchImpl.addBitmap from the BitmapRenderInfo for this key, and read to
     * draw and to find the scaling centre.
     */
    volatile Drawable2d drawable;

    protected volatile float startTime = 0;

    protected volatile float endTime = 0;

    /**
     * =====对象状态======
     */
    protected volatile int state = 2;

    /**
     * 目标区域
     */
    protected volatile RectF bounds;

    /**
     * The bounds mapped into output-frame pixels by RenderDispatchImpl.addBitmap.
     */
    protected volatile RectF outputRect;

    /**
     * 是否渲染结束
     */
    protected volatile boolean finished;

    /**
     * 缩放倍数
     */
    protected volatile float scale = 1;

    /**
     * Duration in milliseconds; applyAnimation sets it to the config duration times 1000. The
     * window times stay -1 until a scale animation is applied.
     */
    protected volatile float scaleDuration = 0;

    protected volatile float scaleStartTime = -1;

    protected volatile float scaleEndTime = -1;

    /**
     * Returned by getScaleFactor; this class never changes it from 1.
     */
    protected volatile float scaleFactor = 1;

    /**
     * 透明度（0-1）
     */
    protected volatile float alpha = 1;

    protected volatile float alphaDuration = 0;

    protected volatile float alphaStartTime = -1;

    protected volatile float alphaEndTime = -1;

    /**
     * Keyed by animation kind, so a second alpha or scale animation replaces the earlier modifier
     * of that kind.
     */
    private Map<String, BaseModifier> modifiers = new HashMap();

    public final boolean isActive() {
        return active;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final void setDisplayHeight(float height) {
        // Needs a bitmap; a height of 200 over a bitmap 100 high gives scale 2. It leaves
        // targetHeight and initialScale unchanged.
        scale = height / bitmap.getHeight();
    }

    public final void setAlpha(float a) {
        // Clamps to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
        if (a > 1) {
            a = 1;
        } else if (a < 0) {
            a = 0;
        }
        this.alpha = a;
    }

    public final void setOverlay() {
        this.overlay = true;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final String getKey() {
        return key;
    }

    public final float getSpeed() {
        return speed;
    }

    public final boolean isMirror() {
        return mirror;
    }

    public final float getScale() {
        return scale;
    }

    public final float getScaleFactor() {
        return scaleFactor;
    }

    public final float getAlpha() {
        return alpha;
    }

    public final float getTargetHeight() {
        return targetHeight;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final int getWidth() {
        // Returns 0 when there is no bitmap, and so does getHeight.
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public final int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public final float getOffset() {
        return offset;
    }

    public final void setOffset(float offset) {
        this.offset = offset;
    }

    public final float getCenterY() {
        return centerY;
    }

    public final RectF getBounds() {
        return this.bounds;
    }


    public final int getState() {
        return state;
    }

    /**
     * Must return the state it stores; a return of 1 means the bean is drawn this frame.
     */
    public abstract int updateState(long now);

    /**
     * 初始化
     */
    public final void init(float x, float y, Bitmap bitmap, float targetHeight) {
        this.centerX = x;
        this.centerY = y;
        this.bitmap = bitmap;
        this.targetHeight = targetHeight;
        // The bitmap must be non-null. A target height of 150 over a bitmap 300 high gives 0.5,
        // which is kept as initialScale, the base before animations.
        scale = (float) targetHeight / bitmap.getHeight();
        initialScale = scale;

        // Bounds exist only after init, so updateBounds does nothing before it.
        bounds = new RectF();
        updateBounds();
    }

    public final void updateBounds() {
        if (bounds != null && bitmap != null) {
            // Centred horizontally on centerX with integer halving, so a width of 101 spans
            // centerX-50 to centerX+50. centerY is the top edge, and the unscaled bitmap size is
            // used.
            bounds.left = centerX - bitmap.getWidth() / 2;
            bounds.right = centerX + bitmap.getWidth() / 2;
            bounds.top = centerY;
            bounds.bottom = bounds.top + bitmap.getHeight();
        }
    }

    public final void updateModifiers(long now) {
        // Modifiers run in HashMap order, not the order they were added.
        for (BaseModifier m : modifiers.values()) {
            m.apply(this, now);
        }
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final float getStartTime() {
        return startTime;
    }

    public final void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public final float getAlphaStartTime() {
        return alphaStartTime;
    }

    public final float getAlphaEndTime() {
        return alphaEndTime;
    }

    public final float getScaleStartTime() {
        return scaleStartTime;
    }

    public final float getScaleEndTime() {
        return scaleEndTime;
    }

    public final void markFinished() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }


    public final void applyAnimation(BaseAnimation animation) {
        if (animation == null) {
            return;
        }
        if (animation instanceof AlphaAnimation) {
            // A config duration of 0.5 gives 500, so the alpha window runs from startTime to
            // startTime+500.
            alphaDuration = animation.config.duration * 1000;
            alphaStartTime = (float) animation.startTime;
            alphaEndTime = alphaStartTime + alphaDuration;
            AlphaModifier m = new AlphaModifier(animation.config);
            // Animations of other types fall through both branches and are ignored.
            modifiers.put("alpha", m);
        } else if (animation instanceof ScaleAnimation) {
            scaleDuration = animation.config.duration * 1000;
            scaleStartTime = (float) animation.startTime;
            scaleEndTime = scaleStartTime + scaleDuration;
            ScaleModifier m = new ScaleModifier(animation.config);
            modifiers.put("scale", m);
        }
    }
}
