/*
 * Drives a sound-editing screen for a video: a timeline bar with effect separators, two volume
 * sliders, and a horizontally scrolling, paged list of background tracks. Lifecycle and click
 * methods are wrapped in AspectJ join points so analytics aspects run around or after them, and
 * onCreateView hands its body to createView through CreateViewAroundClosure. The fragment shares
 * the base class's MediaEditHelper with its listeners and with BgmPresenter. Slider and effect
 * changes are written to the helper as they happen, while onEditPrepared snapshots the volumes and
 * effect sections that onConfirmed writes back. Playback position flows from onProgress into the
 * seek bar, and user drags flow back to the player as dragSeek calls.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.shortvideo.view.adapter.BgmAdapter;
import com.cmcm.shortvideo.view.ui.SoundEffectBar;
import com.cmcm.shortvideo.view.ui.SoundSeekBar;
import com.ralviria.recordlib.service.model.base.SoundEffectSec;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;
import org.aspectj.runtime.internal.AroundClosure;

public class SoundEditFra extends EditBaseFra implements View.OnClickListener, BgmPresenter.OnSoundEditListener {
    /**
     * Static join point descriptions, built once in the static block below and reused on every
     * call of onCreateView, onResume and onClick.
     */
    private static final JoinPoint.StaticPart CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart RESUME_PART;
    private static final JoinPoint.StaticPart CLICK_PART;
    static final String TAG = SoundEditFra.class.getCanonicalName();
    private BgmAdapter bgmAdapter;
    private RecyclerView bgmList;
    /**
     * Obtained in onViewCreated; onStop, the click handlers and the BGM callbacks all use it after
     * that point.
     */
    private BgmPresenter bgmPresenter;
    private View rootView;
    private ViewGroup boardLayout;
    private ImageView backButton;
    private ImageView finishButton;
    private ImageView revokeButton;
    private ImageView playButton;
    SoundEffectBar soundEffectBar;
    SoundSeekBar effectSeekBar;
    SoundSeekBar trackSeekBar;
    MediaEditHelper mediaEditHelper;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, onProgress
     * leaves the seek bar alone and onProgressChanged issues dragSeek calls.
     */
    boolean dragging;
    /**
     * Set by markEdited and never cleared here; onEditFinished2 reads it to decide whether to ask
     * for confirmation before leaving.
     */
    private boolean edited;
    /**
     * Volume snapshot taken in onEditPrepared and written back by onConfirmed; the sliders change
     * the helper directly, not these fields.
     */
    private float originalVolume;
    private float bgmVolume;
    /**
     * Copies of the helper's effect sections as they were at onEditPrepared, so later adds and
     * removals on the helper leave this list unchanged.
     */
    private ArrayList<SoundEffectSec> soundEffectSecs = new ArrayList<>();
    /**
     * Blocks a second page request while one is pending; loadBgmPage sets it, and it is cleared on
     * the main thread once the result has been handled.
     */
    boolean loadingBgm = false;
    /**
     * Seek bar progress at the last change that passed the 30-step threshold in
     * TimelineSeekListener.
     */
    int lastProgress;

    static {
        // The Factory ties each static part to this class and file name; makeJP later combines a
        // part with the runtime target and arguments.
        Factory factory = new Factory("SoundEditFra.java", SoundEditFra.class);
        CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.SoundEditFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 75);
        RESUME_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.SoundEditFra", "", "", "", "void"), 94);
        CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.SoundEditFra", "android.view.View", "view",
                "", "void"), 319);
    }

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static SoundEditFra newInstance() {
        SoundEditFra fra = new SoundEditFra();
        Bundle args = new Bundle();
        fra.setArguments(args);
        return fra;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.suppressed = true;
        // Cached here because createView reads it before onViewCreated runs, so onCreate must come
        // first.
        this.mediaEditHelper = getMediaEditHelper();
    }

    // Body of onCreateView, run through the aspect's around closure
    static final View createView(SoundEditFra fra, LayoutInflater inflater) {
        // Builds the view tree and registers this fragment as the click listener of the root,
        // board, back, finish and revoke views. It then fills the timeline with the existing
        // effect separators and the video duration. The view is inflated without a parent, so no
        // container layout params apply, and the around closure returns this root as
        // onCreateView's result.
        fra.rootView = inflater.inflate(R.layout.fra_sound_edit, null);
        fra.rootView.setOnClickListener(fra);
        fra.boardLayout = (ViewGroup) fra.rootView.findViewById(R.id.layout_board);
        fra.boardLayout.setOnClickListener(fra);
        fra.backButton = (ImageView) fra.rootView.findViewById(R.id.img_back);
        fra.backButton.setOnClickListener(fra);
        fra.finishButton = (ImageView) fra.rootView.findViewById(R.id.img_finish);
        fra.finishButton.setOnClickListener(fra);
        fra.revokeButton = (ImageView) fra.rootView.findViewById(R.id.img_revoke);
        fra.revokeButton.setOnClickListener(fra);
        fra.playButton = (ImageView) fra.rootView.findViewById(R.id.img_play);
        fra.soundEffectBar = (SoundEffectBar) fra.rootView.findViewById(R.id.bar_sound_effect);
        fra.soundEffectBar.addSeparators(fra.mediaEditHelper.getSoundEffectSecs());
        fra.soundEffectBar.setSeekBarType(1);
        // The duration is set only when both the processor and its parser exist; otherwise the bar
        // keeps whatever duration it already had.
        Mp4InputProcessor mp4InputProcessor = fra.getMp4InputProcessor();
        if (mp4InputProcessor != null) {
            MediaInfoParser mediaInfoParser = mp4InputProcessor.getMediaInfoParser();
            if (mediaInfoParser != null) {
                long durationMs = mediaInfoParser.getDurations();
                fra.soundEffectBar.setDurationMs(durationMs);
            }
        }
        // Timeline changes go through TimelineSeekListener, which reads and writes dragging and
        // lastProgress on this fragment.
        fra.soundEffectBar.getSeekBar().setOnSeekBarChangeListener(new TimelineSeekListener(fra));
        fra.effectSeekBar = (SoundSeekBar) fra.rootView.findViewById(R.id.prg_sound_effect);
        // The effect slider is enabled only once at least one effect section exists; onBgmAdded
        // and the revoke click update this.
        fra.effectSeekBar.setEnabled(fra.mediaEditHelper.getSoundEffectSecs().size() != 0);
        fra.effectSeekBar.setSoundTxt(R.string.sound_effect);
        // Slider position is volume times max: for example, a bgm volume of 0.5 with a max of 100
        // gives progress 50.
        fra.effectSeekBar.setProgress((int) (fra.mediaEditHelper.getBgmVolume() * fra.effectSeekBar.getMax()));
        fra.effectSeekBar.setOnSeekBarChangeListener(new BgmVolumeListener(fra));
        fra.trackSeekBar = (SoundSeekBar) fra.rootView.findViewById(R.id.prg_sound_track);
        fra.trackSeekBar.setEnabled(true);
        fra.trackSeekBar.setSoundTxt(R.string.sound_track);
        fra.trackSeekBar.setProgress((int) (fra.mediaEditHelper.getOriginalVolume() * fra.trackSeekBar.getMax()));
        fra.trackSeekBar.setOnSeekBarChangeListener(new OriginalVolumeListener(fra));
        fra.bgmList = (RecyclerView) fra.rootView.findViewById(R.id.list_bgm);
        // Horizontal layout. BgmPageScrollListener needs a LinearLayoutManager to find the last
        // visible item.
        LinearLayoutManager llm = new LinearLayoutManager(fra.activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        fra.bgmList.setLayoutManager(llm);
        return fra.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Argument order in args matters: CreateViewAroundClosure reads the fragment at index
            // 0 and the inflater at index 1. The container and savedInstanceState are carried
            // along but createView does not use them.
            JoinPoint point = Factory.makeJP(CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            // The aspect decides when to proceed into the closure and returns its View; any
            // Throwable is rethrown unchecked through sneakyThrow.
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter and adapter are created here, after createView has set bgmList. A page is
        // requested only when the presenter holds no tracks yet, so a list that is already filled
        // is not fetched again.
        bgmPresenter = getBgmPresenter();
        bgmAdapter = new BgmAdapter(activity, mainHandler, bgmPresenter, this);
        bgmList.setAdapter(bgmAdapter);
        bgmList.addOnScrollListener(new BgmPageScrollListener(this));
        if (bgmPresenter.bgmList.size() == 0) {
            loadBgmPage();
        }
        soundEffectBar.setScreenShotList(mediaEditHelper.getSoundScreenShotList());
        // Takes the volume and effect snapshot that onConfirmed later writes back.
        onEditPrepared();
        // Rewind playback and the progress bar to the start
        Mp4InputProcessor inputProcessor = getMp4InputProcessor();
        if (inputProcessor != null) {
            inputProcessor.seek(0, Integer.MAX_VALUE, true);
            soundEffectBar.getSeekBar().setProgress(0);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Mp4InputProcessor playPreview = getMp4InputProcessor();
        // Playback is paused on entry, and setEditing(true) then shows the play button.
        if (playPreview != null && playPreview.isPlaying()) {
            playPreview.pause();
            setEditing(true);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(RESUME_PART, this, this);
            try {
                // The finally block makes the aspect's onResumeMethod run even if super.onResume
                // throws; the exception still propagates afterwards.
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
        super.onStop();
        // On stop, the screen stays in editing mode and every preview sound the presenter started
        // is silenced.
        setEditing(true);
        bgmPresenter.stopAllSounds();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onEditPrepared() {
        super.onEditPrepared();
        // Reads the current helper values. The loop copies each section with copy(), so the
        // snapshot does not share the helper's list.
        originalVolume = mediaEditHelper.getOriginalVolume();
        bgmVolume = mediaEditHelper.getBgmVolume();
        ArrayList<SoundEffectSec> oldSoundEffectSecs = mediaEditHelper.getSoundEffectSecs();
        this.soundEffectSecs.clear();
        for (int i = 0; i < oldSoundEffectSecs.size(); i++) {
            SoundEffectSec copy = oldSoundEffectSecs.get(i).copy();
            this.soundEffectSecs.add(copy);
        }
    }

    @Override
    protected final void onConfirmed() {
        // Puts the helper back to the snapshot from onEditPrepared, first both volumes and then
        // the effect list, replacing any slider or effect changes made since.
        mediaEditHelper.setOriginalVolume(originalVolume);
        mediaEditHelper.setBgmVolume(bgmVolume);
        // The loop body is empty: removeLastSoundEffectSec is called until it returns false, which
        // clears every section before the snapshot copies are re-added in order.
        while (mediaEditHelper.removeLastSoundEffectSec()) {
        }
        for (int i = 0; i < soundEffectSecs.size(); i++) {
            mediaEditHelper.addSoundEffectSec(soundEffectSecs.get(i));
        }
    }

    /**
     * Records that the user changed something and enables the finish button with its done icon;
     * the sliders, the revoke click and a successful effect add all call it.
     */
    final void markEdited() {
        edited = true;
        finishButton.setEnabled(true);
        finishButton.setImageResource(R.drawable.live_shootvideo_edit_ok_ico);
    }

    final void loadBgmPage() {
        // Set before the request so the scroll listener cannot start another load; it is cleared
        // only inside the posted Runnable, after the data is handled.
        loadingBgm = true;
        bgmPresenter.loadBgmList(1, new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object data) {
                // The callback may arrive off the main thread, so the list and UI updates are
                // posted to mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (data instanceof List) {
                            // Results are appended even when the activity is gone; only the
                            // adapter refresh and the toast depend on isActivityAlive.
                            bgmPresenter.bgmList.addAll((List<BgmBO>) data);
                        }
                        if (isActivityAlive()) {
                            // Code 1 refreshes the list and code 2 shows the network-unstable
                            // toast; any other code does nothing beyond the append.
                            switch (resultCode) {
                                case 1:
                                    bgmAdapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    ToastUtils.show(activity, getString(R.string.network_unstable), Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    break;
                            }
                        }
                        loadingBgm = false;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(final View view) {
        try {
            JoinPoint point = Factory.makeJP(CLICK_PART, this, this, view);
            try {
                switch (view.getId()) {
                    // isEditActivityReady also switches editing mode through the override below.
                    case R.id.layout_container:
                        isEditActivityReady();
                        break;
                    case R.id.img_back:
                        onEditFinished2();
                        break;
                    case R.id.img_finish:
                        finishEdit();
                        break;
                    case R.id.img_revoke: {
                        // Undoes the newest effect. The last separator view is removed from the
                        // bar and the last section through the presenter's helper, and the effect
                        // slider is disabled once no sections remain. An empty separator list is
                        // skipped, but the helper removal is attempted either way, and markEdited
                        // runs first in every case.
                        markEdited();
                        SoundEffectBar bar = soundEffectBar;
                        if (bar.separatorViews.size() != 0) {
                            bar.removeView((ImageView) bar.separatorViews.remove(bar.separatorViews.size() - 1));
                        }
                        BgmPresenter presenter = bgmPresenter;
                        if (presenter.mediaEditHelper != null) {
                            presenter.mediaEditHelper.removeLastSoundEffectSec();
                        }
                        effectSeekBar.setEnabled(mediaEditHelper.getSoundEffectSecs().size() != 0);
                        break;
                    }
                    default:
                        break;
                }
            } finally {
                // Runs after the click is handled, even when handling throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Back press: if there are edits, ask before discarding them; if there are none, finish at
     * once.
     */
    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        if (edited) {
            showConfirmDialog(R.string.give_up_sound_effect, R.string.give_up, R.string.keep);
        } else {
            finishEdit();
        }
    }

    @Override
    public final void onEditFinished() {

    }

    @Override
    public final void onEditCancelled() {
    }

    @Override
    protected final boolean isEditActivityReady() {
        // Editing mode follows the readiness result from the base class.
        boolean ready = super.isEditActivityReady();
        setEditing(ready);
        return ready;
    }

    @Override
    protected final void setEditing(boolean value) {
        super.setEditing(value);
        if (value) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBgmAdded(final BgmBO bgmBO) {
        // At most 10 effect sections are allowed: at 10 or more, a toast is posted and nothing
        // else happens.
        if (mediaEditHelper.getSoundEffectSecs().size() >= 10) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (isActivityAlive()) {
                        ToastUtils.showResId(activity, R.string.no_effect_add, Toast.LENGTH_SHORT);
                    }
                }
            });
            return;
        }
        // The loading dialog is shown and playback paused before the presenter prepares the track
        // asynchronously.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                showLoadingDialog();
            }
        });
        Mp4InputProcessor inputProcessor = getMp4InputProcessor();
        if (inputProcessor != null) {
            inputProcessor.pause();
        }
        this.bgmPresenter.selectBgm(bgmBO, new BgmPresenter.OnSelectBgmListener() {
            @Override
            public final void onBgmReady() {
                final SoundEffectSec sec;
                // The effect is inserted at the bar's current percentage. A null result means no
                // section was added, so playback simply resumes instead of seeking.
                sec = bgmPresenter.addBgmSoundEffect(bgmBO, soundEffectBar.getPercentage());
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Mp4InputProcessor inputProcessor = getMp4InputProcessor();
                        if (inputProcessor != null) {
                            MediaInfoParser mediaInfoParser = inputProcessor.getMediaInfoParser();
                            if (mediaInfoParser != null) {
                                soundEffectBar.setDurationMs(mediaInfoParser.getDurations());
                            }
                        }
                        if (sec != null) {
                            effectSeekBar.setEnabled(true);
                            soundEffectBar.addSeparator(sec, true);
                            markEdited();
                        }
                        dismissLoadingDialog();
                        if (inputProcessor != null) {
                            if (sec != null) {
                                // With a new section, playback jumps to its start. Editing mode
                                // ends in both branches whenever a processor exists.
                                inputProcessor.seek(sec.startTsMs, Integer.MAX_VALUE, true);
                            } else {
                                inputProcessor.goOnPlay(true);
                            }
                            setEditing(false);
                        }
                    }
                });
            }

            @Override
            public final void onBgmError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        dismissLoadingDialog();
                        if (isActivityAlive()) {
                            ToastUtils.showResId(activity, R.string.short_video_tailor_fail, Toast.LENGTH_SHORT);
                        }
                        Mp4InputProcessor inputProcessor = getMp4InputProcessor();
                        if (inputProcessor != null) {
                            inputProcessor.goOnPlay(true);
                            setEditing(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void onBgmRemoved(BgmBO bgmBO) {
        // Does nothing unless the activity is alive and the fragment is visible.
        if (isActivityAlive() && isVisible()) {
            BgmPresenter bgmPresenter1 = bgmPresenter;
            // Counts the tracks the presenter reports as ready; exactly one ready track triggers
            // the downloaded toast.
            int readyNum = 0;
            for (BgmBO bgmBO2 : bgmPresenter1.bgmList) {
                if (bgmPresenter1.isBgmReady(bgmBO2)) {
                    ++readyNum;
                }
            }
            if (readyNum == 1) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BaseActivity.showToastRes(R.string.bgm_downloaded);
                    }
                });
            }
            // After initSoundPool, every tracked sound is stopped and unloaded. Walking from the
            // end means sounds.remove(i) never shifts an index still to be visited; with 3 sounds
            // it removes index 2, then 1, then 0.
            bgmPresenter1.initSoundPool();
            if (bgmPresenter1.soundPool != null) {
                for (int i = bgmPresenter1.sounds.size() - 1; i >= 0; i--) {
                    BgmPresenter.Sound sound = bgmPresenter1.sounds.get(i);
                    bgmPresenter1.soundPool.stop(sound.streamId);
                    bgmPresenter1.soundPool.unload(sound.soundId);
                    bgmPresenter1.sounds.remove(i);
                }
                bgmPresenter1.soundPool.load(bgmBO.author, 1);
            }
        }
    }

    @Override
    public void onProgress(long currentTsMs, long totalMs) {
        super.onProgress(currentTsMs, totalMs);
        String.format("onProgress: \uff05d", currentTsMs);
        Mp4InputProcessor inputProcessor = getMp4InputProcessor();
        if (inputProcessor != null && soundEffectBar != null && !dragging && inputProcessor.isPlaying()) {
            SeekBar seekBar = soundEffectBar.getSeekBar();
            seekBar.setProgress((int) (currentTsMs * seekBar.getMax() / totalMs));
        }
    }

    // Playback position in ms that matches the current seek bar progress
    static long seekPositionMs(SoundEditFra fra) {
        // Reverses the onProgress mapping: progress 250 of max 1000 is 0.25, and 0.25 times a
        // 12000 ms duration gives 3000 ms. Returns 0 when the processor or its parser is missing.
        SeekBar seekBar = fra.soundEffectBar.getSeekBar();
        float percent = (float) seekBar.getProgress() / seekBar.getMax();
        Mp4InputProcessor mp4InputProcessor = fra.getMp4InputProcessor();
        if (mp4InputProcessor != null) {
            MediaInfoParser mediaInfoParser = mp4InputProcessor.getMediaInfoParser();
            if (mediaInfoParser != null) {
                return (long) (mediaInfoParser.getDurations() * percent);
            }
        }
        return 0L;
    }

    /**
     * Rethrows any Throwable unchecked. The cast to T is erased, so checked exceptions pass
     * without a throws clause. It never returns; the RuntimeException return type lets callers
     * write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Listener for the timeline seek bar. Touch tracking sets the fragment's dragging flag and
     * pauses playback, and progress changes become dragSeek calls while dragging.
     */
    static class TimelineSeekListener implements SeekBar.OnSeekBarChangeListener {
        private static final JoinPoint.StaticPart START_TRACKING_PART;
        private static final JoinPoint.StaticPart STOP_TRACKING_PART;
        final SoundEditFra fragment;

        static {
            Factory factory = new Factory("SoundEditFra.java", TimelineSeekListener.class);
            START_TRACKING_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.cmlive.activity.fragment.SoundEditFra$1",
                    "android.widget.SeekBar", "seekBar", "", "void"), 165);
            STOP_TRACKING_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.cmlive.activity.fragment.SoundEditFra$1",
                    "android.widget.SeekBar", "seekBar", "", "void"), 176);
        }

        TimelineSeekListener(SoundEditFra soundEditFra) {
            this.fragment = soundEditFra;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A change of 30 steps or less from lastProgress is ignored, and lastProgress then
            // stays put. For example, starting from 100, progress 125 is dropped, while 131 seeks
            // and becomes the new lastProgress.
            if (Math.abs(this.fragment.lastProgress - progress) <= 30) {
                return;
            }
            long duration = SoundEditFra.seekPositionMs(this.fragment);
            if (this.fragment.dragging && this.fragment.getMp4InputProcessor() != null) {
                String tag = SoundEditFra.TAG;
                // Seeks only while dragging and while a processor exists.
                this.fragment.getMp4InputProcessor().dragSeek(duration, 2147483647L, true);
            }
            this.fragment.lastProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            try {
                JoinPoint point = Factory.makeJP(START_TRACKING_PART, this, this, seekBar);
                try {
                    // Set first so that onProgress stops moving the bar while the finger holds it.
                    this.fragment.dragging = true;
                    Mp4InputProcessor mp4InputProcessor = this.fragment.getMp4InputProcessor();
                    if (mp4InputProcessor != null && mp4InputProcessor.isPlaying()) {
                        mp4InputProcessor.pause();
                        this.fragment.setEditing(true);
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
                JoinPoint point = Factory.makeJP(STOP_TRACKING_PART, this, this, seekBar);
                try {
                    if (this.fragment.getMp4InputProcessor() != null) {
                        // Playback stays paused after the drag; dragging is cleared only after the
                        // pause.
                        this.fragment.getMp4InputProcessor().pause();
                    }
                    this.fragment.dragging = false;
                } finally {
                    SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Maps the effect slider to the helper's bgm volume as progress over max, so 30 of 100 gives
     * 0.3; each user change also marks the screen edited.
     */
    static final class BgmVolumeListener implements SoundSeekBar.OnSeekBarChangeListener {
        final SoundEditFra fragment;

        BgmVolumeListener(SoundEditFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onUserProgressChanged(int progress) {
            this.fragment.markEdited();
            this.fragment.mediaEditHelper.setBgmVolume(((float) progress) / ((float) this.fragment.effectSeekBar.getMax()));
        }
    }

    /**
     * Applies the same progress-over-max mapping to the original track volume, also marking the
     * screen edited.
     */
    static final class OriginalVolumeListener implements SoundSeekBar.OnSeekBarChangeListener {
        final SoundEditFra fragment;

        OriginalVolumeListener(SoundEditFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onUserProgressChanged(int progress) {
            this.fragment.markEdited();
            this.fragment.mediaEditHelper.setOriginalVolume(((float) progress) / ((float) this.fragment.trackSeekBar.getMax()));
        }
    }

    /**
     * Requests the next page when the last item of the track list becomes visible.
     */
    static final class BgmPageScrollListener extends RecyclerView.OnScrollListener {
        final SoundEditFra fragment;

        BgmPageScrollListener(SoundEditFra fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only a LinearLayoutManager is checked, so any other manager never triggers a load.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Requires the static sCounter (has next) to be nonzero and no load in progress, so each
            // page is requested once.
            if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && BgmBO.sCounter != 0 && !this.fragment.loadingBgm) {
                this.fragment.loadBgmPage();
            }
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    /**
     * Runs createView with the fragment and inflater stored in its state; the params given to run
     * are ignored.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] params) {
            Object[] args = this.state;
            return SoundEditFra.createView((SoundEditFra) args[0], (LayoutInflater) args[1]);
        }
    }
}
