package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.royal.R;

/**
 * A labeled sound level {@link android.widget.SeekBar} that shows its current progress as a percentage.
 */
public class SoundSeekBar extends LinearLayout {

	private Context context;
	private TextView soundTextView;
	private TextView progressTextView;
	private SeekBar soundSeekBar;

	private OnSeekBarChangeListener progressListener;

	private boolean enabled;

	/**
	 * Create a new instance of {@link SoundSeekBar}.
	 *
	 * @param context the context from which this {@link SoundSeekBar} is constructed from
	 */
	public SoundSeekBar(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Create a new instance of {@link SoundSeekBar} with a specified set of attributes.
	 *
	 * @param context the context from which this {@link SoundSeekBar} is constructed from
	 * @param attrs   the attributes specified by a user
	 */
	public SoundSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SoundSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		LayoutInflater.from(context).inflate(R.layout.merge_sound_progress, this);

		soundTextView = (TextView) findViewById(R.id.txt_sound);
		progressTextView = (TextView) findViewById(R.id.txt_prg);
		soundSeekBar = (SeekBar) findViewById(R.id.prg_sound);

		soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Updates the label on every change, including programmatic ones, but the listener
                // is told only at the end of a touch.
                setPrgTxt(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setPrgTxt(seekBar.getProgress() + "%");
                if (progressListener != null) {
                    progressListener.onUserProgressChanged(seekBar.getProgress());
                }
            }
        });

		// Shows the starting value before any change arrives.
		setPrgTxt(soundSeekBar.getProgress() + "%");
	}

	public void setSoundTxt(int soundResId) {
		soundTextView.setText(soundResId);
	}

	private void setPrgTxt(String sound) {
		progressTextView.setText(sound);

	}

	/**
	 * Set the progress count of this {@link SoundSeekBar}.
	 *
	 */
	public void setProgress(int progress) {
		soundSeekBar.setProgress(progress);
	}
	
	public int getProgress() {
		return soundSeekBar.getProgress();
	}
	
	public int getMax() {
		return soundSeekBar.getMax();
	}

	/**
	 * Register a callback to be invoked when the user finishes a touch gesture on the seek bar.
	 *
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.progressListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Overrides the layout's own enabled handling: only the inner seek bar and the label
		// colours change.
		this.enabled = enabled;
		soundSeekBar.setEnabled(this.enabled);
		if (this.enabled) {
			// Enabled uses opaque white for the name and a faint white for the value; disabled
			// dims both further.
			soundTextView.setTextColor(Color.parseColor("#FFFFFFFF"));
			progressTextView.setTextColor(Color.parseColor("#4DFFFFFF"));
		} else {
			soundTextView.setTextColor(Color.parseColor("#4DFFFFFF"));
			progressTextView.setTextColor(Color.parseColor("#40FFFFFF"));
		}
	}

	/**
	 * Fired only from onStopTrackingTouch, once per user gesture, not during dragging or after
	 * setProgress.
	 */
	public interface OnSeekBarChangeListener {
		void onUserProgressChanged(int progress);
	}
}
