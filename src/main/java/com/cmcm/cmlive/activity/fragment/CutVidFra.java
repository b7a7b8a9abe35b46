/*
 * Lets the user pick a segment of a local MP4 for a short video, previews it on a SurfaceView,
 * then hands the segment to a clip generator. The thumbnail strip is a timeline where one screen
 * width equals 30 seconds. The strip's scroll offset plus the left handle's width, times
 * msPerPixel, gives the start time, and the width of the selection box gives the span. Dragging
 * either handle button resizes the box between 6 and 17 seconds, pausing on touch-down and
 * replaying the chosen range on release. Confirming stops the player, trims the range to at most
 * 17 seconds and passes it to the cut manager, whose callback either opens the editor or restores
 * the preview.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.ShortVideoCutActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.ShortCutVideoManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.MyRecyclerView;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.processor.GLRenderer;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.model.processor.SurfaceWrapper;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.live.royal.R;

/**
 * Registered as the preview's surface callback, as the click listener for the back and confirm
 * images, and as the touch listener for the two handle buttons.
 */
public class CutVidFra extends BaseFra implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = CutVidFra.class.getCanonicalName();

    /**
     * Links the preview surface and each renderer: surfaceChanged hands it the surface and size,
     * surfaceDestroyed withdraws it, and every renderer built in startPlayer adds it as a frame
     * listener.
     */
    private SurfaceWrapper surfaceWrapper = new SurfaceWrapper();
    private String videoPath = "";
    private Mp4InputProcessor processor;
    /**
     * Starts true so the first surfaceChanged plays the selection; onStart replays whichever state
     * was last set, and a tap on the root view toggles it.
     */
    boolean isPlaying = true;
    long durationMs;

    private boolean isWide = false;
    private ShortVideoCutActivity.Info info;
    // 视频宽、高和旋转角度
    private int videoWidth, videoHeight, videoRotation;

    private float touchStartX;

    private RelativeLayout.LayoutParams cutParams;
    private RelativeLayout.LayoutParams handleParams;

    /**
     * Timeline scale: one screen width is 30000 ms, so on a 1080 px screen each pixel is about
     * 27.78 ms. Set in onViewCreated, and every pixel-to-time conversion here uses it.
     */
    private float msPerPixel;

    /**
     * Range last sent to the player, in ms. The end includes a 500 ms tail beyond the box width,
     * and the confirm handler trims the pair to 17 s before cutting.
     */
    private long startTimeMs;
    private long endTimeMs;
    /**
     * True from confirm until the cut callback finishes. While it is set the stop icon is not
     * shown, and startPlayer only parks the player at the start instead of playing.
     */
    private boolean isCutting = false;

    private Handler handler = null;
    /**
     * Measured strip width plus 80 px. The right handle may not grow the box once the box's left
     * margin plus its width passes this value plus 60.
     */
    private float timelineWidth;
    /**
     * Box width, margin and handle-image width captured at ACTION_DOWN. moveHandle applies each
     * drag as an offset from these, so every MOVE is measured from where the touch began, not from
     * the previous MOVE.
     */
    private int startWidth;
    private int startMargin;
    private int startImageWidth;
    /**
     * Box left margin at the right handle's ACTION_DOWN, used only for the timelineWidth bound.
     */
    private int touchStartLeftMargin;

    /**
     * Left handle image width in px. It offsets the selection start from the visible edge of the
     * strip and is updated only by left-handle drags.
     */
    private int leftCutWidth;
    /**
     * Horizontal pixels the thumbnail strip has been scrolled, never negative. It stays 0 when the
     * video lasts 30 s or less.
     */
    int scrollOffset;

    private View rootView = null;

    /**
     * Stores the Info in the arguments under "info", where onCreate reads it back.
     */
    public static CutVidFra newInstance(ShortVideoCutActivity.Info info) {
        CutVidFra cutFra = new CutVidFra();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        cutFra.setArguments(bundle);
        return cutFra;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Copies the path and duration out of the Info; its size and segment paths are read
            // later in onCreateView.
            info = (ShortVideoCutActivity.Info) bundle.getSerializable("info");
            videoPath = info.path;
            durationMs = info.durationMs;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses; the player is torn down through surfaceDestroyed or onDestroy.
        if (processor != null) {
            processor.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the last play/pause state. Without a processor a play request returns early,
        // and surfaceChanged later starts playback.
        updatePlayback(isPlaying, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fra_cut_video, null);
        previewSurface = (SurfaceView) rootView.findViewById(R.id.surface_preview);
        cutTimeText = (TextView) rootView.findViewById(R.id.cut_time);
        thumbnailList = (MyRecyclerView) rootView.findViewById(R.id.recyclerview_horizontal);
        stopImage = (LowMemImageView) rootView.findViewById(R.id.stop_image);
        stopImage.setVisibility(View.GONE);
        backImage = (LowMemImageView) rootView.findViewById(R.id.cut_back);
        okImage = (LowMemImageView) rootView.findViewById(R.id.cut_ok);
        cutContainer = (RelativeLayout) rootView.findViewById(R.id.video_new_cut_relative1);
        leftTextButton = (Button) rootView.findViewById(R.id.video_new_cut_txt_left);
        rightTextButton = (Button) rootView.findViewById(R.id.video_new_cut_txt_right);
        leftImage = (LowMemImageView) rootView.findViewById(R.id.video_new_cut_img_left);
        rightImage = (LowMemImageView) rootView.findViewById(R.id.video_new_cut_img_right);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailList.setLayoutManager(layoutManager);
        adapter = new VideoNewCutAdapter(info.segmentPaths, durationMs);
        thumbnailList.setAdapter(adapter);

        // Makes the cut container a square one screen width on each side; onViewCreated then
        // narrows its width to the selection box.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cutContainer.getLayoutParams();
        layoutParams.width = DimenUtils.getScreenWidth();
        layoutParams.height = DimenUtils.getScreenWidth();
        cutContainer.setLayoutParams(layoutParams);

        previewSurface.getHolder().addCallback(this);

        // The Info dimensions are the fallback. When the parser reports a video track, its size
        // and rotation replace them. A parse failure is only logged.
        videoWidth = info.width;
        videoHeight = info.height;
        MediaInfoParser mediaInfoParser = new MediaInfoParser();
        try {
            mediaInfoParser.initDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaInfoParser.hasVideo()) {
            int[] vs = mediaInfoParser.getVideoSize(mediaInfoParser.getVideoFormat());
            videoWidth = vs[0];
            videoHeight = vs[1];
            videoRotation = mediaInfoParser.getVideoRotation();
        }

        // Landscape or square video fills the width with proportional height, e.g. 1920x1080 on a
        // 1080 px screen gives 1080/1920*1080 = 607 px; portrait video fills the frame. isWide is
        // also passed to the cut manager.
        if (videoWidth >= videoHeight) {
            isWide = true;
            int height = (int) (1.0f * videoHeight / videoWidth * DimenUtils.getScreenWidth());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
            previewSurface.setLayoutParams(lp);
        } else {
            isWide = false;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            previewSurface.setLayoutParams(lp);
        }

        leftTextButton.setOnTouchListener(this);
        rightTextButton.setOnTouchListener(this);
        backImage.setOnClickListener(this);
        okImage.setOnClickListener(this);
        // A tap elsewhere on the root toggles play/pause; renewMusic true resumes in place instead
        // of seeking back to the range start.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlayback(!isPlaying, true);
            }
        });
        thumbnailList.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View child, int position) {
                // A video of 30 s or less fits within one screen of timeline, so scrolling is
                // ignored.
                if (durationMs <= 30000) {
                    return;
                }
                // Pixels scrolled, assuming items of equal width: position 2 with 100 px items and
                // the child's left at -30 gives 2*100+30 = 230.
                scrollOffset = position * child.getWidth() - ((View) child).getLeft();
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                }
                // Pauses while the strip moves and refreshes the label; playback resumes from the
                // new start only when scrolling goes idle.
                updatePlayback(false, false);
                updateCutTimeText();
            }

            @Override
            public void onScrollStateChanged2(int newState) {
                if (durationMs <= 30000) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePlayback(true, false);
                }
            }
        });

        return rootView;
    }

    ShortCutVideoManager videoManager;
    private VideoNewCutAdapter adapter;
    private SurfaceView previewSurface;
    private GLRenderer renderer;
    private TextView cutTimeText;
    private MyRecyclerView thumbnailList;
    private RelativeLayout cutContainer;
    private LowMemImageView backImage;
    private LowMemImageView okImage;

    private LowMemImageView stopImage;
    private LowMemImageView leftImage;
    private LowMemImageView rightImage;

    private Button leftTextButton;
    private Button rightTextButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        msPerPixel = 1.0f * 30000 / DimenUtils.getScreenWidth();

        int screenWidth = DimenUtils.getScreenWidth();
        int MAXTIME = 30000;
        int MINTIME = 6000;
        int MEANTIME = 17000;

        // 计算缩略图宽度
        int deviceWidth1 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int deviceWidth2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        // With UNSPECIFIED specs the strip is measured without the parent's width limit, so its
        // measured width follows its content.
        thumbnailList.measure(deviceWidth1, deviceWidth2);
        int width = thumbnailList.getMeasuredWidth();

        timelineWidth = (width + 80);
        // Initial range end, capped at 30 s; updatePlayback recomputes it from the box on the
        // first play.
        endTimeMs = (durationMs >= MAXTIME ? MAXTIME : durationMs);

        int originWidth = width;
        // Videos over 17 s start with a 17 s box, 17000/27.78 ≈ 612 px on a 1080 px screen;
        // shorter videos use the full strip width.
        if (durationMs > MEANTIME) {
            originWidth = (int) (MEANTIME / msPerPixel);
        }

        RelativeLayout.LayoutParams handleRight1 = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
        // The right handle image fills the rest of the screen, so box (originWidth + 80) plus
        // handle equals the screen width, and right-handle drags trade pixels between the two.
        handleRight1.width = screenWidth - originWidth - 80;
        rightImage.setLayoutParams(handleRight1);

        cutParams = (RelativeLayout.LayoutParams) cutContainer.getLayoutParams();
        cutParams.width = originWidth + 80;
        cutContainer.setLayoutParams(cutParams);
        long duration = durationMs;

        // The label clamps to [6, 17] s and rounds to one decimal: 12345 ms becomes
        // round(123.45)/10 = 12.3.
        if (durationMs < MINTIME) {
            duration = MINTIME;
        }
        if (durationMs > MEANTIME) {
            duration = MEANTIME;
        }
        cutTimeText.setText(activity.getString(R.string.cut_cut_time, "" + Math.round(duration / 1000.0f * 10.0f) / 10.0f));
    }


    @Override
    public void onDestroy() {
        // Releases the player, the renderer and any cut manager, and dismisses a loading dialog
        // that a pending cut may still show.
        super.onDestroy();
        if (processor != null) {
            processor.stop();
            processor = null;
        }
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
        if (videoManager != null) {
            videoManager.release();
        }
        dismissLoadingDialog();
    }

    /**
     * On play, recomputes the range from the current strip position and box, then either seeks to
     * it or, when renewMusic is true, resumes where it paused. A pause acts only when a processor
     * exists, and a play request without one returns without changing isPlaying.
     */
    private void updatePlayback(boolean play, boolean renewMusic) {
        if (play) {
            if (processor == null) {
                return;
            }
            if (!isCutting) {
                stopImage.setVisibility(View.GONE);
            }
            new StringBuilder("start::").append((int) ((scrollOffset + leftCutWidth) * msPerPixel)).append("-----endTime::").append(durationMs);
            // Start = (scrollOffset + leftCutWidth) * msPerPixel, e.g. (0 + 54) px at 27.78 ms/px
            // gives 1500 ms. The end adds the box width in ms plus 500: a 692 px box gives 1500 +
            // 19222 + 500 = 21222.
            startTimeMs = (long) ((scrollOffset + leftCutWidth) * msPerPixel);
            endTimeMs = startTimeMs + ((long) (cutParams.width * msPerPixel) + 500);
            new StringBuilder("start::").append(startTimeMs).append("-----endTime::").append(endTimeMs);
            if (renewMusic) {
                processor.goOnPlay(false);
            } else {
                // Negative starts are clamped to 0 for the seek only; startTimeMs keeps the raw
                // value.
                processor.seek(startTimeMs >= 0 ? startTimeMs : 0, endTimeMs, false);
            }

            isPlaying = true;
        } else {
            if (processor != null) {
                processor.pause();
                if (!isCutting) {
                    stopImage.setVisibility(View.VISIBLE);
                }
                isPlaying = false;
            }
        }
    }

    /**
     * Resizes the selection box for one MOVE. relativeMove is the finger distance since
     * ACTION_DOWN and is positive when the drag shrinks the box. It needs cutParams and
     * handleParams from ACTION_DOWN, and handleParams is cleared on ACTION_UP, so later moves are
     * dropped.
     */
    private void moveHandle(float relativeMove, boolean rightBtn) {
        if (cutParams == null || handleParams == null) {
            return;
        }

        // Current range in ms from the box as it stands before this move; cutlength works out to
        // width*msPerPixel - 20.
        long START = (long) ((scrollOffset + leftCutWidth) * msPerPixel);
        long END = (long) (cutParams.width * msPerPixel) - 20 + START;

        int MINTIME = 6000;
        int MEANTIME = 17000;
        int LIMITTIME = 100;
        float cutlength = END - START;

        if (rightBtn) {
            // The box may grow only while below 17 s and shrink only while above 6 s.
            if ((relativeMove < 0 && cutlength < MEANTIME)
                    || (relativeMove > 0 && cutlength > MINTIME)) {
                // New box width is startWidth minus the offset, so shrinking by 50 px from 692 px
                // gives 642.
                int cutlength2 = startWidth - (int) relativeMove;
                // Refuses to grow the box past the whole video plus 100 px.
                if (cutlength2 > durationMs / msPerPixel + LIMITTIME && relativeMove < 0) {
                    return;
                }
                // For videos up to 17 s, refuses growth once the range end reaches the duration.
                if (durationMs <= MEANTIME && relativeMove < 0 && END >= durationMs) {
                    return;
                }
                // Refuses growth once the box's right edge passes timelineWidth + 60.
                if (relativeMove < 0 && (touchStartLeftMargin + cutParams.width > timelineWidth + 60)) {
                    return;
                }
                // Refuses a move that would make the handle image width negative.
                if (startImageWidth + (int) relativeMove < 0 && relativeMove < 0) {
                    return;
                }

                cutParams.width = cutlength2;
                // The right margin and the right handle width change by the same offset the box
                // width loses, so the right edges stay aligned.
                cutParams.setMarginEnd(startMargin + (int) relativeMove);
                handleParams.width = startImageWidth + (int) relativeMove;
                cutContainer.setLayoutParams(cutParams);
                rightImage.setLayoutParams(handleParams);
            }
        } else {
            // Same 6–17 s gate as the right handle.
            if ((relativeMove > 0 && cutlength > MINTIME)
                    || (relativeMove < 0 && cutlength < MEANTIME)) {
                // The box cannot grow leftwards past time 0 or past a zero left margin.
                if (relativeMove < 0 && START <= 0) {
                    return;
                }
                if (startMargin + (int) relativeMove < 0 && relativeMove < 0) {
                    return;
                }

                cutParams.width = startWidth - (int) relativeMove;
                cutParams.setMarginStart(startMargin + (int) relativeMove);
                handleParams.width = startImageWidth + (int) relativeMove;
                cutContainer.setLayoutParams(cutParams);
                leftImage.setLayoutParams(handleParams);
                // The left handle width is the start offset that updatePlayback and
                // updateCutTimeText read.
                leftCutWidth = handleParams.width;
            }
        }
        // Reached when the gate fails or the move is applied; the early returns above skip the
        // label update.
        updateCutTimeText();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each size change hands the new surface to the wrapper and builds a fresh player.
        surfaceWrapper.surfaceReady(holder.getSurface(), width, height);
        startPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops decoding and rendering before the wrapper drops the surface.
        stopPlayer();
        surfaceWrapper.surfaceDestroyed(holder.getSurface());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (previewSurface != null) {
            // Hiding stops the player. Showing only makes the SurfaceView visible, which gives it
            // a new surface and so reaches surfaceChanged and startPlayer.
            if (hidden) {
                stopPlayer();
                previewSurface.setVisibility(View.GONE);
            } else {
                previewSurface.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new looping decoder and GL renderer each time, with frames going to surfaceWrapper;
     * the info listener ignores every event. For a cut in progress or a paused preview, a task 600
     * ms after start pauses the player and parks it at startTimeMs with an unbounded end.
     */
    private void startPlayer() {
        processor = new Mp4InputProcessor();
        processor.setDataSource(videoPath, "");
        processor.setLoop(true);
        processor.setPlayMode(2);
        renderer = new GLRenderer(videoWidth, videoHeight, videoRotation);
        renderer.addFrameListener(surfaceWrapper);
        renderer.start();
        processor.setSurfaceProcessor(renderer);
        processor.setInfoListener(new Processor.InfoListener() {
            @Override
            public void onProcessorReady() {
            }

            @Override
            public void onProgress(long progressMs, long durationMs) {
            }

            @Override
            public void onProcessorError(int what, String msg) {
            }

            @Override
            public void onProcessorDestroyed() {
            }

            @Override
            public void onProcessorQosStats(Processor.QosStats stats) {
            }
        });
        processor.start();
        if (isCutting) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks that the processor still exists and is working, since the surface may
                    // have gone during the 600 ms.
                    if (processor != null && processor.isWorking()) {
                        processor.pause();
                        processor.dragSeek(startTimeMs, Integer.MAX_VALUE, true);
                    }
                }
            }, 600);
            return;
        }
        // When playing, uses the same range computation as updatePlayback, then seeks so the
        // selection plays.
        if (isPlaying) {
            stopImage.setVisibility(View.GONE);
            new StringBuilder("start::").append((int) ((scrollOffset + leftCutWidth) * msPerPixel)).append("-----endTime::").append(durationMs);
            startTimeMs = (long) ((scrollOffset + leftCutWidth) * msPerPixel);
            endTimeMs = startTimeMs + ((long) (cutParams.width * msPerPixel) + 500);
            new StringBuilder("start::").append(startTimeMs).append("-----endTime::").append(endTimeMs);
            processor.seek(startTimeMs >= 0 ? startTimeMs : 0, endTimeMs, false);
            isPlaying = true;
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (processor != null) {
                        processor.pause();
                        processor.dragSeek(startTimeMs, Integer.MAX_VALUE, true);
                    }
                }
            }, 600);
            stopImage.setVisibility(View.VISIBLE);
            isPlaying = false;
        }
    }

    /**
     * Stops both but keeps the references; startPlayer replaces them and onDestroy clears them.
     */
    private void stopPlayer() {
        if (processor != null) {
            processor.stop();
        }
        if (renderer != null) {
            renderer.stop();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each handle pauses on ACTION_DOWN, captures the box and its own handle image layout, and
        // replays the new range on ACTION_UP.
        switch (v.getId()) {
            case R.id.video_new_cut_txt_left:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getRawX();
                        updatePlayback(false, false);
                        cutParams = (RelativeLayout.LayoutParams) cutContainer.getLayoutParams();
                        handleParams = (RelativeLayout.LayoutParams) leftImage.getLayoutParams();

                        startWidth = cutParams.width;
                        startMargin = cutParams.leftMargin;
                        startImageWidth = handleParams.width;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // For the left handle, positive when the finger moves right, which shrinks
                        // the box from the left.
                        float move = event.getRawX() - touchStartX;
                        moveHandle(move, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        updatePlayback(true, false);
                        handleParams = null;
                        break;
                }
                break;
            case R.id.video_new_cut_txt_right:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updatePlayback(false, false);
                        touchStartX = event.getRawX();
                        cutParams = (RelativeLayout.LayoutParams) cutContainer.getLayoutParams();
                        handleParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                        startWidth = cutParams.width;
                        // The right handle works from the box's right margin.
                        startMargin = cutParams.rightMargin;
                        startImageWidth = handleParams.width;

                        touchStartLeftMargin = cutParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Reversed sign: positive when the finger moves left, which shrinks the
                        // box from the right.
                        float move = touchStartX - event.getRawX();
                        moveHandle(move, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        updatePlayback(true, false);
                        handleParams = null;
                        break;
                }
                break;
        }
        // Returning false leaves the button's own touch handling in place; as a clickable view it
        // keeps receiving MOVE and UP after DOWN.
        return false;
    }

    /**
     * Builds the label from the box width alone: width*msPerPixel + 20, clamped to [6, 17] s, one
     * decimal. For example 400 px at 27.78 ms/px is 11111 + 20 = 11131 ms, shown as 11.1.
     */
    void updateCutTimeText() {
        int MINTIME = 6000;
        int MEANTIME = 17000;
        String cutlength = "";
        long START = (long) ((scrollOffset + leftCutWidth) * msPerPixel);
        long END = (long) (cutParams.width * msPerPixel) + 20 + START;
        float length = END - START;
        if (length < MINTIME) {
            length = MINTIME;
        }
        if (length > MEANTIME) {
            length = MEANTIME;
        }
        cutlength = activity.getString(R.string.cut_cut_time, "" + Math.round(length / 1000 * 10.0f) / 10.0f);
        cutTimeText.setText(cutlength);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_back:
                // Fetches the activity's record handler once and sends it message 1.
                if (handler == null && activity != null && activity instanceof ShortVideoCutActivity) {
                    handler = ((ShortVideoCutActivity) activity).recordHandler;
                }
                handler.sendEmptyMessage(1);
                break;
            case R.id.cut_ok:
                // Confirm marks a cut in progress, stops the preview, waits 100 ms, then asks the
                // manager to cut the range using the video's size, rotation and orientation.
                isCutting = true;
                videoManager = new ShortCutVideoManager(mainHandler);
                updatePlayback(false, false);
                stopImage.setVisibility(View.GONE);
                if (renderer != null) {
                    renderer.stop();
                }
                if (processor != null) {
                    processor.stop();
                }
                try {
                    BackgroundThread.sleep(100L);
                    // Caps the range at 17 s, so 1500 to 21222 ms becomes 1500 to 18500.
                    if (endTimeMs - startTimeMs > 17 * 1000) {
                        endTimeMs = startTimeMs + 17 * 1000;
                    }
                    videoManager.generateShortCut(getContext(), videoPath, videoWidth, videoHeight, videoRotation, isWide, startTimeMs, endTimeMs, new ShortCutVideoManager.ShortCutactionCall() {
                        @Override
                        public void onDataReady(Object ob) {
                            BaseMediaHelper.EditVideoInfo info = (BaseMediaHelper.EditVideoInfo) ob;
                            // Success needs both a video path and an audio path; anything else
                            // goes through onFinish(false).
                            if (info != null && !StringUtil.isEmpty(info.mVideoPath) && !StringUtil.isEmpty(info.mAudioPath)) {
                                CutVidFra.this.dismissLoadingDialog();
                                // Reports the source duration in whole seconds, with action 1 when
                                // the whole video already lies within 6–17 s and 3 otherwise.
                                boolean success = (durationMs / 1000) <= 17 && (durationMs / 1000) >= 6;
                                BaseTracer tracer = new BaseTracerImpl("kewl_video_upload")
                                        .put("duration", durationMs / 1000);
                                tracer.put("action", success ? 1 : 3);
                                tracer.report();
                                if (isActivityAlive()) {
                                    ((ShortVideoCutActivity) activity).startVideoEdit(ob);
                                }
                                isCutting = false;
                            } else {
                                onFinish(false);
                            }
                        }

                        @Override
                        public void onFinish(boolean isSwitch) {
                            if (videoManager != null) {
                                videoManager.release();
                                videoManager = null;
                            }
                            if (isActivityAlive()) {
                                ToastUtils.showResId(activity, R.string.cut_video_clip_err, 0);
                                CutVidFra.this.dismissLoadingDialog();
                                isCutting = false;
                                stopImage.setVisibility(View.VISIBLE);
                            }
                            startPlayer();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (videoManager != null) {
                        videoManager.release();
                        videoManager = null;
                    }
                    if (isActivityAlive()) {
                        ToastUtils.showResId(activity, R.string.cut_video_clip_err, 0);
                        CutVidFra.this.dismissLoadingDialog();
                        isCutting = false;
                        stopImage.setVisibility(View.VISIBLE);
                    }
                    startPlayer();
                }
                // The loading dialog is shown after the request is issued, and both callbacks
                // dismiss it.
                showLoadingDialogRes(R.string.cut_video_clip);
                break;
        }
    }
}
