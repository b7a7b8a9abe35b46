/*
 * Gathers the drawing inputs of one animation: frame arrays and styles for host and sender avatars
 * and nicknames, the main and second bitmap sizes, text paints and strings, and each
 * sub-animation's size and config by name. Bitmaps are read for their dimensions only and not
 * kept. Sender frames are read through index accessors, and the nickname accessor also measures
 * the nickname text into a rectangle the caller passes in.
 */
package com.torrovex.cmvideo.chat.frame;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 序列动画配置上下文
 */
public class FrameAnimationContext {
    /**
     * subNames keeps the order in which sub-animations were added while the three maps give each
     * name's size and config; adding a name twice lists it twice but overwrites its map entries.
     */
    List<String> subNames = new ArrayList<>();
    FrameAnimationConfig.FrameConfig[] hostAvatarFrames;
    private FrameAnimationConfig.FrameConfig[] senderAvatarFrames;
    FrameAnimationConfig.SpriteConfig hostAvatarConfig;
    FrameAnimationConfig.SpriteConfig senderAvatarConfig;
    FrameAnimationConfig.FrameConfig[] hostNicknameFrames;
    private FrameAnimationConfig.FrameConfig[] senderNicknameFrames;
    Map<String, FrameAnimationConfig.SubAnimationConfig> subConfigs = new HashMap<>();
    Map<String, Integer> subWidths = new HashMap<>();
    Map<String, Integer> subHeights = new HashMap<>();
    /**
     * Stay 0 when the matching bitmap passed to the constructor is null.
     */
    int bitmapWidth;
    int bitmapHeight;
    int secondBitmapWidth;
    int secondBitmapHeight;
    TextPaint textPaint;
    String text;
    private String nickname;
    private TextPaint nicknamePaint;
    FrameAnimationConfig.NicknameConfig hostNicknameConfig;
    FrameAnimationConfig.NicknameConfig senderNicknameConfig;

    public FrameAnimationContext(FrameAnimationConfig.FrameConfig[] hostAvatarFrames, FrameAnimationConfig.FrameConfig[] senderAvatarFrames, FrameAnimationConfig.SpriteConfig hostAvatarConfig,
                                 FrameAnimationConfig.SpriteConfig senderAvatarConfig, FrameAnimationConfig.FrameConfig[] hostNicknameFrames, FrameAnimationConfig.FrameConfig[] senderNicknameFrames,
                                 Bitmap mainBitmap, Bitmap secondBitmap, TextPaint textPaint, TextPaint nicknamePaint, String text, String nickname,
                                 FrameAnimationConfig.NicknameConfig hostNicknameConfig, FrameAnimationConfig.NicknameConfig senderNicknameConfig) {
        this.hostAvatarFrames = hostAvatarFrames;
        this.senderAvatarFrames = senderAvatarFrames;
        this.hostAvatarConfig = hostAvatarConfig;
        this.senderAvatarConfig = senderAvatarConfig;
        this.hostNicknameFrames = hostNicknameFrames;
        this.senderNicknameFrames = senderNicknameFrames;

        if (mainBitmap != null) {
            bitmapWidth = mainBitmap.getWidth();
            bitmapHeight = mainBitmap.getHeight();
        }

        if (secondBitmap != null) {
            secondBitmapWidth = secondBitmap.getWidth();
            secondBitmapHeight = secondBitmap.getHeight();
        }

        this.textPaint = textPaint;
        this.nicknamePaint = nicknamePaint;
        this.text = text;
        this.nickname = nickname;
        this.hostNicknameConfig = hostNicknameConfig;
        this.senderNicknameConfig = senderNicknameConfig;
    }

    /**
     * bitmap must be non-null since its size is read here; the bitmap itself is not retained.
     */
    public final void addSubAnimation(String name, Bitmap bitmap, FrameAnimationConfig.SubAnimationConfig config) {
        subNames.add(name);
        subWidths.put(name, bitmap.getWidth());
        subHeights.put(name, bitmap.getHeight());
        subConfigs.put(name, config);
    }

    /**
     * Returns null when no sender avatar frames were given; otherwise index must lie within the
     * array or ArrayIndexOutOfBoundsException is thrown.
     */
    public final FrameAnimationConfig.FrameConfig getSenderAvatarFrame(int index) {
        if (senderAvatarFrames == null) {
            return null;
        }
        return senderAvatarFrames[index];
    }

    /**
     * Returns null when no sender nickname frames were given; otherwise index must be in range,
     * and rectF may be changed as a side effect.
     */
    public final FrameAnimationConfig.FrameConfig getSenderNicknameFrame(int index, RectF rectF) {
        if(senderNicknameFrames == null) {
            return null;
        }
        FrameAnimationConfig.FrameConfig config = senderNicknameFrames[index];
        // Measuring happens only when width, height, scale and alpha are all nonzero, e.g. a frame
        // with alpha 0 leaves rectF untouched; then right becomes the nickname's measured width
        // and bottom its line height (font bottom minus top), left and top stay as the caller set
        // them, and nicknamePaint and nickname must be non-null.
        if (config.width != 0 && config.height != 0 && config.scale != 0 && config.alpha != 0) {
            float width = nicknamePaint.measureText(nickname);
            Paint.FontMetrics fontMetrics = nicknamePaint.getFontMetrics();
            float height = fontMetrics.bottom - fontMetrics.top;
            rectF.right = width;
            rectF.bottom = height;
        }
        return config;
    }
}
