/*
 * Lets the user change the pitch of a video's audio while editing. The seek bar's commit callback
 * calls onPitchChanged, which posts a loading dialog and then takes one of two paths: at zero
 * semitones it reopens the original audio in the host activity's Mp4InputProcessor, otherwise it
 * starts a background thread that renders a pitch-shifted temporary file with SoundTouch.
 * onVoiceChanged dismisses the dialog through mainHandler, so it can be called from any thread.
 * State is filled in lifecycle order: onCreate fetches editHelper, createView reads its semitones
 * into the seek bar, and onViewCreated picks up the presenter and builds the voice list adapter.
 * onCreateView, onResume and onClick run through AspectJ join points so the analytics aspects see
 * each call.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.presenter.VoicePresenter;
import com.cmcm.shortvideo.presenter.VoicePresenterChangeVoiceTask;
import com.cmcm.shortvideo.view.adapter.VoiceAdapter;
import com.cmcm.shortvideo.view.ui.ChangeVoiceSeekBar;
import com.cmcm.soundtouch.SoundTouch;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Voice change panel. Moving the seek bar re-renders the audio at the new pitch, and
 * onEditPrepared/onConfirmed keep the semitone value from when the panel opened.
 */
public class VoiceChangeFra extends EditBaseFra implements View.OnClickListener, VoicePresenter.OnChangeVoiceListener {
    /**
     * Static join point descriptors, built once in the static block; Factory.makeJP combines one
     * with the call's target and arguments each time the matching method runs.
     */
    private static final JoinPoint.StaticPart onCreateViewPoint;
    private static final JoinPoint.StaticPart onResumePoint;
    private static final JoinPoint.StaticPart onClickPoint;

    private MediaEditHelper editHelper;
    private LinearLayout boardLayout;

    /* Semitones at the time the panel was opened, restored on cancel. */
    private float savedSemiTones;
    private View rootView;
    ChangeVoiceSeekBar voiceSeekBar;
    private RecyclerView voiceList;
    VoiceAdapter voiceAdapter;
    private FrameLayout topLayout;
    private VoicePresenter presenter;

    static {
        Factory factory = new Factory("VoiceChangeFra.java", VoiceChangeFra.class);
        onCreateViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.VoiceChangeFra", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 51);
        onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.VoiceChangeFra", "", "", "", "void"), 69);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.VoiceChangeFra", "android.view.View", "view", "", "void"), 181);
    }

    /**
     * An empty arguments Bundle is attached so getArguments() returns non-null for this fragment.
     */
    public static VoiceChangeFra newInstance() {
        VoiceChangeFra fra = new VoiceChangeFra();
        fra.setArguments(new Bundle());
        return fra;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before createView, which reads editHelper.getSemiTones() to place the seek
        // bar; the fragment lifecycle calls onCreate before onCreateView.
        this.editHelper = getMediaEditHelper();
    }

    /**
     * Real body of onCreateView, reached only through CreateViewAroundClosure.run so that
     * FragmentAspectj can wrap it. Both layouts get this fragment as click listener, and the seek
     * bar starts at the semitones already stored in editHelper.
     */
    static final View createView(VoiceChangeFra fra, LayoutInflater inflater, ViewGroup container) {
        fra.rootView = inflater.inflate(R.layout.fragment_voice_change, container, false);
        fra.boardLayout = (LinearLayout) fra.rootView.findViewById(R.id.layout_board);
        fra.boardLayout.setOnClickListener(fra);
        fra.topLayout = (FrameLayout) fra.rootView.findViewById(R.id.layout_top);
        fra.topLayout.setOnClickListener(fra);
        fra.voiceSeekBar = (ChangeVoiceSeekBar) fra.rootView.findViewById(R.id.bar_change_voice);
        fra.voiceSeekBar.setSemiTones(fra.editHelper.getSemiTones());
        // A committed seek bar value applies the pitch and then clears any preset picked in the
        // list, so a manual pitch and a selected voice preset are never shown together.
        fra.voiceSeekBar.setOnVoiceSeekBarListener(new ChangeVoiceSeekBar.OnVoiceSeekBarListener() {
            public final void onProgressCommitted() {
                fra.onPitchChanged(fra.voiceSeekBar.getSemiTones());
                VoiceAdapter adapter = fra.voiceAdapter;
                // voiceAdapter is assigned in onViewCreated, so this callback relies on the view
                // having been fully created.
                if (adapter.selectedVoice != null) {
                    adapter.selectedVoice.muted = false;
                    adapter.selectedVoice = null;
                    // Resetting muted and the selection and then notifying redraws the list with
                    // nothing highlighted.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        fra.voiceList = (RecyclerView) fra.rootView.findViewById(R.id.list_change_voice);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fra.activity);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, giving a sideways-scrolling list of
        // voices.
        linearLayoutManager.setOrientation(0);
        fra.voiceList.setLayoutManager(linearLayoutManager);
        return fra.rootView;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The join point carries the three arguments to the aspect. The closure's state holds
            // the fragment, inflater, container, bundle and join point, and proceeding it calls
            // createView.
            JoinPoint point = Factory.makeJP(onCreateViewPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            return (View) aspectj.fragmentOnCreateViewMethod(new com.cmcm.cmlive.activity.fragment.VoiceChangeFra.CreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, point}).linkClosureAndJoinPoint());
        } catch (Throwable th) {
            // rethrow passes any Throwable on unchanged, checked ones included, without wrapping
            // it.
            throw rethrow(th);
        }
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter is set only when the host is a VideoEditActivity and is null otherwise;
        // onPitchChanged reads presenter.mediaEditHelper and presenter.activity.
        this.presenter = this.activity != null && (this.activity instanceof VideoEditActivity) ? ((VideoEditActivity) this.activity).voicePresenter : null;
        this.voiceAdapter = new VoiceAdapter(this.activity, this.presenter, this.editHelper, this);
        this.voiceList.setAdapter(this.voiceAdapter);
        // This takes the snapshot for onConfirmed after the adapter is set up and before the user
        // can change anything.
        onEditPrepared();
        // Stream 3 is AudioManager.STREAM_MUSIC; when its volume is 0 the user is prompted to turn
        // it up so the pitch change can be heard.
        if (isActivityAlive() && ((AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(3) == 0) {
            BaseActivity.showToastRes(R.string.increase_volume);
        }
    }

    public void onStart() {
        super.onStart();

    }

    /**
     * super.onResume runs first, and the finally block reports to the aspect even if it throws.
     */
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(onResumePoint, this, this);
            try {
                super.onResume();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void onPause() {
        super.onPause();

    }

    public void onStop() {
        super.onStop();

    }

    public void onDestroyView() {
        super.onDestroyView();

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Records the semitones in effect when the panel opened. onConfirmed writes this value back
     * on cancel.
     */
    @Override
    protected final void onEditPrepared() {
        super.onEditPrepared();
        // Snapshot read here; editHelper's value changes with every later onPitchChanged call.
        this.savedSemiTones = this.editHelper.getSemiTones();
    }

    @Override
    protected final void onConfirmed() {
        super.onConfirmed();
        // Writes the snapshot back, so editHelper ends with the semitones from when the panel
        // opened, replacing whatever onPitchChanged stored since.
        this.editHelper.setSemiTones(this.savedSemiTones);
    }

    /**
     * The dialog is posted rather than shown directly, so this method may run off the main thread.
     * Example: 0.0 reopens the original track at once; 3.0 deletes and recreates the temp file and
     * renders it on a new thread. Either way the seek bar and editHelper are updated before
     * rendering finishes.
     */
    public final void onPitchChanged(float semiTones) {
        this.mainHandler.post(new Runnable() {
            public final void run() {
                VoiceChangeFra.this.showLoadingDialog();
            }
        });
        VoicePresenter voicePresenter = this.presenter;
        Handler handler = this.mainHandler;
        // The SoundTouch instance is configured for every call but is handed to the render task
        // only in the non-zero branch.
        SoundTouch touch = SoundTouch.createInstance();
        touch.setPitch(semiTones);
        touch.setSpeech(true);
        String originalAudioPath = voicePresenter.mediaEditHelper.getOriginalAudioPath();
        // Exact float comparison, so only a seek bar value of exactly 0.0 takes the original-audio
        // path.
        if (semiTones == 0.0F) {
            // No pitch change: play the original audio again.
            if (voicePresenter.activity != null && voicePresenter.activity instanceof VideoEditActivity && !voicePresenter.activity.isFinishing()) {
                Mp4InputProcessor processor = ((VideoEditActivity) voicePresenter.activity).mp4Processor;
                if (processor != null) {
                    processor.openNewAudio(originalAudioPath);
                    // The dialog is dismissed right away because reopening the original track
                    // needs no rendering.
                    onVoiceChanged();
                }
            }
        } else {
            // Temp output path built by genAudioPath under "bgm" from a generated file name plus
            // "_voice_tmp".
            String outputPath = voicePresenter.mediaEditHelper.genAudioPath("bgm", voicePresenter.mediaEditHelper.genFileName() + "_voice_tmp", true);
            File inputFile = new File(originalAudioPath);
            File outputFile = new File(outputPath);
            // Any earlier file at this path is removed and recreated, so the task writes into an
            // empty file; a createNewFile failure is only printed and the task still starts.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Description of both files; built but not used.
            new StringBuilder("semiTones : ").append(semiTones).append("\ninputFile path : ").append(inputFile.getAbsolutePath())
                    .append("\ninputFile exists : ").append(inputFile.exists()).append("\ninputFile length : ")
                    .append(inputFile.length()).append("\noutputFile path : ").append(outputFile.getAbsolutePath())
                    .append("\noutputFile exists : ").append(outputFile.exists()).append("\noutputFile length : ")
                    .append(outputFile.length());
            // The task gets the presenter, handler, configured SoundTouch, both paths and this
            // fragment as its OnChangeVoiceListener; it runs on a thread named
            // "VoicePresenter_selectVoice".
            new Thread(new VoicePresenterChangeVoiceTask(voicePresenter, handler, touch, originalAudioPath, outputPath, this), "VoicePresenter_selectVoice")
                    .start();
        }
        // Runs without waiting for the render, so editHelper already holds the new value while the
        // task is still writing.
        this.voiceSeekBar.setSemiTones(semiTones);
        this.editHelper.setSemiTones(semiTones);
    }

    /**
     * Safe to call from the render thread because the dismissal is posted to mainHandler.
     */
    public final void onVoiceChanged() {
        this.mainHandler.post(new Runnable() {
            public final void run() {
                VoiceChangeFra.this.dismissLoadingDialog();
            }
        });
    }

    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
            try {
                switch (view.getId()) {
                    // Board clicks are received but do nothing; registering the listener makes the
                    // board clickable so it takes the tap.
                    case R.id.layout_board:
                        break;
                    case R.id.layout_top:
                        // A tap on the top area ends the edit through finishEdit.
                        finishEdit();
                        break;
                    default:
                        break;
                }
            } finally {
                // In a finally block, so the click aspect sees every click, even one where
                // finishEdit throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Adapts createView to AspectJ's around-advice form; run ignores its params and uses the state
     * array built in onCreateView, indexes 0 to 2.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] state) {
            super(state);
        }

        public final Object run(Object[] params) {
            Object[] state = this.state;
            VoiceChangeFra voiceChangeFra = (VoiceChangeFra) state[0];
            return VoiceChangeFra.createView(voiceChangeFra, (LayoutInflater) state[1], (ViewGroup) state[2]);
        }
    }
}
