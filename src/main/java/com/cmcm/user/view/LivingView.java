/*
 * An animated three-bar indicator. onSizeChanged sizes three rounded bars from the view's
 * dimensions, and a handler moves each bar's top edge 2px every 60ms, bouncing between the view's
 * top and a floor near its bottom. Attach, visibility and size changes start the loop, and
 * detaching stops it. The handler reaches the view's bars, states and bounds directly, and changes
 * them on the main thread between draws.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.live.royal.R;

import java.lang.ref.WeakReference;

public class LivingView extends View {

	/**
	 * The delay in milliseconds between animation steps, about 16 steps per second.
	 */
	private final static long FRAME_OFFSET = 60L;

	private RectF leftBar = new RectF();
	private RectF centerBar = new RectF();
	private RectF rightBar = new RectF();
	private RectF[] bars = {leftBar, centerBar, rightBar};

	private float barWidth;
	private float bottomY;
	private float barOffset;
	private float centerX;

	private Paint paint;
	
	// 约定
	// 1代表方向向上
	private int leftState = 1;
	// 2代表方向向下
	private int centerState = 2;
	private int rightState = 2;
	/**
	 * The handler reads and updates only this array; the three int fields only supply the starting
	 * directions: 1 moves a bar up and 2 moves it down.
	 */
	private int[] states = {leftState, centerState, rightState};

	private int viewWidth;
	private int viewHeight;
	
	/**
	 * The Handler is created with no Looper argument, so it runs on the thread that builds the
	 * view.
	 */
	private MyHandler handler = new MyHandler(this);
	
	public LivingView(Context context) {
		super(context);
		initPaint(context, null);
	}

	public LivingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context, attrs);
	}

	public LivingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, attrs);
	}
	
	private void initPaint(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.liveTagStatus);
		int color = a.getColor(0, Color.parseColor("#FF00FEFF"));
		a.recycle();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		viewWidth = width;
		viewHeight = height;
		// For example, a 20x40 view gives centerX 10, barWidth 4.5 and barOffset 4.5, so each
		// bar's top bounces between 0 and 35.5.
		centerX = viewWidth*1.0f/2f;
		barWidth = viewWidth*1.0f/5f+0.5f;
		barOffset = viewHeight*1.0f/10f+0.5f;
		bottomY = viewHeight;
		
		// The bars start at three heights: the left at the floor, the center at half height, the
		// right at full height. This staggers their motion.
		bars[0].set(0, bottomY-barOffset, barWidth, bottomY);
		bars[1].set(centerX-barWidth/2f, bottomY/2f, centerX+barWidth/2f, bottomY);
		bars[2].set(viewWidth - barWidth, 0, viewWidth, bottomY);
		
		// The hasMessages check keeps a second loop from starting when the size changes while the
		// animation is already running.
		if(handler != null && !handler.hasMessages(MyHandler.FLAG)){
			handler.sendEmptyMessage(MyHandler.FLAG);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i = 0; i < bars.length; i++){
            canvas.drawRoundRect(bars[i], 15f, 15f, paint);
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if(handler != null){
			handler.removeMessages(MyHandler.FLAG);
			if(visibility == View.VISIBLE && !handler.hasMessages(MyHandler.FLAG)){
				handler.sendEmptyMessage(MyHandler.FLAG);
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(handler != null){
			handler.removeMessages(MyHandler.FLAG);
			if(getVisibility() == View.VISIBLE && !handler.hasMessages(MyHandler.FLAG)) {
				handler.sendEmptyMessage(MyHandler.FLAG);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending step ends the loop, because each step schedules the next.
		super.onDetachedFromWindow();
		if(handler != null){
			handler.removeMessages(MyHandler.FLAG);
		}
	}
	
	/**
	 * It holds the view only through a WeakReference, so a pending message does not keep a
	 * discarded view alive; if the view has been collected, the step returns without rescheduling.
	 */
	public static class MyHandler extends Handler{
		
		public static final int FLAG = 0x300;
		
		WeakReference<LivingView> viewRef;
		
		public MyHandler(LivingView view){
			viewRef = new WeakReference<LivingView>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(viewRef == null){
				return;
			}
			
			LivingView view = viewRef.get();
			if(view == null){
				return;
			}
			
			for(int i = 0; i < view.bars.length; i++){
				// A bar at or above the top turns downward, and one at or below the floor turns
				// upward. Because each step moves 2px, a bar can pass a bound by up to 2px before
				// it reverses.
				if(view.bars[i].top <= 0 && view.states[i] != 2){
					view.states[i] = 2;
				} else if(view.bars[i].top >= (view.bottomY -view.barOffset) && view.states[i] != 1){
					view.states[i] = 1;
				}
				if(view.states[i] == 1){
					view.bars[i].set(view.bars[i].left, view.bars[i].top -2, view.bars[i].right, view.bars[i].bottom);
				}else{
					view.bars[i].set(view.bars[i].left, view.bars[i].top +2, view.bars[i].right, view.bars[i].bottom);
				}
			}
			
			// The next step is scheduled from inside this one, so the loop runs until
			// removeMessages clears it.
			view.postInvalidate();
			if(view.handler != null){
				view.handler.sendEmptyMessageDelayed(FLAG, FRAME_OFFSET);
			}
		}
	}

}
