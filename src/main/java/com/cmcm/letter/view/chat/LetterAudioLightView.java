/*
 * Draws a recording volume meter from six views and shows views 0 to n for level n. A Handler
 * drives it: audioMessage reads the amplitude from audioEngine every 500 ms and maps it to a
 * level, while randomMessage picks a random level at the same rate. Each handled message re-posts
 * itself, so the loop runs until stop() removes every pending message.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cmcm.letter.util.AmrAudioEngine;
import com.live.royal.R;

/*
* 录音时音量图标
* */
public class LetterAudioLightView extends RelativeLayout {
    private Context context;
    /**
     * Message codes for the Handler: 0 reads the real amplitude and 1 shows a random level;
     * refreshDelay is the re-post delay in milliseconds.
     */
    private final int audioMessage = 0;
    private final int randomMessage = 1;
    private final int refreshDelay = 500;
    /**
     * Filled in order from v_light_0 to v_light_5; that index order is the order in which the
     * views light up.
     */
    private View[] lightViews = new View[6];
    private int currentLight = 0;

    AmrAudioEngine audioEngine;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == randomMessage) {
                sendEmptyMessageDelayed(randomMessage, refreshDelay);
                // Math.random() is below 1, so the product runs from 0 to just under 6 and the
                // cast gives a level from 0 to 5.
                currentLight = (int) (Math.random() * lightViews.length);
                setLight(currentLight);
            } else if (message.what == audioMessage) {
                sendEmptyMessageDelayed(audioMessage, refreshDelay);
                int audioLight = getAudioLight();
                // setLight is skipped when the level has not changed since the last tick.
                if (currentLight != audioLight) {
                    currentLight = audioLight;
                    setLight(currentLight);
                }
            }
        }
    };

    public LetterAudioLightView(Context context) {
        super(context);
        init(context);
    }

    public LetterAudioLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LetterAudioLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout is inflated with no parent and added at match-parent width and wrap-content
     * height; bindLightViews runs after addView so findViewById can reach the lights.
     */
    private void init(Context context) {
        this.context = context;
        View view = View.inflate(this.context, R.layout.letter_chat_audio_light_show, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);
        bindLightViews();
    }

    private void bindLightViews() {
        lightViews[0] = findViewById(R.id.v_light_0);
        lightViews[1] = findViewById(R.id.v_light_1);
        lightViews[2] = findViewById(R.id.v_light_2);
        lightViews[3] = findViewById(R.id.v_light_3);
        lightViews[4] = findViewById(R.id.v_light_4);
        lightViews[5] = findViewById(R.id.v_light_5);
    }

    public final void stop() {
        // A null token removes all pending messages of both codes, which ends either
        // self-re-posting loop.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Level n shows views 0 to n and hides the rest, so level 2 shows three views and hides three.
     * Values are clamped to 0 to 6; level 5 or 6 shows all six, and a negative level still shows
     * view 0.
     */
    public void setLight(int light) {
        if (light > lightViews.length) {
            light = lightViews.length;
        } else if (light < 0) {
            light = 0;
        }

        for (int i = 0; i < lightViews.length; i++) {
            if (i > light) {
                lightViews[i].setVisibility(View.GONE);
            } else {
                lightViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Buckets the truncated engine amplitude into a level: below 55 gives 0, 55 to 61 gives 1, 62
     * to 77 gives 2, 78 and 79 give 4, and 80 or more gives 5; with no engine the level is 0.
     */
    public int getAudioLight() {
        int amplitude = 0;
        if (audioEngine != null) {
            amplitude = (int) audioEngine.getAmplitude();
            if (amplitude < 55) {
                amplitude = 0;
            } else if (amplitude < 62) {
                amplitude = 1;
            } else if (amplitude < 78) {
                amplitude = 2;
            } else if (amplitude < 75) {
                amplitude = 3;
            } else if (amplitude < 80) {
                amplitude = 4;
            } else {
                amplitude = 5;
            }
        }
        return amplitude;
    }
}
