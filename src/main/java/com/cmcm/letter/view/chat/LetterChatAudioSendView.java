/*
 * Turns press, vertical slide and release on a text button into voice-recording callbacks. A down
 * event is ignored if it comes too soon after the previous one, or if the listener refuses to
 * start. Otherwise it records the touch position. Move events report only when the upward offset
 * crosses cancelThreshold in either direction. Up and cancel events then either cancel or send,
 * depending on the final offset. The fields carry the state from the down event to the later
 * events of the same gesture.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.live.royal.R;

/**
 * 发送语音View
 * 1.两次按下间隔不超过pressInterval时忽略后一次按下
 * 2.按下后上滑不超过cancelThreshold为有效语音发送，否则为取消发送语音
 */
public class LetterChatAudioSendView extends TextView {

    /**
     * Measured in raw pixels of upward travel from the press point; a release beyond this cancels.
     */
    private int cancelThreshold = 300; // 取消发送阈值
    private float offsetY;  // Y方向上的偏移量，负数为向下滑动
    /**
     * Offset from the previous move, so enter and leave callbacks fire only when the threshold is
     * crossed, not on every move.
     */
    private float lastOffsetY;
    private float downRawY = -1.0f;   // 记录按下的位置，-1为尚未按下过
    private AudioViewMoveListener moveListener;
    /**
     * Updated even for ignored presses, so rapid taps keep extending the lockout. With presses at
     * 0, 400 and 800 ms, the second and third are both ignored, because each comes 400 ms after
     * the one before.
     */
    private long lastPressTime;
    private long pressTime;
    private boolean isNewPress;
    private long pressInterval = 500;

    public LetterChatAudioSendView(Context context) {
        super(context);
    }

    public LetterChatAudioSendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterChatAudioSendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 按下
                pressTime = System.currentTimeMillis();
                // A lastPressTime of 0 marks the first press ever, which is always accepted.
                isNewPress = lastPressTime == 0 || (pressTime - lastPressTime) > pressInterval;
                if (!isNewPress) {
                    lastPressTime = pressTime;
                    // Returns false here, so the view does not consume this down event, and
                    // Android sends it no further events from this gesture.
                    return isNewPress;
                }
                lastPressTime = pressTime;
                if (moveListener != null) {
                    boolean result = moveListener.canStartRecord();
                    // A refusal also declines the gesture; lastPressTime has already been updated,
                    // so the lockout still applies.
                    if (!result)
                        return result;
                }
                // Resets the offsets so a cancel position left from an earlier gesture does not
                // decide this release.
                offsetY = 0.0f;
                lastOffsetY = offsetY;
                downRawY = event.getRawY();
                setBackgroundResource(R.drawable.bg_letterchat_audio_right_check);
                break;
            case MotionEvent.ACTION_MOVE: //移动
                offsetY = downRawY - event.getRawY();
                if (offsetY > cancelThreshold && lastOffsetY <= cancelThreshold) {  // 上滑进入取消区域
                    if (moveListener != null) {
                        moveListener.onEnterCancelArea();
                    }
                } else if (offsetY <= cancelThreshold && lastOffsetY > cancelThreshold) {  // 下滑离开取消区域
                    if (moveListener != null) {
                        moveListener.onLeaveCancelArea();
                    }
                }
                lastOffsetY = offsetY;
                break;
            // Falls through to the ACTION_UP handling, so an interrupted gesture is settled by the
            // same cancel-or-send rule.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:  //松开
                if (offsetY > cancelThreshold) { // 滑动到取消区域
                    if (moveListener != null) {
                        moveListener.onCancelRecord();
                    }
                } else {
                    // downRawY stays at -1 until some press has been accepted, which prevents a
                    // send before any recording has started.
                    if (moveListener != null && downRawY != -1.0f) {
                        moveListener.onSendRecord();
                    }
                }
                setBackgroundResource(R.drawable.bg_letterchat_audio_right);
                break;

        }
        return true;
    }

    /**
     * 设置监听事件
     */
    public void setAudioViewMoveListener(AudioViewMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * 移动回调
     */
    public interface AudioViewMoveListener {

        /**
         * 进入取消区域
         */
        void onEnterCancelArea();

        /**
         * 离开取消区域
         */
        void onLeaveCancelArea();

        /**
         * 发送语音
         */
        void onSendRecord();

        /**
         * 取消发送
         */
        void onCancelRecord();

        /**
         * 是否允许开始录音
         */
        boolean canStartRecord();

    }
}
