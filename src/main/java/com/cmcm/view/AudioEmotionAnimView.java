/*
 * Fresco drawee view that loads an animated image from a URL, plays it for a single loop and tells
 * a listener when that playback ends. loadAnimation builds an autoplaying controller. When the
 * final image arrives as an AnimatedDrawable2, its backend is wrapped so it reports a loop count
 * of 1, and an animation listener is attached. That listener calls onEmotionFinished on the last
 * frame or, if the last frame was not reported, when the animation stops.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;

public class AudioEmotionAnimView extends SimpleDraweeView {

    /**
     * Replaced by each loadAnimation call; the callbacks read this field when they fire, so a
     * later load also redirects callbacks from an earlier animation that is still playing.
     */
    AudioEmotionAnimListener listener;

    public AudioEmotionAnimView(Context context) {
        super(context);
    }

    public AudioEmotionAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioEmotionAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadAnimation(final String url, AudioEmotionAnimListener listener) {
        this.listener = listener;
        final Uri uri = UriUtil.parseUriOrNull(url);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(uri)
                .setControllerListener(new BaseControllerListener(){
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        // Static images and other drawable types get no loop limit and no finish
                        // callback.
                        if (animatable instanceof AnimatedDrawable2) {
                            AnimatedDrawable2 animatedDrawable2 = (AnimatedDrawable2)animatable;
                            // The frame count is captured so the frame callback can recognise the
                            // last frame, index frameCount - 1; with 24 frames that is frame 23.
                            final int frameCount = animatedDrawable2.getFrameCount();
                            // play the animation only once
                            LoopCountModifyingBackend loopBackend =
                                    new LoopCountModifyingBackend(animatedDrawable2.getAnimationBackend(), 1);
                            animatedDrawable2.setAnimationBackend(loopBackend);
                            animatedDrawable2.setAnimationListener(new AnimationListener() {
                                // Records that the last-frame callback already notified the
                                // listener, so onAnimationStop does not notify a second time;
                                // onAnimationStart clears it for each new playback.
                                private boolean finished;

                                @Override
                                public void onAnimationStart(AnimatedDrawable2 animatedDrawable2) {
                                    finished = false;
                                    if (AudioEmotionAnimView.this.listener != null) {
                                    }
                                }

                                @Override
                                public void onAnimationStop(AnimatedDrawable2 animatedDrawable2) {
                                    // Covers a playback that stops without its last frame having
                                    // been reported.
                                    if (!finished && AudioEmotionAnimView.this.listener != null) {
                                        AudioEmotionAnimView.this.listener.onEmotionFinished();
                                    }
                                }

                                @Override
                                public void onAnimationReset(AnimatedDrawable2 animatedDrawable2) {

                                }

                                @Override
                                public void onAnimationRepeat(AnimatedDrawable2 animatedDrawable2) {

                                }

                                @Override
                                public void onAnimationFrame(AnimatedDrawable2 animatedDrawable2, int frameNumber) {
                                    // Fires on the last frame; the stop callback then skips it, so the
                                    // listener receives onEmotionFinished once per playback.
                                    if(!finished && frameNumber == frameCount-1 && AudioEmotionAnimView.this.listener != null) {
                                        finished = true;
                                        AudioEmotionAnimView.this.listener.onEmotionFinished();
                                    }
                                }
                            });

                        }
                    }
                }).build();
        setController(controller);
    }

    public interface AudioEmotionAnimListener {
       void onEmotionFinished();
    }

    /**
     * Passes every call through to the wrapped backend except getLoopCount, which returns the
     * fixed count given here; with 1 the drawable stops after a single pass.
     */
    public class LoopCountModifyingBackend extends AnimationBackendDelegate {
        private int loopCount;
        public LoopCountModifyingBackend(AnimationBackend animationBackend, int loopCount) {
            super(animationBackend);
            this.loopCount = loopCount;
        }

        @Override
        public int getLoopCount() {
            return this.loopCount;
        }
    }
}
