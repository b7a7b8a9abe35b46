/*
 * Compound pitch control built on a seek bar over 0..24 whose midpoint 12 stands for no shift, so
 * each step is one semitone from -12 to +12. A label shows the current offset and follows every
 * progress change. The registered listener hears only when the user lifts off the bar and is
 * expected to read getSemiTones then. setSemiTones moves the bar from code, and touch start and
 * stop are also passed to the analytics aspect.
 */
package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.SeekBarOnSeekBarChangeListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChangeVoiceSeekBar extends LinearLayout {
    private Context context;
    private TextView curValText;
    private TextView deepValText;
    private OnVoiceSeekBarListener listener;
    private TextView sharpValText;
    private SeekBar seekBar;

    public ChangeVoiceSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public ChangeVoiceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChangeVoiceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface OnVoiceSeekBarListener {
        void onProgressCommitted();
    }

    /**
     * Fixed midpoint of the 0..24 range; every conversion between progress and semitones adds or
     * subtracts it.
     */
    public int getAverage() {
        return 12;
    }

    public float getSemiTones() {
        // Progress 17 gives 5.0 and progress 0 gives -12.0; only whole steps can come out.
        return (this.seekBar.getProgress() - getAverage()) / 1.0F;
    }

    public void setOnVoiceSeekBarListener(OnVoiceSeekBarListener listener) {
        this.listener = listener;
    }

    public void setSemiTones(float semiTones) {
        // The shifted value is truncated toward zero: -3.7 becomes (int) 8.3 = 8, which reads back
        // as -4. SeekBar clamps progress to 0..24, so 20 ends at 24 and shows as 12.
        this.seekBar.setProgress((int) (semiTones * 1.0F + getAverage()));
        this.curValText.setText("" + (this.seekBar.getProgress() - getAverage()));
    }

    /**
     * Called by every constructor. It merges the layout into this LinearLayout, which is why the
     * orientation is set first.
     */
    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.merge_change_voice, this);
        this.seekBar = ((SeekBar) findViewById(R.id.bar_change));
        this.deepValText = ((TextView) findViewById(R.id.txt_deep_val));
        this.deepValText.setVisibility(View.GONE);
        this.sharpValText = ((TextView) findViewById(R.id.txt_sharp_val));
        this.sharpValText.setVisibility(View.GONE);
        this.curValText = ((TextView) findViewById(R.id.txt_cur_val));
        this.curValText.setVisibility(View.VISIBLE);
        // The max must stay twice getAverage for the offset range to be symmetric.
        this.seekBar.setMax(24);
        int i = getAverage();
        this.seekBar.setProgress(i);
        // The end labels hold -12 and 12 but are hidden; only the current-value label shows.
        this.deepValText.setText(String.valueOf(0 - i));
        this.sharpValText.setText(String.valueOf(24 - i));
        this.curValText.setText("" + (this.seekBar.getProgress() - i));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private final JoinPoint.StaticPart startTrackingPart;
            private final JoinPoint.StaticPart stopTrackingPart;

            {
                // Join points for the analytics aspect, bound to this listener's class
                Factory factory = new Factory("ChangeVoiceSeekBar.java", getClass());
                startTrackingPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onStartTrackingTouch", "com.cmcm.shortvideo.view.ui.ChangeVoiceSeekBar$1",
                        "android.widget.SeekBar", "seekBar", "", "void"), 77);
                stopTrackingPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onStopTrackingTouch", "com.cmcm.shortvideo.view.ui.ChangeVoiceSeekBar$1",
                        "android.widget.SeekBar", "seekBar", "", "void"), 81);
            }

            // Dragging updates the label but not the listener. Only releasing the slider
            // commits the value.
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                ChangeVoiceSeekBar.this.curValText.setText("" + (progress - getAverage()));
            }

            // Only notifies the analytics aspect; nothing is committed when a drag starts.
            public void onStartTrackingTouch(SeekBar bar) {
                try {
                    JoinPoint point = Factory.makeJP(startTrackingPart, this, this, bar);
                    SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStartTrackingTouchMethod(point);
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            public void onStopTrackingTouch(SeekBar bar) {
                try {
                    JoinPoint point = Factory.makeJP(stopTrackingPart, this, this, bar);
                    try {
                        // The listener is optional and runs before the aspect, which sits in
                        // finally so the release is recorded even if the listener throws.
                        if (ChangeVoiceSeekBar.this.listener != null) {
                            ChangeVoiceSeekBar.this.listener.onProgressCommitted();
                        }
                    } finally {
                        SeekBarOnSeekBarChangeListenerAspectj.aspectOf().onStopTrackingTouchMethod(point);
                    }
                } catch (Throwable throwable) {
                    // Rethrows any caught throwable with its type unchanged.
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows any throwable without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }
}
