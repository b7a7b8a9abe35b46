package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;

import java.util.ArrayList;

/**
 * Recording progress bar with separator marks. A time hint is shown while the progress is at or below a
 * configurable threshold.
 */
public class RecProgressBar extends PercentFrameLayout {

	private ViewGroup rootView;
	
	public Context context;
	
	private TextView timeHintView;

	public ProgressBar progressBar;
	
	public ImageView indicatorView;
	
	public ArrayList<ImageView> separatorViews = new ArrayList<>();// 分割点
	
	public ArrayList<Integer> separatorProgresses = new ArrayList<>();// 分割点处的progress值
	
	private int threshold;

	/**
	 * Create a new instance of {@link RecProgressBar}.
	 *
	 * @param context the context from which this {@link RecProgressBar} is constructed from
	 */
	public RecProgressBar(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Create a new instance of {@link RecProgressBar} with a specified set of attributes.
	 *
	 * @param context the context from which this {@link RecProgressBar} is constructed from
	 * @param attrs   the attributes specified by a user
	 */
	public RecProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RecProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		rootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.layout_rec_progress, this);
		progressBar = (ProgressBar)rootView.findViewById(R.id.horizontal_progressbar);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.rec_progress));
		timeHintView = (TextView)rootView.findViewById(R.id.txt_time_hint);
	}
	
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	
	@SuppressWarnings("deprecation")
	public final void addSeparator() {
		ImageView separatorView = new ImageView(context);
		separatorView.setBackgroundColor(Color.parseColor("#FF000000"));
		separatorView.setMinimumWidth(DimenUtils.dpToPx(2));
		separatorView.setMinimumHeight(DimenUtils.dpToPx(10));
		
		// The current progress is read before the view is added so the stored value and the drawn
		// position match.
		int progress = progressBar.getProgress();
		PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The separator's horizontal position is set as a fraction through the layout params, so
		// progress is taken to run 0..1000; e.g. progress 250 places the mark at 0.25.
		layoutParams.getPercentLayoutInfo().leftMarginPercent = progress / 1000f;
		layoutParams.gravity = Gravity.TOP;
		addView(separatorView, layoutParams);
		
		separatorViews.add(separatorView);
		// Kept index-aligned with separatorViews: entry i is the progress at which separator i was
		// added.
		separatorProgresses.add(progress);
	}

	public final void removeIndicator() {
		if(indicatorView != null) {
			removeView(indicatorView);
			// Cleared so a second call does nothing instead of removing a view that is no longer
			// attached.
			indicatorView = null;
			
		}
	}
	
	public int getSeparatorViewNum() {
		return separatorViews.size();
	}

	/**
	 * Set the progress count of this {@link RecProgressBar} to draw
	 *
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	    // The hint stays visible at exactly the threshold; threshold defaults to 0, so without
	    // setThreshold the hint shows only while progress is 0 or below.
	    if(progress <= threshold) {
	    	timeHintView.setVisibility(VISIBLE);
	    } else {
	    	timeHintView.setVisibility(INVISIBLE);
	    }
	}
	
	public int getProgress() {
		return progressBar.getProgress();
	}
	
	public int getMaxProgress() {
		return progressBar.getMax();
	}

}
