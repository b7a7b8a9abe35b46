/*
 * Drives one food sprite of the eat game. updateState moves it by elapsed time at the round's
 * speed, starts one fade-in and one fade-out alpha animation when its offset crosses RoundEnv
 * thresholds, and then calls advanceFrame. loadImage fetches the next local file in
 * FoodBean.mImagePath through Fresco and applies the result on a Handler thread, either as a
 * static bitmap or as an animated image whose frames advanceFrame renders one per call. Type 2
 * beans have each frame composited with the sender's avatar. showFoodScore swaps in a score image
 * and plays a sound through the SoundPlayer listener, and static fields share a fallback avatar
 * and one animated image across entities.
 */
package com.cmcm.game.eat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cm.common.runtime.ApplicationDelegate;
import com.torrovex.db.Keepbase;
import com.cmcm.download.Mp3DownloadMgr;
import com.cmcm.game.animation.AlphaAnimation;
import com.cmcm.game.animation.BaseAnimation;
import com.cmcm.game.animation.renderer.BaseRenderBean;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.facebook.animated.webp.WebPFrame;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodEntity extends BaseRenderBean implements EatGameManager.SoundPlayer {
    private static final String TAG5 = FoodEntity.class.getName();
    /**
     * Animated image exempt from the blend check in advanceFrame: its blending frames are
     * rendered, while such frames of any other image are skipped. reset() clears it.
     */
    public static AnimatedImage sharedAnimatedImage = null;
    /**
     * Default icon decoded on first need and then reused by every entity until reset().
     */
    public static Bitmap defaultAvatar = null;
    RoundEnv roundEnv;
    FoodBean foodBean;
    boolean isReady;
    /**
     * Index into mImagePath of the image now showing, -1 until the first animated result arrives.
     * loadImage asks for imageIndex + 1, so -1 loads entry 0, and the animated result then moves
     * this field to 0.
     */
    int imageIndex = -1;
    private AnimatedImage animatedImage;
    private int frameIndex;
    /**
     * Starts at 0; advanceFrame decrements it before checking, so the first call already renders.
     */
    private int frameCountdown;
    private EatGameManager.SoundPlayer listener;
    /**
     * True while a fetch is in flight, so loadImage starts no second one; it is cleared on the
     * Handler thread on result, failure and cancellation.
     */
    private boolean loading;
    private boolean showingScore;
    private boolean usingDefaultAvatar;
    private boolean fadingOut;
    private boolean fadingIn;
    /**
     * Time passed to the last updateState that moved the sprite; 0 means no move has happened yet.
     */
    private long lastFrameTime;

    public FoodEntity(EatGameManager.SoundPlayer listener) {
        super();
        active = false;
        this.listener = listener;
    }

    /**
     * Clears both static caches shared by all entities, so the next type 2 frame without an avatar
     * decodes the default icon again and no image stays exempt from the blend check.
     */
    public static void reset() {
        sharedAnimatedImage = null;
        defaultAvatar = null;
    }

    /**
     * Does nothing when EatGameUtil returns no bitmap for the score. Otherwise it drops the
     * animation so advanceFrame returns early, marks the entity finished so updateState stops
     * moving it, and shows the score image under a key built from the score.
     */
    public final void showFoodScore() {
        Bitmap scoreBitmap = EatGameUtil.getScoreBitmap(foodBean.score);
        if (scoreBitmap != null) {
            showingScore = true;
            animatedImage = null;
            markFinished();
            initialized = false;
            setBitmap(scoreBitmap);
            setKey("food bean score : " + foodBean.score);
            updateBounds();
            Mp3DownloadMgr mp3DownloadMgr = Mp3DownloadMgr.INSTANCE;
            final String[] eatGameSounds = mp3DownloadMgr.getEatGameSounds();
            // Picks sound 1 or sound 2 with even odds; entry 0 of the list is not used here.
            play(Math.random() > 0.5d ? eatGameSounds[1] : eatGameSounds[2]);
        }
    }

    public final void advanceFrame() {
        if (animatedImage == null) {
            return;
        }
        // only render a new frame once the countdown has run out
        --frameCountdown;
        if (frameCountdown <= 0) {
            // Reset to 1, so the next decrement reaches 0 again; in effect every call renders a
            // frame.
            frameCountdown = 1;
            final int frameCount = this.animatedImage.getFrameCount();
            // Past the last frame the index wraps to 0; with showingScore set, the score image
            // replaces the animation instead of looping it.
            if (frameIndex >= frameCount) {
                frameIndex = 0;
                if (showingScore) {
                    new StringBuilder().append(toString()).append(", show score");
                    showFoodScore();
                    return;
                }
            }
            // Target size is the image size times EatGameUtil.scaleFactor, truncated; for example
            // 200 x 0.5 gives 100 pixels.
            final int n = (int) (animatedImage.getWidth() * EatGameUtil.scaleFactor);
            final int n2 = (int) (animatedImage.getHeight() * EatGameUtil.scaleFactor);
            final Bitmap bitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
            AnimatedImageFrame frame = null;
            try {
                animatedImage.getFrameInfo(frameIndex);
                frame = animatedImage.getFrame(frameIndex);
                // Each call renders into a new blank bitmap, so no earlier frame's pixels are
                // there to blend with; such frames, null frames and non-WebP frames are skipped
                // for every image but sharedAnimatedImage. The index still advances, so the next
                // call tries the next frame.
                if (frame == null || !(frame instanceof WebPFrame)
                        || (((WebPFrame) frame).isBlendWithPreviousFrame() && animatedImage != sharedAnimatedImage)) {
                    new StringBuilder().append(toString()).append(", isBlendWithPreviousFrame, bitmapIndex : ").append(frameIndex);
                    ++frameIndex;
                    return;
                }
                frame.renderFrame(n, n2, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (CommonConflict.DEBUG) {
                    throw ex;
                }
                ++frameIndex;
                return;
            } finally {
                // The frame is disposed on every path, including skips and exceptions.
                if (frame != null) {
                    frame.dispose();
                }
            }
            initialized = false;
            // While the score animation plays, each frame is shown as is and keyed by its index,
            // without the food type handling below.
            if (showingScore) {
                this.markFinished();
                setBitmap(bitmap);
                this.setKey("smoke" + this.frameIndex);
                this.updateBounds();
                ++this.frameIndex;
                new StringBuilder().append(this.toString()).append(", WEBP index : ").append(this.frameIndex).append(", bitmap name : ").append(this.key);
                return;
            }
            // Type 1 shows the frame as is, and the key joins the current image path with the
            // frame index so each frame gets its own key. A type other than 1 or 2 sets no new
            // bitmap but still updates bounds and advances the index.
            if (foodBean.type == 1) {
                setBitmap(bitmap);
                this.setKey(foodBean.mImagePath.get(imageIndex) + frameIndex);
            } else if (foodBean.type == 2) {
                final FoodBean foodBean = this.foodBean;
                // Type 2 builds a view from a layout holding the frame and the sender's avatar,
                // then snapshots it into a bitmap.
                final View inflate = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_received_food, null);
                ((ImageView) inflate.findViewById(R.id.iv_food)).setImageBitmap(bitmap);
                final RoundImageView roundImageView = (RoundImageView) inflate.findViewById(R.id.iv_avatar);
                final Bitmap fetchBitmap = EatGameUtil.fetchBitmap(foodBean.senderAvatar);
                if (fetchBitmap != null) {
                    this.usingDefaultAvatar = false;
                    roundImageView.setImageBitmap(fetchBitmap);
                } else {
                    this.usingDefaultAvatar = true;
                    if (FoodEntity.defaultAvatar == null) {
                        FoodEntity.defaultAvatar = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.default_icon);
                    }
                    roundImageView.setImageBitmap(FoodEntity.defaultAvatar);
                }
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                inflate.setDrawingCacheEnabled(true);
                // Lays the view out at the frame's size so the snapshot has the same dimensions.
                inflate.measure(width, height);
                inflate.layout(0, 0, width, height);
                inflate.buildDrawingCache();
                final Bitmap drawingCache = inflate.getDrawingCache();
                Bitmap bitmap2;
                if (drawingCache != null) {
                    // Copies the drawing cache before it is destroyed; if no cache was built, a
                    // null bitmap is set.
                    bitmap2 = Bitmap.createBitmap(drawingCache);
                    inflate.destroyDrawingCache();
                    inflate.setDrawingCacheEnabled(false);
                } else {
                    bitmap2 = null;
                }
                this.setBitmap(bitmap2);
                // The key adds the sender uid and a default-avatar marker, so the same frame for
                // another sender or with the fallback icon gets a different key.
                this.setKey(this.foodBean.mImagePath.get(this.imageIndex) + this.frameIndex + this.foodBean.senderUid + (this.usingDefaultAvatar ? "default avatar" : ""));
            }
            this.updateBounds();
            ++this.frameIndex;
            new StringBuilder().append(this.toString()).append(", WEBP index : ").append(this.frameIndex).append(", bitmap name : ").append(this.key);
            return;
        }
    }

    @Override
    public final void play(final String s) {
        if (listener != null) {
            listener.play(s);
        }
    }

    /**
     * Returns at once when there are no paths. Each Fresco callback posts its work to handler, so
     * entity state only changes on that thread.
     */
    public final void loadImage(final OnImageLoadListener onImageLoadListener, final Handler handler) {
        if (foodBean == null || foodBean.mImagePath == null || foodBean.mImagePath.size() == 0) {
            return;
        }
        // Precondition: imageIndex + 1 must be a valid index into mImagePath.
        final String url = "file://" + foodBean.mImagePath.get(imageIndex + 1);
        if (loading) {
            return;
        }
        loading = true;
        fetchImage(url, new DataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public final void onNewResult(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        final CloseableReference<CloseableImage> closeableReference = dataSource.getResult();
                        if (closeableReference != null) {
                            final CloseableImage closeableImage = closeableReference.get();
                            if (closeableImage != null) {
                                // A static image is shown directly and leaves imageIndex
                                // unchanged; an animated one advances imageIndex and renders its
                                // first frame right away.
                                if (closeableImage instanceof CloseableStaticBitmap) {
                                    final Bitmap underlyingBitmap = ((CloseableStaticBitmap) closeableImage).getUnderlyingBitmap();
                                    setBitmap(underlyingBitmap);
                                    setKey(url);
                                    initialized = false;
                                    updateBounds();
                                } else if (closeableImage instanceof CloseableAnimatedImage) {
                                    animatedImage = ((CloseableAnimatedImage) closeableImage).getImage();
                                    ++imageIndex;
                                    advanceFrame();
                                }
                            }
                            // The listener fires only when the data source had a result, and only
                            // after that result was applied.
                            if (onImageLoadListener != null) {
                                onImageLoadListener.onImageLoaded();
                            }
                        }
                        loading = false;
                    }
                });
            }

            @Override
            public final void onFailure(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                final String tag5 = FoodEntity.TAG5;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        loading = false;
                    }
                });
            }

            @Override
            public final void onCancellation(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                final String tag5 = FoodEntity.TAG5;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        loading = false;
                    }
                });
            }

            @Override
            public final void onProgressUpdate(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                final String tag5 = FoodEntity.TAG5;
            }
        });
    }

    /**
     * CallerThreadExecutor runs the subscriber on whichever thread Fresco delivers from, which is
     * why loadImage posts to a Handler.
     */
    private static void fetchImage(final String uri, final DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build(),
                        ApplicationDelegate.getContext())
                .subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    @Override
    public final int updateState(final long n) {
        // Returns 2 once the time passes the round's start delay plus duration, or once the offset
        // passes fadeOutEnd minus the sprite centre; otherwise it advances a frame and returns 1.
        if (n > roundEnv.startDelayMs + roundEnv.durationMs) {
            return 2;
        }
        // The round's startY value is used as the speed.
        setSpeed(roundEnv.startY);
        if (!isFinished()) {
            if (lastFrameTime == 0L) {
                // The first move assumes 25 ms have elapsed. Example: with speed -150, RoundEnv's
                // default startY, and 25 ms, the offset changes by -1 x 25 x -150 / 1000 = +3.75.
                lastFrameTime = n - 25L;
            }
            setOffset(getOffset() + -1.0f * (n - lastFrameTime) * this.getSpeed() / 1000.0f);
            lastFrameTime = n;
        }
        if (this.getOffset() > roundEnv.fadeOutEnd - this.getCenterY()) {
            return 2;
        }
        if (!this.isFinished()) {
            // Each fade starts at most once, guarded by its flag; its length is the threshold gap
            // divided by speed, and its start time is measured from the entity's start time.
            if (this.getOffset() > roundEnv.fadeInStart - this.getCenterY() && !this.fadingIn) {
                this.fadingIn = true;
                BaseAnimation animation = new AlphaAnimation().setAlphaValues(new float[]{0.0f, 1.0f}).setDuration((roundEnv.fadeInStart - roundEnv.fadeInEnd) / this.getSpeed());
                animation.startTime = (long) (n - this.getStartTime());
                this.applyAnimation((AlphaAnimation) animation);
            }
            if (this.getOffset() > roundEnv.fadeOutStart - this.getCenterY() && !this.fadingOut) {
                this.fadingOut = true;
                BaseAnimation animation = new AlphaAnimation().setAlphaValues(new float[]{1.0f, 0.0f}).setDuration((roundEnv.fadeOutStart - roundEnv.fadeOutEnd) / this.getSpeed());
                animation.startTime = (long) (n - this.getStartTime());
                this.applyAnimation((AlphaAnimation) animation);
            }
            // Between the end of the fade-in and the start of the fade-out, alpha is pinned to 1.
            if (this.getOffset() > roundEnv.fadeInEnd - this.getCenterY() && this.getOffset() < roundEnv.fadeOutStart - this.getCenterY()) {
                this.setAlpha(1.0f);
            }
        }
        this.advanceFrame();
        return 1;
    }

    public static class FoodBean implements Keepbase, Serializable {

        public int type;                //1图片、2头像
        public String id = "";
        public String name = "";                //食品名称
        public String score = "";               //吃了有多少加分
        public String chance = "";              //食品出现概率
        public String img = "";
        public String senderUid = "";
        public String senderName = "";
        public String senderAvatar = "";
        public List<String> mImagePath = new ArrayList<>();

    }

    /**
     * Called on the loadImage handler's thread after a fetched image was applied.
     */
    public interface OnImageLoadListener {
        void onImageLoaded();
    }


}
