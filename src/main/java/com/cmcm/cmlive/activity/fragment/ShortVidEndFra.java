/*
 * Shows the screen that follows a short-video recording: it loops playback of vidInfo.videoPath,
 * lets the user edit a title, and forwards publish, retry and player events to the recorder
 * activity's handler. onCreate reads vidInfo and the type from the arguments, and createView, run
 * by an aspect closure from onCreateView, binds the three buttons and the title field.
 * onViewCreated builds the player holder, onStart and onStop start and pause it, and onDestroy
 * releases it. getHandler borrows recordHandler from a ShortVideoRecorderActivity host and caches
 * it, and every outgoing message goes through it. When the cover file is missing or empty,
 * publishing first writes a cover frame on a background thread.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cm.common.util.BackgroundThread;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.KewlPlayerConfiguration;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.kewlplayer.IKewlPlayerCallback;
import com.cmcm.kewlplayer.IKewlPlayerConfiguration;
import com.cmcm.kewlplayer.IKewlPlayerLoadingCallback;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.shortvideo.presenter.PublishVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.PressAlphaImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortVidEndFra extends BaseFra implements View.OnClickListener, IKewlPlayerCallback, IKewlPlayerLoadingCallback {
    /**
     * One static join point per wrapped method (onCreateView, onResume, onClick), each built once
     * in the static block.
     */
    private static final JoinPoint.StaticPart onCreateViewPart;
    private static final JoinPoint.StaticPart onResumePart;
    private static final JoinPoint.StaticPart onClickPart;

    static {
        Factory factory = new Factory("ShortVidEndFra.java", ShortVidEndFra.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.ShortVidEndFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 84);
        onResumePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.ShortVidEndFra", "", "", "", "void"), 105);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.ShortVidEndFra", "android.view.View",
                "view", "", "void"), 139);
    }

    private View rootView = null;
    private FrameLayout playerContainer = null;
    private PressAlphaImageView retryButton = null;
    private PressAlphaImageView downloadButton = null;
    EditText titleEdit = null;
    private KewlPlayerVideoHolder playerHolder = null;
    /**
     * Cache filled by getHandler. It stays null, and every message is skipped, while the host is
     * not a ShortVideoRecorderActivity.
     */
    private Handler handler = null;
    private PressAlphaImageView publishButton = null;
    /**
     * Read from the "param_vid_info" argument. newInstance puts only "param_type", so the video
     * info has to be added to the same arguments Bundle before onCreate, or this stays null.
     */
    VidInfo vidInfo = null;
    /**
     * Type 2 hides the title field in createView; other values leave it visible.
     */
    private int videoType;
    /**
     * Static, so every instance shares one player configuration.
     */
    private static IKewlPlayerConfiguration playerConfig = new KewlPlayerConfiguration();

    public static ShortVidEndFra newInstance(int type) {
        ShortVidEndFra fra = new ShortVidEndFra();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", type);
        fra.setArguments(bundle);
        return fra;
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
            vidInfo = bundle.getParcelable("param_vid_info");
            videoType = bundle.getInt("param_type");
        }
    }

    static final View createView(ShortVidEndFra fra, LayoutInflater inflater) {
        fra.rootView = inflater.inflate(R.layout.fra_shor_vid_end, null);
        fra.playerContainer = (FrameLayout) fra.rootView.findViewById(R.id.layout_player_container);
        fra.retryButton = (PressAlphaImageView) fra.rootView.findViewById(R.id.view_retry);
        fra.retryButton.setOnClickListener(fra);
        fra.downloadButton = (PressAlphaImageView) fra.rootView.findViewById(R.id.view_download);
        fra.downloadButton.setOnClickListener(fra);
        fra.publishButton = (PressAlphaImageView) fra.rootView.findViewById(R.id.view_publish);
        fra.publishButton.setOnClickListener(fra);
        fra.titleEdit = (EditText) fra.rootView.findViewById(R.id.edit_title);
        // With type 2 the field is GONE but still exists, so publishing still reads its text.
        if (fra.videoType == 2) {
            fra.titleEdit.setVisibility(View.GONE);
        }
        // Focus is requested 500 ms later through mainHandler, not straight away.
        fra.mainHandler.postDelayed(new TitleFocusRunnable(fra), 500);
        return fra.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(onCreateViewPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The holder field outlives the view, so if the view is rebuilt the old holder is released
        // before a new one replaces it.
        if (playerHolder != null) {
            playerHolder.release();
        }
        playerHolder = new KewlPlayerVideoHolder(activity, playerConfig);
        // The path is set only when vidInfo has a non-empty videoPath; otherwise the holder is
        // attached with no source.
        if (vidInfo != null && !TextUtils.isEmpty(vidInfo.videoPath)) {
            playerHolder.setVideoPath(vidInfo.videoPath);
        }
        playerHolder.setParentView(playerContainer);
        playerHolder.setLoadingCallback(this);
        playerHolder.setCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This relies on onViewCreated having already created playerHolder, which the fragment
        // lifecycle guarantees before onStart.
        playerHolder.start();
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(onResumePart, this, this);
            try {
                super.onResume();
            } finally {
                // The resume aspect is notified in finally, so it runs even if super.onResume
                // throws.
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        playerHolder.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerHolder != null) {
            playerHolder.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickPart, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.view_publish:
                        // The trimmed title is stored only when vidInfo is a PublishVidInfo; other
                        // VidInfo types ignore the field.
                        if (vidInfo instanceof PublishVidInfo){
                            ((PublishVidInfo)vidInfo).title = titleEdit.getText().toString().trim();
                        }
                        File covderFile = new File(vidInfo.coverPath);
                        // A missing or zero-length cover sends the work to CoverPublishRunnable,
                        // which writes the cover and then posts message 4. An existing cover posts
                        // message 4 with vidInfo at once.
                        if (!covderFile.exists() || covderFile.length() == 0) {
                            BackgroundThread.post(new CoverPublishRunnable(this));
                        } else {
                            Handler handler = getHandler();
                            if (handler != null) {
                                Message msg = Message.obtain(handler, 4, vidInfo);
                                msg.sendToTarget();
                            }
                        }
                        break;
                    case R.id.view_download:
                        // Only a toast is shown here, and only when the host is a
                        // ShortVideoRecorderActivity; no file is written.
                        if (activity != null && activity instanceof ShortVideoRecorderActivity) {
                            BaseActivity.showToastRes(R.string.vid_saved);
                        }
                        break;
                    case R.id.view_retry:
                        // The retry case stores the result in the handler field and sends empty
                        // message 7 to the recorder.
                        handler = getHandler();
                        if (handler != null) {
                            handler.sendEmptyMessage(7);
                        }
                        break;
                    default:
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Looks up recordHandler on the first call that finds a ShortVideoRecorderActivity host and
     * then keeps returning the cached value; while no such host exists it returns null and tries
     * again on the next call.
     */
    public final Handler getHandler() {
        if (handler == null) {
            if (activity != null && activity instanceof ShortVideoRecorderActivity) {
                handler = ((ShortVideoRecorderActivity) activity).recordHandler;
            }
        }
        return handler;
    }

    @Override
    public final void onPrepared() {
        final Handler tempHandler = getHandler();
        if (tempHandler != null) {
            // Message 6 is sent 200 ms after the player is prepared; onVideoSizeChanged2 sends the
            // same message with no delay.
            tempHandler.sendEmptyMessageDelayed(6, 200);
        }
    }

    @Override
    public final void onBytesProgress(long arg0, long arg1) {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onCompletion() {
        // Restarting on completion makes the preview loop until onStop pauses it.
        playerHolder.start();
    }

    @Override
    public final void onError(int what, int extra) {
    }

    @Override
    public final void onVideoSizeChanged2(int width, int height) {
        final Handler tempHandler = getHandler();
        if (tempHandler != null) {
            tempHandler.sendEmptyMessage(6);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Posted from createView to give the title field focus after the delay.
     */
    static final class TitleFocusRunnable implements Runnable {
        final ShortVidEndFra fra;

        public final void run() {
            fra.titleEdit.requestFocus();
        }

        TitleFocusRunnable(final ShortVidEndFra fra) {
            this.fra = fra;
        }
    }

    static final class CoverPublishRunnable implements Runnable {
        final ShortVidEndFra fra;

        /**
         * Takes the frame at time 0, falls back to getFrameAtTime() with no time if that returns
         * null, and writes it as a JPEG at quality 100 to coverPath. Message 4 is posted
         * afterwards even when no frame or file was produced.
         */
        public final void run() {
            // create video cover
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fra.vidInfo.videoPath);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (retriever != null) {
                Bitmap bitmap = retriever.getFrameAtTime(0);
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime();
                }
                if (bitmap != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(fra.vidInfo.coverPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    // release is called only when a retriever was created, whether or not a frame
                    // was written.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // sendToTarget can be called from this background thread; the message is handled on
            // the looper that owns the recorder's handler.
            final Handler handler = fra.getHandler();
            if (handler != null) {
                final Message msg = Message.obtain(handler, 4, fra.vidInfo);
                msg.sendToTarget();
            }
        }

        CoverPublishRunnable(final ShortVidEndFra fra) {
            this.fra = fra;
        }
    }

    /**
     * run ignores its params and uses the array captured at construction: element 0 is the
     * fragment and element 1 is the inflater.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(final Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] params) {
            final Object[] state = this.state;
            return ShortVidEndFra.createView((ShortVidEndFra) state[0], (LayoutInflater) state[1]);
        }
    }
}
