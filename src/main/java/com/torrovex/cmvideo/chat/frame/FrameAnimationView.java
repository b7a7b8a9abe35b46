/*
 * Plays a configured frame sequence with two avatar sprites, two text labels, optional extra
 * bitmap sprites and an optional sound effect drawn over each frame. The image-load callbacks fill
 * firstImage and secondImage and call startWhenImagesReady. Once both images are in, and only once
 * until reset or stop, it packs them into an AnimationInfo for applyConfig. applyConfig prepares
 * the paints, rounded bitmaps, FrameAnimationContext, SoundPool and frame paths, then starts a
 * FramePngSequencePlayer tagged with a time-based token. The player pushes each frame through
 * updateFrame, onDraw lays it out by mode, and reset or stop tear the run down.
 */
package com.torrovex.cmvideo.chat.frame;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cm.common.common.DimenUtils;
import com.cm.common.download.DownloadUtil;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.show.pages.photo.camera.face.StickerManager;
import com.torrovex.cmvideo.chat.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class FrameAnimationView extends View {
    protected FramePngSequencePlayer sequencePlayer;

    /**
     * Passed to the player as its repeat count; applyConfig overwrites it with
     * config.senderInfoStyle, so 3 holds only until the first configuration.
     */
    private int repeatCount = 3;

    private String basePath;

    protected String primaryText;
    protected String secondaryText;

    protected FrameAnimationContext animationContext;

    protected OnCompletionListener completionListener;

    protected FrameAnimationConfig.SpriteConfig firstSpriteConfig;
    protected FrameAnimationConfig.SpriteConfig secondSpriteConfig;

    protected boolean scaleToFit;

    /**
     * Used only by layout mode HOST_BOTTOM_TOP_BOTTOM in onDraw. The offsets are fractions of the
     * canvas width and height, and layoutScale is the frame's target width as a fraction of the
     * canvas width.
     */
    private float layoutOffsetX = 0;
    private float layoutOffsetY = 0;
    private float layoutScale = 0;

    // -1 表示不播放音效
    private int soundIndex = -1;
    /**
     * Volume for both channels when the sample plays; applyConfig creates a SoundPool only if this
     * is above zero.
     */
    float soundVolume = -1;
    private SoundPool soundPool = null;

    public FrameAnimationView(Context context) {
        super(context);
        initPaints();
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Called by each image callback. compareAndSet lets only the first caller that sees both flags
     * set go on to applyConfig; later calls do nothing until reset or stop clears
     * animationStarted. config must be non-null, since its loopCount is read directly.
     */
    public final void startWhenImagesReady(String basePath, FrameAnimationConfig.AnimationConfig config, String topText, String bottomText) {
        if (this.firstImageLoaded && this.secondImageLoaded && this.animationStarted.compareAndSet(false, true)) {
            FrameAnimationView.AnimationInfo animationInfo = new FrameAnimationView.AnimationInfo();
            animationInfo.basePath = basePath;
            animationInfo.primaryText = topText;
            animationInfo.secondaryText = bottomText;
            animationInfo.firstAvatar = this.firstImage;
            animationInfo.secondAvatar = this.secondImage;
            // config.loopCount becomes the player's start offset. soundVolume keeps its default of
            // 1, so sound started from this path plays at full volume.
            animationInfo.startOffset = config.loopCount;
            applyConfig(config, animationInfo);
        }
    }

    /**
     * Notifies the listener if one is set, then reports the finished frame name; a reporting
     * exception is printed and does not propagate.
     */
    public final void finishAndReport(String frameName) {
        if (completionListener != null) {
            completionListener.onAnimationFinished();
        }

        try {
            StickerManager.getInstance().report(frameName, "frameSrc", null, "3");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * In this class, onAnimationReset comes from reset while the view is attached, and
     * onAnimationFinished comes from finishAndReport.
     */
    public static interface OnCompletionListener {
        void onAnimationReset();
        void onAnimationFinished();
    }

    /**
     * Per-start inputs for applyConfig: asset directory, both texts, both avatars, the player's
     * start offset and the sound volume.
     */
    public static class AnimationInfo {
        public String basePath;

        public String primaryText;
        public String secondaryText;

        public Bitmap firstAvatar;
        public Bitmap secondAvatar;

        public int startOffset;

        public float soundVolume = 1;
    }

    /**
     * Values of config.position, checked in onDraw when scaleToFit is off; any other value draws
     * the frame unscaled and centered.
     */
    private static final int FULL_SCREEN_SCALING = 1;
    private static final int HIGHEST_HEIGHT = 2;
    private static final int HOST_BOTTOM_TOP_BOTTOM = 3;

    /**
     * Keys of config.subAnimations in iteration order, which is also the drawing order, so later
     * keys land on top. Each key is the image's file name under basePath and indexes the three
     * maps below.
     */
    protected String[] spriteKeys;
    protected Map<String, Bitmap> spriteBitmaps = new HashMap<>();
    protected Map<String, Matrix> spriteMatrices = new HashMap<>();
    protected Map<String, Paint> spritePaints = new HashMap<>();

    private int layoutMode;

    protected Paint imagePaint = new Paint();
    protected Paint overlayPaint = new Paint();

    /**
     * onDraw draws currentFrame; previousFrame holds the frame that updateFrame replaced until the
     * next onDraw.
     */
    protected BitmapPool.BitmapWrapper currentFrame;
    protected BitmapPool.BitmapWrapper previousFrame;

    protected Matrix firstSpriteMatrix;
    protected Matrix firstSpriteShaderMatrix;
    protected RectF firstSpriteRect;
    protected Paint firstAvatarPaint = new Paint();
    protected RectF firstSpriteStrokeRect;
    protected int firstSpriteAlpha;
    protected Bitmap firstAvatarBitmap;
    protected Paint firstStrokePaint = new Paint();

    protected Matrix secondSpriteMatrix;
    protected Matrix secondSpriteShaderMatrix;
    protected RectF secondSpriteRect;
    protected Paint secondAvatarPaint = new Paint();
    protected RectF secondSpriteStrokeRect;
    protected int secondSpriteAlpha;
    protected Bitmap secondAvatarBitmap;
    protected Paint secondStrokePaint = new Paint();

    protected Matrix primaryTextMatrix;
    protected int primaryTextAlpha;
    protected TextPaint secondaryTextPaint = new TextPaint();
    protected TextPaint secondaryTextStrokePaint = new TextPaint();
    protected TextPaint primaryTextPaint = new TextPaint();
    protected TextPaint primaryTextStrokePaint = new TextPaint();
    protected Matrix secondaryTextMatrix;
    protected int secondaryTextAlpha;

    /**
     * 本次绘制text时的y基数
     */
    protected float primaryTextY;
    protected float secondaryTextY;

    /**
     * Set to the start time in applyConfig and handed to the player. reset ignores tokens that
     * don't match, so calls tied to an older run can't tear down a newer one. It is zero after
     * reset.
     */
    private long playbackToken = 0;

    /**
     * Written by the image-load callbacks; reset and stop clear neither these flags nor the
     * bitmaps below.
     */
    public boolean firstImageLoaded = false;
    public boolean secondImageLoaded = false;
    public Bitmap firstImage = null;
    public Bitmap secondImage = null;

    // 两张头像都加载完成后，保证动画只被启动一次
    private AtomicBoolean animationStarted = new AtomicBoolean(false);

    /**
     * Sound stream and sample ids, -1 when none. reset sets loadedSoundId back to -1 so that a
     * load completing afterwards is not played.
     */
    int playingStreamId = -1;
    int loadedSoundId = -1;

    /**
     * Shared by all constructors: anti-aliasing, stroke style for the outline paints, and
     * left-aligned size-36 defaults for the text paints, which applyConfig resizes when nickname
     * configs exist.
     */
    private void initPaints() {
        firstAvatarPaint.setAntiAlias(true);
        firstStrokePaint.setAntiAlias(true);
        firstStrokePaint.setStyle(Paint.Style.STROKE);

        secondAvatarPaint.setAntiAlias(true);
        secondStrokePaint.setAntiAlias(true);
        secondStrokePaint.setStyle(Paint.Style.STROKE);

        primaryTextPaint.setTypeface(Typeface.DEFAULT);
        // 高保真
        primaryTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        primaryTextPaint.setAntiAlias(true);
        //字体居左
        primaryTextPaint.setTextAlign(Paint.Align.LEFT);
        primaryTextPaint.setTextSize(36);

        secondaryTextPaint.setTypeface(Typeface.DEFAULT);
        // 高保真
        secondaryTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        secondaryTextPaint.setAntiAlias(true);
        //字体居左
        secondaryTextPaint.setTextAlign(Paint.Align.LEFT);
        secondaryTextPaint.setTextSize(36);

        primaryTextStrokePaint.setStyle(Paint.Style.STROKE);
        primaryTextStrokePaint.setAntiAlias(true);
        primaryTextStrokePaint.setTextSize(36);
        primaryTextStrokePaint.setTextAlign(Paint.Align.LEFT);

        secondaryTextStrokePaint.setStyle(Paint.Style.STROKE);
        secondaryTextStrokePaint.setAntiAlias(true);
        secondaryTextStrokePaint.setTextSize(36);
        secondaryTextStrokePaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Returns null when the config can't be read or parsed, so callers must check before use.
     */
    public static FrameAnimationConfig.AnimationConfig parseConfig(String basePath) {
        FrameAnimationConfig.AnimationConfig config = null;
        try {
            config = FrameAnimationConfig.loadConfig(basePath);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Order matters. Paints and avatar bitmaps are prepared first because FrameAnimationContext is
     * built from them, sub-animations are then added to that context, and the player is started
     * last.
     */
    public final void applyConfig(FrameAnimationConfig.AnimationConfig config, FrameAnimationView.AnimationInfo info) {
        basePath = info.basePath;

        primaryText = info.primaryText;
        secondaryText = info.secondaryText;

        FrameAnimationConfig.NicknameConfig firstNicknameConfig = config.hostNicknameConfig;
        FrameAnimationConfig.NicknameConfig secondNicknameConfig = config.senderNicknameConfig;

        firstSpriteConfig = config.hostAvatarConfig;
        secondSpriteConfig = config.senderAvatarConfig;

        scaleToFit = config.fullScreen;
        layoutMode = config.position;
        repeatCount = config.senderInfoStyle;
        layoutOffsetX = config.leftPercent;
        layoutOffsetY = config.topPercent;
        layoutScale = config.widthPercent;
        soundIndex = config.soundIndex;
        soundVolume = info.soundVolume;

        // A missing avatar falls back to the bundled default icon. The clamped BitmapShader gets
        // its local matrix per frame in drawSpriteLayer.
        if (firstSpriteConfig != null) {
            if (info.firstAvatar != null) {
                firstAvatarBitmap = info.firstAvatar;
            } else {
                firstAvatarBitmap = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.default_icon);
            }

            BitmapShader shader = new BitmapShader(firstAvatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            firstAvatarPaint.setShader(shader);

            // The outline is 1.1 times the configured border width. Colors are hex strings without
            // '#'; an unparseable one makes Color.parseColor throw out of applyConfig.
            firstStrokePaint.setStrokeWidth(firstSpriteConfig.getBorderWidth() * 1.1f);
            if (!TextUtils.isEmpty(firstSpriteConfig.getBorderColor())) {
                int firstBorderColor = Color.parseColor("#" + firstSpriteConfig.getBorderColor());
                firstStrokePaint.setColor(firstBorderColor);
            }

            if (!TextUtils.isEmpty(firstSpriteConfig.getShadowColor()))  {
                int firstShadowColor = Color.parseColor("#" + firstSpriteConfig.getShadowColor());
                // 如果颜色是透明的话，是没有必要设置shadowLayer的，所以这里做一个检验
                if (Color.alpha(firstShadowColor) != 0) {
                    firstStrokePaint.setShadowLayer(firstSpriteConfig.getShadowBlur(), firstSpriteConfig.getShadowX(), firstSpriteConfig.getShadowY(), firstShadowColor);
                }
            }
        }

        if (secondSpriteConfig != null) {
            if (info.secondAvatar != null) {
                secondAvatarBitmap = info.secondAvatar;
            } else {
                secondAvatarBitmap = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.default_icon);
            }

            BitmapShader shader = new BitmapShader(secondAvatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            secondAvatarPaint.setShader(shader);

            secondStrokePaint.setStrokeWidth(secondSpriteConfig.getBorderWidth() * 1.1f);
            if (!TextUtils.isEmpty(secondSpriteConfig.getBorderColor())) {
                int secondBorderColor = Color.parseColor("#" + secondSpriteConfig.getBorderColor());
                secondStrokePaint.setColor(secondBorderColor);
            }

            if (!TextUtils.isEmpty(secondSpriteConfig.getShadowColor()))  {
                int secondShadowColor = Color.parseColor("#" + secondSpriteConfig.getShadowColor());
                if (Color.alpha(secondShadowColor) != 0) {
                    secondStrokePaint.setShadowLayer(secondSpriteConfig.getShadowBlur(),
                            secondSpriteConfig.getShadowX(), secondSpriteConfig.getShadowY(), secondShadowColor);
                }
            }
        }

        // widthScale is the screen width over config.width, so the 48-unit size is rescaled: with
        // 1080 and 720, widthScale is 1.5 and the size is 48 / 1.5 = 32. The fill color is always
        // set; stroke color, width and shadow are set only when configured.
        if (secondNicknameConfig != null) {
            float widthScale = (float) (DimenUtils.getCachedWidth())/ config.width;
            secondaryTextPaint.setTextSize(48 / widthScale);
            secondaryTextStrokePaint.setTextSize(48/widthScale);

            secondaryTextPaint.setColor(Color.parseColor("#" + secondNicknameConfig.color));
            if (!TextUtils.isEmpty(secondNicknameConfig.getShadowColor())) {
                int shadowColor = Color.parseColor("#" + secondNicknameConfig.getShadowColor());
                if (Color.alpha(shadowColor) != 0) {
                    secondaryTextStrokePaint.setShadowLayer((float)secondNicknameConfig.getShadowBlur(),
                            (float)secondNicknameConfig.getShadowX(), (float)secondNicknameConfig.getShadowY(), shadowColor);
                }
            }
            if (!TextUtils.isEmpty(secondNicknameConfig.getBorderColor())) {
                int borderColor = Color.parseColor("#" + secondNicknameConfig.getBorderColor());
                secondaryTextStrokePaint.setColor(borderColor);
                secondaryTextStrokePaint.setStrokeWidth(secondNicknameConfig.getBorderWidth());
            }
        }

        // Same sizing and styling as the second nickname, applied to the primary text paints.
        if (firstNicknameConfig != null) {
            float widthScale = (float) (DimenUtils.getCachedWidth())/ config.width;
            primaryTextPaint.setTextSize(48 / widthScale);
            primaryTextStrokePaint.setTextSize(48/widthScale);
            primaryTextPaint.setColor(Color.parseColor("#" + firstNicknameConfig.color));
            if (!TextUtils.isEmpty(firstNicknameConfig.getShadowColor())) {
                int shadowColor = Color.parseColor("#" + firstNicknameConfig.getShadowColor());
                if (Color.alpha(shadowColor) != 0) {
                    primaryTextStrokePaint.setShadowLayer((float)firstNicknameConfig.getShadowBlur(),
                            (float)firstNicknameConfig.getShadowX(), (float)firstNicknameConfig.getShadowY(), shadowColor);
                }
            }
            if (!TextUtils.isEmpty(firstNicknameConfig.getBorderColor())) {
                int borderColor = Color.parseColor("#" + firstNicknameConfig.getBorderColor());
                primaryTextStrokePaint.setColor(borderColor);
                primaryTextStrokePaint.setStrokeWidth(firstNicknameConfig.getBorderWidth());
            }
        }

        // Built only after all paints and avatar bitmaps are ready, since they are passed in here.
        animationContext = new FrameAnimationContext(config.hostAvatarFrames, config.senderAvatarFrames, firstSpriteConfig, secondSpriteConfig,
                config.hostNickNameFrames, config.senderNickNameFrames, firstAvatarBitmap, secondAvatarBitmap,
                primaryTextPaint, secondaryTextPaint, primaryText, secondaryText, firstNicknameConfig, secondNicknameConfig);

        // Each key names an image file under basePath. It is decoded, cut into a bordered rounded
        // bitmap, given its own shadow paint, and added to the context under the same key.
        if (config.subAnimations != null) {
            spriteKeys = new String[config.subAnimations.keySet().size()];
            int subAnimationIndex = 0;
            for (String spriteKey : config.subAnimations.keySet()) {
                spriteKeys[subAnimationIndex++] = spriteKey;
                Bitmap srcSpriteBmp = BitmapFactory.decodeFile(basePath + File.separator + spriteKey);
                Bitmap bmpWithStrokeAndShadow = createRoundedBitmap(srcSpriteBmp,
                        config.subAnimations.get(spriteKey).sprite);
                spriteBitmaps.put(spriteKey, bmpWithStrokeAndShadow);

                Paint paint = new Paint();
                FrameAnimationConfig.SpriteConfig spriteConfig = config.subAnimations.get(spriteKey).sprite;
                if (!TextUtils.isEmpty(spriteConfig.getShadowColor())) {
                    int shadowColor = Color.parseColor("#" + spriteConfig.getShadowColor());
                    if (Color.alpha(shadowColor) != 0) {
                        paint.setShadowLayer(spriteConfig.getShadowBlur(),
                                spriteConfig.getShadowX(), spriteConfig.getShadowY(), shadowColor);
                    }
                }

                spritePaints.put(spriteKey, paint);

                animationContext.addSubAnimation(spriteKey, bmpWithStrokeAndShadow,
                        config.subAnimations.get(spriteKey));
            }
        }

        // A SoundPool exists only if soundIndex is a valid frame index (0 to frameCount - 1), the
        // sound file is non-empty and the volume is positive; otherwise updateFrame never loads a
        // sound. API 21 and up use the builder with 10 streams, older versions the legacy
        // constructor.
        if (soundIndex >= 0 && soundIndex < config.frameCount) {
            String soundPath = basePath + "sound.mp3";
            if (DownloadUtil.getInstance().isFileNonEmpty(soundPath)) {
                if (soundVolume > 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        AudioAttributes attr = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build();
                        soundPool = new SoundPool.Builder()
                                .setMaxStreams(10)
                                .setAudioAttributes(attr)
                                .build();
                    } else {
                        soundPool = new SoundPool(60, AudioManager.STREAM_MUSIC, 0);
                    }
                }
            }
        }

        // Frame i uses the pair i-a.jpg and i-b.jpg under basePath; with frameCount 3 that runs
        // from 0-a.jpg to 2-b.jpg.
        String[] basePaths = new String[config.frameCount];
        String[] alphaPaths = new String[config.frameCount];
        for (int i = 0; i < config.frameCount; i++) {
            basePaths[i] = basePath + File.separator + String.valueOf(i) + "-a.jpg";
            alphaPaths[i] = basePath + File.separator + String.valueOf(i) + "-b.jpg";
        }

        playbackToken = System.currentTimeMillis();

        // The frame delay is 1000 / fps ms in integer division, so 25 fps gives 40 ms; a nonzero
        // staticFrame uses 10000 ms instead.
        sequencePlayer = new FramePngSequencePlayer(basePaths, alphaPaths, config.mainFrames, this, config.staticFrame == 0 ? 1000 / config.fps : 10000,
                scaleToFit, layoutMode, repeatCount, info.startOffset, playbackToken);
        sequencePlayer.start();
    }

    // 根据头像的宽高和设置的描边宽度和框的大小，最终画一个圆角Bitmap
    private static Bitmap createRoundedBitmap(Bitmap source, FrameAnimationConfig.SpriteConfig spriteConfig) {
        float standardWidth = spriteConfig.width;
        float standardHeight = spriteConfig.height;

        // computeScale gives the scale at which the source covers the box, so its inverse sizes
        // the box in source pixels and the source is never resampled. Example: a 200x200 source
        // with a 100x100 box, border 4 and corner 10 gives scale 2, stroke 8, radius 20 and a
        // 216x216 result.
        float scale = 1.0f / computeScale(source.getWidth(), source.getHeight(), standardWidth, standardHeight);

        float strokeWidth = (float)spriteConfig.getBorderWidth() * scale;
        float radius = (float)spriteConfig.cornerRadius * scale;

        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#" + spriteConfig.getBorderColor()));
        strokePaint.setStrokeWidth(strokeWidth);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        // The scaled box plus one stroke width on each side.
        int width = (int)(standardWidth * scale + (strokeWidth * 2));
        int height = (int)(standardHeight * scale + (strokeWidth * 2));

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The opaque rounded rect is drawn first as a mask; once SRC_IN is set, the source shows
        // only inside it.
        canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth,
                width - strokeWidth, height - strokeWidth),
                radius, radius, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Centers the source on the box by shifting it back by half its overflow. A 300x200 source
        // in a 100x100 box has scale 2, so dx is stroke - 50 and 50 px are cropped from each side.
        float dx = strokeWidth - ((float)source.getWidth() - standardWidth * scale) / 2f;
        float dy = strokeWidth - ((float)source.getHeight() - standardHeight * scale) / 2f;

        canvas.drawBitmap(source, dx, dy, maskPaint);

        // Drawn last so the outline covers the image edge; it is inset by half a stroke and its
        // radius is widened by the same half stroke.
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(strokeWidth / 2f, strokeWidth / 2f,
                width - strokeWidth / 2f, height - strokeWidth / 2f),
                radius + strokeWidth / 2f, radius + strokeWidth / 2f, strokePaint);

        return result;
    }

    public FrameAnimationContext getAnimationContext() {
        return animationContext;
    }

    /**
     * Takes one frame's bitmap and layer transforms; a null matrix hides its layer in onDraw. The
     * sprite matrix map replaces this view's own map, so reset later clears the caller's map. It
     * ends in postInvalidate, which may be called from any thread.
     */
    public final void updateFrame(BitmapPool.BitmapWrapper frame,
                                  Matrix firstSpriteMatrix, Matrix firstSpriteShaderMatrix, RectF firstSpriteRect, RectF firstSpriteStrokeRect,
                                  Matrix secondSpriteMatrix, Matrix secondSpriteShaderMatrix, RectF secondSpriteRect, RectF secondSpriteStrokeRect,
                                  int firstSpriteAlpha, int secondSpriteAlpha,
                                  Matrix primaryTextMatrix, int primaryTextAlpha, Matrix secondaryTextMatrix, int secondaryTextAlpha,
                                  float primaryTextY, float secondaryTextY, Map<String, Matrix> spriteMatrices, int soundIndex) {

        // The replaced frame is released only after its successor has been drawn, in onDraw.
        this.previousFrame = this.currentFrame;
        this.currentFrame = frame;

        this.firstSpriteMatrix = firstSpriteMatrix;
        this.firstSpriteShaderMatrix = firstSpriteShaderMatrix;
        this.firstSpriteRect = firstSpriteRect;
        this.firstSpriteStrokeRect = firstSpriteStrokeRect;

        this.secondSpriteMatrix = secondSpriteMatrix;
        this.secondSpriteShaderMatrix = secondSpriteShaderMatrix;
        this.secondSpriteRect = secondSpriteRect;
        this.secondSpriteStrokeRect = secondSpriteStrokeRect;

        this.firstSpriteAlpha = firstSpriteAlpha;
        this.secondSpriteAlpha = secondSpriteAlpha;

        this.primaryTextMatrix = primaryTextMatrix;
        this.primaryTextAlpha = primaryTextAlpha;

        this.secondaryTextMatrix = secondaryTextMatrix;
        this.secondaryTextAlpha = secondaryTextAlpha;

        this.primaryTextY = primaryTextY;
        this.secondaryTextY = secondaryTextY;

        this.spriteMatrices = spriteMatrices;

        // Loads the sample only on the frame whose index matches the configured one. loadedSoundId
        // is set from load() and again when loading completes, when the sample is played.
        SoundPool pool = soundPool;
        if (pool != null && soundIndex == this.soundIndex) {
            pool.setOnLoadCompleteListener(new SoundLoadCompleteListener(this));
            loadedSoundId = pool.load(basePath + "sound.mp3", 1);
        }

        postInvalidate();
    }

    /**
     * Tears down a run. A token other than the current playbackToken is ignored unless it is
     * -10000, which stop uses to force the reset.
     */
    public final void reset(long token) {
        if (playbackToken != token && token != -10000) {
            return;
        }

        // With currentFrame null, onDraw draws nothing; previousFrame is left for the next onDraw
        // to release.
        currentFrame = null;

        this.firstSpriteAlpha = 0;
        this.secondSpriteAlpha = 0;

        this.firstSpriteMatrix = null;
        this.firstSpriteShaderMatrix = null;
        this.firstSpriteStrokeRect = null;
        this.firstSpriteRect = null;

        this.secondSpriteMatrix = null;
        this.secondSpriteShaderMatrix = null;
        this.secondSpriteRect = null;
        this.secondSpriteStrokeRect = null;

        this.primaryTextMatrix = null;
        this.primaryTextAlpha = 0;
        this.secondaryTextMatrix = null;
        this.secondaryTextAlpha = 0;

        this.primaryTextY = 0;
        this.secondaryTextY = 0;

        spriteKeys = null;
        spriteBitmaps.clear();
        spriteMatrices.clear();
        spritePaints.clear();

        // Zeroed because applyConfig sets these only when configured; otherwise a border or shadow
        // from the last animation would carry into the next one.
        firstStrokePaint.setColor(0);
        firstStrokePaint.setStrokeWidth(0);
        firstStrokePaint.clearShadowLayer();

        secondStrokePaint.setColor(0);
        secondStrokePaint.setStrokeWidth(0);
        secondStrokePaint.clearShadowLayer();

        primaryTextPaint.setColor(0);
        primaryTextStrokePaint.setColor(0);
        primaryTextStrokePaint.setStrokeWidth(0);
        primaryTextStrokePaint.clearShadowLayer();

        secondaryTextPaint.setColor(0);
        secondaryTextStrokePaint.setColor(0);
        secondaryTextStrokePaint.setStrokeWidth(0);
        secondaryTextStrokePaint.clearShadowLayer();

        // completionListener must be set while the view is attached, as it is called here without
        // a null check.
        if (isAttachedToWindow()) {
            postInvalidate();
            completionListener.onAnimationReset();
        }

        sequencePlayer = null;
        playbackToken = 0;

        // 置位false表示已经销毁了
        animationStarted.set(false);

        // Stops the stream and releases the pool, so the next run needs a new SoundPool from
        // applyConfig; both ids return to -1.
        if (soundPool != null) {
            soundPool.stop(playingStreamId);
            soundPool.release();
            soundPool = null;
            loadedSoundId = -1;
            playingStreamId = -1;
        }
    }

    /**
     * Draws the current frame and its layers under a transform chosen by scaleToFit or layoutMode,
     * restoring the canvas to its entry save count in every branch. It then releases the
     * previously shown frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        BitmapPool.BitmapWrapper frame = currentFrame;
        if (frame != null) {
            Bitmap currentBitmap = frame.bitmap;

            int saveCount = canvas.getSaveCount();

            canvas.save();

            int width = currentBitmap.getWidth();
            int height = currentBitmap.getHeight();

            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            // Cover fit. If the scaled height overflows, the frame is bottom-aligned: 720x1280 on
            // 1080x1440 scales by 1.5 to 1920 tall and shifts up 480. Otherwise a width overflow
            // is centered.
            if (scaleToFit) {
                float scale = computeScale(width, height, canvasWidth, canvasHeight);

                if (height * scale > canvasHeight) {
                    canvas.translate(0, canvasHeight - height * scale);
                } else if (width * scale > canvasWidth) {
                    canvas.translate((canvasWidth - width * scale) / 2, 0);
                }

                canvas.scale(scale, scale);
                canvas.drawBitmap(currentBitmap, 0, 0, imagePaint);
                drawAllLayers(canvas);

                canvas.restoreToCount(saveCount);
            } else {
                if (layoutMode == FULL_SCREEN_SCALING) {
                    // 等比缩放至填充屏幕, 下不对齐
                    float scale = (float) canvasWidth / (float) width;

                    canvas.translate(0, 0);

                    canvas.scale(scale, scale);
                    canvas.drawBitmap(currentBitmap, 0, 0, imagePaint);

                    drawAllLayers(canvas);

                    canvas.restoreToCount(saveCount);
                } else if (layoutMode == HIGHEST_HEIGHT) {
                    // 等比缩放至最高高度填充, 下对齐
                    float scale = (float) canvasWidth / (float) width;

                    canvas.translate(0, canvasHeight - height * scale);

                    // 下对齐
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(currentBitmap, 0, 0, imagePaint);

                    drawAllLayers(canvas);

                    canvas.restoreToCount(saveCount);
                } else if (layoutMode == HOST_BOTTOM_TOP_BOTTOM) {
                    // The frame alone is offset by the fractions and scaled to layoutScale of the
                    // canvas width; 0.5 of 1080 for a 720-wide frame gives 0.75.
                    canvas.translate(layoutOffsetX * canvasWidth, layoutOffsetY * canvasHeight);
                    float scale = layoutScale * canvasWidth / width;
                    canvas.scale(scale, scale);

                    canvas.drawBitmap(currentBitmap, 0, 0, imagePaint);

                    canvas.restoreToCount(saveCount);

                    // The layers get a second transform, shifted down by the same vertical offset
                    // but not sideways and scaled to the full canvas width: 1.5 in the same
                    // example.
                    int afterSaveCount = canvas.save();

                    canvas.translate(0, layoutOffsetY * canvasHeight);
                    float layoutScale = (float) canvasWidth / (float) width;
                    canvas.scale(layoutScale, layoutScale);
                    drawAllLayers(canvas);
                    canvas.restoreToCount(afterSaveCount);
                } else {
                    // Unscaled and centered; the offsets use integer division.
                    canvas.translate((canvasWidth - width) / 2, (canvasHeight - height) / 2);
                    canvas.drawBitmap(currentBitmap, 0, 0, imagePaint);

                    drawAllLayers(canvas);
                    canvas.restoreToCount(saveCount);
                }
            }
        }

        // Clears the inUse flag of the frame replaced in updateFrame; this runs even when no frame
        // was drawn.
        BitmapPool.BitmapWrapper lastFrame = previousFrame;
        if (lastFrame != null) {
            lastFrame.inUse = false;
            previousFrame = null;
        }
    }

    /**
     * Alpha is forced to 255 on every call, so any alpha left on the paint is overridden.
     */
    private static void drawBitmapLayer(Canvas canvas, Bitmap sprite, @Nullable Matrix spriteMatrix,
                                        @Nullable Paint paint) {
        // matrix为空说明不需要在这一帧显示出来了
        if (spriteMatrix == null || paint == null) {
            return;
        }

        int saveCount = canvas.getSaveCount();

        canvas.save();
        canvas.concat(spriteMatrix);

        paint.setAlpha(255);
        canvas.drawBitmap(sprite, 0, 0, paint);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the outline on spriteRect first, then the avatar fill on spriteStrokeRect with the
     * shader matrix for this frame, so the fill lies over the outline's inner half. The alpha
     * applies to the fill only. Radius 10 with stroke 4 gives an outline radius of 12; radius 0
     * gives square corners.
     */
    private static void drawSpriteLayer(Canvas canvas, int alpha, int strokeWidth, int radius, Matrix spriteMatrix,
                                        Matrix spriteShaderMatrix, RectF spriteRect, RectF spriteStrokeRect,
                                        Paint strokePaint, Paint avatarPaint) {
        if (spriteMatrix == null || spriteShaderMatrix == null ||
                spriteRect == null || avatarPaint == null) {
            return;
        }

        int saveCount = canvas.getSaveCount();

        canvas.save();
        canvas.concat(spriteMatrix);

        float spriteRadius = 0;
        if (radius > 0) {
            spriteRadius = radius + strokeWidth / 2f;
        } else {
            spriteRadius = 0f;
        }
        canvas.drawRoundRect(spriteRect, spriteRadius, spriteRadius, strokePaint);

        avatarPaint.setAlpha(alpha);
        avatarPaint.getShader().setLocalMatrix(spriteShaderMatrix);
        spriteRadius = radius;
        canvas.drawRoundRect(spriteStrokeRect, spriteRadius, spriteRadius, avatarPaint);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the outline text, then the fill on top, at the same alpha. The baseline (textY -
     * descent - ascent) / 2 centers the glyphs in a band of height textY: with textY 60, ascent
     * -36 and descent 9 it is 43.5.
     */
    private static void drawTextLayer(Canvas canvas, String text, @Nullable Matrix textMatrix,
                                      int textAlpha, float textY, Paint textPaint, Paint textStrokePaint) {
        if (textMatrix == null) {
            return;
        }

        int saveCount = canvas.getSaveCount();

        canvas.save();
        canvas.concat(textMatrix);

        textStrokePaint.setAlpha(textAlpha);
        canvas.drawText(text, 0, (textY - textStrokePaint.descent() - textStrokePaint.ascent()) / 2, textStrokePaint);

        textPaint.setAlpha(textAlpha);
        canvas.drawText(text, 0, (textY - textPaint.descent() - textPaint.ascent()) / 2, textPaint);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Fixed stacking order: first avatar, second avatar, primary text, secondary text, then the
     * extra sprites. Avatars are skipped without a config, and the draw methods skip any layer
     * whose matrix is null.
     */
    private void drawAllLayers(Canvas canvas) {
        if (firstSpriteConfig != null) {
            drawSpriteLayer(canvas, firstSpriteAlpha, firstSpriteConfig.getBorderWidth(), firstSpriteConfig.cornerRadius,
                    firstSpriteMatrix, firstSpriteShaderMatrix, firstSpriteRect, firstSpriteStrokeRect,
                    firstStrokePaint, firstAvatarPaint);
        }

        if (secondSpriteConfig != null) {
            drawSpriteLayer(canvas, secondSpriteAlpha, secondSpriteConfig.getBorderWidth(), secondSpriteConfig.cornerRadius,
                    secondSpriteMatrix, secondSpriteShaderMatrix, secondSpriteRect, secondSpriteStrokeRect,
                    secondStrokePaint, secondAvatarPaint);
        }

        drawTextLayer(canvas, primaryText, primaryTextMatrix, primaryTextAlpha,
                primaryTextY, primaryTextPaint, primaryTextStrokePaint);

        drawTextLayer(canvas, secondaryText, secondaryTextMatrix, secondaryTextAlpha,
                secondaryTextY, secondaryTextPaint, secondaryTextStrokePaint);

        if (spriteKeys != null) {
            for (String spriteKey : spriteKeys) {
                Bitmap sprite = spriteBitmaps.get(spriteKey);
                Matrix spriteMatrix = spriteMatrices.get(spriteKey);
                Paint spritePaint = spritePaints.get(spriteKey);

                drawBitmapLayer(canvas, sprite, spriteMatrix, spritePaint);
            }
        }
    }

    /**
     * Forces reset with -10000 so it runs whatever the current token. animationStarted is cleared
     * even without a player, so startWhenImagesReady may start again.
     */
    public final void stop() {
        FramePngSequencePlayer player = sequencePlayer;
        if (player != null) {
            // 清空播放器待处理的消息，再发送 102 消息
            if (player.handler != null) {
                player.handler.removeCallbacksAndMessages(null);
                player.handler.sendMessage(player.handler.obtainMessage(102));
            }
            reset(-10000);
        }

        // 置位false表示已经销毁了
        animationStarted.set(false);
    }

    /**
     * Returns the scale at which the source covers the target: the width ratio if it makes the
     * height overflow, otherwise the height ratio. For 200x100 into 100x100, 0.5 gives a height of
     * 50, which fits, so 1.0 is returned and the width overflows to 200.
     */
    private static float computeScale(float sourceWidth, float sourceHeight,
                                      float exceptedWidth, float exceptedHeight) {
        float scale = exceptedWidth / sourceWidth;
        int scaledHeight = (int)(scale * sourceHeight);
        if (scaledHeight <= exceptedHeight) {
            scale = exceptedHeight / sourceHeight;
        }
        return scale;
    }

    //音效加载完成后，若仍有待播放的音效则播放
    static final class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
        final FrameAnimationView view;

        SoundLoadCompleteListener(final FrameAnimationView view) {
            this.view = view;
        }

        @Override
        public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Ignores a missing pool or a non-positive sample id. Otherwise it plays the sample
            // once (loop 0) at normal rate and priority 1, with soundVolume on both channels.
            if (soundPool == null) {
                return;
            }
            if (sampleId <= 0) {
                return;
            }

            //待播放的loadedSoundId还在（未被置为-1）时才播放
            if (this.view.loadedSoundId != -1) {
                this.view.loadedSoundId = sampleId;//记录加载完成的音效资源id。
                soundPool.play(this.view.loadedSoundId, this.view.soundVolume, this.view.soundVolume, 1, 0, 1.0f);
            }
        }
    }
}
