/*
 * Shows a generated short video and lets the user pick its cover frame, with a looping preview of
 * frames near the chosen point. Work starts once the generation manager reports the file as done,
 * either at view creation or through genFileListener. The helper's volumes are then muted and a
 * strip of 40dp thumbnails is built into the helper's sound screenshot list. ThumbnailPassCallback
 * then chains into generateCoverAt, which writes cover frames to coverAnimationPaths and decodes
 * them into frameBitmaps for a looping AnimationDrawable in coverView. Dragging the SoundEffectBar
 * seek bar seeks an Mp4InputProcessor that renders through GLRenderer into the SurfaceView, and
 * releasing the bar rebuilds the cover at that position. Volumes and seek time captured in
 * onCreate are put back when the user confirms or the edit finishes.
 */
package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.shortvideo.view.ui.SoundEffectBar;
import com.ralviria.recordlib.service.model.processor.GLRenderer;
import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.model.processor.SurfaceWrapper;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.ralviria.recordlib.service.model.base.Processor;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishChooseVideoFragment extends EditBaseFra implements SurfaceHolder.Callback,
        View.OnClickListener {

    private static final String TAG = PublishChooseVideoFragment.class.getSimpleName();
    /**
     * Shared edit state from getMediaEditHelper, read and written throughout: volumes, seek and
     * cut time, video size, duration, output path and the cover frame paths.
     */
    private MediaEditHelper editHelper;
    private GenerateScreenShots screenShotGenerator;
    /**
     * Set from the generation task's output, or at view creation from the helper's output path
     * when still null or empty; fed to both screenshot passes and the player.
     */
    private String videoPath;
    private View rootView;
    private ImageView coverView;
    private SurfaceView surfaceView;
    private TextView tipsView;
    private SoundEffectBar soundEffectBar;
    /**
     * Rebuilt on every qualifying surfaceChanged; the seek listener and CoverPlayerInfoListener
     * always read the latest instance through this field.
     */
    Mp4InputProcessor player;
    private GLRenderer renderer;
    /**
     * Receives rendered frames through addFrameListener and is told of surface readiness and
     * destruction by the holder callbacks.
     */
    private SurfaceWrapper surfaceWrapper = new SurfaceWrapper();
    private ImageView okView;
    /**
     * Volumes from before muting, captured in onCreate and written back to the helper on confirm
     * or in onEditFinished2.
     */
    private float originalVolume;
    private float bgmVolume;
    /**
     * Decoded cover frames waiting to be added to coverAnimation; filled by onOneShortCutGen or
     * onResume and emptied by resetAnimation.
     */
    private List<Bitmap> frameBitmaps;
    /**
     * Set to null in onDestroy, after which startCoverAnimation returns early and resetAnimation
     * no longer recreates it.
     */
    private AnimationDrawable coverAnimation;
    /**
     * Seek time from before this screen, restored only by onEditFinished2; the confirm path keeps
     * the newly chosen seek time.
     */
    private int savedSeekTime;
    private boolean coverReady = true;
    /**
     * True between onPause and the next onResume, so a return from pause only restarts the
     * existing animation instead of rebuilding frames.
     */
    private boolean wasPaused;
    /**
     * Seek bar progress at the last seek actually sent to the player, used as the reference for
     * the 30-step threshold.
     */
    private int lastProgress;

    /**
     * Registered in onCreate and removed in onDestroy, so it lives as long as the fragment.
     */
    ShortVideoGenerateManager.OnGenFileListener genFileListener = new ShortVideoGenerateManager.OnGenFileListener() {
        @Override
        public void onFileGenerated(ShortVideoGenerateManager.GenerateTask task) {
            // The output path is read on the callback's thread; everything touching the helper's
            // cover state and the views is posted through mainHandler.
            videoPath = task.client.getMediaRecHelper().getOutputPath();
            String.format("onGenFileListener onSuccess: ");
            String.format("taskid: %s", task.id);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editHelper.setOriginalVolume(0);
                    editHelper.setBgmVolume(0);
                    generateCoverShots();
                    // The surface may already exist, but surfaceChanged skipped building a player
                    // while the file was not yet generated, so it is called by hand here to build
                    // the player now.
                    SurfaceHolder holder = surfaceView.getHolder();
                    if (holder.getSurface() != null && holder.getSurface().isValid()) {
                        surfaceChanged(holder, 0, surfaceView.getWidth(), surfaceView.getHeight());
                    }
                }
            });
            surfaceView.setZOrderMediaOverlay(true);
        }

        @Override
        public void onFileGenerateFailed(ShortVideoGenerateManager.GenerateTask task, int errorCode, String message) {
            String.format("onGenFileListener  onFailure: ");
            // A failed generation leaves the screen through onEditFinished2, which restores the
            // saved state and reports false to the activity.
            onEditFinished2();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        String.format("onCreate: ");
        super.onCreate(savedInstanceState);
        suppressed = true;
        ShortVideoGenerateManager.getInstance().addOnGenFileListener(genFileListener);
        editHelper = getMediaEditHelper();
        screenShotGenerator = new GenerateScreenShots(editHelper);
        frameBitmaps = new ArrayList<>();
        coverAnimation = new AnimationDrawable();
        // These snapshots must be taken before any path sets the helper's volumes to 0, otherwise
        // the restore would write back zeros.
        originalVolume = editHelper.getOriginalVolume();
        bgmVolume = editHelper.getBgmVolume();
        savedSeekTime = editHelper.getSeekTime();
    }

    /**
     * Static so the CreateViewAroundClosure around-advice can call it with the fragment passed as its first
     * argument.
     */
    static final View inflateView(PublishChooseVideoFragment fragment, LayoutInflater inflater, ViewGroup container) {
        fragment.rootView = inflater.inflate(R.layout.activity_publish_choose_cover, container, false);
        fragment.okView = (ImageView) fragment.rootView.findViewById(R.id.iv_ok);
        fragment.soundEffectBar = (SoundEffectBar) fragment.rootView.findViewById(R.id.bar_sound_effect);
        fragment.soundEffectBar.setSeekBarType(2);
        fragment.tipsView = (TextView) fragment.rootView.findViewById(R.id.tv_tips);
        fragment.okView.setOnClickListener(fragment);
        fragment.coverView = (ImageView) fragment.rootView.findViewById(R.id.image_cover_view);
        fragment.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        fragment.surfaceView = (SurfaceView) fragment.rootView.findViewById(R.id.surface_cover_view);
        fragment.surfaceView.getHolder().addCallback(fragment);
        // Three entry states: generated and cover already built shows the OK button and leaves
        // rebuilding to onResume; generated but cover needed mutes and starts the thumbnail pass;
        // not generated waits behind the loading dialog for genFileListener.
        if (ShortVideoGenerateManager.getInstance().isFileGenerated()) {
            String.format("register: generateScreenshot");
            if (fragment.videoPath == null || fragment.videoPath.isEmpty()) {
                fragment.videoPath = fragment.editHelper.getOutputPath();
            }
            String.format("isNeedCreateCover: = %b", fragment.editHelper.isNeedCreateCover());
            if (!fragment.editHelper.isNeedCreateCover()) {
                fragment.okView.setVisibility(View.VISIBLE);
            } else {
                fragment.editHelper.setOriginalVolume(0);
                fragment.editHelper.setBgmVolume(0);
                fragment.generateCoverShots();
                fragment.showLoadingDialog();
                fragment.setControlsVisibility(View.INVISIBLE);
            }
        } else {
            fragment.showLoadingDialog();
            fragment.setControlsVisibility(View.INVISIBLE);
        }
        return fragment.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(this, inflater, container);
    }

    private void generateCoverShots() {
        // Emptied in place by removing index 0 until empty, so the same list object handed to the
        // generator is the one later given to soundEffectBar.
        while (!editHelper.getSoundScreenShotList().isEmpty()) {
            editHelper.getSoundScreenShotList().remove(0);
        }
        String.format("generateScreenShot: videopath = %s", editHelper.getOutputPath());

        // Fills the shared list with 40dp thumbnails; ThumbnailPassCallback then starts the
        // cover build.
        screenShotGenerator.generateScreenShotsPicture(
                getContext(),
                -1,
                2,
                videoPath,
                DimenUtils.dpToPx(40.0f),
                DimenUtils.dpToPx(40.0f),
                editHelper.getSoundScreenShotList(),
                new ThumbnailPassCallback(this),
                12
        );
    }

    /**
     * A negative percentage fixes the cut time at 0.3; otherwise it is percentage times duration
     * in ms divided by 1000, e.g. 0.5 of a 12000 ms clip gives 6.0. Old frames are dropped first
     * so new ones do not mix with the previous set.
     */
    void generateCoverAt(final float percentage, final boolean startAnimation) {
        if (percentage < 0) {
            editHelper.setCutTime(0.3f);
        } else {
            editHelper.setCutTime(percentage * editHelper.getDurationMs() / 1000);
        }
        resetAnimation();
        screenShotGenerator.setCutCoverTime(percentage);
        screenShotGenerator.generateScreenShotsPicture(
                getContext(),
                percentage,
                3,
                videoPath,
                editHelper.getWidth(),
                editHelper.getHeight(),
                editHelper.getCoverAnimationPaths(),
                new GenerateScreenShots.GenerateScreenShotsProgressCallback() {
                    @Override
                    public void generateShortCutOver(final boolean success) {
                        String.format("generateShortCutOver2: success = %b", success);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog shown by the caller is dismissed on both
                                // outcomes; on success setupEffectBar also calls
                                // startCoverAnimation, so startAnimation only adds an earlier
                                // start.
                                dismissLoadingDialog();
                                if (success) {
                                    if (startAnimation) {
                                        startCoverAnimation();
                                    }
                                    setupEffectBar();
                                } else {
                                    setControlsVisibility(View.VISIBLE);
                                    String.format("generateShortCutOver2: success = false");
                                }
                            }
                        });
                    }

                    @Override
                    public void onOneShortCutGen(String path) {
                        String.format("onOneShortCutGen: path =%s", path);
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // Frames arrive one path at a time and are appended in arrival order,
                        // which becomes the frame order of the animation.
                        frameBitmaps.add(bitmap);
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                    }
                }, 132
        );
    }

    /**
     * AnimationDrawable has no way to drop frames, so the running one is stopped and swapped for
     * an empty instance before new frames are added; the bitmap list is then cleared from the
     * front.
     */
    private void resetAnimation() {
        if (coverAnimation != null) {
            coverAnimation.stop();
            coverAnimation = null;
            coverAnimation = new AnimationDrawable();
        }
        while (!frameBitmaps.isEmpty()) {
            frameBitmaps.get(0);
            frameBitmaps.remove(0);
        }
    }

    /**
     * Shows the controls, sizes the preview views and feeds the thumbnail strip, restores the seek
     * position from the helper, then marks the cover as built so a later onResume decodes the
     * stored paths instead of regenerating.
     */
    private void setupEffectBar() {
        setControlsVisibility(View.VISIBLE);
        updateSurfaceLayout();
        String.format("setEffectBar: ");
        startCoverAnimation();
        soundEffectBar.setScreenShotList(editHelper.getSoundScreenShotList());
        soundEffectBar.getSeekBar().setProgress(editHelper.getSeekTime());
        soundEffectBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.
                OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Seeks only when progress moved more than 30 from the last seek, e.g. 100 to 125
                // does nothing but 100 to 131 seeks; position is progress over max times duration,
                // so 500 of 1000 on an 8000 ms clip seeks to 4000.
                if (Math.abs(lastProgress - progress) > 30) {
                    float percent = (float) seekBar.getProgress() / seekBar.getMax();
                    if (player != null) {
                        int currentMs = (int) (percent * player.getMediaInfoParser().getDurations());
                        String.format("onProgressChanged: currentPlayTime = " + currentMs);
                        player.dragSeek(currentMs, Integer.MAX_VALUE, true);
                    }
                    lastProgress = progress;
                }
                // 进度条发生变化都是可以看视频了
                if (coverView.getVisibility() == View.VISIBLE) {
                    coverView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String.format("onStopTrackingTouch: ");
                // On release the cover view comes back blank over the surface, frames are rebuilt
                // at the released fraction with animation, and the raw progress value is stored as
                // the seek time.
                if (coverView.getVisibility() == View.INVISIBLE) {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.setImageDrawable(null);
                }
                float percentage = (float) seekBar.getProgress() / seekBar.getMax();
                generateCoverAt(percentage, true);
                showLoadingDialog();
                editHelper.setSeekTime(seekBar.getProgress());
            }
        });
        editHelper.setNeedCreateCover(false);
    }

    @Override
    public void onClick(View v) {
        // Confirm path: cover files are handled by deleteStartPic, volumes are restored but the
        // new seek time is kept, and the activity is told true.
        if (v.getId() == R.id.iv_ok) {
            screenShotGenerator.deleteStartPic(3,
                    editHelper.getCoverAnimationPaths());
            editHelper.setOriginalVolume(originalVolume);
            editHelper.setBgmVolume(bgmVolume);
            notifyEditActivity(true);
            String.format("onClick: ");
        }
    }

    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        screenShotGenerator.deleteLastPic(3,
                editHelper.getCoverAnimationPaths());
        editHelper.setOriginalVolume(originalVolume);
        editHelper.setSeekTime(savedSeekTime);
        editHelper.setBgmVolume(bgmVolume);
        notifyEditActivity(false);
        dismissLoadingDialog();
    }

    private void notifyEditActivity(boolean isClicked) {
        // Does nothing unless the host activity is a VideoEditActivity.
        if (activity != null && activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setPublishFlag(isClicked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String.format("onResume: ");
        // Runs only when the cover was already built and the file exists. A fresh resume decodes
        // every stored cover path into frameBitmaps when there are any, otherwise it regenerates
        // at the default cut time; a resume after pause just restarts the animation.
        if (!editHelper.isNeedCreateCover() && ShortVideoGenerateManager.getInstance().isFileGenerated()) {
            editHelper.setOriginalVolume(0);
            editHelper.setBgmVolume(0);
            if (!wasPaused) {
                if (editHelper.getCoverAnimationPaths().size() >
                        0) {
                    updateSurfaceLayout();
                    for (int i = 0; i < editHelper.getCoverAnimationPaths().size(); i++) {
                        frameBitmaps.add(BitmapFactory.decodeFile((String) editHelper.getCoverAnimationPaths().get(i)));
                    }
                    startCoverAnimation();
                    setupEffectBar();
                } else {
                    generateCoverAt(-1, false);
                }
            } else {
                if (coverAnimation != null) {
                    coverAnimation.start();
                }
            }
        }
        wasPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frames and the drawable are kept across the pause so onResume can restart without
        // decoding again.
        wasPaused = true;
        if (coverAnimation != null) {
            coverAnimation.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        String.format("onDestroy: ");
        if (screenShotGenerator != null) {
            screenShotGenerator.release();
        }
        // Nulling first makes resetAnimation skip creating a new drawable and only clear the
        // bitmap list.
        coverAnimation = null;
        resetAnimation();
        ShortVideoGenerateManager.getInstance().removeOnGenFileListener(genFileListener);
    }

    /**
     * Stops the player and renderer without clearing the fields; surfaceChanged calls this before
     * replacing them.
     */
    private void stopPlayback() {
        if (player != null) {
            String.format("stopPlayer: mplayer");
            player.stop();
        }
        if (renderer != null) {
            String.format("stopPlayer: renderer");
            renderer.stop();
        }
    }

    /**
     * The size comes from the float ratio height over width: above 1 is 198x350dp with a 6dp top
     * margin, exactly 1 is 265x265dp with 60dp, below 1 is 360x202dp with 100dp, e.g. 720x1280
     * gives 1.78. A 0x0 video gives NaN, which matches no branch and leaves everything at 0.
     */
    private void updateSurfaceLayout() {
        String.format("setSurfaceViewPara: width = %d heigh = %d", editHelper.getWidth(), editHelper.getHeight());
        int w = 0;
        int h = 0;
        int marginTop = 0;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) coverView
                .getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if ((float)editHelper.getHeight() / editHelper.getWidth() > 1) {

            String.format("surface > 1: " + (editHelper.getWidth() / editHelper.getHeight()));

            w = DimenUtils.dpToPx(198);
            h = DimenUtils.dpToPx(350);
            marginTop = DimenUtils.dpToPx(6);
        } else if ((float)editHelper.getHeight() / editHelper.getWidth() ==  1) {

            String.format("surface = 1: " + (editHelper.getWidth() / editHelper.getHeight()));

            w = DimenUtils.dpToPx(265);
            h = DimenUtils.dpToPx(265);
            marginTop = DimenUtils.dpToPx(60);

        } else if ((float)editHelper.getHeight() / editHelper.getWidth() < 1) {

            String.format("surface < 1: " + (editHelper.getWidth() / editHelper.getHeight()));

            w = DimenUtils.dpToPx(360);
            h = DimenUtils.dpToPx(202);
            marginTop = DimenUtils.dpToPx(100);
        }

        // All three values shrink to 80% and are truncated to int, e.g. 700 px becomes 560.
        if (BloodEyeApplication.lastStartTime < 1000) {
            w = (int) (w * 0.8);
            h = (int) (h * 0.8);
            marginTop = (int) (marginTop * 0.8);
        }

        // Both views get identical size and margins so the cover image sits exactly over the video
        // surface.
        params1.height = h;
        params1.width = w;
        params1.setMargins(0, marginTop, 0, 0);
        params1.setMarginStart(0);
        params1.setMarginEnd(0);

        params.height = h;
        params.width = w;
        params.setMargins(0, marginTop, 0, 0);
        params.setMarginStart(0);
        params.setMarginEnd(0);

    }

    /**
     * The tips text and the effect bar always change visibility together.
     */
    public final void setControlsVisibility(int visibility) {
        tipsView.setVisibility(visibility);
        soundEffectBar.setVisibility(visibility);
    }

    /**
     * Appends every pending frame at 120 ms each and loops, so 20 frames give a 2.4 s cycle;
     * frames add to whatever the drawable already holds.
     */
    public final void startCoverAnimation() {
        if (coverAnimation == null) return;
        for (int i = 0; i < frameBitmaps.size(); ++i) {
            coverAnimation.addFrame(new BitmapDrawable(frameBitmaps.get(i)), 120);
        }
        coverAnimation.setOneShot(false);
        coverView.setImageDrawable(coverAnimation);
        coverAnimation.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        String.format("surfaceCreated: ");
    }

    /**
     * The surface always goes to the wrapper, but the pipeline is only built once the file exists
     * and the width is non-zero. Any previous player and renderer are stopped first, and the
     * renderer is started and attached before the player starts.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        String.format("surfaceChanged: width = " + width + " height = " + height);
        surfaceWrapper.surfaceReady(holder.getSurface(), width, height);
        if (ShortVideoGenerateManager.getInstance().isFileGenerated() && width != 0) {
            stopPlayback();
            int videoWidth = editHelper.getWidth();
            int videoHeight = editHelper.getHeight();
            editHelper.setOriginalVolume(0);
            editHelper.setBgmVolume(0);
            String.format("createPlayer: ");
            player = new Mp4InputProcessor();
            player.setMediaEditHelper(editHelper);
            player.setDataSource(videoPath, "");
            player.setPlayMode(2);
            player.setLoop(true);
            // The renderer is sized to the video's own dimensions, not the surface's.
            renderer = new GLRenderer(videoWidth, videoHeight, 0);
            renderer.addFrameListener(surfaceWrapper);
            renderer.start();
            player.setSurfaceProcessor(renderer);
            player.setInfoListener(new CoverPlayerInfoListener(this));
            player.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        String.format("surfaceDestroyed: ");
        surfaceWrapper.surfaceDestroyed(holder.getSurface());
    }

    /**
     * Carries the thumbnail pass result onto mainHandler. Success chains to generateCoverAt(-1,
     * false), i.e. cut time 0.3; failure dismisses loading and shows the controls (0 is
     * View.VISIBLE).
     */
    static final class ThumbnailResultRunnable
      implements Runnable
    {
      final ThumbnailPassCallback callback;
      final boolean success;

      ThumbnailResultRunnable(ThumbnailPassCallback callback, boolean success)
      {
        this.callback = callback;
        this.success = success;
      }

      @Override
      public final void run()
      {
        if (this.success) {
          this.callback.fragment.generateCoverAt(-1.0F, false);
        } else {
          this.callback.fragment.dismissLoadingDialog();
          this.callback.fragment.setControlsVisibility(0);
          String.format("generateShortCutOver1: success = false", new Object[0]);
        }
      }
    }

    /**
     * Posted for each thumbnail progress report; its run body is empty.
     */
    static final class ThumbnailProgressRunnable
      implements Runnable
    {
      final ThumbnailPassCallback callback;

      ThumbnailProgressRunnable(ThumbnailPassCallback callback)
      {
        this.callback = callback;
      }

      @Override
      public final void run() {}
    }

    /**
     * Callback for the 40dp thumbnail pass; single paths are ignored and both the result and
     * progress are posted through the fragment's mainHandler.
     */
    static final class ThumbnailPassCallback
      implements GenerateScreenShots.GenerateScreenShotsProgressCallback
    {
      final PublishChooseVideoFragment fragment;

      ThumbnailPassCallback(PublishChooseVideoFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public final void generateShortCutOver(boolean success)
      {
        String.format("generateShortCutOver1: success = %b", new Object[] { Boolean.valueOf(success) });
        this.fragment.mainHandler.post(new ThumbnailResultRunnable(this, success));
      }

      @Override
      public final void onOneShortCutGen(String path) {}

      @Override
      public final void onProgress(long progress, long max)
      {
        this.fragment.mainHandler.post(new ThumbnailProgressRunnable(this));
      }
    }

    /**
     * Player callbacks for the cover preview; all are logged only, except onProgress, which pauses
     * the current player once progress exceeds 1000000.
     */
    static final class CoverPlayerInfoListener
      implements Processor.InfoListener
    {
      final PublishChooseVideoFragment fragment;

      CoverPlayerInfoListener(PublishChooseVideoFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public final void onProcessorDestroyed()
      {
        String.format("onProcessorDestroyed: ", new Object[0]);
      }

      @Override
      public final void onProcessorError(int error, String message)
      {
        String.format("onProcessorError: ", new Object[0]);
      }

      @Override
      public final void onProcessorQosStats(Processor.QosStats stats)
      {
        String.format("onProcessorQosStats: " + stats, new Object[0]);
      }

      @Override
      public final void onProcessorReady()
      {
        String.format("onProcessorReady: ", new Object[0]);
      }

      @Override
      public final void onProgress(long progress, long max)
      {
        new StringBuilder("onprogress = ").append(progress).append(" max = ").append(max);
        if (progress > 1000000L) {
          this.fragment.player.pause();
        }
      }
    }

    /**
     * Closure for around-advice on view creation; state holds the fragment, inflater and container
     * in that order, and run ignores its params in favour of that state.
     */
    public static class CreateViewAroundClosure
      extends AroundClosure
    {
      public CreateViewAroundClosure(Object[] state)
      {
        super(state);
      }

      @Override
      public final Object run(Object[] params)
      {
        Object[] arrayOfObject = this.state;
        return PublishChooseVideoFragment.inflateView((PublishChooseVideoFragment)arrayOfObject[0], (LayoutInflater)arrayOfObject[1], (ViewGroup)arrayOfObject[2]);
      }
    }
}
