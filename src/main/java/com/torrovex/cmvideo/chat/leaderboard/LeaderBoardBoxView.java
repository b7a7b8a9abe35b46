/*
 * Shows leaderboard boxes one at a time, each with a countdown, and reports each box to a listener
 * when its time runs out. setData filters the boxes in the given info into a queue. showNextBox
 * takes the head of the queue, shows how many boxes remain behind it, and starts a one-second
 * timer. When the timer finishes, the box is reported and the next box is shown, until the queue
 * is empty and the view hides. Data is only accepted while the view is attached, and detaching
 * stops the timer and empties the queue.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.util.MyCountDownTimer;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.concurrent.LinkedBlockingQueue;

public class LeaderBoardBoxView extends FrameLayout {

    /**
     * Boxes still waiting to be shown, in list order; the box on screen has already been polled
     * out of this queue.
     */
    private LinkedBlockingQueue<BoxInfo> boxQueue = new LinkedBlockingQueue<>();

    private TextView countDownTextView;
    private TextView boxNumTextView;

    private Context context;
    //当前榜单信息
    private LeaderBoardInfo leaderBoardInfo;
    //倒计时
    private MyCountDownTimer countDownTimer;

    public LeaderBoardBoxView(Context context) {
        super(context);
        initView(context);
    }

    public LeaderBoardBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeaderBoardBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.layout_rank_box, this);
        countDownTextView = root.findViewById(R.id.count_down_tv);
        boxNumTextView = root.findViewById(R.id.box_num_tv);
        // A tap on any part of the view calls onCountDownFinish, whether or not a timer is
        // running.
        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(countDownFinishListener != null){
                    countDownFinishListener.onCountDownFinish();
                }
            }
        });
    }

    /**
     * Hiding with needCancelTimer stops the running countdown. showNextBox passes false when
     * showing, because it starts its own timer right after.
     */
    public final void setVisible(boolean show, boolean needCancelTimer) {
        LogHelper.d("LeaderBoardBoxView", "show = " + show + ", needCancelTimer = " + needCancelTimer);
        setVisibility(show ? VISIBLE : GONE);
        if (!show && needCancelTimer) {
            cancelCountDownTimer();
        }
    }

    public LeaderBoardInfo getLeaderBoardInfo() {
        return leaderBoardInfo;
    }

    /**
     * A null info, or a call while detached, is ignored, and the previous info and queue stay as
     * they were.
     */
    public void setData(LeaderBoardInfo info) {
        LogHelper.d("LeaderBoardBoxView", "setData LeaderBoardInfo = " + info);
        if (info == null) {
            return;
        }
        if (!isAttachedToWindow()) {
            return;
        }
        leaderBoardInfo = info;
        //先清空倒计时等信息
        cancelCountDownTimer();
        // The old queue is dropped so that boxes from earlier data are not mixed with the new
        // list.
        clearBoxQueue();
        if (leaderBoardInfo.boxList != null && leaderBoardInfo.boxList.size() > 0) {
            for (int i=0; i < leaderBoardInfo.boxList.size(); i++) {
                BoxInfo box = leaderBoardInfo.boxList.get(i);
                if (box == null) {
                    continue;
                }
                // Only boxes with coins and time left are queued. For example, three boxes where
                // one has leftTime 0 give a queue of two.
                if (box.totalCoin <= 0 || box.leftTime <= 0) {
                    continue;
                }
                boxQueue.offer(box);
            }
            // Every entry was null or expired, so nothing is left to show.
            if (boxQueue.isEmpty()) {
                setVisible(false, true);
                return;
            }
            showNextBox();
        } else {
            setVisible(false, true);
        }
    }

    private void showNextBox() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (boxQueue.isEmpty()) {
            LogHelper.d("LeaderBoardBoxView", "nextBox empty");
            setVisible(false, true);
            return;
        }
        setVisible(true, false);

        // The size includes the box about to be polled, so the badge shows the boxes waiting after
        // it. Three queued shows "2", and one queued hides the badge.
        int size = boxQueue.size();
        if (null != boxNumTextView) {
            if ((size - 1)>0) {
                boxNumTextView.setVisibility(VISIBLE);
                boxNumTextView.setText(String.valueOf(size - 1));
            } else {
                boxNumTextView.setVisibility(GONE);
            }
        }
        // The queue was checked as non-empty above, so info is never null here.
        final BoxInfo info = boxQueue.poll();
        LogHelper.d("LeaderBoardBoxView", "nextBox size = " + size + " boxInfo = " + info);
        setCountDownText(info.leftTime);
        startCountDownTimer(info);
    }

    /**
     * Seconds are cast to int for formatting, and negative values leave the text unchanged.
     */
    private void setCountDownText(long seconds) {
        if (countDownTextView != null) {
            if (seconds >= 0) {
                countDownTextView.setText(MyCountDownTimer.formatSeconds((int) seconds));
            }
        }
    }

    private void startCountDownTimer(final BoxInfo boxInfo) {
        if (boxInfo == null || boxInfo.leftTime < 0) {
            return;
        }
        // Any earlier timer is stopped so that only one timer updates the text and fires onFinish.
        cancelCountDownTimer();
        // leftTime is in seconds and the timer takes milliseconds, so leftTime 90 runs for 90000
        // ms with a tick every 1000 ms.
        countDownTimer = new MyCountDownTimer(boxInfo.leftTime * 1000, 1000L);
        countDownTimer.listener = new MyCountDownTimer.CountDownLitener() {
            @Override
            public void onFinish() {
                LogHelper.d("LeaderBoardBoxView", "startCountDownTimer onFinish");
                // rankType 1, 2 and 3 report the box with codes 4, 5 and 2. Any other rank type,
                // or a missing listener, reports nothing but still advances.
                if (countDownFinishListener != null && leaderBoardInfo != null) {
                    if (leaderBoardInfo.rankType == 1) {
                        countDownFinishListener.onBoxFinish(boxInfo, 4);
                    } else if (leaderBoardInfo.rankType == 2) {
                        countDownFinishListener.onBoxFinish(boxInfo, 5);
                    } else if (leaderBoardInfo.rankType == 3) {
                        countDownFinishListener.onBoxFinish(boxInfo, 2);
                    }
                }
                // This chains the boxes, so each finished countdown starts the next box or hides
                // the view once the queue is empty.
                showNextBox();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 59500 ms shows as 59 seconds.
                setCountDownText(millisUntilFinished / 1000L);
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            // The callback reference is dropped before cancelling, and the field is nulled so that
            // repeated calls do nothing.
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void clearBoxQueue() {
        if (boxQueue != null) {
            LogHelper.d("LeaderBoardBoxView", "clearBoxQueue size = " + boxQueue.size());
            boxQueue.clear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // setData refuses data while detached, so after the view is attached again the data must
        // be set again before any box shows.
        cancelCountDownTimer();
        clearBoxQueue();
    }

    private OnBoxCountDownFinishListener countDownFinishListener;
    public void setOnBoxCountDownFinishListener(OnBoxCountDownFinishListener listener) {
        countDownFinishListener = listener;
    }

    /**
     * onCountDownFinish fires on a tap of the view, and onBoxFinish fires once per expired box
     * with the rank-type code.
     */
    public interface OnBoxCountDownFinishListener {
        void onCountDownFinish();
        void onBoxFinish(BoxInfo info, int type);
    }
}
