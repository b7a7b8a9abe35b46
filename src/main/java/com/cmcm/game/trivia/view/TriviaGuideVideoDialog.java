/*
 * Shows a full-screen dialog that plays a video into a SurfaceView through one MediaPlayer and
 * reports the end of the guide through OnPlayListener. Playback starts only after the surface
 * exists: surfaceCreated resets the player, sets the source and prepares it asynchronously, and
 * onPrepared attaches the display and starts it. Completion, the skip label, the back key and
 * setup errors all call onFinish, and losing the surface pauses the player and detaches it.
 * Dismissal stops and releases the player and sets the shared field to null, so the later
 * handlers' null checks skip any player calls.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

/**
 * Full-screen dialog that plays a guide video
 */
public class TriviaGuideVideoDialog extends MemoryDialog {

    /**
     * The Surface view.
     */
    SurfaceView surfaceView;
    /**
     * The Media player.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private Context context;
    private String videoUrl;
    private boolean skipEnabled;
    /**
     * The Play listener.
     */
    public OnPlayListener playListener;

    /**
     * Instantiates a new Trivia guide video dialog.
     *
     * @param context   the context
     * @param themeResId the theme res id
     * @param videoUrl  the video url
     */
    public TriviaGuideVideoDialog(@NonNull Context context, int themeResId, String videoUrl) {
        super(context, themeResId);
        this.context = context;
        this.videoUrl = videoUrl;
        this.skipEnabled = true;
        // Window features must be requested before content is set, because Android throws once the
        // content view exists, so this call has to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_user_guide);
        Window window = getWindow();
        WindowManager.LayoutParams layout_params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setType(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        // With the origin at zero and MATCH_PARENT in both directions, the window covers the whole
        // screen; setAttributes is what applies the edited params.
        layout_params.x = 0;
        layout_params.y = 0;
        layout_params.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout_params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layout_params);
        TextView skipView = (TextView) findViewById(R.id.tv_skip);
        if (skipEnabled) {
            skipView.setText(R.string.skip);
        } else {
            skipView.setText(R.string.close_guide_video);
        }
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is only paused and detached here, not released, so it stays usable
                // until the dismiss listener releases it; closing the dialog is left to the
                // listener.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.setDisplay(null);
                }
                playListener.onFinish();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.surface_video);
        surfaceView.setClickable(false);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // surfaceCreated can run again when the surface is recreated, and reset returns
                // the player to the idle state so that setDataSource is legal a second time.
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playListener.onFinish();
                    }
                });
                try {
                    mediaPlayer.setDataSource(videoUrl);
                    // prepareAsync returns at once; the prepared callback fires later and is the
                    // only place the display is attached and playback begins.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                mediaPlayer.setDisplay(surfaceView.getHolder());
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (playListener != null) {
                                    playListener.onFinish();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (playListener != null) {
                        playListener.onFinish();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Once its surface is gone the player cannot render, so it is paused and detached;
                // the null check covers a player already released by dismissal.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mediaPlayer != null) {
                    // stop then release frees the native player, and setting the field to null is
                    // the signal the other handlers check before touching it.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.setDisplay(null);
                    }
                    playListener.onFinish();
                }
                // Returning false leaves the key unconsumed, so the dialog's default back handling
                // still runs after onFinish.
                return false;
            }
        });
    }

    /**
     * Callback for when the video ends, is skipped or fails to play
     */
    public interface OnPlayListener {
        /**
         * On finish.
         */
        void onFinish();

    }
}
