/*
 * Lets the user pick one playback effect for a short video and place its window on the timeline:
 * normal, reverse, motion or repeat, held as the codes 1, 2, 8 and 16. The analytics aspect's
 * around advice runs createView, which binds the views, reads the player's current mode and
 * window, and sets default effect windows at the middle of the clip. Button clicks switch
 * effectMode, drive the Mp4InputProcessor and refresh the check marks and hint. The effect-thumb
 * listener moves the effect window, and the timeline listener seeks while isDragging is set; that
 * flag also stops onProgress from moving the bar. onConfirmed replays the mode and window captured
 * at creation, and finishEdit hands the player controller to the edit helper.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.view.MoreThumbSeekBar;
import com.cmcm.shortvideo.view.ui.SoundEffectBar;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.ralviria.recordlib.service.model.processor.MediaPlayerController;
import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;
import org.aspectj.runtime.internal.AroundClosure;

public class SpecialEffectsFra extends EditBaseFra implements View.OnClickListener {

    // Join points reported to the analytics aspects
    private static final JoinPoint.StaticPart createViewStaticPart;
    private static final JoinPoint.StaticPart resumeStaticPart;
    private static final JoinPoint.StaticPart clickStaticPart;

    /**
     * Clip length in milliseconds from the media parser, the same value passed to setDurationMs;
     * it stays 0 when no processor or parser was available in createView.
     */
    long duration;
    /**
     * Timeline progress at the last change that moved by more than 30 steps; onProgressChanged
     * compares against it to skip small moves.
     */
    int lastProgress;
    static final String canonicalName = SpecialEffectsFra.class.getCanonicalName();
    /**
     * Mode read from the player when the view was built. Together with effectStart and effectEnd
     * it is what onConfirmed replays, while effectMode follows the user's later choices.
     */
    private int currentMode = 0;
    private Long effectStart = 0L;
    private Long effectEnd = 0L;
    //motion
    private long motionStart = 0;
    /**
     * Default motion and repeat windows are set once in createView and are what the motion and
     * repeat buttons play; onSeekStop does not update them.
     */
    private long motionEnd = 0;
    /**
     * Length in ms of the motion window, used for the default window in createView and for the
     * window placed in onSeekStop.
     */
    long motionSpan = 1000;

    //repeat
    long repeatSpan = 500;
    private long repeatEnd = 0;
    private long repeatStart = 0;

    /**
     * Mode the user has selected; changeMode updates it, and the timeline listener ignores all
     * touches while it is 2 (reverse).
     */
    int effectMode;

    private View rootView;
    private ViewGroup boardLayout;
    private ImageView backButton;
    private ImageView finishButton;
    private RoundImageView reverseButton;
    private RoundImageView normalButton;
    private RoundImageView motionButton;
    private RoundImageView repeatButton;

    MoreThumbSeekBar effectSeekBar;
    SoundEffectBar soundEffectBar;
    private View repeatBackground;

    private TextView hintText;
    private LowMemImageView reverseCheck;
    private LowMemImageView normalCheck;
    private LowMemImageView motionCheck;
    private LowMemImageView repeatCheck;
    private ImageView playButton;
    /**
     * Fraction last reported by the effect thumb; onSeekStop multiplies it by duration to get the
     * window start.
     */
    float progressRatio;
    private Animation hintAnimation;

    /**
     * True between the start and stop of a timeline touch; onProgress then leaves the bar alone
     * and onProgressChanged seeks.
     */
    boolean isDragging;
    /**
     * Set by any successful mode switch or effect-thumb move; onEditFinished2 asks for
     * confirmation while it is true.
     */
    boolean hasChanges;
    private MediaEditHelper editHelper;
    private View thumbView;

    static {
        Factory factory = new Factory("SpecialEffectsFra.java", SpecialEffectsFra.class);
        createViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 97);
        resumeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra", "", "", "", "void"),
                116);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra", "android.view.View",
                "view", "", "void"), 330);
    }

    /**
     * Creates the fragment with an empty arguments bundle; no state is passed in.
     */
    public static SpecialEffectsFra newInstance() {
        SpecialEffectsFra instance = new SpecialEffectsFra();
        Bundle bundle = new Bundle();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suppressed = true;
        // editHelper must be set here, before createView reads its sound-effect seconds and
        // onViewCreated reads its screenshot list.
        editHelper = getMediaEditHelper();
    }

    /**
     * Body of onCreateView, called from CreateViewAroundClosure.run. It inflates without a parent,
     * so the root's layout params are not resolved against a container. It gives every clickable
     * view this fragment as listener and reads the player state before attaching the seek
     * listeners.
     */
    static final View createView(SpecialEffectsFra fragment, LayoutInflater inflater) {

        fragment.rootView = inflater.inflate(R.layout.fra_effects_edit, null);
        fragment.rootView.setOnClickListener(fragment);

        fragment.boardLayout = (ViewGroup) fragment.rootView.findViewById(R.id.layout_board);
        fragment.boardLayout.setOnClickListener(fragment);

        fragment.backButton = (ImageView) fragment.rootView.findViewById(R.id.img_back);
        fragment.backButton.setOnClickListener(fragment);

        fragment.finishButton = (ImageView) fragment.rootView.findViewById(R.id.img_finish);
        fragment.finishButton.setOnClickListener(fragment);

        fragment.reverseButton = (RoundImageView) fragment.rootView.findViewById(R.id.bt_reverse);
        fragment.normalButton = (RoundImageView) fragment.rootView.findViewById(R.id.bt_normal);
        fragment.motionButton = (RoundImageView) fragment.rootView.findViewById(R.id.bt_motion);
        fragment.repeatButton = (RoundImageView) fragment.rootView.findViewById(R.id.bt_repeat);

        fragment.reverseButton.setOnClickListener(fragment);
        fragment.normalButton.setOnClickListener(fragment);
        fragment.motionButton.setOnClickListener(fragment);
        fragment.repeatButton.setOnClickListener(fragment);

        fragment.hintText = (TextView) fragment.rootView.findViewById(R.id.effect_hint);
        fragment.reverseCheck = (LowMemImageView) fragment.rootView.findViewById(R.id.check_reverse);
        fragment.normalCheck = (LowMemImageView) fragment.rootView.findViewById(R.id.check_normal);
        fragment.motionCheck = (LowMemImageView) fragment.rootView.findViewById(R.id.check_motion);
        fragment.repeatCheck = (LowMemImageView) fragment.rootView.findViewById(R.id.check_repeat);
        fragment.effectSeekBar = (MoreThumbSeekBar) fragment.rootView.findViewById(R.id.bar_button_effect);
        fragment.effectSeekBar.setThumbBackground(R.drawable.live_specialeffects_repeat_img);
        fragment.playButton = (ImageView) fragment.rootView.findViewById(R.id.img_play);

        fragment.repeatBackground = fragment.rootView.findViewById(R.id.effect_re_bg);
        fragment.soundEffectBar = (SoundEffectBar) fragment.rootView.findViewById(R.id.bar_sound_effect);
        fragment.soundEffectBar.addSeparators(fragment.editHelper.getSoundEffectSecs());
        fragment.soundEffectBar.setSeekBarType(1);
        // The repeat backdrop copies the sound bar's size and gets 13 dp side margins. Start and
        // end margins are set as well as left and right, so the inset also holds in right-to-left
        // layouts.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(fragment.soundEffectBar.getLayoutParams());
        layoutParams.setMargins(DimenUtils.dpToPx(13), 0, DimenUtils.dpToPx(13), 0);
        layoutParams.setMarginStart(DimenUtils.dpToPx(13));
        layoutParams.setMarginEnd(DimenUtils.dpToPx(13));
        fragment.repeatBackground.setLayoutParams(layoutParams);
        Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
        if (mp4InputProcessor != null){
            MediaInfoParser mediaInfoParser = mp4InputProcessor.getMediaInfoParser();
            // effectMode and currentMode begin equal; afterwards clicks change only effectMode.
            fragment.effectMode = mp4InputProcessor.mPlayerController.mVideoPlayMode;
            fragment.currentMode = mp4InputProcessor.mPlayerController.mVideoPlayMode;
            // Reverse mode keeps its window in separate reverse start and end times, so the window
            // captured here depends on the mode.
            fragment.effectStart = fragment.currentMode == 2 ? mp4InputProcessor.mPlayerController.getReversePlayStartTime() : mp4InputProcessor.mPlayerController.getEffectPlayStartTime();
            fragment.effectEnd = fragment.currentMode == 2 ? mp4InputProcessor.mPlayerController.getReversePlayEndTime() : mp4InputProcessor.mPlayerController.getEffectPlayEndTime();
            // Runs before duration is read; the thumb placement in modes 8 and 16 takes the
            // parser's duration instead.
            fragment.updateUiForMode(fragment.effectMode);
            if (mediaInfoParser != null){
                fragment.duration = mediaInfoParser.getDurations();
                fragment.soundEffectBar.setDurationMs(fragment.duration);
                // For a 10000 ms clip both default windows start at 5000 ms, giving motion
                // 5000–6000 and repeat 5000–5500.
                fragment.repeatStart = fragment.motionStart = fragment.duration / 2;
                fragment.repeatEnd = fragment.repeatStart + fragment.repeatSpan;
                fragment.motionEnd = fragment.motionStart + fragment.motionSpan;
            }
        }
        // Listeners are attached last, after effectMode and duration are known, because both
        // listeners read them.
        fragment.effectSeekBar.setOnSeekBarChangeListener(new EffectWindowSeekListener(fragment));
        fragment.soundEffectBar.getSeekBar().setOnSeekBarChangeListener(new TimelineSeekListener(fragment));
        return fragment.rootView;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Wraps createView in a closure so the analytics aspect's around advice runs it; the
            // advice's return value becomes this fragment's view. Any throwable is rethrown
            // unchanged, including checked ones.
            JoinPoint point = Factory.makeJP(createViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the timeline thumbnails, then rewinds the player and the timeline to the start so
        // that the bar and playback agree.
        soundEffectBar.setScreenShotList(editHelper.getSoundScreenShotList());
        onEditPrepared();

        Mp4InputProcessor mp4InputProcessor = getMp4InputProcessor();
        if (mp4InputProcessor != null) {
            mp4InputProcessor.seek(0, Integer.MAX_VALUE, true);
            soundEffectBar.getSeekBar().setProgress(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Mp4InputProcessor mp4InputProcessor = getMp4InputProcessor();
        // Only a playing clip is paused; setEditing(true) then shows the play icon.
        if (mp4InputProcessor != null && mp4InputProcessor.isPlaying()) {
            mp4InputProcessor.pause();
            setEditing(true);
        }
    }

    @Override
    public void onResume() {
        try {
            // super.onResume runs first, and the aspect is notified in finally, so the resume is
            // reported even if super throws.
            JoinPoint point = Factory.makeJP(resumeStaticPart, this, this);
            try {
                super.onResume();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onStop() {
        // Pauses and shows the play icon without checking isPlaying, unlike onStart.
        super.onStop();
        if (getMp4InputProcessor() != null) {
            getMp4InputProcessor().pause();
        }

        setEditing(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaving the screen resumes playback and hides the play icon.
        if (getMp4InputProcessor() != null) {
            getMp4InputProcessor().goOnPlay(true);
        }
        setEditing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        try {
            // The click aspect is notified in finally, after whichever branch ran.
            JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.layout_container:
                        // isEditActivityReady also toggles the play icon through setEditing.
                        isEditActivityReady();
                        break;

                    case R.id.img_back:
                        // Asks for confirmation first when there are changes; see onEditFinished2.
                        onEditFinished2();
                        break;

                    case R.id.img_finish:
                        finishEdit();
                        break;

                    case R.id.bt_reverse:
                        // changeMode returns false when reverse is already selected, so repeated
                        // taps neither restart playback nor set hasChanges. Reverse plays the
                        // whole clip.
                        if (changeMode(2)) {
                            hasChanges = true;
                            if (getMp4InputProcessor() != null) {
                                getMp4InputProcessor().reversePlay(0, Integer.MAX_VALUE);
                                setEditing(false);
                            }
                            applyMode(effectMode);
                        }


                        break;

                    case R.id.bt_normal:
                        if (changeMode(1)) {
                            hasChanges = true;
                            if (getMp4InputProcessor() != null) {
                                getMp4InputProcessor().goOnPlay(false);
                                // Normal mode resumes playback and rewinds to the start.
                                getMp4InputProcessor().seek(0, Integer.MAX_VALUE / 1000, false);
                                setEditing(false);
                            }
                            applyMode(effectMode);
                        }

                        break;

                    case R.id.bt_motion:
                        if (changeMode(8)) {
                            hasChanges = true;
                            if (getMp4InputProcessor() != null) {
                                // Plays the default motion window from createView, not the window
                                // last placed with the effect thumb.
                                getMp4InputProcessor().effectsPlay(motionStart, motionEnd, 8, 2);
                                setEditing(false);
                            }
                            applyMode(effectMode);
                        }
                        break;

                    case R.id.bt_repeat:
                        if (changeMode(16)) {
                            hasChanges = true;
                            effectMode = 16;
                            if (getMp4InputProcessor() != null) {
                                // Plays the default repeat window from createView.
                                getMp4InputProcessor().effectsPlay(repeatStart, repeatEnd, 16, 2);
                                setEditing(false);
                            }
                            applyMode(effectMode);
                        }

                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores mode as effectMode and reports whether it differed. For example, with effectMode 8 a
     * call with 8 returns false and changes nothing.
     */
    private boolean changeMode(int mode) {
        if (mode == effectMode) {
            return false;
        }
        effectMode = mode;
        return true;
    }

    /**
     * Flashes the hint, then refreshes the check marks and bars for mode.
     */
    private void applyMode(int mode) {
        animateHint(true, 1, 0.1f);
        updateUiForMode(mode);
    }

    /**
     * Runs a 200 ms alpha fade from `from` to `to`. With show true, the end callback starts the
     * opposite fade from 0.1 to 1 with show false, which ends the chain, so one call dims and
     * restores the hint over about 400 ms. Any running fade is cancelled first so rapid taps do
     * not leave the hint dimmed.
     */
    private void animateHint(final boolean show, float from, float to) {
        if (hintAnimation != null) {
            hintAnimation.cancel();
        }
        hintText.clearAnimation();

        hintAnimation = new AlphaAnimation(from, to);
        hintAnimation.setDuration(200);
        hintAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    animateHint(false, 0.1f, 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hintText.startAnimation(hintAnimation);
    }

    /**
     * Shows exactly one check mark for the mode and sets the hint, timeline and effect thumb.
     * Reverse (2) disables the timeline and shows the repeat backdrop, motion (8) and repeat (16)
     * show the effect thumb with their own icon, and any other value changes nothing.
     */
    private void updateUiForMode(int mode) {
        switch (mode) {
            case 1:
                hintText.setText(R.string.short_video_effects_normal_toast);
                soundEffectBar.getSeekBar().setEnabled(true);
                repeatBackground.setVisibility(View.GONE);
                effectSeekBar.setVisibility(View.GONE);
                motionCheck.setVisibility(View.GONE);
                normalCheck.setVisibility(View.VISIBLE);
                repeatCheck.setVisibility(View.GONE);
                reverseCheck.setVisibility(View.GONE);
                break;
            case 2:
                hintText.setText(R.string.short_video_effects_normal_toast);
                soundEffectBar.getSeekBar().setEnabled(false);
                repeatBackground.setVisibility(View.VISIBLE);
                effectSeekBar.setVisibility(View.GONE);
                motionCheck.setVisibility(View.GONE);
                normalCheck.setVisibility(View.GONE);
                repeatCheck.setVisibility(View.GONE);
                reverseCheck.setVisibility(View.VISIBLE);
                break;
            case 8:
                hintText.setText(R.string.short_video_effects_motion_toast);
                soundEffectBar.getSeekBar().setEnabled(true);
                repeatBackground.setVisibility(View.GONE);
                effectSeekBar.setThumbBackground(R.drawable.live_specialeffects_slowmotion_img);
                effectSeekBar.setVisibility(View.VISIBLE);
                motionCheck.setVisibility(View.VISIBLE);
                normalCheck.setVisibility(View.GONE);
                repeatCheck.setVisibility(View.GONE);
                reverseCheck.setVisibility(View.GONE);
                if (getMp4InputProcessor() != null && getMp4InputProcessor().mPlayerController != null) {
                    thumbView = effectSeekBar.getThumb();
                    // Places the thumb at the player's effect start time. The track width (screen
                    // width less 20 dp) is divided by the clip duration and scaled by that start
                    // time. For example, a 1020 px track, a 10000 ms clip and a 5000 ms start give
                    // x = 510; the float cast keeps the division from truncating.
                    thumbView.setX(((float) (DimenUtils.getScreenWidth() - (DimenUtils.dpToPx(20)))) / getMp4InputProcessor().getMediaInfoParser().getDurations() * getMp4InputProcessor().mPlayerController.getEffectPlayStartTime());
                }
                break;
            case 16:
                hintText.setText(R.string.short_video_effects_repeat_toast);
                soundEffectBar.getSeekBar().setEnabled(true);
                effectSeekBar.setThumbBackground(R.drawable.live_specialeffects_repeat_img);
                repeatBackground.setVisibility(View.GONE);
                effectSeekBar.setVisibility(View.VISIBLE);
                motionCheck.setVisibility(View.GONE);
                normalCheck.setVisibility(View.GONE);
                repeatCheck.setVisibility(View.VISIBLE);
                reverseCheck.setVisibility(View.GONE);
                if (getMp4InputProcessor() != null && getMp4InputProcessor().mPlayerController != null) {
                    thumbView = effectSeekBar.getThumb();
                    thumbView.setX(((float) (DimenUtils.getScreenWidth() - (DimenUtils.dpToPx(20)))) / getMp4InputProcessor().getMediaInfoParser().getDurations() * getMp4InputProcessor().mPlayerController.getEffectPlayStartTime());
                }
                break;
        }
    }

    @Override
    protected final void onConfirmed() {
        // Restores the mode and window captured in createView. Reverse and the two effect modes
        // replay effectStart to effectEnd; any other mode rewinds and plays normally.
        if (getMp4InputProcessor() != null) {
            if (currentMode == 2) {
                getMp4InputProcessor().reversePlay(effectStart, effectEnd);
            } else if (currentMode == 16 || currentMode == 8) {
                getMp4InputProcessor().effectsPlay(effectStart, effectEnd, currentMode, 2);
            } else {
                getMp4InputProcessor().seek(0, Integer.MAX_VALUE, false);
                getMp4InputProcessor().goOnPlay(false);
            }
        }
    }

    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        // Any change leads to a discard question; with no changes the edit finishes at once.
        if (hasChanges) {
            showConfirmDialog(R.string.give_up_video_effect, R.string.yes, R.string.no);
        } else {
            finishEdit();
        }
    }

    @Override
    protected final boolean isEditActivityReady() {
        // The play icon follows readiness.
        boolean ready = super.isEditActivityReady();
        setEditing(ready);
        return ready;
    }

    @Override
    protected final void setEditing(boolean isEditing) {
        super.setEditing(isEditing);
        if (isEditing) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(long currentPosition, long duration) {
        super.onProgress(currentPosition, duration);
        Mp4InputProcessor mp4InputProcessor = getMp4InputProcessor();
        // Skipped while the user drags the timeline, so the bar does not move under the finger.
        if (mp4InputProcessor != null && soundEffectBar != null && !isDragging) {
            if (mp4InputProcessor.isPlaying()) {
                SeekBar bar = soundEffectBar.getSeekBar();
                // Multiplies before dividing in long arithmetic so the ratio is not truncated. For
                // example, position 2500 of a 10000 ms clip on a 100-step bar gives 25, shown as
                // 75 when the player runs in reverse. Expects a non-zero duration.
                long progress = currentPosition * bar.getMax() / duration;
                if (mp4InputProcessor.mPlayerController.isReverse()) {
                    bar.setProgress(soundEffectBar.getSeekBar().getMax() - (int) progress);
                } else {
                    bar.setProgress((int) progress);
                }
            }
        }
    }

    @Override
    public final void finishEdit() {
        super.finishEdit();
        // After the base finish, hands the player controller and its current mode and window to
        // the edit helper.
        if (editHelper != null && getMp4InputProcessor() != null && getMp4InputProcessor().mPlayerController != null) {
            editHelper.setMediaPlayerController(getMp4InputProcessor().mPlayerController);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Handles the effect thumb shown in motion and repeat modes. It pauses playback and locks the
     * timeline while the thumb moves, then plays a window that starts at the chosen point.
     */
    static final class EffectWindowSeekListener implements MoreThumbSeekBar.OnSeekBarChangeListener {
        final SpecialEffectsFra fragment;

        EffectWindowSeekListener(SpecialEffectsFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onSeekStart() {
            Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
            if (mp4InputProcessor != null) {
                mp4InputProcessor.pause();
                fragment.setEditing(true);
                fragment.soundEffectBar.getSeekBar().setEnabled(false);
            }
        }

        @Override
        public final void onSeekProgress(float progress) {
            // Only stores the ratio; the window is computed once, on release, in onSeekStop.
            fragment.progressRatio = progress;
            fragment.hasChanges = true;
            fragment.soundEffectBar.getSeekBar().setEnabled(false);
        }

        @Override
        public final void onSeekStop() {
            Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
            if (mp4InputProcessor != null && mp4InputProcessor.getMediaInfoParser() != null) {
                // The window start is duration times the ratio, clamped so the full span fits. For
                // a 10000 ms clip and ratio 0.95, start 9500 leaves 500 ms, less than the 1000 ms
                // motion span, so start becomes 9000 and 9000–10000 plays. With the 500 ms repeat
                // span, start 9500 is kept.
                long start = (long) (fragment.duration * fragment.progressRatio);
                if (fragment.effectMode == 8) {
                    if (fragment.duration - start < fragment.motionSpan) {
                        start = fragment.duration - fragment.motionSpan;
                    }
                    new StringBuilder("start----::").append(start).append("----video_duration::").append(fragment.duration)
                            .append("------processnum::").append(fragment.progressRatio);
                    mp4InputProcessor.effectsPlay(start, start + fragment.motionSpan, fragment.effectMode, 2);
                } else if (fragment.effectMode == 16) {
                    if (fragment.duration - start < fragment.repeatSpan) {
                        start = fragment.duration - fragment.repeatSpan;
                    }
                    mp4InputProcessor.effectsPlay(start, start + fragment.repeatSpan, fragment.effectMode, 2);
                }
                // Unlocks the timeline and hides the play icon, even when effectMode is neither 8
                // nor 16 and nothing was played.
                fragment.soundEffectBar.getSeekBar().setEnabled(true);
                fragment.setEditing(false);
            }
        }
    }

    /**
     * Seeks along the main timeline. Every callback returns early in reverse mode (2), where
     * updateUiForMode also disables the bar.
     */
    static class TimelineSeekListener implements SeekBar.OnSeekBarChangeListener {
        // Join points reported to the analytics aspect
        private static final JoinPoint.StaticPart startTrackingStaticPart;
        private static final JoinPoint.StaticPart stopTrackingStaticPart;
        final SpecialEffectsFra fragment;

        static {
            Factory factory = new Factory("SpecialEffectsFra.java", TimelineSeekListener.class);
            startTrackingStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra$2",
                    "android.widget.SeekBar", "seekBar", "", "void"), 277);
            stopTrackingStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.cmlive.activity.fragment.SpecialEffectsFra$2",
                    "android.widget.SeekBar", "seekBar", "", "void"), 290);
        }

        TimelineSeekListener(SpecialEffectsFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (2 == fragment.effectMode) {
                return;
            }
            // Moves of 30 steps or fewer since the last handled one are ignored: after
            // lastProgress 100, a move to 120 is skipped and one to 140 is handled. Changes made
            // by code also update lastProgress, but a seek happens only while dragging.
            if (Math.abs(fragment.lastProgress - progress) > 30) {
                long start = 0L;
                SeekBar bar = fragment.soundEffectBar.getSeekBar();
                float progress1 = (float) bar.getProgress() / bar.getMax();
                Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
                if (mp4InputProcessor != null) {
                    MediaInfoParser mediaInfoParser = mp4InputProcessor.getMediaInfoParser();
                    if (mediaInfoParser != null) {
                        // Seek target is the bar's progress ratio times the clip duration:
                        // progress 100 of 1000 on a 20000 ms clip gives 2000 ms. Without a parser
                        // the start stays 0.
                        start = (long) (mediaInfoParser.getDurations() * progress1);
                    }
                }
                if (fragment.isDragging && fragment.getMp4InputProcessor() != null) {
                    String tag = SpecialEffectsFra.canonicalName;
                    fragment.getMp4InputProcessor().dragSeek(start, Integer.MAX_VALUE, true);
                }
                fragment.lastProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            try {
                JoinPoint point = Factory.makeJP(startTrackingStaticPart, this, this, seekBar);
                try {
                    if (2 == fragment.effectMode) {
                        return;
                    }
                    fragment.effectSeekBar.setAble(false);
                    fragment.isDragging = true;
                    Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
                    if (mp4InputProcessor != null && mp4InputProcessor.isPlaying()) {
                        mp4InputProcessor.pause();
                        fragment.setEditing(true);
                    }
                } finally {
                    SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStartTrackingTouchMethod(point);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                JoinPoint point = Factory.makeJP(stopTrackingStaticPart, this, this, seekBar);
                try {
                    if (2 == fragment.effectMode) {
                        return;
                    }
                    fragment.effectSeekBar.setAble(true);
                    fragment.isDragging = false;
                    Mp4InputProcessor mp4InputProcessor = fragment.getMp4InputProcessor();
                    if (mp4InputProcessor != null) {
                        MediaPlayerController playerController = mp4InputProcessor.mPlayerController;
                        if (playerController != null) {
                            // Reapplies the selected mode to the player before pausing it.
                            playerController.setVideoPlaMode(fragment.effectMode);
                        }
                        mp4InputProcessor.pause();
                    }
                } finally {
                    SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Carries onCreateView's arguments to the around advice. state holds fragment, inflater,
     * container, bundle and join point in that order, and run uses only the first two.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] params) {
            Object[] args = this.state;
            return SpecialEffectsFra.createView((SpecialEffectsFra) args[0], (LayoutInflater) args[1]);
        }
    }
}
