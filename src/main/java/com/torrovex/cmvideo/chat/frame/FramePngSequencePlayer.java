/*
 * Plays a PNG frame sequence in which each frame is a color image plus a separate grayscale or
 * alpha-only image. On a two-thread pool, FrameDecodeTask decodes both images and merges them into
 * one bitmap with per-pixel alpha. It also computes that frame's avatar, nickname and
 * sub-animation matrices and then messages the handler, delayed to the frame's deadline. The
 * handler, running on a shared HandlerThread, hands each result to the view and keeps at most
 * maxPending tasks in flight. It stretches or shrinks the frame spacing as decoding falls behind
 * or catches up, and finally asks the view to reset. Call start() after construction to submit the
 * first frame; later frames are submitted only from the handler.
 */
package com.torrovex.cmvideo.chat.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cmcm.live.utils.DimenUtils;
import com.cm.common.run.NamedThreadFactory;
import com.cm.graphics.CMGraphics;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PNG序列帧播放器
 * 在线程池中解码彩色帧和透明通道帧并合成，按帧间隔交给FrameAnimationView绘制
 */
public class FramePngSequencePlayer {
    /**
     * One looper thread is shared by every player instance; the constructor starts it only if it
     * is not already alive, and each instance builds its own Handler on it.
     */
    private static final HandlerThread decodeThread = new HandlerThread(
            "BQLive_PNG_Sequence_Player");
    /**
     * Decode and blend work for all instances runs here, so at most two frames from any players
     * are decoded at the same time.
     */
    private static final ExecutorService decodeExecutor = Executors
            .newFixedThreadPool(2,
                    new NamedThreadFactory("FramePngSequencePlayer"));
    Handler handler; // 组件控制Handler，使用decodeThread作为Looper线程
    private int maxPending = 2; // 同时最多只能有maxPending帧在下载和等待播放

    /**
     * Counts decode tasks submitted whose result message has not yet been handled; the handler
     * decrements it per result and refills up to maxPending.
     */
    private int pendingCount = 0;

    /**
     * Color image paths, indexed by the value taken from frameOrder (or by the sequence position
     * when frameOrder is null).
     */
    private String[] bitmapPaths;

    /**
     * Alpha image paths, read with the same index as bitmapPaths, so the array needs at least as
     * many entries.
     */
    private String[] alphaPaths;

    /**
     * Taken from bitmapPaths.length; sequence positions at or past it mean the current pass is
     * finished.
     */
    private int frameCount;

    /**
     * Held weakly so the player does not keep the view alive; once it is collected, the handler
     * ignores every message and playback stops.
     */
    private WeakReference<FrameAnimationView> viewRef;

    /**
     * Current spacing in ms between frame deadlines. It grows while frames arrive late and decays
     * back toward the interval passed to the constructor.
     */
    private int frameInterval;

    /**
     * Next sequence position to submit; it is mapped through frameOrder only when choosing the
     * file paths, and tasks carry the position itself.
     */
    private int frameIndex = 0;

    /**
     * A value of 0 means "not started"; the first refill seeds it with the current time before
     * adding the spacing.
     */
    private long nextFrameTime = 0;// 预测下一帧的播放时间（系统时间）

    /**
     * Sequence positions advanced per submitted frame; doubling it skips frames when decoding
     * cannot keep up.
     */
    private int frameStep = 1;

    /**
     * Gets SRC_IN in the constructor and is used to draw the color image over the alpha image.
     */
    private Paint xfermodePaint = new Paint();

    /**
     * Gets a color filter in the constructor only when alpha frames do not decode as ALPHA_8.
     */
    private Paint colorFilterPaint = new Paint();

    /**
     * A value of 0 loops forever; any other value is the number of passes before the end message
     * is scheduled.
     */
    private int loopCount = 1;

    private long frameDelay = 0;// 动画结束时传给视图的播放标识（reset 的 token）

    private int loopsDone = 0;

    /**
     * Optional map from sequence position to path index; null plays files in array order.
     */
    private int[] frameOrder;

    /**
     * Horizontal shift added only to the sender avatar and sender nickname matrices; see the
     * constructor for how it is derived.
     */
    private float baseOffset = 0.0f;

    /**
     * Set by start() and cleared once by the end message; result messages that arrive while it is
     * false are dropped without drawing.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * Supplies the output bitmaps that tasks blend into and hand to the view.
     */
    private BitmapPool bitmapPool = new BitmapPool();

    /**
     * Decodes one frame, blends it, and fills the fields the view draws from; the instance itself
     * is the message payload. Fields it never sets stay 0 or null, so the view gets zero alpha and
     * null matrices for parts missing from the frame.
     */
    static final class FrameDecodeTask implements Runnable {
        private BitmapPool pool;

        private String colorPath;

        private String alphaPath;

        /**
         * Wall-clock ms at which the frame should show; 0 marks the first frame from start() and
         * is never treated as late.
         */
        private long deadline;

        /**
         * Asks for alpha-only decoding of the alpha image; the decoder may still return another
         * config, which the constructor's color-filter check allows for.
         */
        private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        private Handler handler;

        private int frameIndex;

        private BitmapPool.BitmapWrapper bitmapWrapper;

        private FrameAnimationContext animationContext;

        private Paint colorPaint;

        private Paint alphaPaint;

        private float offset;

        private Matrix bodyMatrix;

        private Matrix bodyScaleMatrix;

        private Matrix altBodyMatrix;

        private Matrix altScaleMatrix;

        private RectF bodyBounds;

        private RectF bodyClip;

        private RectF altBounds;

        private RectF altClip;

        int alpha; // 0 ~ 255

        int frameAlpha; // 0 ~ 255

        Matrix matrix;

        int altAlpha; // 0 ~ 255

        Matrix altMatrix;

        int textAlpha; // 0 ~ 255

        float textHeight;

        float textHeight2;

        Map<String, Matrix> textMatrices;

        /**
         * Receives the player's shared paints, pool and handler; one task is created per submitted
         * frame.
         */
        FrameDecodeTask(final String colorPath, String alphaPath,
                        final long deadline, final int frameIndex, final Paint xfermodePaint,
                        final Paint colorFilterPaint,
                        final FrameAnimationContext animationContext, Handler handler,
                        float baseOffset, BitmapPool bitmapPool) {
            this.decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
            this.colorPath = colorPath;
            this.alphaPath = alphaPath;
            this.deadline = deadline;
            this.frameIndex = frameIndex;
            this.handler = handler;
            this.animationContext = animationContext;
            // The names are crossed: colorPaint holds the SRC_IN paint used for the color image,
            // and alphaPaint holds the color-filter paint used for the alpha image.
            this.colorPaint = xfermodePaint;
            this.alphaPaint = colorFilterPaint;
            this.offset = baseOffset;
            this.pool = bitmapPool;
        }

        /**
         * Returns the largest uniform scale that fits the bitmap inside the frame. Example: bitmap
         * 100x200 in a 100x100 frame gives 1.0, and since 200 > 100 it falls back to 100/200 =
         * 0.5.
         */
        private static float computeScale(float bitmapWidth,
                                          float bitmapHeight, float frameWidth, float frameHeight) {
            float scale = frameWidth / bitmapWidth;
            // The product is truncated to int before comparing, so a height overshoot of less than
            // one pixel keeps the width-based scale.
            if ((int) (scale * bitmapHeight) > frameHeight) {
                scale = frameHeight / bitmapHeight;
            }
            return scale;
        }

        /**
         * Builds the frame-space transform for one element. Because every call pre-concatenates,
         * points are rotated first, then scaled by the config scale about (rx, ry), then shifted
         * by the alignment offset, then moved to (offset + x, y). The fit scale s is used only to
         * size the slack offsets and is never applied itself.
         */
        private static Matrix computeMatrix(float bitmapWidth,
                                            float bitmapHeight, float frameWidth, float frameHeight, float x,
                                            float y, float scale, float rotate, int align, float offset) {
            // A zero frame size or zero config scale yields null, so the element gets no matrix
            // for that frame.
            if (frameWidth == 0 || frameHeight == 0 || scale == 0) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.preTranslate(offset + x, y);
            float s = computeScale(bitmapWidth, bitmapHeight, frameWidth,
                    frameHeight);
            float rx;
            float ry;
            // Example for the alignment cases: a 40x20 bitmap in a 100x20 frame gives s = 1 (2.5
            // would overflow the height), with 60 px of horizontal slack.
            switch (align) {
                // Case 0 puts the pivot 30 px right of the bitmap centre (rx = 50 in the example)
                // and centres vertically; it adds no horizontal translation.
                case 0:
                    rx = bitmapWidth / 2
                            + (frameWidth - bitmapWidth * s) / 2;
                    ry = bitmapHeight / 2;
                    matrix.preTranslate(0, (frameHeight - bitmapHeight * s)
                            / 2);
                    break;
                // For the body calls, the bitmap and frame sizes are equal, so s = 1 and both
                // slack terms are 0, which leaves translate, scale about the centre and rotate.
                case 1:
                    rx = bitmapWidth / 2;
                    ry = bitmapHeight / 2;
                    matrix.preTranslate((frameWidth - bitmapWidth * s) / 2 * s,
                            (frameHeight - bitmapHeight * (s > 1 ? s : 1)) / 2 * (s > 1 ? s : 1));
                    break;
                // Any other alignment shifts right by the full 60 px of slack in the example and
                // moves the pivot left by half of it (rx = -10).
                default:
                    rx = bitmapWidth / 2 - (frameWidth - bitmapWidth * s) / 2;
                    ry = bitmapHeight / 2;
                    matrix.preTranslate(frameWidth - bitmapWidth * s,
                            (frameHeight - bitmapHeight * s) / 2);
                    break;
            }

            matrix.preScale(scale, scale, rx, ry);
            matrix.preRotate(rotate, rx, ry);
            return matrix;
        }

        /**
         * Sends exactly one message per frame when it returns normally. A decode or blend failure,
         * or missing the deadline before the matrices are built, sends the "immediately" message
         * that slows playback. Otherwise it sends a normal result timed for the deadline.
         */
        @Override
        public void run() {
            boolean blendFailed = true;
            boolean bitmapBlendByJni = false;
            // The remote setting picks the blend route: the value 1 uses the native blend in place
            // on the color bitmap, and anything else draws into a pooled ARGB_8888 bitmap.
            final int blendMode = RemoteConfig
                    .getGiftBitmapBlendMode();
            if (GIFT_BITMAP_BLEND_MODE_JNI == blendMode) {
                bitmapBlendByJni = true;
            }
            boolean bitmapBlendLogEnable = RemoteConfig
                    .isGiftBitmapBlendLogEnabled();
            // A null result from either decode counts as a blend failure.
            Bitmap colorBitmap = BitmapFactory.decodeFile(colorPath);
            if (colorBitmap == null) {
                blendFailed = true;
            } else {
                Bitmap alphaBitmap = BitmapFactory.decodeFile(alphaPath,
                        decodeOptions);
                if (alphaBitmap == null) {
                    blendFailed = true;
                } else {
                    long start_blend_time = System.currentTimeMillis();
                    long delay;
                    if (!bitmapBlendByJni) {
                        // The output bitmap matches the color image size, so both images are drawn
                        // at 0,0 with no scaling.
                        bitmapWrapper = pool.obtain(colorBitmap.getWidth(),
                                colorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        if (null == bitmapWrapper) {
                            blendFailed = true;
                        } else {
                            Canvas canvas = new Canvas(bitmapWrapper.bitmap);
                            // The alpha image is drawn first to lay down per-pixel alpha; the
                            // SRC_IN draw of the color image then keeps its colors only where, and
                            // as strongly as, that alpha exists.
                            canvas.drawBitmap(alphaBitmap, 0, 0, alphaPaint);
                            canvas.drawBitmap(colorBitmap, 0, 0, colorPaint);
                            delay = System.currentTimeMillis()
                                    - start_blend_time;
                            if (bitmapBlendLogEnable) {
                                CMIMCore.writeLogContent(false, "CM_BITMAP_BLEND_DELAY(" + delay + ") JNI(" + bitmapBlendByJni + ")");
                            }
                            blendFailed = false;
                        }

                    } else {
                        // The color bitmap becomes the output here, so it is marked as having
                        // alpha before the native call writes alpha into it.
                        colorBitmap.setHasAlpha(true);
                        bitmapWrapper = pool.wrap(colorBitmap);
                        if (null == bitmapWrapper) {
                            blendFailed = true;
                        } else {
                            // A non-zero return counts as a failure.
                            int ret = CMGraphics.blendBitmap(bitmapWrapper.bitmap, alphaBitmap, 2);
                            if (0 != ret) {
                                blendFailed = true;
                            } else {
                                delay = System.currentTimeMillis()
                                        - start_blend_time;
                                if (bitmapBlendLogEnable) {
                                    CMIMCore.writeLogContent(false, "CM_BITMAP_BLEND_DELAY(" + delay + ") JNI(" + bitmapBlendByJni + ")");
                                }
                                blendFailed = false;
                            }
                        }
                    }
                }
            }
            // bitmapWrapper is cleared so the handler never gets a half-built frame; this frame is
            // skipped.
            if (blendFailed) {
                bitmapWrapper = null;
                handler.sendMessage(handler.obtainMessage(
                        MSG_DECODE_NEXT_FRAME_IMMEDIATELY, FrameDecodeTask.this));
                return;
            }

            long now = System.currentTimeMillis();
            // A frame that is already late after decoding is dropped whatever its index; only the
            // deadline-0 first frame is exempt.
            if (now > deadline && deadline != 0) {
                // 已超过预定播放时间，直接调度下一帧
                handler.sendMessage(handler.obtainMessage(
                        MSG_DECODE_NEXT_FRAME_IMMEDIATELY, FrameDecodeTask.this));
                return;
            } else {
                if (null != animationContext) {

                    FrameAnimationConfig.FrameConfig bodyConfig = null;
                    try {
                        // The array lookup runs inside try, so an index past the configured frames
                        // drops only this element.
                        bodyConfig = animationContext.hostAvatarFrames != null ? animationContext.hostAvatarFrames[frameIndex] : null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (bodyConfig != null) {
                        // Config alpha is a fraction; for example 0.5 becomes 127 after int
                        // truncation.
                        alpha = (int) (bodyConfig.alpha * 255);
                        if (alpha != 0) {
                            bodyMatrix = computeMatrix(bodyConfig.width,
                                    bodyConfig.height, bodyConfig.width,
                                    bodyConfig.height, bodyConfig.x, bodyConfig.y,
                                    bodyConfig.scale, bodyConfig.rotate, 1, 0.0f);
                            bodyScaleMatrix = new Matrix();
                            // Scales the host bitmap (from the context's size) uniformly to fit
                            // the element's frame box.
                            float scale = computeScale(animationContext.bitmapWidth,
                                    animationContext.bitmapHeight,
                                    bodyConfig.width, bodyConfig.height);
                            bodyScaleMatrix.setScale(scale, scale);
                            int widthExt = animationContext.hostAvatarConfig
                                    .getBorderWidth();
                            // The bounds grow by half the border width on every side, for example
                            // border 4 on a 100x100 box gives (-2, -2, 102, 102), while the clip
                            // stays at the box itself.
                            bodyBounds = new RectF(-widthExt / 2.0f, -widthExt / 2.0f,
                                    bodyConfig.width + widthExt / 2f,
                                    bodyConfig.height + widthExt / 2f);
                            bodyClip = new RectF(0, 0, bodyConfig.width,
                                    bodyConfig.height);
                        }
                    }
                    FrameAnimationConfig.FrameConfig altBodyConfig = null;
                    try {
                        altBodyConfig = animationContext
                                .getSenderAvatarFrame(frameIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (altBodyConfig != null) {
                        frameAlpha = (int) (altBodyConfig.alpha * 255);
                        if (frameAlpha != 0) {
                            // The same shape as the host avatar, except that offset shifts it
                            // horizontally.
                            altBodyMatrix = computeMatrix(altBodyConfig.width,
                                    altBodyConfig.height, altBodyConfig.width,
                                    altBodyConfig.height, altBodyConfig.x,
                                    altBodyConfig.y, altBodyConfig.scale,
                                    altBodyConfig.rotate, 1, offset);
                            altScaleMatrix = new Matrix();
                            float scale = computeScale(
                                    animationContext.secondBitmapWidth,
                                    animationContext.secondBitmapHeight,
                                    altBodyConfig.width, altBodyConfig.height);
                            altScaleMatrix.setScale(scale, scale);
                            int widthExt = animationContext.senderAvatarConfig
                                    .getBorderWidth();
                            altBounds = new RectF(-widthExt / 2.0f,
                                    -widthExt / 2.0f, altBodyConfig.width
                                    + widthExt / 2f,
                                    altBodyConfig.height + widthExt / 2f);
                            altClip = new RectF(0, 0, altBodyConfig.width,
                                    altBodyConfig.height);
                        }
                    }
                    FrameAnimationConfig.FrameConfig textConfig = null;
                    // It stays empty unless the host nickname frame is valid. It is reused below
                    // to size the sender nickname, after being passed to getSenderNicknameFrame.
                    RectF textBounds = new RectF();
                    try {
                        // The text is measured only when the frame has a non-zero size, scale and
                        // alpha; the height spans the font's top to bottom.
                        textConfig = animationContext.hostNicknameFrames != null ? animationContext.hostNicknameFrames[frameIndex] : null;
                        if (textConfig != null) {
                            if (textConfig.width != 0 && textConfig.height != 0
                                    && textConfig.scale != 0
                                    && textConfig.alpha != 0) {
                                float textWidth = animationContext.textPaint
                                        .measureText(animationContext.text);
                                Paint.FontMetrics fm = animationContext.textPaint
                                        .getFontMetrics();
                                float textHeight = fm.bottom - fm.top;
                                textBounds.set(0, 0, textWidth, textHeight);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        textConfig = null;
                    }

                    // A missing nickname config falls back to alignment 1.
                    if (textConfig != null) {
                        textAlpha = (int) (textConfig.alpha * 255);
                        if (textAlpha != 0) {
                            textHeight = textBounds.height();
                            matrix = computeMatrix(textBounds.width(),
                                    textHeight, textConfig.width,
                                    textConfig.height, textConfig.x, textConfig.y,
                                    textConfig.scale, textConfig.rotate,
                                    null == animationContext.hostNicknameConfig ? 1
                                            : animationContext.hostNicknameConfig.alignment,
                                    0.0f);
                        }
                    }

                    FrameAnimationConfig.FrameConfig altTextConfig = null;
                    try {
                        // The sender nickname uses the same textBounds and applies offset, like
                        // the sender avatar.
                        altTextConfig = animationContext.getSenderNicknameFrame(
                                frameIndex, textBounds);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (altTextConfig != null) {
                        altAlpha = (int) (altTextConfig.alpha * 255);
                        if (altAlpha != 0) {
                            textHeight2 = textBounds.height();
                            altMatrix = computeMatrix(textBounds.width(),
                                    textHeight2, altTextConfig.width,
                                    altTextConfig.height, altTextConfig.x,
                                    altTextConfig.y, altTextConfig.scale,
                                    altTextConfig.rotate,
                                    null == animationContext.senderNicknameConfig ? 1
                                            : animationContext.senderNicknameConfig.alignment,
                                    offset);
                        }
                    }
                    // Each named sub-animation gets a matrix from its own configured size and this
                    // frame's config; null from computeMatrix is stored as-is.
                    textMatrices = new HashMap<String, Matrix>(
                            animationContext.subNames.size());
                    for (String name : animationContext.subNames) {
                        FrameAnimationConfig.SubAnimationConfig vfc = animationContext.subConfigs
                                .get(name);
                        // This lookup has no try/catch around it.
                        FrameAnimationConfig.FrameConfig fc = vfc.frames[frameIndex];
                        Matrix m = computeMatrix(
                                animationContext.subWidths.get(name),
                                animationContext.subHeights.get(name),
                                fc.width, fc.height, fc.x, fc.y, fc.scale,
                                fc.rotate, 1, 0.0f);
                        textMatrices.put(name, m);
                    }

                }
            }
            now = System.currentTimeMillis();
            // The remaining wait is clamped at 0, so deadline 0 or a late frame is posted without
            // delay.
            long delay = deadline - now;
            if (delay < 0) {
                delay = 0;
            }

            // Becoming late while the matrices were built drops the frame only from index 3 on;
            // indices 0, 1 and 2 are still shown late.
            if (now > deadline && deadline != 0 && frameIndex > 2) {

                handler.sendMessage(handler.obtainMessage(
                        MSG_DECODE_NEXT_FRAME_IMMEDIATELY, FrameDecodeTask.this));
            } else {
                // The result is timed for its deadline, so shown frames are paced by the handler's
                // clock rather than by decode speed.
                handler.sendMessageDelayed(handler.obtainMessage(
                        MSG_DECODE_NEXT_FRAME, FrameDecodeTask.this), delay);
            }
        }
    }

    /**
     * Carries a finished task to be drawn, then refills the queue.
     */
    private static final int MSG_DECODE_NEXT_FRAME = 100;

    /**
     * Carries a failed or late task, which is not drawn; the handler slows playback and refills.
     */
    private static final int MSG_DECODE_NEXT_FRAME_IMMEDIATELY = 101;

    /**
     * Ends playback, resets the view and clears this handler's pending messages.
     */
    private static final int MSG_END_CURRENT_ANIM_IMMEDIATELY = 102;

    private static final int GIFT_BITMAP_BLEND_MODE_JNI = 1;

    /**
     * Stores the sequence and starts the shared looper if needed. It then derives the sender
     * offset, configures both blend paints from frame 0, and builds the handler. alphaPaths must
     * be non-empty, and bitmapPaths too when animSize is 0 with a context, because element 0 is
     * read.
     */
    public FramePngSequencePlayer(String[] pBitmapPaths,
                                  String[] pAlphaPaths, int[] pFrameOrder, final FrameAnimationView view,
                                  final int interval, final boolean fitWidth, final int animLocation,
                                  final int animSize, int loopCount, long frameDelay) {
        this.bitmapPaths = pBitmapPaths;
        this.alphaPaths = pAlphaPaths;
        this.frameOrder = pFrameOrder;
        this.frameCount = pBitmapPaths.length;
        this.viewRef = new WeakReference<FrameAnimationView>(view);
        this.frameInterval = interval;
        this.loopCount = loopCount;
        this.frameDelay = frameDelay;
        if (!decodeThread.isAlive()) {
            decodeThread.start();
        }
        float centerPointBias = 0.0f;
        // The offset is computed only for animSize 0 and a view with a context; otherwise it stays
        // 0.
        if (animSize == 0) {
            if (view.getAnimationContext() != null) {
                float scale = 1.0f;
                FrameAnimationContext context = view.getAnimationContext();
                FrameAnimationConfig.FrameConfig frameConfig = context
                        .getSenderAvatarFrame(0);

                float senderAvatarWidth = 0;
                if (frameConfig != null) {
                    senderAvatarWidth = frameConfig.width;
                }

                float senderNamelWidth = 0;
                float senderNameLeftX = 0;
                RectF textBounds = new RectF();
                frameConfig = context.getSenderNicknameFrame(0, textBounds);
                if (frameConfig != null) {
                    senderNameLeftX = frameConfig.x;
                    senderNamelWidth = textBounds.width();
                }

                // Reads only the first color image's size without allocating pixels.
                final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();
                DECODE_OPTIONS.inJustDecodeBounds = true;
                BitmapFactory
                        .decodeFile(this.bitmapPaths[0], DECODE_OPTIONS);
                float mBitmapWidth = DECODE_OPTIONS.outWidth;
                float mBitmapHeight = DECODE_OPTIONS.outHeight;

                // 如果需要适配宽
                if (fitWidth || animLocation == 0 ||
                        animLocation == 1 ||
                        animLocation == 2 ||
                        animLocation == 3) {
                    // For fit-width or locations 0 to 3, scale maps bitmap width to screen width;
                    // for example, 1080 / 720 gives 1.5.
                    scale = DimenUtils.getScreenWidth() / mBitmapWidth;
                }

                // The avatar widths cancel, leaving (screenWidth / scale - nameLeftX - nameWidth)
                // / 2. For example, (1080 / 1.5 - 200 - 120) / 2 = 200 in bitmap units, which is
                // half the room right of the sender name.
                centerPointBias = (DimenUtils.getScreenWidth() / scale
                        - senderAvatarWidth
                        - senderNamelWidth
                        - (senderNameLeftX - senderAvatarWidth))
                        / 2f;
            }
        }

        this.baseOffset = centerPointBias;
        // SRC_IN keeps source pixels only where the destination has alpha, taking that alpha.
        this.xfermodePaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        // Probes the first alpha frame with the same options tasks use and assumes every alpha
        // frame decodes the same way.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap alphaBitmap = BitmapFactory.decodeFile(this.alphaPaths[0],
                options);
        Bitmap.Config alphaConfig = alphaBitmap == null ? Bitmap.Config.ARGB_8888 : alphaBitmap
                .getConfig();
        // When alpha frames are not ALPHA_8, or frame 0 failed to decode, the matrix zeros color
        // and sets output alpha to the input red channel, turning a grayscale mask into alpha.
        if (alphaConfig != Bitmap.Config.ALPHA_8) {
            this.colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(
                    new ColorMatrix(new float[]{0, 0, 0, 0, 0, //
                            0, 0, 0, 0, 0, //
                            0, 0, 0, 0, 0, //
                            1, 0, 0, 0, 0})));

        }
        // Every message is handled on decodeThread, so the playback counters change here; start()
        // is the only other writer.
        this.handler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With the view gone, the message is dropped and pendingCount is not decremented,
                // so no more frames are scheduled.
                final FrameAnimationView view = viewRef.get();
                if (view == null) {
                    return;
                }

                FrameDecodeTask task = (FrameDecodeTask) msg.obj;
                // Clears the message's reference to the task; end messages carry no task, so task
                // is null for them.
                msg.obj = null;

                switch (msg.what) {
                    case MSG_DECODE_NEXT_FRAME: {
                        // Results arriving after playback ended are discarded without drawing or
                        // refilling.
                        if (!playing.get()) {
                            break;
                        }

                        // 逐步把放慢的帧间隔恢复到原始间隔
                        if (frameInterval > interval) {
                            // The int truncates each step; for example, 50 goes to 48, then 46,
                            // and so on. When it drops below the base, the step is lowered by one
                            // and the spacing snaps back.
                            frameInterval *= 0.97;
                            if (frameInterval < interval) {
                                if (frameStep > 1) {
                                    --frameStep;
                                }
                                frameInterval = interval;
                            }
                        }
                        // Hands over the blended bitmap and every per-element matrix, bound and
                        // alpha computed for this frame.
                        view.updateFrame(task.bitmapWrapper, task.bodyMatrix,
                                task.bodyScaleMatrix, task.bodyBounds,
                                task.bodyClip, task.altBodyMatrix,
                                task.altScaleMatrix, task.altBounds,
                                task.altClip, task.alpha, task.frameAlpha,
                                task.matrix, task.textAlpha, task.altMatrix,
                                task.altAlpha, task.textHeight,
                                task.textHeight2, task.textMatrices,
                                task.frameIndex
                        );
                        // Each result frees one slot; the loop submits until maxPending tasks are
                        // in flight again (2 by default).
                        --pendingCount;
                        while (pendingCount + 1 <= maxPending) {
                            // The first refill after start() anchors the schedule to now.
                            if (nextFrameTime == 0) {
                                nextFrameTime = System.currentTimeMillis();
                            }
                            // Each new deadline is one step further on; for example, spacing 40
                            // and step 2 place frames 80 ms apart.
                            nextFrameTime += frameInterval * frameStep;
                            if (frameIndex < frameCount) {
                                // The sequence position is mapped to a file only here; the task
                                // keeps the position so per-frame configs are read by position.
                                int index = frameOrder != null ? frameOrder[frameIndex] : frameIndex;
                                decodeExecutor.execute(new FrameDecodeTask(
                                        bitmapPaths[index], alphaPaths[index],
                                        nextFrameTime, frameIndex,
                                        xfermodePaint, colorFilterPaint, view.getAnimationContext(),
                                        handler, baseOffset, bitmapPool));
                                frameIndex += frameStep;
                                // With loopCount 0, positions wrap forever. For example, with 10
                                // frames and step 3, 9 becomes 12 % 10 = 2.
                                if (loopCount == 0) {
                                    frameIndex %= frameCount;
                                } else if (frameIndex >= frameCount) {
                                    // On a finite loop, passing the end counts a pass. The index
                                    // wraps only while passes remain, so after the last pass it
                                    // stays at frameCount or above and stops submissions.
                                    loopsDone++;
                                    if (loopsDone < loopCount) {
                                        frameIndex %= frameCount;
                                    }
                                }
                                ++pendingCount;
                            } else {
                                break;
                            }
                        }
                        // Once the last frame is queued, the end message is timed for the last
                        // deadline; a negative delay is treated as 0 by Handler. It may be posted
                        // more than once, but the end handling runs its reset only once.
                        if (frameIndex >= frameCount) {
                            // last frame has been added to queue
                            handler.sendMessageDelayed(handler
                                            .obtainMessage(MSG_END_CURRENT_ANIM_IMMEDIATELY),
                                    nextFrameTime - System.currentTimeMillis());
                        }
                        break;
                    }

                    // Shared by decode failures and late frames, which both mean decoding is
                    // falling behind.
                    case MSG_DECODE_NEXT_FRAME_IMMEDIATELY: {
                        if (!playing.get()) {
                            break;
                        }

                        // 解码跟不上时放慢帧间隔，过慢则加倍跳帧步长
                        frameInterval *= 1.25;

                        // The spacing grows by 25% per event, and when it passes 1.7 times the
                        // base per step, the step doubles and the spacing resets. For example,
                        // base 40 at step 1 goes 50, 62, 77; since 77 > 68, the step becomes 2 and
                        // the spacing 40.
                        if (frameInterval > frameStep * 1.7 * interval) {
                            frameStep *= 2;
                            frameInterval = interval;
                        }
                        // The same refill as a normal result, but with the slowed spacing and
                        // step.
                        --pendingCount;
                        while (pendingCount + 1 <= maxPending) {
                            if (nextFrameTime == 0) {
                                nextFrameTime = System.currentTimeMillis();
                            }
                            nextFrameTime += frameInterval * frameStep;
                            if (frameIndex < frameCount) {
                                int index = frameOrder != null ? frameOrder[frameIndex] : frameIndex;
                                decodeExecutor.execute(new FrameDecodeTask(
                                        bitmapPaths[index], alphaPaths[index],
                                        nextFrameTime, frameIndex,
                                        xfermodePaint, colorFilterPaint, view.getAnimationContext(),
                                        handler, baseOffset, bitmapPool));
                                frameIndex += frameStep;

                                if (loopCount == 0) {
                                    frameIndex %= frameCount;
                                } else if (frameIndex >= frameCount) {
                                    loopsDone++;
                                    if (loopsDone < loopCount) {
                                        frameIndex %= frameCount;
                                    }
                                }
                                ++pendingCount;
                            } else {
                                break;
                            }
                        }
                        if (frameIndex >= frameCount) {
                            // last frame has been added to queue
                            handler.sendMessageDelayed(handler
                                            .obtainMessage(MSG_END_CURRENT_ANIM_IMMEDIATELY),
                                    nextFrameTime - System.currentTimeMillis());
                        }
                        break;
                    }

                    case MSG_END_CURRENT_ANIM_IMMEDIATELY: {
                        // Only the call that clears playing posts the reset, so duplicate end
                        // messages reset the view once.
                        if (playing.compareAndSet(true, false)) {
                            // reset runs on the view's UI thread and is skipped when the view is
                            // detached.
                            if (view.isAttachedToWindow()) {
                                view.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        view.reset(frameDelay);
                                    }
                                });
                            }
                        }
                        // Removes this handler's queued results and end messages; tasks still
                        // decoding will find playing false when they arrive.
                        handler.removeMessages(MSG_DECODE_NEXT_FRAME);
                        handler.removeMessages(MSG_DECODE_NEXT_FRAME_IMMEDIATELY);
                        handler.removeMessages(MSG_END_CURRENT_ANIM_IMMEDIATELY);
                        break;
                    }

                }
            }
        };
    }

    /**
     * Resets position, loop and queue counters and submits only sequence position 0, with deadline
     * 0 so it is never late. The rest are scheduled as results come back. frameStep and
     * frameInterval keep whatever values a previous run adapted them to.
     */
    public final void start() {
        // Has no effect when playback is already running; the counters below are still reset.
        playing.compareAndSet(false, true);
        frameIndex = 0;
        nextFrameTime = 0;
        loopsDone = 0;
        pendingCount = 0;
        // With the view already collected, nothing is submitted and playback never advances.
        FrameAnimationView view = viewRef.get();
        if (view != null) {
            ++pendingCount;
            if (pendingCount <= maxPending && frameIndex < frameCount) {
                int index = frameOrder != null ? frameOrder[frameIndex] : frameIndex;
                decodeExecutor.execute(new FrameDecodeTask(
                        bitmapPaths[index], alphaPaths[index], 0, 0,
                        xfermodePaint, colorFilterPaint, view.getAnimationContext(),
                        handler, baseOffset, bitmapPool));
                // Advances past the submitted frame so the first refill continues from the next
                // position.
                frameIndex += frameStep;
            }
        }
    }
}
