package com.cmcm.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows a few items of a list in a row (or column) with the selected one
 * in the middle; dragging or flinging moves the list item by item and it settles on the nearest
 * item. Subclasses draw the items.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(int position);
    }

    protected boolean isHorizontal = false;
    private int visibleItemCount = 3;
    private int centerIndex = 1;
    private List<T> data = new ArrayList<T>();
    private int selectedPosition = 0;
    private float moveLength = 0f;
    private float lastTouch;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private OnSelectedListener onSelectedListener;
    private final int minFlingVelocity;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Draws the item at position. state is -1, 0 or 1 for the item before, at and after the
     * centre (other values further out); offset is how far the list has moved from the selected
     * item, slideOffset where along the scroll axis the item is drawn.
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int position, int state, float offset, float slideOffset);

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
        requestLayout();
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    public void setData(List<? extends T> newData, int position) {
        data = new ArrayList<T>(newData == null ? new ArrayList<T>() : newData);
        selectedPosition = data.isEmpty() ? 0 : Math.max(0, Math.min(position, data.size() - 1));
        moveLength = 0f;
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the item without animation; an index outside the list is ignored. */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        selectedPosition = position;
        moveLength = 0f;
        invalidate();
        notifySelected();
    }

    public int getItemWidth() {
        return isHorizontal ? getMeasuredWidth() / visibleItemCount : getMeasuredWidth();
    }

    public int getItemHeight() {
        return isHorizontal ? getMeasuredHeight() : getMeasuredHeight() / visibleItemCount;
    }

    /** The size of an item along the scroll axis. */
    public int getItemSize() {
        return isHorizontal ? getItemWidth() : getItemHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemSize = getItemSize();
        if (data.isEmpty() || itemSize <= 0) {
            return;
        }
        for (int i = -1; i <= visibleItemCount; i++) {
            int relative = i - centerIndex;
            int position = selectedPosition + relative;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float slideOffset = i * itemSize + moveLength;
            drawItem(canvas, data, position, relative, moveLength, slideOffset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float pos = isHorizontal ? event.getX() : event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastTouch = pos;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(pos - lastTouch);
                lastTouch = pos;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = isHorizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                settle(velocity);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the list by delta px, stepping the selection each time a whole item has passed. */
    private void moveBy(float delta) {
        int itemSize = getItemSize();
        if (itemSize <= 0) {
            return;
        }
        moveLength += delta;
        while (moveLength >= itemSize && selectedPosition > 0) {
            moveLength -= itemSize;
            selectedPosition--;
        }
        while (moveLength <= -itemSize && selectedPosition < data.size() - 1) {
            moveLength += itemSize;
            selectedPosition++;
        }
        // Past the first or last item the list stops half an item out.
        if (selectedPosition == 0 && moveLength > itemSize / 2f) {
            moveLength = itemSize / 2f;
        }
        if (selectedPosition == data.size() - 1 && moveLength < -itemSize / 2f) {
            moveLength = -itemSize / 2f;
        }
        invalidate();
    }

    /** Animates to the nearest item (one further along a fling) and reports the selection. */
    private void settle(float velocity) {
        int itemSize = getItemSize();
        float target;
        if (Math.abs(velocity) > minFlingVelocity && itemSize > 0) {
            target = velocity > 0 ? itemSize : -itemSize;
            if ((velocity > 0 && selectedPosition == 0) || (velocity < 0 && selectedPosition == data.size() - 1)) {
                target = 0f;
            }
        } else {
            target = Math.abs(moveLength) > itemSize / 2f ? Math.signum(moveLength) * itemSize : 0f;
        }
        final float start = moveLength;
        final float end = target;
        settleAnimator = ValueAnimator.ofFloat(0f, 1f);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float applied = start;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = start + (end - start) * (Float) animation.getAnimatedValue();
                moveBy(value - applied);
                applied = value;
                if (animation.getAnimatedFraction() >= 1f) {
                    int size = getItemSize();
                    if (size > 0 && Math.abs(moveLength) > size / 2f) {
                        moveLength = Math.signum(moveLength) * size;
                        moveBy(0f);
                    }
                    moveLength = 0f;
                    invalidate();
                    notifySelected();
                }
            }
        });
        settleAnimator.start();
    }

    private void notifySelected() {
        if (onSelectedListener != null && !data.isEmpty()) {
            onSelectedListener.onSelected(selectedPosition);
        }
    }
}
